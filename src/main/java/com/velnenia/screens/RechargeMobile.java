/*
 * Lets the user enter a mobile number for a recharge. On submit it checks the network and hides
 * the keyboard. A non-empty trimmed number is saved to `Settings.MOBILE_NUMBER`; an empty one
 * brings up a prompt dialog. `extractEvents` clears the field and opens `RechargeConfirm`. Each
 * start reloads the login credentials through `Utils`.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.velnenia.R;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;

public class RechargeMobile extends Activity {

	public static final int MENU_VIEW = Menu.FIRST;
	Button backbutton;
	private EditText number;
	private Button sendButton;
	private Activity contextToBindTo = this;
	private ProgressDialog progDlg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_mobile_screen);
		number = (EditText) findViewById(R.id.edit_number);
		backbutton = (Button) findViewById(R.id.back_button);

		backbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RechargeMobile.this.onBackPressed();
			}
		});

		sendButton = (Button) this.findViewById(R.id.submit_btn);

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(RechargeMobile.this.contextToBindTo)) {
					ratesInfo();

				} else {
					Utils.showInternetErrorMessage(contextToBindTo);
				}

			}

		});
	}

	public void ratesInfo() {

		number = (EditText) findViewById(R.id.edit_number);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before validation, so the prompt dialog is not covered by it.
		imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.edit_number))
						.getWindowToken(), 0);

		// The check uses the trimmed text, so a field of only spaces is rejected.
		if (number.getText().toString().trim().length() == 0) {
			Utils.showOkDialog("Please enter the mobile number.", this);
		} else {
			// Only stores the number; nothing in this method moves on to another screen.
			Settings.MOBILE_NUMBER = number.getText().toString().trim();

		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	public void extractEvents(String statusRegister) {
		if (number != null)
			number.getText().clear();

		Intent intent = new Intent(this, RechargeConfirm.class);
		// Starts `RechargeConfirm` with `FLAG_ACTIVITY_NEW_TASK` after emptying the number field.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.onBackPressed();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		new Utils(RechargeMobile.this);
		// Runs on every start, so the credentials are loaded again each time the screen becomes
		// visible.
		Utils.getLoginCredentials(this);
	}

}
