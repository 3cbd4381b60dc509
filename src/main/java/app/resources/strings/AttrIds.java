package app.resources.strings;

import com.fenmevik.tvguide.R;

/**
 * The app's theme attributes the framework resolves.
 */
public final class AttrIds {

	public static final int coreThemeBackground = R.attr.coreThemeBackground;

	private AttrIds() {
	}
}
