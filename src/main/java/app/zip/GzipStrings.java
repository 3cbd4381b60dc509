/*
 * Inflates a gzip byte array in memory and decodes the whole result as text. It uses the named
 * charset, or the platform default when the charset is null. Any failure is rethrown as
 * AppException, including input that is not gzip or an unknown charset name.
 */
package app.zip;

import app.loader.AppException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

public class GzipStrings
{
	/**
	 * Same as decompressWithCharset with a null charset, so the platform default charset decodes
	 * the text.
	 */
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
			// The bytes are decoded once at the end, so a character split across two reads stays whole.
			ByteArrayOutputStream builder = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024 * 8];
			int count;
			while ((count = zis.read(buffer)) != -1)
			{
				builder.write(buffer, 0, count);
			}
			zis.close();
			bis.close();
			return charset != null ? builder.toString(charset) : builder.toString();
		}
		catch (Exception e)
		{
			throw new AppException(e.getMessage(), e.getStackTrace());
		}
	}
}
