/*
 * Reads one declared preference. Each getter resolves the key through the manager's fields to its
 * declared name. It then reads SharedPreferences under that name, using the field's value, parsed
 * from its toString, as the default. getValue picks the getter from the field's FieldType,
 * returning a Boolean, Float, Integer, Long or String. The key is resolved only on each read, so
 * an undeclared key fails on first use with the manager's AppException.
 */
package app.preferences;

public class Preference {
	private String key;
	private PreferencesManager manager;
	
    public Preference(PreferencesManager manager, String key) {
		super();
		setManager(manager);
		setKey(key);
	}
	
    private String getKey() {
		// The declared name, under which put stores the value.
		return getManager().getField(key).getName();
	}

    private PreferencesManager getManager() {
		return manager;
	}
    
	private void setKey(String value) {
		key = value;
	}
	
	private void setManager(PreferencesManager value) {
		manager = value;
	}

	public boolean getBoolean() {
    	// Boolean.parseBoolean never throws: any default text other than "true", ignoring case,
    	// gives false.
    	return getManager().getPrefs().getBoolean(getKey(), Boolean.parseBoolean(getManager().getField(getKey()).getValue().toString()));
    }
    
    public int getInt() {
    	// A default whose text is not an int, e.g. "1.5", makes parseInt throw
    	// NumberFormatException even when a stored value exists.
    	return getManager().getPrefs().getInt(getKey(), Integer.parseInt(getManager().getField(getKey()).getValue().toString()));
    }
    
    public long getLong() {
    	return getManager().getPrefs().getLong(getKey(), Long.parseLong(getManager().getField(getKey()).getValue().toString()));
    }

    /**
	 * Recupera o valor atual do campo indicado no aplicativo
	 * @return Object
	 */
    public Object getValue() {
    	Object returnValue = null;
    	PreferenceField field = getManager().getField(getKey());
    	// STRING, and any type not matched above, falls through to getString.
    	if (field.getType() == FieldType.BOOLEAN)
    		returnValue = getManager().getPrefs().getBoolean(getKey(), Boolean.parseBoolean(field.getValue().toString()));
    	else if (field.getType() == FieldType.FLOAT)
    		returnValue = getManager().getPrefs().getFloat(getKey(), Float.parseFloat(field.getValue().toString()));
    	else if (field.getType() == FieldType.INTEGER)
    		returnValue = getManager().getPrefs().getInt(getKey(), Integer.parseInt(field.getValue().toString()));
    	else if (field.getType() == FieldType.LONG)
    		returnValue = getManager().getPrefs().getLong(getKey(), Long.parseLong(field.getValue().toString()));
    	else
    		returnValue = getManager().getPrefs().getString(getKey(), field.getValue().toString());
    	return returnValue;
    }
    
    /**
	 * Recupera o valor atual do campo indicado no aplicativo
	 * @return String
	 */
    @Override public String toString() {
    	return getManager().getPrefs().getString(getKey(), getManager().getField(getKey()).getValue().toString());
    }

}
