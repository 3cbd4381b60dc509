/*
 * Builds the guide database schema as one DatabaseConfig expression, which Activity.configure
 * stores in AppConfig.cacheStore. Four tables are declared (channel, grid, channelgender,
 * searchsuggestion); each one has an INTEGER "id" column as its primary key.
 */
package com.fenmevik.tvguide.mvc;

import db.Column;
import db.Column.ColumnType;
import db.DatabaseConfig;
import db.Table;

/**
 * Tables of the guide database (AppConfig.cacheStore), with the columns the app reads and writes.
 * The file itself comes from the server; it is named after AppConfig.versionName, which must be
 * set, like AppConfig.context, before newConfig is called.
 */
public class GuideDatabase {

	/**
	 * Each call builds a new DatabaseConfig, passing 1 to its constructor, and holds no state, so
	 * calling it again gives an equal but separate description.
	 */
	public static DatabaseConfig newConfig() {
		// Names such as isHidden, isFavorite, reminder, timeBegin and expirationTime are declared
		// INTEGER rather than as a boolean or date type, so code reading or writing these columns
		// must use numbers. The column names here must match those used in queries exactly.
		return (new DatabaseConfig(1).addTables(
				new Table("channel",
						new Column("id", ColumnType.INTEGER).setPrimaryKey(true),
						new Column("title", ColumnType.TEXT),
						new Column("acronym", ColumnType.TEXT),
						new Column("number", ColumnType.TEXT),
						new Column("numberInteger", ColumnType.INTEGER),
						new Column("isHidden", ColumnType.INTEGER),
						new Column("isFavorite", ColumnType.INTEGER),
						new Column("genderId", ColumnType.INTEGER),
						new Column("operatorChannel", ColumnType.TEXT)),
				new Table("grid",
						new Column("id", ColumnType.INTEGER).setPrimaryKey(true),
						new Column("channelId", ColumnType.INTEGER),
						new Column("programId", ColumnType.INTEGER),
						new Column("timeBegin", ColumnType.INTEGER),
						new Column("timeEnd", ColumnType.INTEGER),
						new Column("title", ColumnType.TEXT),
						new Column("episode", ColumnType.TEXT),
						new Column("gender", ColumnType.TEXT),
						new Column("length", ColumnType.INTEGER),
						new Column("reminder", ColumnType.INTEGER),
						new Column("beforeReminder", ColumnType.INTEGER)),
				new Table("channelgender",
						new Column("id", ColumnType.INTEGER).setPrimaryKey(true),
						new Column("title", ColumnType.TEXT)),
				new Table("searchsuggestion",
						new Column("id", ColumnType.INTEGER).setPrimaryKey(true),
						new Column("query", ColumnType.TEXT),
						new Column("expirationTime", ColumnType.INTEGER),
						new Column("areaId", ColumnType.INTEGER),
						new Column("filter", ColumnType.TEXT),
						new Column("title", ColumnType.TEXT),
						new Column("description", ColumnType.TEXT),
						new Column("itemId", ColumnType.INTEGER))));
	}

}
