package com.fenmevik.tvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.Cursor;
import android.app.AlertDialog;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.preferences.PreferencesManager;
import com.fenmevik.tvguide.support.SerialTaskQueue;
import com.fenmevik.tvguide.support.ServerClock;
import core.ui.Activity;
import core.ui.Profile;
import db.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The guide screens from the app's start, on a small installed guide: the grid with its filter and
 * order, one gender's airings, a channel's day guide and favourite, and the search suggestions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1200dp")
public class GuideScreensTest {

	private Application app;
	private int now;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		now = (int) (System.currentTimeMillis() / 1000);
		SQLiteDatabase db = GuideFixture.create(app);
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
		GuideFixture.install(app, db, now);
		prefs().putBoolean("operatorInfoDisable", true).commit();
		// A new process: preferences and the clock's offset are read again, and the next-airings queue
		// is new (a loader of an earlier test would answer to that test's main looper).
		PreferencesManager.reset();
		ServerClock.reset();
		Field queue = SerialTaskQueue.class.getDeclaredField("instance");
		queue.setAccessible(true);
		queue.set(null, null);
	}

	private void airing(SQLiteDatabase db, int id, int channelId, int begin, int end, String title, String episode, String gender) {
		db.execSQL("INSERT INTO grid VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 0)",
				new Object[] { id, channelId, id * 10, now + begin, now + end, title, episode, gender, (end - begin) / 60 });
	}

	private android.content.SharedPreferences.Editor prefs() {
		return app.getSharedPreferences(app.getPackageName().replace(".", "-"), Context.MODE_PRIVATE).edit();
	}

	/** The main looper's clock goes on in 50 ms steps while background work (next airings, suggestions) runs. */
	private void run(long millis) {
		for (long time = 0; time < millis; time += 50) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper until background work has given what the condition looks for (at most ten seconds). */
	private void until(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			run(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	private List<String> texts(Activity activity, int textId) {
		run(50);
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
	public void gridListsChannelsOnNowWithTheNextAiringsAndTheFilterAndOrderChangeIt() {
		Activity activity = start();
		assertEquals("gridView", Profile.getInstance().getCurrentScreen().getName());
		// By channel title: what is on now, its time and its channel and gender.
		assertEquals(List.of("Os Vizinhos", "Zorro", "Jornal"), texts(activity, R.id.textView3));
		assertEquals(List.of("Alpha Séries - Séries", "Beta Cine - Filme", "Canal Notícias - Jornalismo"), texts(activity, R.id.textView5));
		assertEquals(time(now - 600), texts(activity, R.id.textView2).get(1));

		// The next settingsTotalNextProgram (2) airings of each channel come from the queue.
		until(() -> nextAirings(activity).getVisibility() == View.VISIBLE);
		ViewGroup next = nextAirings(activity);
		assertEquals(2, next.getChildCount());
		assertEquals("Matrix", ((TextView) next.getChildAt(0).findViewById(R.id.textView2)).getText().toString());
		assertEquals(time(now + 4200), ((TextView) next.getChildAt(1).findViewById(R.id.textView1)).getText().toString());

		// Order by gender (Filmes, Notícias, Séries), then one channel gender only.
		((Spinner) activity.findViewById(R.id.spinner2)).setSelection(1);
		run(100);
		assertEquals(List.of("Zorro", "Jornal", "Os Vizinhos"), texts(activity, R.id.textView3));
		((Spinner) activity.findViewById(R.id.spinner1)).setSelection(4);
		run(100);
		assertEquals(List.of("Os Vizinhos"), texts(activity, R.id.textView3));
	}

	/**
	 * Waits for the channel view's logo: the image loader's worker waits for the main looper to set
	 * it, so none is left waiting when the screen is left.
	 */
	private void untilLogo(Activity activity) {
		until(() -> ((ImageView) activity.findViewById(R.id.imageView1)).getDrawable() != null);
	}

	private ViewGroup nextAirings(Activity activity) {
		return ((ListView) activity.findViewById(R.id.listView1)).getChildAt(1).findViewById(R.id.viewGroup3);
	}

	@Test
	public void orderByChannelNumberIsOfferedOnlyWithAnOperator() {
		Activity activity = start();
		assertEquals(2, ((Spinner) activity.findViewById(R.id.spinner2)).getCount());
		activity.finish();

		prefs().putInt("settingsOperator", 1).putInt("gridOrderIndex", 2).commit();
		activity = start();
		assertEquals(3, ((Spinner) activity.findViewById(R.id.spinner2)).getCount());
		assertEquals(List.of("Jornal", "Os Vizinhos", "Zorro"), texts(activity, R.id.textView3));
		assertEquals("10", texts(activity, R.id.textView1).get(0));
	}

	@Test
	public void withoutAnOperatorTheGridInvitesToChooseOneOnceADay() {
		prefs().putBoolean("operatorInfoDisable", false).commit();
		Activity activity = start();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.popup_operator_description), ((TextView) dialog.findViewById(R.id.textView1)).getText().toString());

		// Not again the same day; its OK opens the settings.
		Profile.getInstance().redisplay();
		run(100);
		assertEquals(dialog, ShadowDialog.getLatestDialog());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(100);
		assertEquals("settings", Profile.getInstance().getCurrentScreen().getName());
	}

	@Test
	public void listModeOneShowsThePickedGendersAirings() {
		prefs().putInt("settingsListMode", 1).commit();
		Activity activity = start();
		((Spinner) activity.findViewById(R.id.spinner1)).setSelection(2);
		run(100);

		assertEquals("gridProgramView", Profile.getInstance().getCurrentScreen().getName());
		assertEquals(List.of("Zorro", "Matrix", "Tubarão", "Zorro"), texts(activity, R.id.textView3));
		assertEquals("30 - Beta Cine - Filme", texts(activity, R.id.textView5).get(0));
		assertEquals(dateTime(now + 86400), texts(activity, R.id.textView2).get(3));

		// All goes back to the channel grid.
		((Spinner) activity.findViewById(R.id.spinner1)).setSelection(0);
		run(100);
		assertEquals("gridView", Profile.getInstance().getCurrentScreen().getName());
	}

	@Test
	public void aChannelOpensItsDayGuideAndBecomesAFavourite() throws Exception {
		// The guide day begins twelve hours away from now, so today's airings are in its first entry.
		prefs().putInt("gridChannelHourLimit", (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24).commit();
		Activity activity = start();

		// No favourites yet: the filter shows the empty popup and no row.
		((Spinner) activity.findViewById(R.id.spinner1)).setSelection(1);
		run(100);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(List.of(), texts(activity, R.id.textView3));
		ShadowDialog.getLatestDialog().dismiss();
		((Spinner) activity.findViewById(R.id.spinner1)).setSelection(0);
		run(100);

		((ListView) activity.findViewById(R.id.listView1)).getChildAt(1).findViewById(R.id.viewGroup1).performClick();
		run(1200);
		assertEquals("channelView", Profile.getInstance().getCurrentScreen().getName());
		assertEquals("Beta Cine", activity.getSupportActionBar().getTitle().toString());
		assertEquals(List.of("Zorro", "Matrix", "Tubarão"), texts(activity, R.id.textView2));
		// The logo comes through the image loader.
		untilLogo(activity);
		Spinner days = activity.findViewById(R.id.spinner1);
		assertEquals(2, days.getCount());

		// The next-day arrow shows the next guide day.
		activity.findViewById(R.id.viewGroup3).performClick();
		run(100);
		assertEquals(1, days.getSelectedItemPosition());
		assertEquals(List.of("Zorro"), texts(activity, R.id.textView2));
		assertEquals(time(now + 86400), texts(activity, R.id.textView1).get(0));

		// The menu's favourite add: the channel row and the favourites file.
		Shadows.shadowOf(activity).clickMenuItem(R.id.action_favorite_add);
		run(100);
		try (Cursor cursor = DatabaseHelper.getInstance().rawQuery("SELECT isFavorite FROM channel WHERE id=1")) {
			cursor.moveToFirst();
			assertEquals(1, cursor.getInt(0));
		}
		assertEquals("CINE", new String(Files.readAllBytes(new File(app.getFilesDir(), "favoriteChannelList.csv").toPath())));
		untilLogo(activity);

		// Back to the grid, where the favourites filter now lists it.
		activity.onBackPressed();
		run(200);
		assertEquals("gridView", Profile.getInstance().getCurrentScreen().getName());
		((Spinner) activity.findViewById(R.id.spinner1)).setSelection(1);
		run(100);
		assertEquals(List.of("Zorro"), texts(activity, R.id.textView3));
	}

	@Test
	public void favouritesKeptInTheFileAreRestoredToTheChannelsWhenTheFilterOpens() throws Exception {
		// As after a new guide database: the file still names the favourites, no channel row is flagged.
		Files.write(new File(app.getFilesDir(), "favoriteChannelList.csv").toPath(), "NEWS,SERI".getBytes());
		Activity activity = start();
		((Spinner) activity.findViewById(R.id.spinner1)).setSelection(1);
		run(100);

		assertEquals(List.of("Os Vizinhos", "Jornal"), texts(activity, R.id.textView3));
		try (Cursor cursor = DatabaseHelper.getInstance().rawQuery("SELECT acronym FROM channel WHERE isFavorite=1 ORDER BY id")) {
			assertEquals(2, cursor.getCount());
		}
	}

	@Test
	public void searchSuggestionsOpenTheChannelOrTheNextAiring() {
		Activity activity = start();
		// The search view is bound once the menu is there.
		until(() -> app.getString(R.string.grid_search_tip).equals(hint()));

		// A channel suggestion opens its day guide.
		View row = suggestion(activity, "cine", "Beta Cine");
		row.performClick();
		assertEquals("channelView", Profile.getInstance().getCurrentScreen().getName());
		assertEquals(1, Profile.getInstance().getCurrentScreen().getId());

		// On the channel view the suggestions come from that channel only.
		until(() -> app.getString(R.string.channel_search_tip).equals(hint()));
		assertEquals(0, suggestions("viz").getCount());
		untilLogo(activity);
		activity.onBackPressed();
		run(1100);

		// An airing suggestion opens the next airing of that program (tomorrow's, not the one on now).
		row = suggestion(activity, "zor", "Zorro");
		row.performClick();
		assertEquals("programView", Profile.getInstance().getCurrentScreen().getName());
		assertEquals(13, Profile.getInstance().getCurrentScreen().getId());
		// The airing's details load in the background (the program view's own job); it ends here.
		run(500);
	}

	/** The action bar's SearchView (the menu is made again on each screen). */
	private SearchView searchView() {
		return Profile.getInstance().getContent().getSearchMenu().getSearchView();
	}

	/** The SearchView's hint, once the screen has bound it. */
	private String hint() {
		try {
			return searchView().getQueryHint().toString();
		} catch (RuntimeException notBoundYet) {
			return "";
		}
	}

	/** Types into the SearchView and waits for its suggestions. */
	private CursorAdapter suggestions(String text) {
		SearchView search = searchView();
		CursorAdapter before = search.getSuggestionsAdapter();
		search.setQuery(text, false);
		until(() -> search.getSuggestionsAdapter() != before);
		return search.getSuggestionsAdapter();
	}

	private View suggestion(Activity activity, String text, String title) {
		CursorAdapter adapter = suggestions(text);
		assertEquals(1, adapter.getCount());
		View row = adapter.getView(0, null, new FrameLayout(activity));
		assertEquals(title, ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		return row;
	}

	private String time(int utc) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(utc * 1000L);
		return String.format(Locale.getDefault(), "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
	}

	private String dateTime(int utc) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(utc * 1000L);
		return String.format(Locale.getDefault(), "%02d/%02d %s", calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, time(utc));
	}
}
