/*
 * Describes one table column for two uses. As a schema entry, toSql renders it as a SQLite column
 * definition. As a name/value pair with a comparison operator, the as* converters read the value
 * back. Setters return this so attributes can be chained, except setName and setValue, which
 * return void. Both enums give each constant a fixed code, and getSql switches on that code to
 * produce the SQL text.
 */
package db;

import app.loader.AppException;

public class Column
{
	public enum Operator
	{
		/**
		 * Every code from 1 to 8 has a case in getSql, so no constant reaches the default branch.
		 */
		EQUAL(1), DIFFERENT(2), GREATER_THAN(3), LESS_THAN(4), LIKE(5), NOT_LIKE(6), LESS_THAN_OR_EQUAL(7), GREATER_THAN_OR_EQUAL(8);

		private int code;

		public int getCode()
		{
			return code;
		}

		private void setCode(int code)
		{
			this.code = code;
		}

		public String getSql()
		{
			switch (getCode())
			{
				case 1:
				{
					return "=";
				}
				case 2:
				{
					return "<>";
				}
				case 3:
				{
					return ">";
				}
				case 4:
				{
					return "<";
				}
				case 5:
				{
					// LIKE and NOT LIKE carry their own surrounding spaces so they can sit
					// directly between operands; the symbolic operators need none.
					return " LIKE ";
				}
				case 6:
				{
					return " NOT LIKE ";
				}
				case 7:
				{
					return "<=";
				}
				case 8:
				{
					return ">=";
				}
				default:
				{
					throw new AppException("parâmetro code inválido");
				}
			}
		}

		private Operator(int code)
		{
			setCode(code);
		}
	}

	public enum ColumnType
	{
		/**
		 * Every code from 1 to 6 has a case in getSql, and each returns the constant's own name as
		 * the SQL type.
		 */
		NULL(1), INTEGER(2), REAL(3), TEXT(4), BLOB(5), NUMERIC(6);

		private int code;

		public int getCode()
		{
			return code;
		}

		private void setCode(int code)
		{
			this.code = code;
		}

		public String getSql()
		{
			switch (getCode())
			{
				case 1:
				{
					return "NULL";
				}
				case 2:
				{
					return "INTEGER";
				}
				case 3:
				{
					return "REAL";
				}
				case 4:
				{
					return "TEXT";
				}
				case 5:
				{
					return "BLOB";
				}
				case 6:
				{
					return "NUMERIC";
				}
				default:
				{
					throw new AppException("Tipo não mapeado");
				}
			}
		}

		private ColumnType(int code)
		{
			setCode(code);
		}
	}

	private String name;
	private Object value;
	private ColumnType type;
	private Operator operator;
	private boolean primaryKey;
	private boolean autoIncrement;
	private boolean notNull;
	private boolean collateNoCase;
	private boolean unique;
	private Object defaultValue;

	public Object getDefaultValue()
	{
		return defaultValue;
	}

	public String getName()
	{
		return name;
	}

	public Operator getOperator()
	{
		return operator;
	}

	public ColumnType getType()
	{
		return type;
	}

	public Object getValue()
	{
		return value;
	}

	public boolean isAutoIncrement()
	{
		return autoIncrement;
	}

	public boolean isCollateNoCase()
	{
		return collateNoCase;
	}

	public boolean isNotNull()
	{
		return notNull;
	}

	public boolean isPrimaryKey()
	{
		return primaryKey;
	}

	public boolean isUnique()
	{
		return unique;
	}

	public Column setCollateNoCase(boolean collateNoCase)
	{
		this.collateNoCase = collateNoCase;
		return this;
	}

	public Column setAutoIncrement(boolean autoIncrement)
	{
		this.autoIncrement = autoIncrement;
		return this;
	}

	public Column setDescription(String description)
	{
		return this;
	}

	public Column setDefaultValue(Object defaultValue)
	{
		this.defaultValue = defaultValue;
		return this;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Column setNotNull(boolean notNull)
	{
		this.notNull = notNull;
		return this;
	}

	public Column setPrimaryKey(boolean primaryKey)
	{
		this.primaryKey = primaryKey;
		return this;
	}

	public Column setOperator(Operator operator)
	{
		this.operator = operator;
		return this;
	}

	public Column setType(ColumnType type)
	{
		this.type = type;
		return this;
	}

	public Column setUnique(boolean unique)
	{
		this.unique = unique;
		return this;
	}

	public Column(String name)
	{
		this(name, null);
	}

	public Column(String name, Object value)
	{
		this(name, value, null);
	}

	/**
	 * Defaults are operator EQUAL and every flag false; the default value stays null, so toSql
	 * emits no DEFAULT clause until one is set.
	 */
	public Column(String name, Object value, ColumnType type)
	{
		setName(name);
		setValue(value);
		setType(type);
		setOperator(Operator.EQUAL);
		setPrimaryKey(false);
		setDescription("");
		setAutoIncrement(false);
		setCollateNoCase(false);
		setNotNull(false);
		setUnique(false);
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public Column(String name, ColumnType type)
	{
		this(name, null, type);
	}

	/**
	 * "1" and "0" are checked first, since SQLite stores booleans as integers; any other text goes
	 * to Boolean.parseBoolean, which is true only for "true" in any case. A null value throws
	 * NullPointerException.
	 */
	public boolean asBoolean()
	{
		if (getValue().toString().equals("1"))
		{
			return true;
		}
		else if (getValue().toString().equals("0"))
		{
			return false;
		}
		else
		{
			return Boolean.parseBoolean(getValue().toString());
		}
	}

	@Override
	public String toString()
	{
		// Like asInt and asBoolean, this throws NullPointerException when no value is set.
		return getValue().toString();
	}

	public int asInt()
	{
		return Integer.parseInt(getValue().toString());
	}

	public Object asObject()
	{
		return getValue();
	}

	/**
	 * Example: "id" typed INTEGER, with primary key and autoincrement set, gives "id INTEGER
	 * PRIMARY KEY AUTOINCREMENT"; the clauses always come in this fixed order.
	 */
	public String toSql()
	{
		if (getType() == null)
		{
			throw new AppException("Campo " + getName() + " não possui um type definido");
		}
		StringBuilder builder = new StringBuilder();
		builder.append(getName() + " " + getType().getSql());
		builder.append(isPrimaryKey() ? " PRIMARY KEY" : "");
		builder.append(isAutoIncrement() ? " AUTOINCREMENT" : "");
		builder.append(isCollateNoCase() ? " COLLATE NOCASE" : "");
		builder.append(isNotNull() ? " NOT NULL" : "");
		builder.append(isUnique() ? " UNIQUE" : "");
		if (getDefaultValue() != null)
		{
			// Only TEXT defaults are wrapped in single quotes, e.g. DEFAULT 'abc'; other types use
			// toString as is, e.g. DEFAULT 0.
			builder.append(" DEFAULT " + (getType() == ColumnType.TEXT ? "'" + getDefaultValue().toString() + "'" : getDefaultValue().toString()));
		}

		// This check runs after the text is built, but it still throws before anything is
		// returned.
		if (isAutoIncrement() && !isPrimaryKey())
		{
			throw new AppException("Campo " + getName() + " é autoincrement, precisa ser primarykey também");
		}

		return builder.toString();
	}
}
