/*
 * Thin wrapper over the app's default SharedPreferences: each put opens its own editor and commits
 * synchronously, and the getters fall back to the given default, or to an empty string for
 * getString.
 */
package com.valriza.watchdog.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SettingsStore {
	private final SharedPreferences prefs;
	private static Context appContext = null;
	
	public SettingsStore(Context context) {
		// The static context is replaced by each new instance.
		appContext = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
	}
	
	public void putString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public void putInt(String key, int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public String getString(String key) {
		return prefs.getString(key, "");
	}
	
	public String getStringOr(String key, String defaultValue) {
		return prefs.getString(key, defaultValue);
	}
	
	public boolean getBoolean(String key, boolean defaultValue) {
		return prefs.getBoolean(key, defaultValue);
	}
	
	public int getIntOr(String key, int defaultValue) {
		int value = defaultValue;
		try {
			// getInt throws ClassCastException when the key holds another type; that exception is
			// logged and the default is returned.
			value = prefs.getInt(key, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
}
