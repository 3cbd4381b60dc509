/*
 * Builds the text of an SQL ORDER BY list. Each orderBy call appends "column ASC" or "column
 * DESC", and toString joins the parts with commas, e.g. "name ASC,id DESC". Parts keep the order
 * of the calls, and duplicates are not checked.
 */
package db;

import android.text.TextUtils;

import app.loader.AppException;

import java.util.ArrayList;
import java.util.List;

public class OrderBy
{
	public enum Direction
	{
		ASC, DESC;
	}

	private String[] parts;

	/**
	 * Each call rebuilds the array with one more element.
	 */
	private OrderBy addPart(String part)
	{
		List<String> parts = new ArrayList<String>();
		for (String s : getParts())
		{
			parts.add(s);
		}
		parts.add(part);
		setParts(parts.toArray(new String[0]));

		return this;
	}

	public OrderBy()
	{
		setParts(new String[0]);
	}

	private String[] getParts()
	{
		return parts;
	}

	private void setParts(String[] parts)
	{
		this.parts = parts;
	}

	public int count()
	{
		return getParts().length;
	}

	public OrderBy orderBy(String columnName, Direction direction)
	{
		if (columnName == null)
		{
			throw new AppException("Parâmetro columnName é nulo");
		}
		if (direction == null)
		{
			throw new AppException("Parâmetro direction é nulo");
		}
		addPart(columnName + " " + (direction == Direction.ASC ? "ASC" : "DESC"));

		return this;
	}

	public String toString()
	{
		// With no parts this returns an empty string, and count() reports 0.
		return TextUtils.join(",", getParts());
	}
}
