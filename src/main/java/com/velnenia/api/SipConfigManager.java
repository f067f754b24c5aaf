package com.velnenia.api;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Writes SIP settings into the app's default shared preferences, where
 * com.velnenia.utils.PreferencesWrapper reads them.
 */
public final class SipConfigManager {

	private SipConfigManager() {
	}

	public static void setPreferenceBooleanValue(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}
}
