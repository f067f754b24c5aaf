/*
 * Shows the app version on an about screen, built from the version string resource and
 * Settings.Version_code1 and refreshed each time the screen starts.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnenia.R;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;

public class Version_Page extends Activity {

	TextView versionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_screen);
		versionView = (TextView) findViewById(R.id.text_view);

		// The clear_button text view acts as the back button.
		TextView button = (TextView) findViewById(R.id.clear_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		new Utils(this);
		onStartMethod();

	}

	/**
	 * For example, a resource text "Version" and a code "2.1" display as "Version 2.1".
	 */
	void onStartMethod() {

		String versiontxt = getString(R.string.version);
		versionView.setText(versiontxt
				+ " " + Settings.Version_code1);
	}

}
