/*
 * Collects the settings for opening a SQLite database: context, cursor factory, file name,
 * version, flags and Table definitions. Tables are appended through addTables and found by
 * case-insensitive name. getTable throws for an unknown name, while getColumnType falls back to
 * TEXT. The shorter constructors take the context from AppConfig, and the one-argument form names
 * the file after the app's version name.
 */
package db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.loader.AppConfig;
import app.loader.AppException;
import db.Column.ColumnType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseConfig
{
	private Context context;
	private SQLiteDatabase.CursorFactory cursorFactory;
	private String name;
	private Table[] tables;
	private boolean foreignKeysEnabled;
	private boolean loggingEnabled;
	private int version;

	public DatabaseConfig(int version)
	{
		// Dots become hyphens, so a version name of the form x.y.z gives the file name x-y-z.
		this(AppConfig.versionName.replace(".", "-"), version);
	}

	public DatabaseConfig(String fileNameWithoutExtension, int version)
	{
		this(AppConfig.context, null, fileNameWithoutExtension, version);
	}

	private DatabaseConfig addTable(Table table)
	{

		// Each call rebuilds the array, so references to the old array see no change.
		List<Table> tables = new ArrayList<Table>();
		for (Table t : getTables())
		{
			tables.add(t);
		}
		tables.add(table);
		setTables(tables.toArray(new Table[0]));

		return this;
	}

	public DatabaseConfig addTables(Table... tables)
	{
		for (Table table : tables)
		{
			addTable(table);
		}
		return this;
	}

	/** Only the first table with a matching name is searched; unknown or untyped columns fall back to TEXT. **/
	public ColumnType getColumnType(Table table, Column column)
	{
		ColumnType result = null;
		for (Table t : getTables())
		{
			// Table and column names compare case-insensitively, so "Users" matches "users".
			if (t.getName().equalsIgnoreCase(table.getName()))
			{
				for (Column c : t.getColumns())
				{
					if (c.getName().equalsIgnoreCase(column.getName()))
					{
						result = c.getType();
						break;
					}
				}
				break;
			}
		}
		if (result == null)
		{
			result = ColumnType.TEXT;
		}
		return result;
	}

	public ColumnType getColumnTypeByName(Table table, String columnName)
	{
		return getColumnType(table, new Column(columnName));
	}

	public ColumnType getColumnTypeByNames(String tableName, String columnName)
	{
		return getColumnType(new Table(tableName), new Column(columnName));
	}

	public Context getContext()
	{
		return context;
	}

	public SQLiteDatabase.CursorFactory getCursorFactory()
	{
		return cursorFactory;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * The path is resolved with AppConfig's context, not the one stored through setContext.
	 */
	public File getDatabaseFile()
	{
		return AppConfig.context.getDatabasePath(getName());
	}

	public Table getTable(String tableName)
	{
		for (Table t : getTables())
		{
			if (t.getName().equalsIgnoreCase(tableName))
			{
				return t;
			}
		}
		// Unlike getColumnType, an unknown name here throws instead of falling back.
		throw new AppException("Tabela \"" + tableName + "\"não encontrada");
	}

	public Table[] getTables()
	{
		return tables;
	}

	public int getVersion()
	{
		return version;
	}

	public boolean isForeignKeysEnabled()
	{
		return foreignKeysEnabled;
	}

	public boolean isLoggingEnabled()
	{
		return loggingEnabled;
	}

	public DatabaseConfig setContext(Context context)
	{
		this.context = context;
		return this;
	}

	public DatabaseConfig setForeignKeysEnabled(boolean foreignKeysEnabled)
	{
		this.foreignKeysEnabled = foreignKeysEnabled;
		return this;
	}

	public DatabaseConfig setCursorFactory(SQLiteDatabase.CursorFactory cursorFactory)
	{
		this.cursorFactory = cursorFactory;
		return this;
	}

	public DatabaseConfig setLoggingEnabled(boolean loggingEnabled)
	{
		this.loggingEnabled = loggingEnabled;
		return this;
	}

	public DatabaseConfig setName(String name)
	{
		this.name = name;
		return this;
	}

	public DatabaseConfig setTables(Table[] tables)
	{
		// Null becomes an empty array, so the loops over getTables never meet null.
		this.tables = tables == null ? new Table[0] : tables;
		return this;
	}

	public DatabaseConfig setVersion(int version)
	{
		this.version = version;
		return this;
	}

	private void initTableMap(Map<Table, Table> tableMap)
	{
	}

	/**
	 * Foreign keys stay off through the field default; logging is turned off explicitly.
	 */
	public DatabaseConfig(Context context, SQLiteDatabase.CursorFactory cursorFactory, String name, int version)
	{
		setContext(context);
		setCursorFactory(cursorFactory);
		setVersion(version);
		setName(name);
		setTables(new Table[0]);
		setLoggingEnabled(false);

		Map<Table, Table> tableMap = new HashMap<Table, Table>();
		initTableMap(tableMap);
	}
}
