/*
 * Lets the user pick one of three fixed top-up amounts and sends it in the background to an
 * add-funds endpoint, together with the stored SIP credentials. onCreate binds the views and then
 * wires the listeners. Each amount button sets amount1 and calls submit, which builds an AsyncTask
 * and runs it only when the network is available. In the reply, a status part of "0" shows its
 * message in a dialog, and any other status opens CreditCardPayment with the first part as the
 * page to load.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenia.R;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.JsonHelper;

import java.util.HashMap;
import java.util.Map;

public class CreditCard extends Activity {
	LinearLayout TaxView, TotalView;
	RelativeLayout CardTypeView, CardTypeView1;
	ImageView choose_amount_edit, choose_type_edit;
	Button submit_button;
	Context context = this;
	double amountcon, totalcal, vatcal;
	EditText edittext;
	String cardTypeEng, amount1, amount, total1;
	Button button1, button2, button3, cancelbtn;
	String phone;
	private TextView backbtn;
	Intent intent = null;
	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.creditcard_paypal);
		init();
		listener();
	}

	void init() {
		button1 = (Button) findViewById(R.id.bill10);
		button2 = (Button) findViewById(R.id.bill20);
		button3 = (Button) findViewById(R.id.bill30);
		cancelbtn = (Button) findViewById(R.id.buttonCancel);
		backbtn = (TextView) findViewById(R.id.clear_button);
		Utils.setFontStyle(context, button1);
		Utils.setFontStyle(context, button2);
		Utils.setFontStyle(context, button3);
		Utils.setFontStyle(context, cancelbtn);
		progressBar = (ProgressBar) findViewById(R.id.Progress);
		Utils.getProfilePrf(this);
	}

	void listener() {
		backbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cancelbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		button1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// doInBackground reads the amount1 field directly, so this field must be set
				// before submit is called.
				amount1 = "4.99";
				submit(amount1);

			}
		});
		button2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				amount1 = "9.99";
				submit(amount1);

			}
		});
		button3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				amount1 = "14.99";
				submit(amount1);

			}
		});
	}

	void submit(String amount) {
		// The task is only stored in Settings.mAsynTask here; it is started through
		// Utils.runonAsynTask at the end of submit, after the network check passes.
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Utils.startProgressBar(progressBar);

			}

			@Override
			protected String doInBackground(String... params) {
				// Stays null when RunAPI throws an Exception, and onPostExecute then shows an error.
				String result_Token = null;
				try {
					Map<String, Object> nameValuePairs = new HashMap<String, Object>();
					// The key is derived from the same amount1 value that is sent as the amount,
					// so both fields always describe one amount.
					nameValuePairs.put("key",
							Encrypkey.Status_EncryKey(amount1));
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
					// The card type is fixed to VISA whichever amount button was pressed.
					nameValuePairs.put("cardtype", "VISA");
					nameValuePairs.put("amount", amount1);

					result_Token = Utils
							.RunAPI("https://api.example/API-JSON/add_funds_icepay.php", nameValuePairs);

				} catch (Exception e) {

				} catch (Throwable e) {
					throw e;
				}

				return result_Token;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Utils.stopProgressBar(progressBar);
				// A null result means RunAPI threw, so a connection error is shown instead of
				// parsing.
				if (result != null) {

					String s = JsonHelper.setAppCreditresponse(result);
					// When the parser returns null, nothing else is shown; the progress bar is
					// already stopped.
					if (s != null) {
						// first part is a message or the payment page URL, second part the status
						String[] temp;
						temp = s.split("@@");
						// For example, a reply of "Insufficient data@@0" shows "Insufficient data"
						// in a dialog, while "X@@1" opens the payment screen with X.
						if (temp[1].equalsIgnoreCase("0")) {
							Utils.showOkDialog(temp[0], CreditCard.this);
						} else {
							intent = new Intent(CreditCard.this,
									CreditCardPayment.class);

							// If a CreditCardPayment instance already exists in the task, it is
							// brought to the front instead of a second copy being stacked.
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							intent.putExtra("case", temp[0]);
							startActivity(intent);
							intent = null;
							// Closing this screen means Back on the payment page does not return
							// to the amount picker.
							finish();
						}
					}

				} else {
					Utils.showInternetErrorMessage(CreditCard.this);
				}
			}

		};
		// When offline, onPreExecute never runs, so the progress bar is not started and only the
		// error message appears.
		if (Utils.isNetworkAvailable(context))
			Utils.runonAsynTask();
		else
			Utils.showInternetErrorMessage(context);
	}

}
