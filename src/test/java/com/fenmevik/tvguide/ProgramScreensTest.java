package com.fenmevik.tvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.preferences.PreferencesManager;
import com.fenmevik.tvguide.support.ServerClock;
import core.ui.Activity;
import core.ui.Profile;
import guideserver.GuideServerProcess;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
	public void programOpensFromTheGrid() throws Exception {
		// The grid lists the channels by title: Cine Estrela is the second row; its channel part opens its day.
		ListView grid = activity.findViewById(R.id.listView1);
		shadowOf(grid).populateItems();
		assertTrue(((TextView) grid.getChildAt(1).findViewById(R.id.textView5)).getText().toString().startsWith("Cine Estrela"));
		grid.getChildAt(1).findViewById(R.id.viewGroup1).performClick();
		waitForScreen("channelView");

		ListView day = activity.findViewById(R.id.listView1);
		shadowOf(day).populateItems();
		for (int i = 0; i < day.getChildCount(); i++) {
			View row = day.getChildAt(i);
			System.out.println("DAY " + ((TextView) row.findViewById(R.id.textView1)).getText() + " " + ((TextView) row.findViewById(R.id.textView2)).getText() + " " + (row.findViewById(R.id.progressBar1).getVisibility() == View.GONE));
		}
		View airing = null;
		for (int i = 0; i < day.getChildCount() && airing == null; i++) {
			View row = day.getChildAt(i);
			if (((TextView) row.findViewById(R.id.textView2)).getText().toString().equals("Noite na Cidade") && row.findViewById(R.id.progressBar1).getVisibility() == View.GONE)
				airing = row;
		}
		airing.performClick();
		waitForScreen("programView");
		waitFor(new Callable<Object>() {
			public Object call() {
				return activity.findViewById(R.id.tableLayout1);
			}
		});
		for (int id : new int[] { R.id.textView1, R.id.textView2, R.id.textView4, R.id.textView6, R.id.textView8, R.id.textView9, R.id.textView10, R.id.textView11, R.id.textView12, R.id.textView13, R.id.textView15, R.id.textView17, R.id.textView18 }) {
			TextView t = activity.findViewById(id);
			System.out.println("FIELD " + activity.getResources().getResourceEntryName(id) + " = " + t.getText() + " vis=" + t.getVisibility());
		}
	}

	private void waitForScreen(final String name) throws Exception {
		waitFor(new Callable<Object>() {
			public Object call() {
				return name.equals(Profile.getInstance().getCurrentScreen().getName()) ? "" : null;
			}
		});
	}

	/** Runs the main looper until the value is there (background work posts to it), 20 s at most. */
	private static <T> T waitFor(Callable<T> value) throws Exception {
		for (int i = 0; i < 200; i++) {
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
