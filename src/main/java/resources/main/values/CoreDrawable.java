package resources.main.values;

import com.fenmevik.tvguide.R;

/**
 * The app's drawables the framework draws.
 */
public final class CoreDrawable {

	public static final int ic_launcher = R.drawable.ic_launcher;

	private CoreDrawable() {
	}
}
