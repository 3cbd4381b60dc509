package com.fenmevik.tvguide.mvc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.loader.AppConfig;
import app.preferences.FieldType;
import app.preferences.PreferenceField;
import app.preferences.PreferencesConfig;
import app.preferences.PreferencesManager;
import core.ui.BaseScreen;
import core.ui.Profile;
import data.delegate.BusinessDelegate;
import data.delegate.Record;
import db.Column;
import db.DatabaseHelper;
import db.OrderBy;
import db.QueryBuilder;
import db.Table;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The guide's data layer on a small database built here with the declared tables and installed
 * as a downloaded one would be (DatabaseHelper.restoreFrom).
 */
@RunWith(RobolectricTestRunner.class)
public class GuideDataTest {

	private int now;

	@Before
	public void setUp() {
		AppConfig.context = RuntimeEnvironment.getApplication();
		AppConfig.versionName = "1.0";
		AppConfig.cacheStore = GuideDatabase.newConfig();
		AppConfig.dataStore = new PreferencesConfig().addField(
				new PreferenceField("settingsOperator", 0, FieldType.INTEGER),
				new PreferenceField("timeOffset", 0L, FieldType.LONG),
				new PreferenceField("timeOffsetUnitCustom", 0, FieldType.INTEGER));
		PreferencesManager.reset();
		// A bare screen as the current content, for the settings the queries read.
		Profile.getInstance().setContent(new BaseScreen() {
			@Override
			public void buildMain() {
			}
		});
		now = (int) (System.currentTimeMillis() / 1000);

		File file = new File(AppConfig.context.getCacheDir(), "database.db");
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		for (Table table : AppConfig.cacheStore.getTables()) {
			db.execSQL(table.toCreateSql(false));
		}
		// channel: id, title, acronym, number, numberInteger, isHidden, isFavorite, genderId, operatorChannel
		insert(db, "channel", 1, "Bravo", "BRV", "3", 3, 0, 0, 1, "{}");
		insert(db, "channel", 2, "Alpha", "ALP", "9", 9, 0, 0, 2, "{}");
		insert(db, "channel", 3, "Carioca", "CAR", "1", 1, 0, 1, 1, "{}");
		insert(db, "channelgender", 1, "Filmes");
		insert(db, "channelgender", 2, "Esportes");
		// grid: id, channelId, programId, timeBegin, timeEnd, title, episode, gender, length, reminder, beforeReminder
		insert(db, "grid", 10, 1, 100, now - 600, now + 600, "Zorro", "", "Filme, Aventura", 20, 0, 0);
		insert(db, "grid", 11, 1, 101, now + 600, now + 1800, "Batman", "", "Filme", 20, 0, 0);
		insert(db, "grid", 12, 1, 102, now + 1800, now + 3600, "Cinema", "", "Filme", 30, 0, 0);
		insert(db, "grid", 13, 1, 103, now + 3600, now + 5400, "Mais tarde", "", "Variedades", 30, 0, 0);
		insert(db, "grid", 20, 2, 200, now - 300, now + 900, "Futebol", "", "Esporte", 20, 0, 0);
		insert(db, "grid", 30, 3, 300, now - 900, now + 300, "Novela", "", "Novela", 20, 0, 0);
		// searchsuggestion: id, query, expirationTime, areaId, filter, title, description, itemId
		insert(db, "searchsuggestion", 1, "zorro", now + 3600, 2, "[1]", "Zorro", "Bravo", 10);
		insert(db, "searchsuggestion", 2, "futebol", now + 3600, 2, "[2]", "Futebol", "Alpha", 20);
		insert(db, "searchsuggestion", 3, "bravo", now + 3600, 1, "", "Bravo", "Canal", 1);
		insert(db, "searchsuggestion", 4, "zorro antigo", now - 60, 2, "[1]", "Zorro", "Bravo", 9);
		db.close();

		DatabaseHelper.getInstance().restoreFrom(file);
		file.delete();
	}

	private static void insert(SQLiteDatabase db, String table, Object... values) {
		StringBuilder marks = new StringBuilder("?");
		for (int i = 1; i < values.length; i++) {
			marks.append(",?");
		}
		db.execSQL("INSERT INTO " + table + " VALUES(" + marks + ")", values);
	}

	private static String[] titles(Cursor cursor) {
		List<String> titles = new ArrayList<>();
		while (cursor.moveToNext()) {
			titles.add(cursor.getString(cursor.getColumnIndexOrThrow("title")));
		}
		cursor.close();
		return titles.toArray(new String[0]);
	}

	private static String[] titles(Record[] rows) {
		String[] titles = new String[rows.length];
		for (int i = 0; i < rows.length; i++) {
			titles[i] = rows[i].getValue("title");
		}
		return titles;
	}

	@Test
	public void gridListsWhatIsOnNowInEachOrderAndFilter() {
		GridBD grid = new GridBD(new GridVO());
		assertArrayEquals(new String[] { "Futebol", "Zorro", "Novela" }, titles(grid.queryPrograms(0, GridVO.GridOrder.TITLE)));
		assertArrayEquals(new String[] { "Novela", "Zorro", "Futebol" }, titles(grid.queryPrograms(0, GridVO.GridOrder.NUMBER)));
		assertArrayEquals(new String[] { "Zorro", "Novela", "Futebol" }, titles(grid.queryPrograms(0, GridVO.GridOrder.GENDER)));
		// Favourites (-1) and one channel gender (2 = Esportes).
		assertArrayEquals(new String[] { "Novela" }, titles(grid.queryPrograms(-1, GridVO.GridOrder.TITLE)));
		assertArrayEquals(new String[] { "Futebol" }, titles(grid.queryPrograms(2, GridVO.GridOrder.TITLE)));
		// One gender's airings, present and future: "Filmes" matches the programs' "Filme".
		assertArrayEquals(new String[] { "Zorro", "Batman", "Cinema" }, titles(grid.queryPrograms(1, GridVO.GridOrder.PROGRAM_GENDER)));
	}

	@Test
	public void nextAiringsOfAChannel() {
		GridBD grid = new GridBD(new GridVO());
		assertArrayEquals(new String[] { "Batman", "Cinema" }, titles(grid.getProgramsFrom(1, 2)));
		assertArrayEquals(new String[] { "Batman", "Cinema" }, titles(grid.queryProgramsInRange(1, now, now + 3000)));
	}

	@Test
	public void queryTakesLimitThenPageAndColumnValues() {
		// As the program screen asks for the next airings: the value of a condition is a field.
		QueryBuilder query = new QueryBuilder();
		query.addCondition(new Column("channelId", new Column("id", 1)));
		query.addConjunction(QueryBuilder.Conjunction.AND);
		Column after = new Column("timeBegin", now);
		after.setOperator(Column.Operator.GREATER_THAN);
		query.addCondition(after);
		OrderBy order = new OrderBy();
		order.orderBy("timeBegin", OrderBy.Direction.ASC);

		BusinessDelegate delegate = new GridBD(new GridVO());
		assertArrayEquals(new String[] { "Cinema" }, titles(delegate.query(query, order, 1, 2).getRows()));
		assertEquals(3, delegate.query(query, order, 1, 2).getTotalCount());
		assertEquals(6, new GridBD(new GridVO()).findAll(new QueryBuilder()).getRows().length);
	}

	@Test
	public void suggestionsWithAndWithoutAChannel() {
		SearchSuggestionBD suggestions = new SearchSuggestionBD(new SearchSuggestionVO());
		assertArrayEquals(new String[] { "Zorro", "Futebol", "Bravo" }, titles(suggestions.querySuggestions("O", 0, 10)));
		assertArrayEquals(new String[] { "Futebol" }, titles(suggestions.querySuggestions("o", 2, 10)));
		assertArrayEquals(new String[] { "Zorro" }, titles(suggestions.querySuggestions("Zórro", 0, 10)));
	}

	@Test
	public void reminderAndFavouriteAreSavedByKey() {
		GridVO reminder = new GridVO();
		reminder.putValue("id", 11);
		reminder.putValue("reminder", 1);
		assertTrue(new GridBD(reminder).existsByKey());

		GridVO found = new GridVO();
		found.putValue("reminder", 1);
		assertArrayEquals(new String[] { "Batman" }, titles(new GridBD(found).getRecords()));

		ChannelVO favourite = new ChannelVO();
		favourite.putValue("id", 2);
		assertTrue(new ChannelBD(favourite).load());
		favourite.putValue("isFavorite", 1);
		new ChannelBD(favourite).existsByKey();
		assertArrayEquals(new String[] { "Futebol", "Novela" }, titles(new GridBD(new GridVO()).queryPrograms(-1, GridVO.GridOrder.TITLE)));
	}
}
