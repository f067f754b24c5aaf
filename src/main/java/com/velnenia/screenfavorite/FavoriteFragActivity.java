package com.velnenia.screenfavorite;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.velnenia.utils.Compatibility;

/**
 * Hosts the FavortieContact fragment.
 *
 */
public class FavoriteFragActivity extends SherlockFragmentActivity implements FavortieContact.OnQuitListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only on first creation. After recreation the fragment manager restores the fragment, and
		// adding again would stack a duplicate.
		if (savedInstanceState == null) {
			// Create the detail fragment and add it to the activity
			// using a fragment transaction.
			FavortieContact detailFragment = new FavortieContact();
			detailFragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, detailFragment).commit();
			// A restored fragment never gets this listener, so its back button falls back to
			// onBackPressed.
			detailFragment.setOnQuitListener(this);
		}
	}

	

	/**
	 * Finishes the activity when the user selects the home button.
	 */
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
