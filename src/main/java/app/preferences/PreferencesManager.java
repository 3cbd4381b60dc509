package app.preferences;

import android.content.SharedPreferences;
import android.util.Log;

import app.loader.AppConfig;
import app.loader.AppException;

import java.util.Locale;
import java.util.Map;

/**
 * Trata preferencias salvas em SharedPreferences
 * 
 * Usuario da classe deve obrigatoriamente declarar um objeto PreferencesConfig que defina todos
 * os campos usados na juridicao
 * Durante uma mudanca de versao, migracoes podem ser declaradas para evitar a perda de dados
 * gravados em campos ja existentes
 * Conforme a versao cresce, a quantidade de migracoes aumenta e o tempo de execucao tambem.
 */
public class PreferencesManager {
	private PreferencesConfig config; 
	private SharedPreferences prefs;
	private static PreferencesManager instance;
	
	/**
	 * Order matters. Prefs must be open before migrations read source keys. Migrations run before
	 * removal because each migrated source is queued in removedFields and deleted in the same
	 * startup.
	 */
	private PreferencesManager(PreferencesConfig config) {
		setConfig(config);
		initPrefs();
		migrateFields();
		removeStaleFields();
	}
	
	private void initPrefs() {
		setPrefs(AppConfig.context.getSharedPreferences(getConfig().getName(), getConfig().getMode()));
	}
	
	public static void reset() {
		instance = null;
	}
	
	private PreferencesConfig getConfig() {
		return config;
	}
	
	/**
	 * Obtem PreferencesManager para o objeto AppConfig.dataStore, criando um PreferencesConfig padrao se nao houver
	 * @return PreferencesManager
	 */
	public static PreferencesManager getInstance() {
		if (AppConfig.dataStore == null)
			AppConfig.dataStore = new PreferencesConfig();
		return forConfig(AppConfig.dataStore);
	}

	/**
	 * Obtem PreferencesManager para o objeto dataStore informado
	 * @return PreferencesManager
	 */
	public static PreferencesManager forConfig(PreferencesConfig config) {
		if (instance == null) 
			return instance = new PreferencesManager(config);

		// caso haja uma solicitacao para uma configuracao com outro nome
		if (!instance.getConfig().getName().equalsIgnoreCase(config.getName()))
			return instance = new PreferencesManager(config);
		return instance;
	}
	
	/**
	 * Names match ignoring case. An undeclared key throws AppException instead of returning null.
	 */
	private FieldType getFieldType(String key) { 
		FieldType type = null;
		for (PreferenceField field : getConfig().getFields()) {
			if (field.getName().equalsIgnoreCase(key)) {
				type = field.getType();
				break;
			}
		}
		if (type == null)
			throw new AppException(String.format("Campo %s não foi definido em PreferencesConfig", key));
		return type;
	}
	/**
	 * Elimina campos do SharedPreferences que foram declarados em removedFields em PreferencesConfig
	 */
	private void removeStaleFields() {
		// With nothing to remove, no editor is opened.
		if (getConfig().getRemovedFields().size() == 0) return;
		SharedPreferences.Editor editor = getPrefs().edit();
		for (String fieldName : getConfig().getRemovedFields()) {
			// Keys not stored in the file are skipped, so only real removals are logged.
			if (!getPrefs().contains(fieldName)) continue;
			log(String.format(Locale.getDefault(), "removendo campo %s", fieldName));
			editor.remove(fieldName);
		}
		// A single apply writes every removal in one asynchronous batch.
		editor.apply();
	}
	
	/**
	 * Transfere em tempo de inicializacao dados de campos do SharedPreferences  declarados em migrations de PreferencesConfig
	 * Campos origem recebem as configuracoes (tipo e valor padrao) do campo destino, se o destino estiver definido
	 * Ao final o campo origem e declarado em removedFields de PreferencesConfig
	 */
	private void migrateFields() {
		if (getConfig().getMigrations().size() == 0) return;
		
		for (Map.Entry<String, String> item : getConfig().getMigrations().entrySet()) {
			String source = item.getKey();
			String target = item.getValue();
			
			// A source that was never written to the file is ignored.
			if (!getPrefs().contains(source)) continue;
			
			PreferenceField targetField = null;
			// If the target is not declared, getField throws. The source is then queued for
			// removal together with the target name, and nothing is copied.
			try {
				targetField = getField(target);
			} catch(Exception e) {
				getConfig().addRemovedField(source, target); // destino nao definido: remover ambos os campos
				continue;
			}
			// declarar a origem com as configuracoes do destino para propagar dados da origem para o destino
			PreferenceField field = new PreferenceField(source, targetField.getValue(), targetField.getType());
			log(String.format(Locale.getDefault(), "transferindo dados de %s para %s", source, target));
			getConfig().addField(field);
			// put does its own apply. The source value is read here, before removeStaleFields
			// deletes the source.
			put(target, getPreference(source).getValue());
			getConfig().addRemovedField(source); // campo não está mais sendo usado			
		}
	}
	
	private void setConfig(PreferencesConfig value) {
		config = value;
	}

	private void setPrefs(SharedPreferences value) {
		prefs = value;
	}
	
	/**
	 * The key is not checked here. An undeclared key throws only when a value is read, which
	 * happens immediately when debug is on.
	 */
	public Preference getPreference(String key) {
		Preference value = new Preference(this, key);
		if (getConfig().isDebug()) 
			log(String.format("Recuperou %s=%s", key, value.getValue()));
		return value;
	}

	protected PreferenceField getField(String key) { 
		PreferenceField returnValue = null;
		for (PreferenceField item : getConfig().getFields()) {
			if (item.getName().equalsIgnoreCase(key)) {
				returnValue = item;
				break;
			}
		}
		if (returnValue == null)
			throw new AppException("Campo " + key + " não foi definido em PreferencesConfig");
		return returnValue;
	}
	
	
	protected SharedPreferences getPrefs() {
		return prefs;
	}
	
	protected void log(String message) {
		if (getConfig().isDebug()) 
			Log.d("core.preferences", message);
	}
	
	/**
	 * Salva um campo valor informado no aplicativo em SharedPreferences nomeado
	 * Para recuperar o valor do campo, utilize o objeto Preference
	 * PreferencesManager.getInstance().getPreference(key).getValue()
	 * 
	 * @param key String não nula
	 * @param value Object não nulo
	 * @return PreferencesManager
	 */
	public PreferencesManager put(String key, Object value) {
		// Stored under the declared name, which Preference reads, whatever the case of key.
		key = getField(key).getName();
		SharedPreferences.Editor editor = getPrefs().edit();
		log(String.format("Definiu %s=%s", key, value.toString()));
		boolean valid = false;
		FieldType type = getFieldType(key);
		if (type == FieldType.BOOLEAN) {
			editor.putBoolean(key, Boolean.parseBoolean(value.toString()));
			valid = true;
		}
		if (type == FieldType.FLOAT) {
			editor.putFloat(key, Float.parseFloat(value.toString()));
			valid = true;
		}
		if (type == FieldType.INTEGER) {
			editor.putInt(key, Integer.parseInt(value.toString()));
			valid = true;
		}
		if (type == FieldType.LONG) {
			editor.putLong(key, Long.parseLong(value.toString()));
			valid = true;
		}
		if (type == FieldType.STRING) {
			editor.putString(key, value.toString());
			valid = true;
		}
		// Every FieldType has a branch above, so valid stays false only for an enum value added
		// without a matching branch.
		editor.apply();
		if (!valid) 
			throw new AppException(String.format("Campo %s possui um tipo inválido ou não definido em PreferencesConfig", key));
		return this;
	}
	
}
