/*
 * Streams a gzip file into a plain output file through one 8 KB buffer, so memory use stays fixed
 * whatever the file size. Any I/O failure is printed and then rethrown as AppException.
 */
package app.zip;

import app.loader.AppException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GzipFiles
{
	public static void decompressFile(File zipFile, File outputFile)
	{
		byte[] buffer = new byte[1024 * 8];

		try (GZIPInputStream gzis = new GZIPInputStream(new FileInputStream(zipFile));
			FileOutputStream out = new FileOutputStream(outputFile))
		{
			int len;
			// Only len bytes are written, because the tail of the buffer can still hold an earlier
			// chunk.
			while ((len = gzis.read(buffer)) > 0)
			{
				out.write(buffer, 0, len);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new AppException(e.getMessage(), e.getStackTrace());
		}
	}
}
