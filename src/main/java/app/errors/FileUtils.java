package app.errors;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import app.loader.AppConfig;
import app.loader.AppException;
import app.zip.StorageDirs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Static list of every temp file created in this process until deleteTempFiles empties it.
 */
public class FileUtils {
	private static List<File> tempFiles;

	/**
	 * Copia o arquivo de um ponto para outro
	 * @param source: File fonte, deve existir
	 * @param dest: File destino, sobrescrito se existir
	 */
	public static void copyFile(File source, File dest) {		
	    // Open and copy failures are rethrown as AppException with the original stack trace.
	    // Errors while closing the streams are swallowed.
	    try (FileInputStream inStream = new FileInputStream(source);
		    FileOutputStream outStream = new FileOutputStream(dest)) {
		    FileChannel inChannel = null;
		    FileChannel outChannel = null;
		    try {
		        inChannel = inStream.getChannel();
		        outChannel = outStream.getChannel();
		        // Copies from position 0 for the full source size. Opening the FileOutputStream
		        // has already truncated dest.
		        inChannel.transferTo(0, inChannel.size(), outChannel);
		    } finally {
		        // The nested finally closes the output side even if closing the input channel
		        // throws.
		        try {
		            if (inChannel != null) 
		                inChannel.close();
		            try { inStream.close(); } catch(Exception e) { }
		        } finally {
		            if (outChannel != null) 
		                outChannel.close();
		            try { outStream.close(); } catch(Exception e) { }
		        }
			}
	    } catch (Exception e) {
			throw new AppException(e.getMessage(), e.getStackTrace());
		}
	}
	
	/**
	 * Grava o conteudo de um arquivo em res/raw
	 * @param resourceId: R.raw.fileName
	 * @param dest: arquivo destino
	 * @return true se gravou o arquivo, false do contrario ou em caso de falha
	 */
	public static boolean writeRawResource(int resourceId, File dest) {
		// An existing file is deleted first. Otherwise its parent folders are created.
		if (dest.exists())
			dest.delete();
		else
			dest.getParentFile().mkdirs();
		// An unknown resourceId throws here, before the try, so it is not turned into false.
		InputStream fileContent = AppConfig.context.getResources().openRawResource(resourceId);
		try (fileContent) {
			FileOutputStream fileWriter = new FileOutputStream(dest);
			byte[] buffer = new byte[1024];
			int read = 0;
			try{
				while((read = fileContent.read(buffer)) > 0){
					fileWriter.write(buffer, 0, read);
				}
				return true;
			}finally{
				fileContent.close();
				fileWriter.close();
			}
		} catch (Exception e) {
			// Read and write failures are printed and reported as false, not thrown.
			e.printStackTrace();
			return false;
		}
	}
	public static File createTempDir() {
		// The name is "core-" plus a random int under the cache dir. It is not added to
		// tempFiles, so deleteTempFiles leaves it.
		File dir = new File(String.format(Locale.getDefault(), "%s/core-%d", StorageDirs.getCacheDir(), new Random().nextInt()));
		dir.mkdirs();
		dir.deleteOnExit();
		return dir;
	}
	/**
	 * Gera um novo arquivo temporário disponível e pronto para escrita
	 * Use deleteTempFiles para deletar todos os temporários criados na sessão
	 * @return File
	 */
	public static File newTempFile() {
		return createTempFile(null, null, null);
	}
	
	/**
	 * Gera um novo arquivo temporário disponível e pronto para escrita
	 * Use deleteTempFiles para deletar todos os temporários criados na sessão
	 * @return File
	 */
	public static File createTempFile(String subDir, String prefix, String extension) {
		// Example: ("sharing", null, "jpg") gives <cacheDir>/sharing/core-1234.jpg. Null or empty
		// prefix and extension become "core" and "tmp".
		StringBuilder fileFormat = new StringBuilder(StorageDirs.getCacheDir().toString());
		fileFormat.append("/");
		if (subDir != null && subDir.length() > 0)
			fileFormat.append(String.format("%s/", StringUtils.trimChars(subDir, "/")));
		prefix = prefix == null || prefix.length() <= 0 ? "core" : prefix;
		extension = extension == null || extension.length() <= 0 ? "tmp" : extension;
		// %%d survives this format as %d and is filled with the random number below.
		fileFormat.append(String.format("%s-%%d.%s", prefix, extension));
		int random = new Random().nextInt();
		// Negated so the name carries no minus sign.
		random = random < 0 ? random * -1 : random;
		File filePath = new File(String.format(Locale.getDefault(), fileFormat.toString(), random));
		// Only the folder is created. The file itself is left for the caller to write.
		filePath.getParentFile().mkdirs();
		filePath.deleteOnExit();
		if (tempFiles == null)
			tempFiles = new ArrayList<>();
		tempFiles.add(filePath);
		return filePath;
	}
	/**
	 * Deleta todos os arquivos temporários criados apenas nessa sessão
	 */
	public static void deleteTempFiles() {
		if (tempFiles == null) return;
		// Each entry leaves the list before it is deleted. An exception stops the loop and keeps
		// the remaining entries for a later call.
		while (tempFiles.size() > 0) {
			try {
				tempFiles.remove(0).delete();
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
	}
	
	/**
	 * Carrega o arquivo em um buffer de memória
	 */
	public static byte[] readBytes(File file) {
		byte[] returnValue = null;
		try {
			RandomAccessFile input = new RandomAccessFile(file, "r");
			try {
				long length = input.length();
				// A length of 2 GB or more changes when cast to int, so such files fail instead of
				// getting a cut buffer.
				int size = (int) length;
			    if (size != length) throw new IOException("File size >= 2 GB");
			    returnValue = new byte[size];
			    input.readFully(returnValue);
			} finally {
				input.close();
			}
		} catch (Exception e) {
			throw new AppException(e.getMessage(), e.getStackTrace());
		}
		return returnValue;
	}
	
	/**
	 * Salva o buffer de bytes em um arquivo
	 */
	public static void writeBytes(byte[] bytes, File file) {
		try {
			// Missing folders are created. An existing file is overwritten.
			file.getParentFile().mkdirs();
			try (BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file))) {
				output.write(bytes);
			    output.flush();
			}
		} catch (Exception e) {
			throw new AppException(e.getMessage(), e.getStackTrace());
		}
	}
	
	public static class ShareHelper {
		public static void share(String title, File file, String type) { 
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType(type);
			// From API 23 the file is shared as a FileProvider content Uri with a read grant.
			// Older versions share a file Uri, which is why createShareFile places those files in
			// Downloads.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				intent.putExtra(Intent.EXTRA_STREAM, ShareHelper.getShareUri(file));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			AppConfig.context.startActivity(Intent.createChooser(intent, title));
		}
		/**
		 * Cria um arquivo para ser compartilhado via ShareIntent
		 */
		public static File createShareFile(String prefix, String extension) {
			// Below API 23 the generated name is reused in the downloads dir and the cache entry
			// is deleted. The downloads file is not tracked, so deleteTempFiles keeps it.
			File returnValue = createTempFile("sharing", prefix, extension);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				File outputFile = new File(StorageDirs.getDownloadsDir(), returnValue.getName());
				returnValue.delete();
				outputFile.getParentFile().mkdirs();
				return outputFile;
			}
			return returnValue;
		}
		/**
		 * Obtem Uri do FileProvider para compartilhamento de arquivo via SharedIntent
		 */
		public static Uri getShareUri(File file) {
			return FileProvider.getUriForFile(AppConfig.context, getAuthority(), file);
		}
		private static String getAuthority() {
			// getUriForFile throws unless a provider is registered with exactly this authority and
			// a path covering the file.
			return String.format("%s.fileprovider", AppConfig.versionName);
		}
	}
}
