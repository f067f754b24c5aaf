/*
 * Pass-through activity that hands its launch extras to SipHome each time it starts.
 */
package com.velnenia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class notification extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(1);
	
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Intent inte=new Intent(this,SipHome.class);
		inte.putExtras(getIntent());
		// These flags clear the current task, so SipHome starts as the root of a fresh one.
		inte.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(inte);
	}

}
