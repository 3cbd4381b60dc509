/*
 * Wraps one zip file on disk. open records the path and, if the file exists, opens it and caches
 * its entry list. containsEntry, extractEntry and readEntry look names up case-insensitively in
 * that cached list and stream data from the open ZipFile. zipDirectory instead writes to the
 * recorded path every regular file found under a directory. open is meant to come first, since the
 * other calls use the stored path, ZipFile and entries, and close or finalize releases the
 * ZipFile.
 */
package app.zip;

import app.loader.AppException;
import app.errors.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipArchive {
	
	private List<ZipEntry> entries;
	private File archiveFile;
	private ZipFile zipFile;
	
	private File getArchiveFile() {
		return archiveFile;
	}
	
	private ZipFile getZipFile() {
		return zipFile;
	}	

	private void setEntries(List<ZipEntry> entries) {
		this.entries = entries;
	}
	
	private void setArchiveFile(File archive) {
		this.archiveFile = archive;
	}	
	
	private void setZipFile(ZipFile zip) {
		this.zipFile = zip;
	}	
	
	public ZipArchive close() {
		try {
			if(getZipFile() != null) {
				getZipFile().close();
			}
		} catch (Exception e) {
			e.printStackTrace();		
		}
		return this;
	}	
	
	/**
	 * Rejects anything that is not a directory, then overwrites the recorded archive path with a
	 * new deflated archive of every regular file beneath dir; empty directories produce no
	 * entries.
	 */
	public ZipArchive zipDirectory(File dir) {
		if(dir.isDirectory() == false) {
			throw new AppException();
		}
		
		try (ZipOutputStream writer = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(getArchiveFile())))) {
			writer.setMethod(ZipOutputStream.DEFLATED);
			byte data[] = new byte[2048];		  	
			List<File> files = new ArrayList<File>();
			
			// recursively add files from subdirectories 
			Queue<File> q = new LinkedList<File>();
			// Breadth-first walk: each polled directory queues its subdirectories and collects its
			// files, so files of shallower directories are written first.
			q.add(dir);  
			while(q.isEmpty() == false) {
			     File[] list = q.poll().listFiles();
			     for(File file:list){
			         if(file.isDirectory()){  
			             q.add(file);
			         } 
			         else if(file.isFile()){ 
			             files.add(file); 
			         }
			     } 
			} 
			
			for(File item : files) {
				if(item.isDirectory()) {
					continue;
				}
				
				try (BufferedInputStream buffer = new BufferedInputStream(new FileInputStream(item), 2048)) {
	            int prefixLen =  dir.toString().length() + 1;	// + 1 because of leading path separator
	            // For example, dir "/a/b" and file "/a/b/c/d.txt" give the entry name "c/d.txt".
	            writer.putNextEntry(new ZipEntry(item.toString().substring(prefixLen)));
	            int count;
	            while((count = buffer.read(data, 0, 2048)) != -1) {
	               writer.write(data, 0, count);
	            }
	            writer.closeEntry();
				}
			}
            writer.flush();
		
		} catch (Exception e) {
			throw new AppException(e.getMessage(), e.getStackTrace());
		}				
		
		return this;
	}
	
	/**
	 * Returns false on an empty list, which is what a fresh object or one opened on a missing file
	 * holds.
	 */
	public boolean containsEntry(String name) {
		ZipEntry result = null;
		for(ZipEntry entry : getEntries()) {
			if(entry.getName().equalsIgnoreCase(name)) {
				result = entry;
				break;
			}
		}
		return result != null;
	}	
	
	/**
	 * Throws AppException when no entry matches or the match is a directory. An existing
	 * destination is deleted first; otherwise its parent directories are created.
	 */
	public ZipArchive extractEntry(String nameOfEntry, File destinationFile) {
		ZipEntry result = null;
		for(ZipEntry entry : getEntries()) {
			if(entry.getName().equalsIgnoreCase(nameOfEntry)) {
				result = entry;
				break;
			}
		}
		
		if(result == null) {
			throw new AppException();
		}
		
		if(result.isDirectory()) {
			throw new AppException();
		}
		
		if(destinationFile.exists()) {
			destinationFile.delete();
		} else {
			destinationFile.getParentFile().mkdirs();
		}
		
		final int BUFFER_SIZE = 2048;
		// Copies in 2048-byte chunks; any stream failure is rethrown as AppException.
		try (BufferedInputStream bis = new BufferedInputStream(getZipFile().getInputStream(result));
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(destinationFile), BUFFER_SIZE)) {
			byte data[] = new byte[BUFFER_SIZE];
			int count;
			while ((count = bis.read(data, 0, BUFFER_SIZE)) != -1) {
				bos.write(data, 0, count);
			}
			bos.flush();
		} catch (Exception e) {
			throw new AppException(e.getMessage(), e.getStackTrace());
		}
		
		return this;
	}

	/**
	 * Goes through a temporary file: the entry is extracted to it, read back whole, then deleted.
	 * Lookup rules and exceptions are those of extractEntry.
	 */
	public byte[] readEntry(String nameOfEntry) {
		File tempFile = FileUtils.newTempFile();

		extractEntry(nameOfEntry, tempFile);

		byte[] result = FileUtils.readBytes(tempFile);

		tempFile.delete();

		return result;
	}	
	
	public List<ZipEntry> getEntries() {
		return entries;
	}
	
	/**
	 * Starts with an empty entry list so lookups simply miss before open is called.
	 */
	public ZipArchive() {
		super();
		setEntries(new ArrayList<ZipEntry>());
	}

	@Override
	protected void finalize() {
		try {
			// Closes the ZipFile here when the caller never did.
			close();
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}		
	}

	public ZipArchive open(File zip) {
		try {
			setArchiveFile(zip);
			
			// A missing archive is not an error: its parent directories are created and no ZipFile
			// is opened, which leaves the path ready for zipDirectory.
			if(zip.exists() == false) {
				zip.getParentFile().mkdirs();
				return this;
			}
			
			setZipFile(new ZipFile(zip));
			Enumeration<? extends ZipEntry> e = getZipFile().entries();
			// Replaces the list so reopening drops the entries of the previous archive.
			setEntries(new ArrayList<ZipEntry>());
			while(e.hasMoreElements()) {
				ZipEntry entry = e.nextElement();			
				getEntries().add(entry);
			}
			
			return this;
		} catch (Exception e) {
				throw new AppException(e.getMessage(), e.getStackTrace());
		}
	}	
	
}
