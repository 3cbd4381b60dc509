package app.errors;

import app.loader.AppConfig;

/**
 * String helpers of the file utilities.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * Removes every leading and trailing character that is one of chars ("/a/b/" with "/" gives "a/b").
	 */
	public static String trimChars(String text, String chars) {
		int start = 0;
		int end = text.length();
		while (start < end && chars.indexOf(text.charAt(start)) != -1) {
			start++;
		}
		while (end > start && chars.indexOf(text.charAt(end - 1)) != -1) {
			end--;
		}
		return text.substring(start, end);
	}

	/**
	 * The resource string of the given id.
	 */
	public static String getString(int resId) {
		return AppConfig.context.getString(resId);
	}
}
