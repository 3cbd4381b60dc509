/*
 * Holds an ordered Column array. addColumn copies it into a list, appends the new column and
 * stores a new array, so an array taken earlier from getColumns keeps its old contents.
 */
package db;

import java.util.ArrayList;
import java.util.List;

public class Columns
{
	private Column[] columns;

	public Columns addColumn(Column column)
	{
		List<Column> columns = new ArrayList<Column>();
		for (Column c : getColumns())
		{
			columns.add(c);
		}
		columns.add(column);

		setColumns(columns.toArray(new Column[0]));

		return this;
	}

	public Columns()
	{
		this(new Column[0]);
	}

	public Columns(Column[] columns)
	{
		setColumns(columns);
	}

	public Column[] getColumns()
	{
		return columns;
	}

	public Columns setColumns(Column[] columns)
	{
		this.columns = columns;
		return this;
	}
}
