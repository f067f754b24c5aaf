package com.velnenia.ui.dialpad;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Hosts a DialerFragment full screen and closes when the fragment quits.
 */
public class DialerFragActivity extends SherlockFragmentActivity implements DialerFragment.OnQuitListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialerFragment dialerFragment;
		// A recreated activity gets its fragment back from the fragment manager.
		if (savedInstanceState == null) {
			dialerFragment = new DialerFragment();
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, dialerFragment).commit();
		} else {
			dialerFragment = (DialerFragment) getSupportFragmentManager()
					.findFragmentById(android.R.id.content);
		}
		if (dialerFragment != null) {
			dialerFragment.setOnQuitListener(this);
		}
	}

	@Override
	public void onQuit() {
		finish();
	}
}
