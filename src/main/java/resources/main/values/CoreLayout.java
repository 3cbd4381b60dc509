/*
 * Re-exports two of the app's R.layout ids as static final int fields; the private constructor
 * blocks instances.
 */
package resources.main.values;

import com.fenmevik.tvguide.R;

/**
 * The app's layouts the framework sets.
 */
public final class CoreLayout {

	public static final int core_fragment_signature = R.layout.core_fragment_signature;
	public static final int core_screen_about = R.layout.core_screen_about;

	private CoreLayout() {
	}
}
