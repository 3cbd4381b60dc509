/*
 * Holds a preference's name, default value and FieldType. The manager matches names ignoring case,
 * and Preference parses the default's toString by type, so a LONG default may be 5L or "5".
 */
package app.preferences;

public class PreferenceField {
	private String name;
	private Object value;
	private FieldType type;
	
	public PreferenceField(String name, Object value, FieldType type, String description) {
		super();
		setName(name);
		setValue(value);
		setType(type);
		setDescription(description);
	}

	public Object getValue() {
		return value;
	}
	
	public String getName() {
		return name;
	}

	public FieldType getType() {
		return type;
	}
	
	public void setValue(Object value) {
		this.value = value;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public PreferenceField setType(FieldType type) {
		this.type = type;
		return this;
	}
	
	public PreferenceField(String name, Object value, FieldType type) {
		this(name, value, type, "");
	}
	
	public PreferenceField setDescription(String description) {
		return this;
	}
}
