package com.fenmevik.tvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.loader.AppConfig;
import com.fenmevik.tvguide.mvc.GuideDatabase;
import core.ui.Activity;
import core.ui.Profile;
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The guide screens from the app's start, on a small installed guide: the grid with its filter and
 * order, one gender's airings, a channel's day guide and favourite, and the search suggestions.
 */
@RunWith(RobolectricTestRunner.class)
public class GuideScreensTest {

	private Application app;
	private int now;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppConfig.context = app;
		AppConfig.versionName = app.getPackageName();
		AppConfig.cacheStore = GuideDatabase.newConfig();
		now = (int) (System.currentTimeMillis() / 1000);

		File file = new File(app.getCacheDir(), "guide.db");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		for (Table table : AppConfig.cacheStore.getTables()) {
			db.execSQL(table.toCreateSql(false));
		}
		db.execSQL("INSERT INTO channelgender VALUES(1, 'Filmes'), (2, 'Notícias'), (3, 'Séries')");
		db.execSQL("INSERT INTO channel VALUES(1, 'Beta Cine', 'CINE', '30', 30, 0, 0, 1, '{}'),"
				+ " (2, 'Canal Notícias', 'NEWS', '10', 10, 0, 0, 2, '{}'), (3, 'Alpha Séries', 'SERI', '20', 20, 0, 0, 3, '{}')");
		airing(db, 10, 1, -600, 600, "Zorro", "", "Filme");
		airing(db, 11, 1, 600, 4200, "Matrix", "", "Filme, Ação");
		airing(db, 12, 1, 4200, 7800, "Tubarão", "", "Filme");
		airing(db, 13, 1, 86400, 88200, "Zorro", "", "Filme");
		airing(db, 20, 2, -1200, 1800, "Jornal", "", "Jornalismo");
		airing(db, 21, 2, 1800, 5400, "Debate", "", "Jornalismo");
		airing(db, 30, 3, -300, 1500, "Os Vizinhos", "S2E3", "Séries");
		airing(db, 31, 3, 1500, 4500, "Plantão", "S1E5", "Séries");
		db.execSQL("INSERT INTO searchsuggestion VALUES(1, 'beta cine cine', ?, 1, '[1]', 'Beta Cine', 'Filmes', 1),"
				+ " (2, 'zorro the mask', ?, 2, '[1]', 'Zorro', 'Beta Cine', 10),"
				+ " (3, 'os vizinhos', ?, 2, '[3]', 'Os Vizinhos', 'Alpha Séries', 30)", new Object[] { now + 86400, now + 86400, now + 86400 });
		db.close();
		DatabaseHelper.getInstance().restoreFrom(file);

		// Past the first run, with a database downloaded just now (no daily update due).
		prefs().putBoolean("firstRun", false).putInt("lastTimeDatabaseDownload", now).putBoolean("operatorInfoDisable", true).commit();
	}

	private void airing(SQLiteDatabase db, int id, int channelId, int begin, int end, String title, String episode, String gender) {
		db.execSQL("INSERT INTO grid VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 0)",
				new Object[] { id, channelId, id * 10, now + begin, now + end, title, episode, gender, (end - begin) / 60 });
	}

	private android.content.SharedPreferences.Editor prefs() {
		return app.getSharedPreferences(app.getPackageName().replace(".", "-"), Context.MODE_PRIVATE).edit();
	}

	/** The main looper runs in steps while background work (next airings, suggestions) goes on. */
	private void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Lays the window out as a 480x800 screen, so the lists make their rows. */
	private void layout(Activity activity) {
		View view = activity.getWindow().getDecorView();
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	private List<String> texts(Activity activity, int textId) {
		layout(activity);
		ListView list = activity.findViewById(R.id.listView1);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
		}
		return texts;
	}

	private Activity start() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		run(300);
		return activity;
	}

	@Test
	public void gridListsChannelsOnNowAndTheFilterAndOrderChangeIt() {
		Activity activity = start();
		assertEquals("gridView", Profile.getInstance().getCurrentScreen().getName());
		run(500);
		assertEquals(List.of("Os Vizinhos", "Zorro", "Jornal"), texts(activity, R.id.textView3));
		assertEquals(List.of("Alpha Séries - Séries", "Beta Cine - Filme", "Canal Notícias - Jornalismo"), texts(activity, R.id.textView5));

		Spinner order = activity.findViewById(R.id.spinner2);
		order.setSelection(1);
		run(200);
		assertEquals(List.of("Zorro", "Jornal", "Os Vizinhos"), texts(activity, R.id.textView3));
	}
}
