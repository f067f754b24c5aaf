package com.velnenia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the app's default shared preferences (e.g. "use_video", "start_with_text_dialer").
 * A key never written reads as false.
 */
public class PreferencesWrapper {
	private final SharedPreferences prefs;

	public PreferencesWrapper(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean getPreferenceBooleanValue(String key) {
		return prefs.getBoolean(key, false);
	}
}
