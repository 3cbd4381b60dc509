/*
 * Holds a record as an array of named Columns, matching names case-insensitively, with helpers to
 * look up, add, replace, remove and trim fields. Adding or removing fields builds a new array, and
 * every modifying method returns this for chaining.
 */
package data.delegate;

import android.text.TextUtils;

import db.Column;

import java.util.ArrayList;
import java.util.List;

public class Record {
    private Column[] fields;

    public Record() {
        this(new Column[0]);
    }

    public Record(Column... fields) {
        setFields(fields);
    }

    /**
     * Returns the first field whose name equals the argument's name, ignoring case, or null if
     * none does. Only the argument's name is used.
     */
    public Column findField(Column field) {
        for (Column column : getFields()) {
            if (column.getName().equalsIgnoreCase(field.getName()))
                return column;
        }

        return null;
    }

    public Column getField(String name) {
        return findField(new Column(name));
    }

    public Column[] getFields() {
        return fields;
    }

    public String getValue(String name) {
        // Returns the matching Column's own toString, not just its value. A name with no matching
        // field makes this throw NullPointerException.
        return getField(name).toString();
    }

    public boolean hasValue(Column column) {
        Column maybe = findField(column);
        if (maybe == null)
            return false;

        return maybe.getValue() != null;
    }

    /**
     * Returns true when every name has a non-null value, and also true when no names are given.
     */
    public boolean hasValues(String... names) {
        for (String name : names) {
            if (!hasValue(new Column(name)))
                return false;
        }

        return true;
    }

    /**
     * Drops any field with the same name, ignoring case, then appends the new one. So replacing a
     * field moves it to the end.
     */
    public Record putField(Column field) {
        List<Column> next = new ArrayList<>();
        for (Column column : getFields()) {
            if (!field.getName().equalsIgnoreCase(column.getName()))
                next.add(column);
        }

        next.add(field);

        setFields(next.toArray(new Column[0]));
        return this;
    }

    public Record putValue(String name, Object value) {
        return putField(new Column(name, value));
    }

    public Record copyFrom(Record other) {
        // Shares the other record's array instead of copying it.
        return setFields(other.getFields());
    }

    public Record setFields(Column[] fields) {
        // A null array becomes an empty one, so getFields never returns null.
        this.fields = fields == null ? new Column[0] : fields;
        return this;
    }

    public Record trimAll() {
        for (Column field : getFields())
            trimField(field);
        return this;
    }

    public Record trimField(Column field) {
        Column found = findField(field);
        if (found == null) return this;

        // Trims the string form of a non-null value in place, then puts the field again, which
        // moves it to the end. trimAll still visits every field because its loop keeps the array
        // it started with.
        found.setValue(found.getValue() == null ?
                null : found.getValue().toString().trim());
        putField(found);
        return this;
    }

    public Record clear() {
        return setFields(new Column[0]);
    }

    public Record removeField(Column field) {
        List<Column> leftovers = new ArrayList<>();
        for (Column column : getFields()) {
            if (!field.getName().equalsIgnoreCase(column.getName()))
                leftovers.add(column);
        }

        return setFields(leftovers.toArray(new Column[0]));
    }

    public Record removeFieldNamed(String name) {
        return removeField(new Column(name));
    }

    @Override
    public String toString() {
        List<String> entries = new ArrayList<>();
        for (Column field : getFields())
            entries.add(
                    String.format("\"%s\": \"%s\"", field.getName(),
                            field.getValue()));

        // Prints Object's default class-and-hash text, then each field as "name": "value" inside
        // braces.
        return new StringBuilder(super.toString()).append(" {")
                .append(TextUtils.join(", ", entries)).append("}")
                .toString();
    }
}
