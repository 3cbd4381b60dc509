/*
 * Declared field types; each selects the SharedPreferences getter and putter.
 */
package app.preferences;

public enum FieldType {
	BOOLEAN,
	FLOAT,
	INTEGER,
	LONG,
	STRING
}
