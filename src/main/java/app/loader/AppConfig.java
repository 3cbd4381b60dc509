/*
 * Process-wide static settings shared across the app: the Android context, debug and analytics
 * flags, the preferences and database stores, and the app's version name and code.
 */
package app.loader;

import android.content.Context;
import db.DatabaseConfig;
import app.preferences.PreferencesConfig;

/**
 * Main application configuration.
 */
public class AppConfig {
    public static Context context;
    public static boolean debugEnabled;
    public static boolean analyticsEnabled;
    public static PreferencesConfig dataStore;
    public static DatabaseConfig cacheStore;

    public static String versionName;
    public static int versionCode;
}
