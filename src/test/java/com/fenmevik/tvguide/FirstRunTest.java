/*
 * Robolectric end-to-end tests of the first run. Each test starts the activity on firstRunView and
 * drives the main looper until the screen leaves it or shows the retry button. It then checks the
 * grid rows and the stored preferences. A test that needs the server opens GuideServerProcess in
 * try-with-resources, so the server stops when the test ends. The retry test starts the server
 * only after a download has failed.
 */
package com.fenmevik.tvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.preferences.PreferencesManager;
import com.fenmevik.tvguide.mvc.ChannelBD;
import com.fenmevik.tvguide.mvc.ChannelVO;
import com.fenmevik.tvguide.mvc.GridBD;
import com.fenmevik.tvguide.mvc.GridVO;
import core.ui.Activity;
import core.ui.Profile;
import data.delegate.Record;
import guideserver.GuideServerProcess;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The first run from the app's start: the guide is downloaded from the guide-server stand-in on the
 * ports of res/values/server.xml, imported, and the grid shows its channels. The update menu runs
 * the same download.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	/**
	 * Set by startApp; the view helpers read from it.
	 */
	private Activity activity;

	@Before
	public void setUp() {
		// A new process: no preferences read yet. INTERNET is granted at install on a device.
		PreferencesManager.reset();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
	}

	private static String screen() {
		return Profile.getInstance().getCurrentScreen().getName();
	}

	private TextView text(int id) {
		return (TextView) activity.findViewById(id);
	}

	/**
	 * Runs the main looper's tasks one at a time until the screen leaves "firstRunView" or shows
	 * its retry button, and returns the "NN%" texts seen on the way.
	 */
	private List<String> runDownload() throws InterruptedException {
		List<String> seen = new ArrayList<>();
		// With the paused looper, tasks run one at a time here, so every progress text shown in
		// between can be read.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 60000;

		// The loop ends on either outcome: success moves to another screen, while failure stays on
		// firstRunView with coreButtonSubmit visible; the 60-second deadline fails the test
		// otherwise.
		while (screen().equals("firstRunView") && activity.findViewById(R.id.coreButtonSubmit).getVisibility() != View.VISIBLE) {
			assertTrue("download did not end", System.currentTimeMillis() < end);
			// Each distinct percent text is recorded once, in the order it was first seen.
			String percent = text(R.id.textView1).getText().toString();
			if (!seen.contains(percent)) {
				seen.add(percent);
			}
			// When no task is due, the download thread has not posted yet, so the loop sleeps
			// briefly instead of spinning.
			if (!looper.isIdle()) {
				looper.runOneTask();
			} else {
				Thread.sleep(20);
			}
		}
		// Runs whatever the last step queued before the caller checks the screen.
		ShadowLooper.idleMainLooper();
		return seen;
	}

	/** The channel title of each row of the grid ("channelTitle - gender"). */
	private List<String> gridChannels() {
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		ListAdapter adapter = list.getAdapter();
		List<String> channels = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// Keeps only the text before the first " - ", which is the title.
			channels.add(((TextView) row.findViewById(R.id.textView5)).getText().toString().split(" - ")[0]);
		}
		return channels;
	}

	/**
	 * Starts the app on the first-run screen. The download is held until the screen is up, so it
	 * is seen from its start.
	 */
	private void startApp() {
		// AsyncTasks submitted while the activity is built go into this list instead of running,
		// so setup finishes before any download progress.
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Later tasks use the normal executor again.
		ShadowPausedAsyncTask.overrideExecutor(null);
		assertEquals("firstRunView", screen());
		// Each held task runs on its own thread, as in the background, while runDownload drives
		// the main looper.
		for (Runnable task : held) {
			new Thread(task).start();
		}
	}

	private void startAndDownload() throws InterruptedException {
		startApp();
		runDownload();
		assertEquals("gridView", screen());
	}

	@Test
	public void firstStartDownloadsTheGuideWithProgressAndShowsTheGrid() throws Exception {
		try (GuideServerProcess server = GuideServerProcess.start(8080, 4444)) {
			startApp();
			// The download has not advanced yet, so the screen starts at 0%.
			assertEquals("0%", text(R.id.textView1).getText().toString());

			List<String> percents = runDownload();

			// Besides 100%, at least two more distinct texts (0% and one in between) show that
			// progress was reported during the download.
			assertTrue(percents.toString(), percents.contains("100%"));
			assertTrue(percents.toString(), percents.size() > 2);
			assertEquals("gridView", screen());
			// One row per channel of stubs/server/guide.txt, by title.
			assertEquals("[Canal Notícias, Cine Estrela, Esporte Total, Mundo Infantil, Séries Mais]", gridChannels().toString());

			PreferencesManager preferences = Profile.getInstance().getContent().getPreferences();
			assertFalse(preferences.getPreference("firstRun").getBoolean());
			// Import success clears firstRun and stores a positive download time.
			assertTrue(preferences.getPreference("lastTimeDatabaseDownload").getInt() > 0);
		}
	}

	@Test
	public void withTheServerStoppedTheErrorAndRetryShowAndRetryDownloads() throws Exception {
		// No server is running, so the download fails and runDownload returns once the retry
		// button is visible.
		startApp();
		runDownload();

		assertEquals("firstRunView", screen());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.coreButtonSubmit).getVisibility());
		// After the failure, viewGroup1 is gone and textView2 shows the download error; firstRun
		// stays true because nothing was imported.
		assertEquals(View.GONE, activity.findViewById(R.id.viewGroup1).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textView2).getVisibility());
		assertEquals(activity.getString(R.string.first_run_error_download), text(R.id.textView2).getText().toString());
		assertTrue(Profile.getInstance().getContent().getPreferences().getPreference("firstRun").getBoolean());

		// Starting the server only now means that the retry triggered by the click is the download
		// that reaches it.
		try (GuideServerProcess server = GuideServerProcess.start(8080, 4444)) {
			activity.findViewById(R.id.coreButtonSubmit).performClick();
			runDownload();

			assertEquals("gridView", screen());
			assertEquals(5, gridChannels().size());
		}
	}

	@Test
	public void updateMenuDownloadsAgainAndKeepsReminderAndFavourite() throws Exception {
		try (GuideServerProcess server = GuideServerProcess.start(8080, 4444)) {
			startAndDownload();

			// The current time in seconds, to compare with the grid's timeBegin values.
			int now = (int) (System.currentTimeMillis() / 1000);
			Record airing = null;
			// Picks the first grid row that begins after now, an airing not yet started, to carry
			// the reminder.
			for (Record grid : new GridBD(new GridVO()).getRecords()) {
				if (grid.getField("timeBegin").asInt() > now) {
					airing = grid;
					break;
				}
			}
			GridVO reminder = new GridVO();
			reminder.putValue("id", airing.getField("id").toString());
			reminder.putValue("reminder", 1);
			new GridBD(reminder).update();
			ChannelVO favourite = new ChannelVO();
			// Channel 2 gets both the favourite flag and a changed title, so the test can tell
			// fields that are kept from fields that are downloaded again.
			favourite.putValue("id", 2);
			favourite.putValue("isFavorite", 1);
			// A title that only a new download puts back
			favourite.putValue("title", "Old");
			new ChannelBD(favourite).update();

			// The update menu item goes back to firstRunView for a new download.
			shadowOf(activity).clickMenuItem(R.id.action_update);
			assertEquals("firstRunView", screen());
			runDownload();

			assertEquals("gridView", screen());
			assertEquals(activity.getString(R.string.database_completed), ShadowToast.getTextOfLatestToast());
			GridVO reminded = new GridVO();
			reminded.putValue("reminder", 1);
			Record[] reminders = new GridBD(reminded).getRecords();
			// Exactly one reminder survives the new import; it is matched to the same airing by
			// start time and channel rather than by id.
			assertEquals(1, reminders.length);
			assertEquals(airing.getField("timeBegin").asInt(), reminders[0].getField("timeBegin").asInt());
			assertEquals(airing.getField("channelId").asInt(), reminders[0].getField("channelId").asInt());
			ChannelVO favourites = new ChannelVO();
			favourites.putValue("isFavorite", 1);
			Record[] channels = new ChannelBD(favourites).getRecords();
			assertEquals(1, channels.length);
			// The only favourite is NEWS with its downloaded title: the flag was kept while "Old"
			// was replaced.
			assertEquals("NEWS", channels[0].getField("acronym").toString());
			assertEquals("Canal Notícias", channels[0].getField("title").toString());
		}
	}
}
