package com.fenmevik.tvguide;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.loader.AppConfig;
import com.fenmevik.tvguide.mvc.GuideDatabase;
import db.DatabaseHelper;
import db.Table;

import java.io.File;

/**
 * For tests: a small guide database, written with the guide's tables and installed as a download
 * installs it.
 */
public final class GuideFixture {

	private GuideFixture() {
	}

	/** Points AppConfig at the app and the guide's tables, and opens a new guide file with them empty. */
	public static SQLiteDatabase create(Application app) {
		AppConfig.context = app;
		AppConfig.versionName = app.getPackageName();
		AppConfig.cacheStore = GuideDatabase.newConfig();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file(app), null);
		for (Table table : AppConfig.cacheStore.getTables()) {
			db.execSQL(table.toCreateSql(false));
		}
		return db;
	}

	/**
	 * Installs what was written through db as the app's guide, downloaded at now: past the first run,
	 * with no daily update due.
	 */
	public static void install(Application app, SQLiteDatabase db, int now) {
		db.close();
		DatabaseHelper.getInstance().restoreFrom(file(app));
		app.getSharedPreferences(app.getPackageName().replace(".", "-"), Context.MODE_PRIVATE).edit()
				.putBoolean("firstRun", false)
				.putInt("lastTimeDatabaseDownload", now)
				.commit();
	}

	private static File file(Application app) {
		return new File(app.getCacheDir(), "guide.db");
	}
}
