package base.text;

import app.loader.AppConfig;

/**
 * Resource strings read through AppConfig.context.
 */
public final class Strings {

	private Strings() {
	}

	/**
	 * The resource string of the given id.
	 */
	public static String get(int resId) {
		return AppConfig.context.getString(resId);
	}
}
