package app.resources.strings;

import com.fenmevik.tvguide.R;

/**
 * The app's array resources the framework reads.
 */
public final class ArrayIds {

	public static final int coreNotificationLightList = R.array.coreNotificationLightList;
	public static final int coreNotificationVibrateList = R.array.coreNotificationVibrateList;

	private ArrayIds() {
	}
}
