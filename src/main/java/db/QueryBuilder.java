package db;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * WHERE clause built from conditions and conjunctions, in the order they are added. Each condition
 * becomes "name &lt;operator&gt; ?" and its value goes to SQLite as a parameter. An empty builder
 * means no WHERE at all.
 */
public class QueryBuilder
{
	public enum Conjunction
	{
		AND
	}

	private List<String> parts;
	private List<Object> values;

	public QueryBuilder()
	{
		parts = new ArrayList<String>();
		values = new ArrayList<Object>();
	}

	/**
	 * The value may itself be a Column (a field of another record): it goes to SQLite as its text,
	 * which is its own value's.
	 */
	public QueryBuilder addCondition(Column column)
	{
		parts.add(column.getName() + column.getOperator().getSql() + "?");
		values.add(column.getValue());
		return this;
	}

	public QueryBuilder addConjunction(Conjunction conjunction)
	{
		parts.add(" " + conjunction.name() + " ");
		return this;
	}

	/**
	 * Number of conditions.
	 */
	public int count()
	{
		return values.size();
	}

	String getWhere()
	{
		return count() == 0 ? "" : " WHERE " + TextUtils.join("", parts);
	}

	Object[] getValues()
	{
		return values.toArray();
	}
}
