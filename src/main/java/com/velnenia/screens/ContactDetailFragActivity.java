/*
 * Hosts a ContactDetailFragment as the whole content view and passes it this activity's intent
 * extras as arguments. The activity finishes when the fragment reports quit through OnQuitListener
 * or when the home item is selected.
 */
package com.velnenia.screens;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.velnenia.utils.Compatibility;

public class ContactDetailFragActivity extends SherlockFragmentActivity implements ContactDetailFragment.OnQuitListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is added only on first creation. After recreation, the fragment manager
        // restores it, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            ContactDetailFragment detailFragment = new ContactDetailFragment();
            detailFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, detailFragment)
                    .commit();
            
            detailFragment.setOnQuitListener(this);
        }
    }


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retValue;

        // The home item id comes from Compatibility instead of a fixed constant.
        if(item.getItemId()==Compatibility.getHomeMenuId()){
			finish();
            retValue = true;
        }
        else{
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
	}

	@Override
	public void onQuit() {
		finish();
	}
}
