package db;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import app.loader.AppConfig;
import app.loader.AppException;
import data.delegate.Record;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Runs the queries of the DAOs on the SQLite file of a DatabaseConfig. The guide arrives from
 * the server and is installed with restoreFrom; until then the config's tables are created empty.
 * Values always go to SQLite as parameters. Queries and restoreFrom take turns on this helper.
 */
public class DatabaseHelper
{
	private static DatabaseHelper instance;

	private DatabaseConfig config;
	private SQLiteDatabase database;

	private DatabaseHelper(DatabaseConfig config)
	{
		this.config = config;
	}

	public static synchronized DatabaseHelper instanceFor(DatabaseConfig config)
	{
		if (instance == null || instance.config != config)
		{
			if (instance != null)
			{
				instance.close();
			}
			instance = new DatabaseHelper(config);
		}
		return instance;
	}

	public static DatabaseHelper getInstance()
	{
		return instanceFor(AppConfig.cacheStore);
	}

	private synchronized SQLiteDatabase getDatabase()
	{
		if (database == null || !database.isOpen())
		{
			File file = config.getDatabaseFile();
			file.getParentFile().mkdirs();
			database = SQLiteDatabase.openDatabase(file.getPath(), config.getCursorFactory(), SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
			for (Table table : config.getTables())
			{
				database.execSQL(table.toCreateSql(true));
			}
		}
		return database;
	}

	private synchronized void close()
	{
		if (database != null)
		{
			database.close();
			database = null;
		}
	}

	private static String[] toArgs(Object[] values)
	{
		String[] args = new String[values.length];
		for (int i = 0; i != values.length; i++)
		{
			args[i] = String.valueOf(values[i]);
		}
		return args;
	}

	/**
	 * Every matching row, each column with its value as text (null for NULL).
	 */
	public Columns[] selectAll(Table table, QueryBuilder query, OrderBy orderBy)
	{
		return select(table, query, orderBy, "", new String[0]);
	}

	private synchronized Columns[] select(Table table, QueryBuilder query, OrderBy orderBy, String limit, String[] limitArgs)
	{
		String sql = "SELECT * FROM " + table.getName() + query.getWhere();
		if (orderBy != null && orderBy.count() > 0)
		{
			sql += " ORDER BY " + orderBy.toString();
		}
		String[] whereArgs = toArgs(query.getValues());
		String[] args = new String[whereArgs.length + limitArgs.length];
		System.arraycopy(whereArgs, 0, args, 0, whereArgs.length);
		System.arraycopy(limitArgs, 0, args, whereArgs.length, limitArgs.length);

		List<Columns> rows = new ArrayList<Columns>();
		Cursor cursor = getDatabase().rawQuery(sql + limit, args);
		try
		{
			while (cursor.moveToNext())
			{
				Column[] columns = new Column[cursor.getColumnCount()];
				for (int i = 0; i != columns.length; i++)
				{
					columns[i] = new Column(cursor.getColumnName(i), cursor.getString(i));
				}
				rows.add(new Columns(columns));
			}
		}
		finally
		{
			cursor.close();
		}
		return rows.toArray(new Columns[0]);
	}

	/**
	 * One page of rows: pageSize rows (0 = every row) of the 1-based page pageNumber. The total
	 * count ignores paging.
	 */
	public Page selectPage(Table table, QueryBuilder query, OrderBy orderBy, int pageSize, int pageNumber)
	{
		Columns[] items;
		if (pageSize > 0)
		{
			items = select(table, query, orderBy, " LIMIT ? OFFSET ?", new String[] { String.valueOf(pageSize), String.valueOf((Math.max(pageNumber, 1) - 1) * pageSize) });
		}
		else
		{
			items = selectAll(table, query, orderBy);
		}
		return new Page(pageSize, pageNumber, count(table, query), items);
	}

	public synchronized int count(Table table, QueryBuilder query)
	{
		return (int) DatabaseUtils.longForQuery(getDatabase(), "SELECT COUNT(*) FROM " + table.getName() + query.getWhere(), toArgs(query.getValues()));
	}

	/**
	 * Writes every field of the record to the rows the query matches (every row when the query is
	 * empty). The table is the record's class name without its "VO" suffix, lowercased, as for
	 * the delegates and DAOs.
	 *
	 * @return true if a row was updated
	 */
	public synchronized boolean update(Record record, QueryBuilder query)
	{
		String name = record.getClass().getSimpleName();
		Table table = config.getTable(name.substring(0, name.length() - 2).toLowerCase(Locale.getDefault()));

		List<String> sets = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		for (Column field : record.getFields())
		{
			sets.add(field.getName() + "=?");
			values.add(field.getValue());
		}
		for (Object value : query.getValues())
		{
			values.add(value);
		}

		SQLiteStatement statement = getDatabase().compileStatement("UPDATE " + table.getName() + " SET " + TextUtils.join(",", sets) + query.getWhere());
		try
		{
			for (int i = 0; i != values.size(); i++)
			{
				DatabaseUtils.bindObjectToProgram(statement, i + 1, values.get(i));
			}
			return statement.executeUpdateDelete() > 0;
		}
		finally
		{
			statement.close();
		}
	}

	/**
	 * The cursor's rows are read here, so that a restoreFrom afterwards does not close the
	 * database under them.
	 */
	public synchronized Cursor rawQuery(String sql)
	{
		Cursor cursor = getDatabase().rawQuery(sql, null);
		cursor.getCount();
		return cursor;
	}

	/**
	 * Installs a downloaded SQLite file in place of the local database. The file is copied, so
	 * the caller may delete it afterwards; the next query opens the new database.
	 */
	public synchronized void restoreFrom(File file)
	{
		close();
		File target = config.getDatabaseFile();
		SQLiteDatabase.deleteDatabase(target);
		target.getParentFile().mkdirs();

		try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target))
		{
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, read);
			}
		}
		catch (IOException ex)
		{
			throw new AppException(ex.getMessage());
		}
	}
}
