package app.preferences;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.loader.AppConfig;
import app.loader.AppException;

/**
 * Declares the fields, migrations and removals for one SharedPreferences file. Field names are
 * compared ignoring case.
 */
public class PreferencesConfig {
	private String name;
	private int mode;
	private List<PreferenceField> fields;
	private List<String> removedFields;
	private Map<String, String> migrations;
	private boolean debug;
	
	/**
	 * Inicializa e configura fields PreferencesField
	 * Nome do SharedPreferences = versionName (trocando . por -) 
	 */
	public PreferencesConfig() {
		// Example: versionName "2.3.1" gives the file name "2-3-1", so each app version opens its
		// own file.
		this(AppConfig.versionName.replace(".", "-"), Context.MODE_PRIVATE);
	}
	
	private boolean hasField(PreferenceField field) {
		for(PreferenceField item : getFields()) 
			if (item.getName().equalsIgnoreCase(field.getName()))
				return true;
		return false;
	}
	
	private void setFields(List<PreferenceField> value) {
		fields = value;
	}
	
	private void setMigrations(Map<String, String> value) {
		migrations = value;
	}
	

	private void setMode(int value) {
		mode = value;
	}

	
	private void setName(String value) {
		name = value;
	}
	
	private void setRemovedFields(List<String> value) {
		removedFields = value;
	}

	/**
	 * Adiciona PreferenceField para definir campo e configuracoes permitidas na juridicao
	 * Objeto Preference (PreferencesManager.getInstance().getPreference(key)) deve ser declarado para cada campo fields
	 */
	public PreferencesConfig addField(PreferenceField... fields) {
		for (PreferenceField item : fields) { 
			if (hasField(item)) 
				throw new AppException(String.format(Locale.getDefault(), "Campo %s declarado mais de uma vez", item.getName()));
			getFields().add(item);
		}
		return this;
	}
	
	public List<PreferenceField> getFields() {
		return fields;
	}
	
	protected Map<String, String> getMigrations() {
		return migrations;
	}

	public int getMode() {
		return mode;
	}
	public String getName() {
		return name;
	}
	protected List<String> getRemovedFields() {
		return removedFields;
	}

	public boolean isDebug() {
		return debug;
	}
	/**
	 * Adiciona campos ao qual não eram usados em uma versão antiga mas antes eram definidos em SharedPreferences
	 * O objetivo e eliminar campos legados para que o SharedPreferences não fique poluído sem necessidades
	 * Os campos informados serao eliminados na inicializacao do SharedPreferences (PreferencesManager.getInstance())
	 */
	public PreferencesConfig addRemovedField(String... fields) {
		for (String item : fields) 
			getRemovedFields().add(item);
		return this;
	}
	
	
	public PreferencesConfig setDebug(boolean value) {
		debug = value;
		return this;
	}

	/**
	 * Inicializa e configura fields PreferencesField
	 * @param name: nome do arquivo SharedPreferences, diferentes valores alternam a instancia atual (reset manual)
	 * @param mode: modo do SharedPreferences, ex. Context.MODE_PRIVATE
	 */
	public PreferencesConfig(String name, int mode) {
		setName(name);
		setMode(mode);
		setFields(new ArrayList<PreferenceField>());
		setRemovedFields(new ArrayList<String>());
		// A HashMap, so migrations run in no fixed order.
		setMigrations(new HashMap<String, String>());
		
		// Any new config drops the current manager. The next getInstance or forConfig rebuilds it,
		// even if the name is the same.
		PreferencesManager.reset();
	}
	
}
