/*
 * Saves boolean flags to disk with a synchronous commit before returning, so a later
 * PreferencesWrapper read of the same key sees the new value.
 */
package com.velnenia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Writes to the same default shared preferences that PreferencesWrapper reads.
 */
public class PreferencesProviderWrapper {
	private final SharedPreferences prefs;

	public PreferencesProviderWrapper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		// commit() blocks until the write finishes; its success flag is dropped here.
		prefs.edit().putBoolean(key, value).commit();
	}
}
