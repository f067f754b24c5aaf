/*
 * Hosts a VoiceCallDetailPage fragment in the activity's content root and passes it the launching
 * intent's extras as arguments. The activity registers itself as the fragment's quit listener and
 * finishes when that callback fires or when the action bar home item is pressed.
 */
package com.velnenia.screens;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.velnenia.screenfavorite.FavortieContact;
import com.velnenia.utils.Compatibility;

public class VoiceCallDetailFragActivity extends SherlockFragmentActivity implements VoiceCallDetailPage.OnQuitListener ,FavortieContact.OnQuitListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);

        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // the fragment it already holds, and adding another would stack a duplicate.
        if (savedInstanceState == null) {
            // During initial setup, plug in the details fragment.
            VoiceCallDetailPage detailFragment = new VoiceCallDetailPage();
            detailFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, detailFragment).commit();
            detailFragment.setOnQuitListener(this);
        }
        
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item id comes from Compatibility rather than android.R.id.home.
        if (item.getItemId() == Compatibility.getHomeMenuId()) {
        	finish();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

	@Override
	public void onQuit() {
		finish();
	}
}
