package com.google.firebase.iid;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id service, which cannot be had here. The id and the token are
 * generated on this device the first time they are asked for and kept in the app's shared
 * preferences file "firebase-iid", so they stay the same across runs.
 */
public class FirebaseInstanceId {

	private static FirebaseInstanceId instance;

	private final SharedPreferences preferences;

	private FirebaseInstanceId(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null)
			instance = new FirebaseInstanceId(currentApplication().getSharedPreferences("firebase-iid", 0));
		return instance;
	}

	public String getId() {
		return read("id");
	}

	public String getToken() {
		return read("token");
	}

	private synchronized String read(String key) {
		String value = this.preferences.getString(key, null);
		if (value == null) {
			value = UUID.randomUUID().toString();
			this.preferences.edit().putString(key, value).commit();
		}
		return value;
	}

	/** The real service reaches the app through its own initialisation; this one asks the process. */
	private static Application currentApplication() {
		try {
			return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
