package com.velnenia.screens;

import android.content.Context;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook sign-in session of the app. The sign-in service can't be had here, so no
 * session is ever stored: restore leaves the session empty and answers false.
 */
public class SessionStore {

	public static boolean restore(Facebook session, Context context) {
		return false;
	}
}
