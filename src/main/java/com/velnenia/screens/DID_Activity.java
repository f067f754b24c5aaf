package com.velnenia.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.velnenia.utils.Compatibility;

/**
 * Hosts DID_listfragment in the content view with this activity's extras as its arguments, and
 * finishes when the fragment reports quit.
 */
public class DID_Activity extends SherlockFragmentActivity implements
		DID_listfragment.OnQuitListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs only on first creation, because after a restore the fragment manager re-adds the
		// fragment.
		if (savedInstanceState == null) {
			DID_listfragment detailFragment = new DID_listfragment();
			detailFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, detailFragment).commit();
			detailFragment.setOnQuitListener(this);
		}

	}

	@Override
	protected void onPostResume() {
		super.onPostResume(); // the fragment is added and resumed by now, also on the first start
		// Shown (also back from the contact picker): the fragment hears it, as SipHome's pages do.
		Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (f instanceof DID_listfragment && f.isAdded() && f.getView() != null) {
			((DID_listfragment) f).onVisibilityChanged(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home item closes this activity.
		if (item.getItemId() == Compatibility.getHomeMenuId()) {
			finish();
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}

	@Override
	public void onQuit() {
		finish();

	}

}
