package com.velnenia.ui.messages;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.velnenia.utils.Compatibility;

/**
 * Hosts MessageFragment in the content view with this activity's extras (the bundle of
 * MessageFragment.getArguments) as its arguments, and finishes when the fragment reports quit.
 */
public class MessageActivity extends SherlockFragmentActivity implements MessageFragment.OnQuitListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a restore the fragment manager re-adds the fragment itself.
		if (savedInstanceState == null) {
			MessageFragment detailFragment = new MessageFragment();
			Bundle args = getIntent().getExtras();
			detailFragment.setArguments(args != null ? args : new Bundle());
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, detailFragment).commit();
			detailFragment.setOnQuitListener(this);
		} else {
			Object restored = getSupportFragmentManager().findFragmentById(android.R.id.content);
			if (restored instanceof MessageFragment) {
				((MessageFragment) restored).setOnQuitListener(this);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == Compatibility.getHomeMenuId()) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onQuit() {
		finish();
	}
}
