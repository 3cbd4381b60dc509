package app.zip;

import app.loader.AppException;

import java.io.ByteArrayInputStream;
import java.util.zip.GZIPInputStream;

public class GzipStrings
{
	public static String decompress(byte[] bytes)
	{
		return GzipStrings.decompressWithCharset(bytes, null);
	}

	public static String decompressWithCharset(byte[] bytes, String charset)
	{
		try
		{
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			GZIPInputStream zis = new GZIPInputStream(bis, 1024 * 8);
			StringBuilder builder = new StringBuilder();
			byte[] buffer = new byte[1024 * 8];
			int count;
			while ((count = zis.read(buffer)) != -1)
			{
				builder.append(charset != null ? new String(buffer, 0, count, charset) : new String(buffer, 0, count));
			}
			zis.close();
			bis.close();
			return builder.toString();
		}
		catch (Exception e)
		{
			throw new AppException(e.getMessage(), e.getStackTrace());
		}
	}
}
