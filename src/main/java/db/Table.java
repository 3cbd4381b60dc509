/*
 * Pairs a table name with its Column array and builds a CREATE TABLE statement by joining each
 * column's toSql with commas, e.g. "CREATE TABLE IF NOT EXISTS t(id INTEGER PRIMARY KEY,name
 * TEXT)".
 */
package db;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Table
{
	private String name;
	private Column[] columns;

	/**
	 * Leaves the name and columns null, so toString and toCreateSql fail until both are set.
	 */
	public Table()
	{
	}

	public Column[] getColumns()
	{
		return columns;
	}

	public String getName()
	{
		return name;
	}

	public Table setColumns(Column[] columns)
	{
		this.columns = columns;
		return this;
	}

	public Table setName(String name)
	{
		this.name = name;
		return this;
	}

	public Table(String name)
	{
		this(name, new Column[0]);
	}

	public String toString()
	{
		return getName().toString();
	}

	public Table(String name, Column... columns)
	{
		setName(name);
		setColumns(columns);
	}

	public String toCreateSql(boolean ifNotExists)
	{
		List<String> parts = new ArrayList<String>();
		for (Column c : getColumns())
		{
			// A column whose toSql fails, such as one with no type, aborts the whole statement
			// with AppException.
			parts.add(c.toSql());
		}

		String result = "";
		result += "CREATE TABLE ";
		result += ifNotExists ? "IF NOT EXISTS " : "";
		result += getName();
		result += "(" + TextUtils.join(",", parts) + ")";

		return result;
	}
}
