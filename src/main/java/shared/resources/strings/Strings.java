package shared.resources.strings;

import com.fenmevik.tvguide.R;

/**
 * Shared view ids.
 */
public final class Strings {

	/**
	 * The container the ad banner is placed in.
	 */
	public static final int coreViewGroupAd = R.id.coreViewGroupAd;

	private Strings() {
	}
}
