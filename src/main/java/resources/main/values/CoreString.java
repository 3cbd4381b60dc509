/*
 * Copies the app's R.string ids into static final int fields named exactly like their R.string
 * fields, so framework code can refer to them under these names. The private constructor means the
 * class only holds these constants.
 */
package resources.main.values;

import com.fenmevik.tvguide.R;

/**
 * The app's string resources the framework reads.
 */
public final class CoreString {

	/**
	 * Each value is a resource id, not text; reading the text needs a Context's getString with the
	 * id.
	 */
	public static final int appDeveloperName = R.string.appDeveloperName;
	public static final int appDeveloperUrl = R.string.appDeveloperUrl;
	public static final int appName = R.string.appName;
	public static final int appUrl = R.string.appUrl;
	public static final int coreAboutVersion = R.string.coreAboutVersion;
	public static final int coreActionAbout = R.string.coreActionAbout;
	public static final int coreShareFriendSubject = R.string.coreShareFriendSubject;
	public static final int coreShareFriendText = R.string.coreShareFriendText;
	public static final int coreShareFriendTitle = R.string.coreShareFriendTitle;
	public static final int coreShareImageTitle = R.string.coreShareImageTitle;
	public static final int coreSharePopupAsImage = R.string.coreSharePopupAsImage;
	public static final int coreSharePopupAsText = R.string.coreSharePopupAsText;
	public static final int coreSharePopupTitle = R.string.coreSharePopupTitle;
	/**
	 * The two signature strings are separate resources, each with its own id.
	 */
	public static final int coreShareSignature1 = R.string.coreShareSignature1;
	public static final int coreShareSignature2 = R.string.coreShareSignature2;
	public static final int coreShareTitle = R.string.coreShareTitle;

	private CoreString() {
	}
}
