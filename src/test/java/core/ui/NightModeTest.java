package core.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

import app.loader.AppConfig;
import app.preferences.PreferencesManager;
import com.fenmevik.tvguide.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Night mode: the mode picked in the dialog is stored, and restoring applies it again.
 */
@RunWith(RobolectricTestRunner.class)
public class NightModeTest {

	@After
	public void tearDown() {
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
	}

	@Test
	public void pickedModeIsStoredAndRestoredOnNextStart() {
		AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		AppConfig.context = activity;
		Activity.configure(activity);
		// The app's screen, with no route shown yet (routes of earlier tests are dropped).
		Profile.getInstance().setContent(Activity.createScreen());

		new NightMode().showNightModeDialog();
		// Follow the system, off, on
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, PreferencesManager.getInstance().getPreference(NightMode.PREFERENCE).getInt());
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

		// A new process starts with the default mode; restoring reads the stored one.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
		assertEquals(R.string.coreNightModeOn, new NightMode().restoreNightMode());
		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
	}
}
