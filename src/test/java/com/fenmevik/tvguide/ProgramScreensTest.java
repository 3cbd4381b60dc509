package com.fenmevik.tvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import app.preferences.PreferencesManager;
import com.fenmevik.tvguide.mvc.GridBD;
import com.fenmevik.tvguide.mvc.GridVO;
import com.fenmevik.tvguide.support.ServerClock;
import com.fenmevik.tvguide.support.ServerConnector;
import core.ui.Activity;
import core.ui.Profile;
import data.delegate.Record;
import guideserver.GuideServerProcess;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The program details ("programView") and the reminder list ("reminderView") from the app's own
 * start, against the guide-server stand-in on the ports of res/values/server.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramScreensTest {

	private static GuideServerProcess server;

	private Activity activity;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GuideServerProcess.start(8080, 4444);
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.close();
	}

	/** The app starts for the first time: it downloads the guide from the stand-in and shows the grid. */
	@Before
	public void startApp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
		PreferencesManager.reset();
		ServerClock.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		waitFor(new Callable<Object>() {
			public Object call() {
				return "gridView".equals(Profile.getInstance().getCurrentScreen().getName()) ? "" : null;
			}
		});
	}

	@Test
	public void programOpensFromTheGridWithItsReminderAndShare() throws Exception {
		openAiring("Cine Estrela", "Noite na Cidade");

		// The stand-in's zip for 1001: data.xml and image.jpg.
		assertEquals("Noite na Cidade", text(R.id.textView1));
		assertEquals("City Night", text(R.id.textView2));
		assertEquals("Um taxista se vê no meio de um roubo durante a madrugada.", text(R.id.textView4));
		assertEquals("Rita Moraes", text(R.id.textView6));
		assertEquals("Paulo Reis, Lia Souza", text(R.id.textView8));
		assertEquals("Suspense", text(R.id.textView9));
		assertEquals("110 min", text(R.id.textView10));
		assertEquals("2005", text(R.id.textView11));
		assertEquals("Brasil", text(R.id.textView12));
		assertEquals("Cine Estrela", text(R.id.textView13));
		assertEquals("Nota 6.9", text(R.id.textView17));
		assertEquals("14", text(R.id.textView18));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textView18).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView1).getVisibility());
		assertNotNull(((ImageView) activity.findViewById(R.id.imageView1)).getDrawable());
		// A future airing: its reminder button, no progress.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.viewGroup1).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());
		waitFor(new Callable<Object>() {
			public Object call() {
				return ((ImageView) activity.findViewById(R.id.imageView2)).getDrawable();
			}
		});

		// The next airings of the same program; tapping one reloads the screen with it.
		TableLayout next = activity.findViewById(R.id.tableLayout1);
		assertTrue(next.getChildCount() > 0);
		String nextDay = ((TextView) next.getChildAt(0).findViewById(R.id.textView1)).getText().toString();
		assertTrue(!nextDay.equals(text(R.id.textView15)));
		next.getChildAt(0).findViewById(R.id.viewGroup1).performClick();
		waitFor(new Callable<Object>() {
			public Object call() {
				return activity.findViewById(R.id.textView15) != null && nextDay.equals(text(R.id.textView15)) ? "" : null;
			}
		});
		assertEquals("Noite na Cidade", text(R.id.textView1));

		// The reminder: set (saved in the grid, counted, queued on the server), then removed.
		activity.findViewById(R.id.viewGroup1).performClick();
		waitFor(new Callable<Object>() {
			public Object call() throws Exception {
				return server.getQueue().size() == 1 ? "" : null;
			}
		});
		assertTrue(server.getQueue().get(0).getString("tag").contains("/1/1001/"));
		GridVO reminders = new GridVO();
		reminders.putValue("reminder", 1);
		assertEquals(1, new GridBD(reminders).count());
		assertEquals(1, Profile.getInstance().getContent().getPreferences().getPreference("totalReminder").getInt());

		activity.findViewById(R.id.viewGroup1).performClick();
		waitFor(new Callable<Object>() {
			public Object call() throws Exception {
				return server.getQueue().isEmpty() ? "" : null;
			}
		});
		assertEquals(0, new GridBD(reminders).count());
		assertEquals(0, Profile.getInstance().getContent().getPreferences().getPreference("totalReminder").getInt());

		// Without a network the reminder is not touched: its error is shown.
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity.findViewById(R.id.viewGroup1).performClick();
		waitFor(new Callable<Object>() {
			public Object call() {
				// The removal's own toast may still come in after the queue emptied.
				return activity.getString(R.string.errorInternetNotFounded).equals(ShadowToast.getTextOfLatestToast()) ? "" : null;
			}
		});
		assertEquals(activity.getString(R.string.errorInternetNotFounded), ShadowToast.getTextOfLatestToast());
		assertEquals(0, new GridBD(reminders).count());
		shadowOf(connectivity).setActiveNetworkInfo(network);

		// Share as text: the chooser carries the details and the signature.
		shadowOf(activity).clickMenuItem(R.id.core_action_share);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String shared = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.startsWith("Noite na Cidade\n(City Night)\nSuspense - 110 min - 2005 - Brasil\n"));
		// The signature follows the cast: one of the two, each "text -> address".
		assertTrue(shared, shared.split("Paulo Reis, Lia Souza\n-\n")[1].contains(" -> "));
	}

	@Test
	public void seriesWithoutZipIsEnrichedFromTheMovieSiteAndUploaded() throws Exception {
		openAiring("Séries Mais", "Os Vizinhos");
		assertEquals("Os Vizinhos", text(R.id.textView1));
		// The stand-in only answers GET_PROGRAM_DATA for 3001: no rating yet.
		assertEquals(View.GONE, activity.findViewById(R.id.linearLayout6).getVisibility());

		final URL zip = new URL(server.getProgramBaseUrl() + "program/3/3001.zip");
		waitFor(new Callable<Object>() {
			public Object call() throws Exception {
				return ((HttpURLConnection) zip.openConnection()).getResponseCode() == 200 ? "" : null;
			}
		});
		String xml = null;
		boolean image = false;
		try (InputStream in = zip.openStream(); ZipInputStream entries = new ZipInputStream(in)) {
			for (ZipEntry entry; (entry = entries.getNextEntry()) != null; ) {
				if (entry.getName().equals("data.xml"))
					xml = new String(entries.readAllBytes(), "UTF-8");
				image |= entry.getName().equals("image.jpg");
			}
		}
		// The site's rating, content rating and cast, and a still of the airing's episode (S2E3).
		assertTrue(xml, xml.contains("<rating used=\"true\"><![CDATA[8.1]]></rating>"));
		assertTrue(xml, xml.contains("<contentRating used=\"true\"><![CDATA[12]]></contentRating>"));
		assertTrue(xml, xml.contains("Tom Hale, Amy Grant, Sam Wood"));
		assertTrue(xml, xml.contains("s2e3"));
		assertTrue(image);
	}

	@Test
	public void reminderListShowsSoonestFirstAndRemovesAfterConfirmation() throws Exception {
		int now = (int) (System.currentTimeMillis() / 1000);
		GridVO later = airing(1001, now + 6 * 3600), sooner = airing(3002, now + 3600), ended = airing(2001, now - 86400);
		// Two reminders as the program screen sets them (the grid flag and the server's push), and one long over.
		for (GridVO grid : new GridVO[] { later, sooner }) {
			grid.putValue("reminder", 1);
			new GridBD(grid).update();
			new ServerConnector.ReminderPusher().addReminder(grid);
		}
		ended.putValue("reminder", 1);
		new GridBD(ended).update();
		assertEquals(2, server.getQueue().size());

		shadowOf(activity).clickMenuItem(R.id.action_reminder);
		waitForScreen("reminderView");

		// The ended one was switched off; the others are listed soonest first.
		GridVO reminders = new GridVO();
		reminders.putValue("reminder", 1);
		assertEquals(2, new GridBD(reminders).count());
		LinearLayout list = activity.findViewById(R.id.linearLayout1);
		assertEquals(2, list.getChildCount());
		assertEquals("Plantão Médico", ((TextView) list.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
		assertEquals("Noite na Cidade", ((TextView) list.getChildAt(1).findViewById(R.id.textView1)).getText().toString());
		assertEquals("Séries Mais", ((TextView) list.getChildAt(0).findViewById(R.id.textView3)).getText().toString());

		// Removing asks first; yes clears the reminder, its push on the server and the row.
		list.getChildAt(0).findViewById(R.id.viewGroup2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Object>() {
			public Object call() throws Exception {
				return server.getQueue().size() == 1 ? "" : null;
			}
		});
		assertEquals(1, list.getChildCount());
		assertEquals("Noite na Cidade", ((TextView) list.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
		assertEquals(1, new GridBD(reminders).count());
		assertEquals(1, Profile.getInstance().getContent().getPreferences().getPreference("totalReminder").getInt());
		assertTrue(server.getQueue().get(0).getString("tag").contains("/1/1001/"));

		// Tapping a row opens its airing; back returns to the list.
		list.getChildAt(0).findViewById(R.id.viewGroup1).performClick();
		waitForProgram();
		assertEquals(later.getField("id").asInt(), Profile.getInstance().getCurrent().getId());
		assertEquals("Noite na Cidade", text(R.id.textView1));
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		list = activity.findViewById(R.id.linearLayout1);
		assertEquals(1, list.getChildCount());

		list.getChildAt(0).findViewById(R.id.viewGroup2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Object>() {
			public Object call() throws Exception {
				return server.getQueue().isEmpty() ? "" : null;
			}
		});

		// Opened again with none left: the empty screen.
		Profile.getInstance().redisplay();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.findViewById(R.id.linearLayout1));
		assertTrue(shows(activity.getWindow().getDecorView(), activity.getString(R.string.reminder_empty)));
	}

	/** The first airing of the program that starts after the given time. */
	private static GridVO airing(int programId, int after) {
		GridVO criteria = new GridVO();
		criteria.putValue("programId", programId);
		for (Record grid : new GridBD(criteria).getRecords()) {
			if (grid.getField("timeBegin").asInt() > after)
				return (GridVO) grid;
		}
		throw new AssertionError("no airing of " + programId);
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text))
			return true;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text))
					return true;
			}
		}
		return false;
	}

	/**
	 * From the grid: the channel's row opens its day, where the first airing of the title that has not
	 * started opens in "programView".
	 */
	private void openAiring(String channel, String title) throws Exception {
		ListView grid = activity.findViewById(R.id.listView1);
		shadowOf(grid).populateItems();
		View channelRow = null;
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (((TextView) grid.getChildAt(i).findViewById(R.id.textView5)).getText().toString().startsWith(channel))
				channelRow = grid.getChildAt(i);
		}
		channelRow.findViewById(R.id.viewGroup1).performClick();
		waitForScreen("channelView");

		View airing = null;
		// Late in the guide day the title may not come again before the day ends: then the next day.
		for (int day = 0; airing == null; day++) {
			assertTrue(day < 2);
			if (day > 0) {
				activity.findViewById(R.id.viewGroup3).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			ListView list = activity.findViewById(R.id.listView1);
			shadowOf(list).populateItems();
			for (int i = 0; i < list.getChildCount() && airing == null; i++) {
				View row = list.getChildAt(i);
				if (((TextView) row.findViewById(R.id.textView2)).getText().toString().equals(title)
						&& row.findViewById(R.id.progressBar1).getVisibility() == View.GONE)
					airing = row;
			}
		}
		airing.performClick();
		waitForProgram();
	}

	/** The route is current at once; the screen shows once its details are loaded. */
	private void waitForProgram() throws Exception {
		waitForScreen("programView");
		waitFor(new Callable<Object>() {
			public Object call() {
				return activity.findViewById(R.id.textView18);
			}
		});
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void waitForScreen(final String name) throws Exception {
		waitFor(new Callable<Object>() {
			public Object call() {
				return name.equals(Profile.getInstance().getCurrentScreen().getName()) ? "" : null;
			}
		});
	}

	/** Runs the main looper until the value is there (background work posts to it), a minute at most. */
	private static <T> T waitFor(Callable<T> value) throws Exception {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			T result = value.call();
			if (result != null)
				return result;
			Thread.sleep(100);
		}
		T result = value.call();
		assertNotNull(result);
		return result;
	}
}
