package com.fenmevik.tvguide.mvc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import app.loader.AppException;
import com.fenmevik.tvguide.GuideFixture;
import data.delegate.BusinessDelegate;
import data.delegate.Record;
import db.Column;
import db.OrderBy;
import db.QueryBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The guide's data layer on a small database built here with the declared tables and installed
 * as a downloaded one would be (DatabaseHelper.restoreFrom).
 */
@RunWith(RobolectricTestRunner.class)
public class GuideDataTest {

	private static String[] titles(Record[] rows) {
		String[] titles = new String[rows.length];
		for (int i = 0; i < rows.length; i++) {
			titles[i] = rows[i].getValue("title");
		}
		return titles;
	}

	@Test
	public void queryTakesLimitThenPageAndColumnValues() {
		Application app = RuntimeEnvironment.getApplication();
		int now = (int) (System.currentTimeMillis() / 1000);
		SQLiteDatabase db = GuideFixture.create(app);
		// grid: id, channelId, programId, timeBegin, timeEnd, title, episode, gender, length, reminder, beforeReminder
		String airing = "INSERT INTO grid VALUES(?, ?, ?, ?, ?, ?, '', 'Filme', 20, 0, 0)";
		db.execSQL(airing, new Object[] { 10, 1, 100, now - 600, now + 600, "Zorro" });
		db.execSQL(airing, new Object[] { 11, 1, 101, now + 600, now + 1800, "Batman" });
		db.execSQL(airing, new Object[] { 12, 1, 102, now + 1800, now + 3600, "Cinema" });
		db.execSQL(airing, new Object[] { 13, 1, 103, now + 3600, now + 5400, "Mais tarde" });
		db.execSQL(airing, new Object[] { 20, 2, 200, now - 300, now + 900, "Futebol" });
		GuideFixture.install(app, db, now);

		// As the program screen asks for the next airings: the value of a condition is a field.
		QueryBuilder query = new QueryBuilder();
		query.addCondition(new Column("channelId", new Column("id", 1)));
		query.addConjunction(QueryBuilder.Conjunction.AND);
		Column after = new Column("timeBegin", now);
		after.setOperator(Column.Operator.GREATER_THAN);
		query.addCondition(after);
		OrderBy order = new OrderBy();
		order.orderBy("timeBegin", OrderBy.Direction.ASC);

		// Page size 1, page 2: the second of the three later airings.
		BusinessDelegate delegate = new GridBD(new GridVO());
		assertArrayEquals(new String[] { "Cinema" }, titles(delegate.query(query, order, 1, 2).getRows()));
		assertEquals(3, delegate.query(query, order, 1, 2).getTotalCount());
		assertEquals(5, new GridBD(new GridVO()).findAll(new QueryBuilder()).getRows().length);
	}

	/** A row that cannot be built as the record's class is an error, not a null in the rows. */
	@Test(expected = AppException.class)
	public void recordsOfAClassWithoutAPublicConstructorAreRefused() {
		Application app = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = GuideFixture.create(app);
		db.execSQL("INSERT INTO channel VALUES(1, 'Alfa', 'CINE', '', 0, 0, 0, 1, '{}')");
		GuideFixture.install(app, db, (int) (System.currentTimeMillis() / 1000));

		new ChannelBD(new ChannelVO() { }).getRecords();
	}
}
