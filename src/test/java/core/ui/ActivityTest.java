/*
 * Starts the launcher Activity on a guide database that setUp builds with GuideFixture and
 * installs before each test. The database holds thirty channels, each with one airing on now. Each
 * test builds the Activity, moves between screens through Profile, and idles the main looper after
 * every step so that posted screen changes run before the asserts. It then checks the current
 * screen's name and which views the window holds.
 */
package core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.fenmevik.tvguide.R;
import com.fenmevik.tvguide.GuideFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The app's start: the launcher Activity on an installed guide database, past the first run.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		int now = (int) (System.currentTimeMillis() / 1000);
		SQLiteDatabase db = GuideFixture.create(app);
		db.execSQL("INSERT INTO channelgender VALUES(1, 'Filmes')");
		// More channels than the window shows, so the grid scrolls.
		for (int id = 1; id <= 30; id++) {
			db.execSQL("INSERT INTO channel VALUES(?, ?, 'CINE', '', 0, 0, 0, 1, '{}')", new Object[] { id, "Canal " + id });
			// Grid ids equal the channel ids, and each airing spans ten minutes on either side of
			// now, so every channel has one row on air.
			db.execSQL("INSERT INTO grid VALUES(?, ?, 100, ?, ?, 'Zorro', '', 'Filme', 20, 0, 0)", new Object[] { id, id, now - 600, now + 600 });
		}
		GuideFixture.install(app, db, now);
	}

	@Test
	public void startShowsTheGridAndBackReturnsFromAnotherScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Idling the looper lets the work posted during setup() build the grid before the asserts.
		ShadowLooper.idleMainLooper();

		assertEquals("gridView", Profile.getInstance().getCurrentScreen().getName());
		assertNotNull(activity.findViewById(R.id.spinner1));
		assertNotNull(activity.findViewById(R.id.listView1));

		Profile.getInstance().navigate("reminderView");
		ShadowLooper.idleMainLooper();
		assertEquals("reminderView", Profile.getInstance().getCurrentScreen().getName());
		// The spinner is part of the grid's layout, so finding no spinner shows the reminders
		// replaced the content view.
		assertNull(activity.findViewById(R.id.spinner1));

		// Back on the reminders goes through the screen's back listener to the previous route.
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals("gridView", Profile.getInstance().getCurrentScreen().getName());
		assertNotNull(activity.findViewById(R.id.listView1));
	}

	@Test
	public void theGridKeepsItsScrollWhenLeftAndReturnedTo() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		// Row 20 of 30 can stand first only because the list is longer than the window; the idle
		// lays the list out before the position is read.
		list.setSelection(20);
		ShadowLooper.idleMainLooper();
		assertEquals(20, list.getFirstVisiblePosition());

		// Leaving the grid fires its callback, which saves the scroll that its show() restores.
		Profile.getInstance().navigate("reminderView");
		ShadowLooper.idleMainLooper();
		Profile.getInstance().goBack();
		// The looper is idled for a full second of time, so that work the restore posts with a
		// delay also runs.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		// The list is looked up again, because returning to the grid may have built new views.
		list = (ListView) activity.findViewById(R.id.listView1);
		assertEquals(20, list.getFirstVisiblePosition());
	}
}
