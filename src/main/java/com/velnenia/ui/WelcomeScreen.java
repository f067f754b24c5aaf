/*
 * Entry screen that stores the device's default language as the selected language. Its continue
 * button resolves the user's country through Utils, then opens Screen_first.
 */
package com.velnenia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velnenia.R;
import com.velnenia.utils.Utils;

import java.util.Locale;

public class WelcomeScreen extends Activity implements View.OnClickListener {
	final Context context = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcomescreen);
		findViewById(R.id.contiunebtn).setVisibility(View.VISIBLE);
		findViewById(R.id.contiunebtn).setOnClickListener(this);
		Utils.setSelectLanguage(Locale.getDefault().getLanguage(), context);

	}

	

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.contiunebtn) {
			Utils.userCountry(this);
			Intent inte = new Intent(this, Screen_first.class);
			// If Screen_first is already in the task, it is brought to the front instead of a new
			// instance being stacked.
			inte.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(inte);
		}

	}

}
