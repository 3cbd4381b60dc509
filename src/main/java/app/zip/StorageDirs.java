/*
 * Returns the app's cache and files directories from the shared AppConfig context, and the public
 * Downloads directory, creating it first if it is absent.
 */
package app.zip;

import android.os.Environment;

import app.loader.AppConfig;

import java.io.File;

public class StorageDirs
{
	public static File getCacheDir()
	{
		return AppConfig.context.getCacheDir();
	}

	public static File getDownloadsDir()
	{
		File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		file.mkdirs();
		return file;
	}

	public static File getFilesDir()
	{
		return AppConfig.context.getFilesDir();
	}
}
