package core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.loader.AppConfig;
import com.fenmevik.tvguide.R;
import com.fenmevik.tvguide.mvc.GuideDatabase;
import db.DatabaseHelper;
import db.Table;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * The app's start: the launcher Activity on an installed guide database, past the first run.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		AppConfig.context = app;
		AppConfig.versionName = app.getPackageName();
		AppConfig.cacheStore = GuideDatabase.newConfig();
		int now = (int) (System.currentTimeMillis() / 1000);

		File file = new File(app.getCacheDir(), "guide.db");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		for (Table table : AppConfig.cacheStore.getTables()) {
			db.execSQL(table.toCreateSql(false));
		}
		db.execSQL("INSERT INTO channel VALUES(1, 'Cine', 'CINE', '3', 3, 0, 0, 1, '{}')");
		db.execSQL("INSERT INTO channelgender VALUES(1, 'Filmes')");
		db.execSQL("INSERT INTO grid VALUES(10, 1, 100, ?, ?, 'Zorro', '', 'Filme', 20, 0, 0)", new Object[] { now - 600, now + 600 });
		db.close();
		DatabaseHelper.getInstance().restoreFrom(file);

		// Past the first run, with a database downloaded just now (no daily update due).
		app.getSharedPreferences(app.getPackageName().replace(".", "-"), Context.MODE_PRIVATE).edit()
				.putBoolean("firstRun", false)
				.putInt("lastTimeDatabaseDownload", now)
				.commit();
	}

	@Test
	public void startShowsTheGridAndBackReturnsFromAnotherScreen() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowLooper.idleMainLooper();

		assertEquals("gridView", Profile.getInstance().getCurrentScreen().getName());
		assertNotNull(activity.findViewById(R.id.spinner1));
		assertNotNull(activity.findViewById(R.id.listView1));

		Profile.getInstance().navigate("reminderView");
		ShadowLooper.idleMainLooper();
		assertEquals("reminderView", Profile.getInstance().getCurrentScreen().getName());
		assertNull(activity.findViewById(R.id.spinner1));

		// Back on the reminders goes through the screen's back listener to the previous route.
		activity.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertEquals("gridView", Profile.getInstance().getCurrentScreen().getName());
		assertNotNull(activity.findViewById(R.id.listView1));
	}
}
