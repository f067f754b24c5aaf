/*
 * Looks up the call rate for a typed destination number. The send button checks the network and
 * hides the keyboard. rateInfo then rejects an empty field, saves the text in Settings.NUMBER and
 * calls getRates. getRates runs DialerFragment.rateCalculator in an AsyncTask held in
 * Settings.mAsynTask and fills the hidden result area on success. The text watcher hides that area
 * on every edit, so a rate is never left beside a different number.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenia.R;
import com.velnenia.ui.dialpad.DialerFragment;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.JsonHelper;

/**
 * Screen for checking call rates. It shows the balance and network type, stores the entered
 * destination number in Settings.NUMBER and shows that number's destination and rate.
 */
public class CheckRates extends Activity {

	
	private Button sendButton;
	public static final int MENU_VIEW = Menu.FIRST + 0;
	private EditText number;
	private Activity contextToBindTo = this;
	ProgressBar progressBar;
	LinearLayout linearLayout;
	TextView RatesCall, RatesCost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rates_screen);
		init();
		Button btnCancel = (Button) findViewById(R.id.buttonCancel);
		// Both OK and cancel only go back. Neither of them triggers a lookup.
		findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}});
				btnCancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						onBackPressed();
						}
				});
				sendButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The network is checked before the keyboard is hidden. Without a
						// connection, only the error message appears.
						if(Utils.isNetworkAvailable(contextToBindTo)){
						InputMethodManager imm = (InputMethodManager)getSystemService(
							      Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							rateInfo();
						}
						else Utils.showInternetErrorMessage(contextToBindTo);
					}
				});
				
			
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		new Utils(this);
	
	}
	
	private void init(){
		number = (EditText) findViewById(R.id.rate_editbox);
		number.addTextChangedListener(textWatcher);
		RatesCall = (TextView) findViewById(R.id.rates_call);
		RatesCost = (TextView) findViewById(R.id.rates_cost);
		sendButton = (Button) findViewById(R.id.btn_submit);
		
		progressBar = (ProgressBar) findViewById(R.id.Progress);
		linearLayout = (LinearLayout) findViewById(R.id.rates_linearLayout);
		TextView balanceView = (TextView) findViewById(R.id.balance);
		TextView networktext = (TextView) findViewById(R.id.networkTextview);
		// The profile is loaded into Settings first, because the balance and network type below
		// are read from it. USER_CREDIT must not be null here, since it is trimmed without a
		// check.
		Utils.getProfilePrf(this);
		// For example, "12.50" shows "$12.50", while an empty or all-space credit shows nothing.
		if(balanceView != null) balanceView.setText(Settings.USER_CREDIT.trim().length()>0 ? "$"+Settings.USER_CREDIT : "");
		// The network row is filled only when a network type is known. networktext itself is not
		// null-checked.
		if(Settings.NETWORK_TYPE != null){
			networktext.setText(Settings.NETWORK_TYPE);
			networktext.setCompoundDrawablesWithIntrinsicBounds(Utils.getNetworkicon(this), null, null, null);
			Utils.setNetworktxtFont(networktext);
		}
	}
	
	private void rateInfo(){
		// Only an empty field is rejected, so spaces alone still go to the lookup.
		if(number.getText().length()==0)
			Utils.showOkDialog("Please enter the destination number", contextToBindTo);
		else {
			Settings.NUMBER = number.getText().toString();
			getRates(Settings.NUMBER);
		}
	}

	// The dial pad's rate_calculator.php lookup; its answer fills the result area.
	void getRates(final String number) {
		// As with the other screens, the task goes into the shared static slot before
		// Utils.runonAsynTask starts it.
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {

			protected void onPreExecute() {
				super.onPreExecute();
				// Credentials are loaded on the UI thread before doInBackground calls the rate
				// calculator.
				Utils.getLoginCredentials(contextToBindTo);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected String doInBackground(String... params) {
				return DialerFragment.rateCalculator(number);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				progressBar.setVisibility(View.GONE);
				try {
					// "<rate>##<destination>@@<code>"; only code "1" has a rate to show.
					String string_Response = JsonHelper.setDialerCreditCheck(result);
					if (string_Response != null && string_Response.contains("@@")) {
						String[] temp = string_Response.split("@@");
						// For example, "0.02##Spain@@1" splits into rates {"0.02", "Spain"}.
						// "Spain" goes to RatesCall, "0.02" goes to RatesCost, and the area
						// appears. Any other code, or a reply without "@@", leaves the area hidden
						// with no message.
						if (temp[1].equalsIgnoreCase("1")) {
							String[] rates = temp[0].split("##");
							RatesCall.setText(rates[1]);
							RatesCost.setText(rates[0]);
							linearLayout.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
				} finally {
					// The shared slot is cleared even when parsing throws. The progress bar was
					// already hidden before the try.
					Settings.mAsynTask = null;
				}
			}
		};
		Utils.runonAsynTask();
	}
	
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// count is never negative, so every change to the number, including a deletion, hides
			// the previous result.
			if (count >= 0) {
				linearLayout.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back goes through onBackPressed, and the key still reaches the default handling
			// afterwards.
			onBackPressed();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}
	
}
