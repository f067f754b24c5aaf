package com.velnenia.screens;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.velnenia.R;
import com.velnenia.utils.Settings;

/**
 * Facebook sign-in / sign-out step started by FaceBookLogin (mode in Settings.FBUSE_PAGE). The
 * sign-in service can't be had here: a sign-in reports that no session could be opened, a
 * sign-out has nothing stored to clear; then the screen finishes.
 */
public class Example extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!"LogOut".equals(Settings.FBUSE_PAGE)) {
			Toast.makeText(this, R.string.sign_in_unavailable, Toast.LENGTH_LONG).show();
		}
		finish();
	}
}
