/*
 * Gives the framework the app's view ids under the same names as their R.id fields, for lookups
 * such as ViewFinder.findView; the class cannot be instantiated.
 */
package resources.main.values;

import com.fenmevik.tvguide.R;

/**
 * The app's view ids the framework looks up.
 */
public final class CoreView {

	public static final int button1 = R.id.button1;
	public static final int button2 = R.id.button2;
	public static final int button3 = R.id.button3;
	public static final int coreViewGroupRoot = R.id.coreViewGroupRoot;
	public static final int coreViewGroupSignature = R.id.coreViewGroupSignature;
	public static final int imageView1 = R.id.imageView1;
	public static final int textView1 = R.id.textView1;
	public static final int textView2 = R.id.textView2;

	private CoreView() {
	}
}
