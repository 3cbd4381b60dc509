/*
 * Robolectric tests that drive the settings screen, the custom operator editor and the menu
 * actions (about, rate, share) through a real Activity. Before each test, setUp builds a
 * three-channel guide with one airing per channel, installs it and starts the Activity on the
 * grid. Each test then works through the shared helpers: idle and waitFor advance the main looper,
 * settingsRow, description and pick read and tap settings rows through the list adapter, and grid
 * reads the grid back as "number title" strings. Preferences and the night mode are process-wide,
 * so setUp and tearDown reset them around every test.
 */
package com.fenmevik.tvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.loader.AppConfig;
import app.preferences.PreferencesManager;
import core.ui.Activity;
import core.ui.Profile;
import core.ui.adapter.ItemRow;
import subscription.SubscriptionManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Settings, the custom operator editor and the shared menu actions, from the app's start on a small
 * installed guide.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	/**
	 * Replaced in the night-mode test, because applying the mode recreates the activity and the
	 * old instance is no longer the one on screen.
	 */
	private Activity activity;

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		// Clears the preferences held in memory, so a value a previous test picked does not leak
		// into this one.
		PreferencesManager.reset();
		// Epoch seconds; each airing below runs from ten minutes before now to ten minutes after,
		// so it is on air whenever the test runs.
		int now = (int) (System.currentTimeMillis() / 1000);
		SQLiteDatabase db = GuideFixture.create(app);
		db.execSQL("INSERT INTO channelgender VALUES(1, 'Filmes')");
		// The last column maps each operator key to that channel's number; Gama below has no "sky"
		// key, which the SKY test relies on.
		db.execSQL("INSERT INTO channel VALUES(1, 'Alfa', 'CINE', '', 0, 0, 0, 1, '{\"net\":\"30\",\"sky\":\"20\"}')");
		db.execSQL("INSERT INTO channel VALUES(2, 'Beta', 'NEWS', '', 0, 0, 0, 1, '{\"net\":\"10\",\"sky\":\"5\"}')");
		db.execSQL("INSERT INTO channel VALUES(3, 'Gama', 'SERI', '', 0, 0, 0, 1, '{\"net\":\"20\"}')");
		// One airing per channel, with the grid id equal to the channel id.
		for (int channel = 1; channel <= 3; channel++) {
			db.execSQL("INSERT INTO grid VALUES(?, ?, 100, ?, ?, 'Zorro', '', 'Filme', 20, 0, 0)",
					new Object[] { channel, channel, now - 600, now + 600 });
		}
		GuideFixture.install(app, db, now);
		// The operator popup seen today.
		app.getSharedPreferences(app.getPackageName().replace(".", "-"), Context.MODE_PRIVATE).edit()
				.putBoolean("operatorInfoDisable", true)
				.commit();

		// setup() takes the activity through create, start and resume, so the first screen is
		// built before the idle below.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		idle();
	}

	@After
	public void tearDown() {
		// The default night mode is static and outlives the test; putting it back to follow-system
		// stops a later test from starting in the mode chosen here.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
	}

	private static void idle() {
		// Advances the looper's clock by 200 ms and runs the tasks that fall due; it does not wait
		// for background threads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/**
	 * Runs the main looper until the screen is shown and the progress dialog of the background
	 * loader is gone.
	 */
	private static void waitFor(String screen) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// && binds tighter than ||, so the loop continues while the screen is wrong or a dialog is
		// still showing; the null check guards isShowing.
		while (!Profile.getInstance().getCurrentScreen().getName().equals(screen) || ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()) {
			assertTrue("no " + screen, System.currentTimeMillis() < end);
			// The real sleep gives background loaders time to post their results before the looper
			// runs again.
			Thread.sleep(20);
			idle();
		}
		idle();
	}

	private static String screen() {
		return Profile.getInstance().getCurrentScreen().getName();
	}

	private void openSettings() {
		shadowOf(activity).clickMenuItem(R.id.core_action_settings);
		idle();
		assertEquals("settings", screen());
	}

	/** The settings row with this title. */
	private View settingsRow(int titleId) {
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows come from the adapter rather than the laid-out children, so a row below the
			// visible area is still found; the first row whose title matches wins.
			if (((ItemRow) adapter.getItem(i)).getField("title").toString().equals(activity.getString(titleId))) {
				// With a null convertView the adapter builds a fresh row, whose click listeners
				// are those the adapter attaches.
				return adapter.getView(i, null, list);
			}
		}
		throw new AssertionError("no row " + activity.getString(titleId));
	}

	private String description(int titleId) {
		return ((TextView) settingsRow(titleId).findViewById(R.id.textView2)).getText().toString();
	}

	/** Taps the row, then the item of the list dialog it opens. */
	private void pick(int titleId, int item) {
		settingsRow(titleId).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(item);
		idle();
	}

	/** "number title" of each grid row, in the list's order. */
	private List<String> grid() {
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.textView1)).getText() + " "
					+ ((TextView) row.findViewById(R.id.textView5)).getText().toString().split(" - ")[0]);
		}
		return rows;
	}

	@Test
	public void anOperatorRenumbersTheGridAndItsOrderByNumberAppears() throws Exception {
		assertEquals(2, ((Spinner) activity.findViewById(R.id.spinner2)).getAdapter().getCount());
		openSettings();
		assertEquals("Nenhuma", description(R.string.settings_operator_name));

		// Nenhuma, NET, SKY, Claro TV, Personalizada
		pick(R.string.settings_operator_name, 2);
		waitFor("settings");
		assertEquals("SKY", description(R.string.settings_operator_name));

		activity.onBackPressed();
		idle();
		assertEquals("gridView", screen());
		// Gama has no SKY number, so it is hidden.
		assertEquals("[20 Alfa, 5 Beta]", grid().toString());

		Spinner order = (Spinner) activity.findViewById(R.id.spinner2);
		assertEquals(3, order.getAdapter().getCount());
		// Entry 2 is the order by number that appears with the operator, so Beta's 5 comes before
		// Alfa's 20.
		order.setSelection(2);
		idle();
		assertEquals("[5 Beta, 20 Alfa]", grid().toString());
	}

	@Test
	public void numbersTypedInTheCustomEditorShowInTheGrid() throws Exception {
		openSettings();
		pick(R.string.settings_operator_name, 4);
		waitFor("operatorCustomView");

		// Channels by title: Alfa, Beta, Gama
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		// Counts laid-out children, so all three channels have to fit on screen for the fields
		// below to exist.
		assertEquals(3, list.getChildCount());
		// Beta is left empty, so only two numbers are defined; the description and the grid both
		// reflect that, and Beta drops out of the grid.
		String[] numbers = { "7", "", "3" };
		for (int i = 0; i < 3; i++) {
			EditText number = (EditText) list.getChildAt(i).findViewById(R.id.editText1);
			// Each field takes the focus before it is typed into, as a user's tap would give it.
			number.requestFocus();
			number.setText(numbers[i]);
		}
		// Back is pressed while the last field still has the focus.

		activity.onBackPressed();
		idle();
		assertEquals("settings", screen());
		assertEquals("2 números de canais definidos", description(R.string.settings_operator_custom_title));

		activity.onBackPressed();
		idle();
		assertEquals("gridView", screen());
		assertEquals("[7 Alfa, 3 Gama]", grid().toString());
	}

	@Test
	public void nightModeAndReminderAdvanceAreKeptAfterARestart() throws Exception {
		openSettings();
		// Seguir o sistema, Desligado, Ligado
		pick(R.string.coreNightMode, 2);
		// Applying it recreates the activity, which starts again on the grid.
		activity = (Activity) AppConfig.context;
		assertEquals("gridView", screen());
		openSettings();
		// Off, 5, 10, 30 minutes, 1 hour
		pick(R.string.settings_reminder_future, 3);
		assertEquals("30 minutos antes", description(R.string.settings_reminder_future));

		// A new process: defaults in memory, the stored preferences on disk.
		PreferencesManager.reset();
		// Restored by hand, so that the assertion below can only pass if the stored choice is read
		// back when the activity starts.
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		idle();

		assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
		openSettings();
		assertEquals("Ligado", description(R.string.coreNightMode));
		assertEquals("30 minutos antes", description(R.string.settings_reminder_future));
	}

	@Test
	public void theSubscriptionRowStaysUnpaid() {
		openSettings();
		// Recorded before the click, so the row can be compared after the agreement is accepted.
		String offer = description(R.string.coreSubscriptionSettingsOff);

		settingsRow(R.string.coreSubscriptionSettingsOff).performClick();
		AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) agreement.findViewById(R.id.textView1)).getText().length() > 0);
		agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertFalse(SubscriptionManager.getInstance().isActive());
		Profile.getInstance().redisplay();
		// redisplay rebuilds the list, so the row read here reflects the subscription state after
		// the click.
		assertEquals(offer, description(R.string.coreSubscriptionSettingsOff));
	}

	@Test
	public void aboutShowsTheVersionRateOpensTheStoreAndShareSendsTheText() {
		shadowOf(activity).clickMenuItem(R.id.core_action_about);
		idle();
		assertEquals("about", screen());
		assertEquals("Versão 1.0", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());
		activity.onBackPressed();
		idle();

		shadowOf(activity).clickMenuItem(R.id.core_action_rate);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The rate action opens the store page for the app's own package.
		assertEquals("market://details?id=com.fenmevik.tvguide", store.getDataString());

		shadowOf(activity).clickMenuItem(R.id.core_action_share_toFriend);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is the coreShareFriendText format filled with the app name and the app
		// URL.
		assertEquals(activity.getString(R.string.coreShareFriendText, activity.getString(R.string.appName), activity.getString(R.string.appUrl)),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
