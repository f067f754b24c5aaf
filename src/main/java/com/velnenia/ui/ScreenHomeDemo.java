/*
 * Verification screen where the user confirms an SMS code before moving on to InformationPage. The
 * code can be typed and submitted with the continue button, or filled in from an app-internal SMS
 * broadcast. Both paths store the candidate in Settings.USER_VERIFY_CODE and call init, which
 * compares it with Settings.VERIFY_CODE. The resend link opens ReSend_Page for a result, and an
 * isBack flag, read from the launch intent or that result, swaps the resend layout for its
 * alternate.
 */
package com.velnenia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenia.Contacts.Contacttask;
import com.velnenia.R;
import com.velnenia.screens.ReSend_Page;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;

import java.util.Locale;

public class ScreenHomeDemo extends Activity {
	EditText prefix_edit, phonenumber_edit, code;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	String data;
	Button Btn_continue;
	public static String temp_prefix = "";
	private BroadcastReceiver mSipBroadCastRecv;
	/**
	 * Static, so the value is shared by every instance of this screen.
	 */
	static boolean isBack = false;
	private ProgressDialog loginProgDlg = null;
	boolean isSent = false;
	final Context context = this;
	TextView resentxt;
	LinearLayout resendlayout, resendlayout1;
	int secondsLeft = 0;
	boolean flag = false;
	CountDownTimer cnt = null;
	/**
	 * Ties the ReSend_Page result back to this screen in onActivityResult.
	 */
	final int REQUEST_RESEND = 5356;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.screen_newhomescreen_demo);

		Utils.setSelectLanguage(Locale.getDefault().getLanguage(), context);
		Utils.e("lannguage===>", "====" + Utils.getSelectLanguage(context));

		new Utils(ScreenHomeDemo.this);

		code = (EditText) findViewById(R.id.verfycode_edit);
		resentxt = (TextView) findViewById(R.id.resend_btn);
		resendlayout = (LinearLayout) findViewById(R.id.linearLayout1);
		resendlayout1 = (LinearLayout) findViewById(R.id.linearLayout2);

		// Must run after the views above are looked up, because it sets the font on code and
		// attaches a handler to resentxt.
		initCreate();
		listener();

		// picks the verification code out of an incoming SMS broadcast
		mSipBroadCastRecv = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("com.velnenia.APP.BroadcastSMS")) {

					String data = intent.getStringExtra("sms");
					// Example: "Code: 123456" splits into "Code" and " 123456", trims to "123456"
					// and keeps the first four characters, "1234". Messages without a colon, or
					// with fewer than four characters after it, are ignored.
					if (data.contains(":")) {
						String strArray[] = data.split(":");
						if (strArray.length > 1
								&& strArray[1].trim().length() >= 4) {
							Settings.USER_VERIFY_CODE = strArray[1].trim()
									.substring(0, 4);
							code.setText(Settings.USER_VERIFY_CODE.trim());
							Toast.makeText(context, R.string.pin_verify,
									Toast.LENGTH_LONG).show();
							// Calls init straight away, so a matching SMS moves on without the
							// continue button.
							init();
						}
					}

				}
			}
		};
		IntentFilter phoneListenerFilter = new IntentFilter();
		phoneListenerFilter.addAction("com.velnenia.APP.BroadcastSMS");
		// On API 33 and later the receiver is registered as not exported, so only broadcasts from
		// this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mSipBroadCastRecv, phoneListenerFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mSipBroadCastRecv, phoneListenerFilter);
		}

	}

	void initCreate() {

		// Loads the saved login details and applies the app font to the code field.
		Utils.getLoginCredentials(context);
		Utils.setFontStyle(this, code);

	}

	String getWebview() {

		// Also stores the HTML in the data field; the message shows "+" followed by
		// Settings.PREFIX and Settings.PREFIX_PHONE.
		data = "<html><body><div align='justify' style='font-family: Helvetica;'><b style='color:#ffffff;'> <p style='font-size:15px'>WE HAVE SENT A VERIFICATION CODE VIA SMS TO YOUR PHONE NUMBER +"
				+ Settings.PREFIX + Settings.PREFIX_PHONE + ".</p></ div></body> </html>";
		return data;

	}

	// setting all the listers on views
	void listener() {

		Btn_continue = (Button) findViewById(R.id.Continur_firstbtn_two);
		Utils.setFontStyle(this, Btn_continue);
		Btn_continue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty field shows a prompt instead of running the comparison.
				if (code.getText().length() > 0) {
					Settings.USER_VERIFY_CODE = code.getText().toString();
					init();
				} else
					Utils.showOkDialog("Please enter verification code.",
							ScreenHomeDemo.this);

			}
		});
		resentxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The resend page opens only when a network is available.
				if (Utils.isNetworkAvailable(ScreenHomeDemo.this)) {
					Intent inte = new Intent(ScreenHomeDemo.this,
							ReSend_Page.class);
					startActivityForResult(inte, REQUEST_RESEND);
				} else
					Utils.showInternetErrorMessage(ScreenHomeDemo.this);

			}
		});

	}

	public void sorry_dialog() {

		// The button's handler is empty; clicking it simply dismisses the dialog.
		new AlertDialog.Builder(this)
				.setMessage(
						"If you have still not received the sms  with verification code, please try later.")
				.setPositiveButton("Sorry", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).show();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is sent to the empty onBackPressed, then passed on to the default key handling.
			onBackPressed();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Left empty, so back presses that reach it do not close this screen.
	 */
	@Override
	public void onBackPressed() {

	}

	// checks the entered verification code and continues to the information page
	public void init() {

		// Both network access and Utils.isHasPin must pass; if either fails, the same
		// internet-connection toast is shown.
		if (Utils.isNetworkAvailable(this) && Utils.isHasPin(context)) {
			Log.e("**WG**","comparing verification codes"); 
			// An empty expected code never matches. Otherwise both codes are trimmed and compared
			// without regard to case.
			if (!Settings.VERIFY_CODE.trim().equalsIgnoreCase("")
					&& Settings.USER_VERIFY_CODE.trim().equalsIgnoreCase(
							Settings.VERIFY_CODE.trim())) {
				Utils.setSIPREGISTER(this, true);
				// Any exception from starting the contact task is swallowed, so the jump to
				// InformationPage still happens.
				try {
					Utils.setGetApiContact(context, true);
					new Contacttask(context).Starttask(true);
				} catch (Exception e) {

				}
				Intent i = new Intent(this, InformationPage.class);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				i.putExtra("ismore", false);
				startActivity(i);
			} else {
				Utils.showOkDialog(
						context.getString(R.string.verification_code_doest_match),
						context);
				// Clears the field after a mismatch so the user can enter the code again.
				code.setText("");
			}
		} else {
			Toast.makeText(getApplicationContext(),R.string.internet_connection_issue, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		new Utils(this);
		Utils.getScreenfirstDetail(context);
		// Reads the launch extra "isBack". When it is true, linearLayout1 is hidden and
		// linearLayout2 is shown; nothing here switches them back.
		isBack = getIntent().getBooleanExtra("isBack", false);
		if (isBack) {
			resendlayout.setVisibility(View.GONE);
			resendlayout1.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; the receiver stays active for the activity's whole
		// lifetime.
		unregisterReceiver(mSipBroadCastRecv);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_RESEND) {
			if (resultCode == RESULT_OK) {
				// Here the result extra key is "isback". Only a true value changes the layouts,
				// the same swap as in onStart.
				isBack = data.getBooleanExtra("isback", false);
				if (isBack) {
					resendlayout.setVisibility(View.GONE);
					resendlayout1.setVisibility(View.VISIBLE);
				}

			}
		}
	}

}
