package com.velnenia.ui.calllog;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Shows a {@link CallLogDetailsFragment} for the call-log ids of the intent extra
 * "EXTRA_CALL_LOG_IDS" (long[]).
 */
public class CallLogDetailsActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            CallLogDetailsFragment detailsFragment = new CallLogDetailsFragment();
            detailsFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, detailsFragment).commit();
        }
    }
}
