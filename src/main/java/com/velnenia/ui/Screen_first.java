/*
 * Collects a country and phone number, turns them into the shared Settings fields, and posts a
 * registration request from a background task. Picking a spinner entry fills the prefix box and
 * saves the position in preferences. The continue button checks the number's length, builds
 * USER_NAME and SIP_USER_ID as prefix plus local number, and calls dologin only when the network
 * is up. JsonHelper.getLoginJson reads the reply; on success ScreenHomeDemo opens in a fresh task,
 * otherwise a dialog shows the error.
 */
package com.velnenia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.velnenia.R;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.JsonHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-up by phone number: country, number, then register.php. On success the returned
 * credentials and code are stored (JsonHelper.getLoginJson) and the code screen opens.
 */
public class Screen_first extends Activity implements View.OnClickListener {

	Context context = this;
	Spinner spin;
	EditText phonenumber_edit;
	EditText prefix_edit;
	Button continuebtn;
	private ProgressBar progressBar;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	/**
	 * Stays null until init reads it.
	 */
	String old_number = null;
	Utils.CountrySpinner csAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_first);
		init();
	}

	void init() {
		pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = pref.edit();
		progressBar = (ProgressBar) findViewById(R.id.Progress);
		spin = (Spinner) findViewById(R.id.temp);
		phonenumber_edit = (EditText) findViewById(R.id.phoneNumber_edit);
		prefix_edit = (EditText) findViewById(R.id.prefix_edit);
		continuebtn = (Button) findViewById(R.id.Continur_firstbtn_two);
		Utils.setFontStyle(this, continuebtn);
		Utils.setFontStyle(this, phonenumber_edit);
		continuebtn.setOnClickListener(this);
		// The previous username goes to register.php as "old" (a change of number).
		Utils.getLoginCredentials(this);
		// Has to be read here, before onbtnpressed replaces Settings.USER_NAME with the newly
		// entered number.
		old_number = Settings.USER_NAME;
		Spinnercall();
	}

	private void Spinnercall() {
		csAdapter = new Utils.CountrySpinner(getApplicationContext(), R.layout.country_spinner_adapter, Settings.temp);
		csAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setPromptId(R.string.country);
		spin.setAdapter(csAdapter);
		spin.setSelection(Utils.getCountryCodePos(context));
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				// Entries read "Name (prefix)", as in ReSend_Page.
				String str = Settings.temp[position];
				if (str != null && str.contains("(")) {
					// For "Country (44)", pre[0] is "Country " and pre[1] is "44)", so the prefix
					// box gets "44". COUNTRY_RATE keeps the trailing space and COUNTRY_FULL_NAME
					// does not.
					String[] pre = str.split("\\(");
					Settings.COUNTRY_RATE = pre[0];
					Settings.COUNTRY_FULL_NAME = pre[0].trim();
					Settings.COUNTRY_NAME_CODE_POS = position;
					prefix_edit.setText(pre[1].replace(")", "").trim());
					// The chosen position is saved under "country_flag"; commit writes it
					// synchronously.
					editor.putInt("country_flag", position);
					editor.commit();
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.Continur_firstbtn_two) {
			onbtnpressed();
		}
	}

	void onbtnpressed() {
		// Only the length is checked, and it is taken before trimming, so surrounding spaces count
		// towards the six characters.
		if (phonenumber_edit.getText().length() >= 6) {
			Settings.PREFIX = prefix_edit.getText().toString().trim();
			Settings.PREFIX_PHONE = phonenumber_edit.getText().toString().trim();
			// The trimmed entry is saved as typed, before the prefix and zeros are removed.
			editor.putString("phonenumber", Settings.PREFIX_PHONE);
			editor.commit();
			// Drops a repeated prefix and leading zeros, as ReSend_Page.Doublecheck does.
			if (Settings.PREFIX_PHONE.startsWith(Settings.PREFIX)) {
				Settings.PREFIX_PHONE = Settings.PREFIX_PHONE.substring(Settings.PREFIX.length());
			}
			// Example with prefix "44" and entry "4407123456": removing the prefix leaves
			// "07123456", removing zeros leaves "7123456", and USER_NAME becomes "447123456". The
			// lookahead keeps one zero when the entry is all zeros, so "000" becomes "0".
			Settings.PREFIX_PHONE = Settings.PREFIX_PHONE.replaceFirst("^0+(?!$)", "");
			// A second check covers an entry typed as zeros followed by the prefix: "0044123456"
			// loses its zeros, then its "44".
			if (Settings.PREFIX_PHONE.startsWith(Settings.PREFIX)) {
				Settings.PREFIX_PHONE = Settings.PREFIX_PHONE.substring(Settings.PREFIX.length());
			}
			Settings.USER_NAME = Settings.PREFIX + Settings.PREFIX_PHONE;
			Settings.SIP_USER_ID = Settings.PREFIX + Settings.PREFIX_PHONE;
			Utils.setProfilePref(context);

			if (Utils.isNetworkAvailable(context)) {
				dologin();
			} else {
				Utils.showInternetErrorMessage(context);
			}
		} else {
			Utils.showOkDialog("Enter vaild number", context);
		}
	}

	/**
	 * Registers the number; the reply's credentials and code are stored by JsonHelper.getLoginJson.
	 */
	synchronized void dologin() {
		// The task is not started here. It is kept in Settings.mAsynTask for Utils.runonAsynTask,
		// which is called at the end, and onPostExecute clears the field.
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressBar.setVisibility(View.VISIBLE);
				// The device id is read on the UI thread before doInBackground sends it.
				Settings.DEVICE_ID = Utils.getDeviceID(Screen_first.this);
			}

			@Override
			protected String doInBackground(String... params) {
				String result = null;
				try {
					Map<String, Object> namevaluePairs = new HashMap<String, Object>();
					namevaluePairs.put("key", Encrypkey.Login_EncryKey(Settings.PREFIX, Settings.PREFIX_PHONE));
					namevaluePairs.put("phone", Settings.PREFIX_PHONE);
					namevaluePairs.put("prefix", Settings.PREFIX);
					namevaluePairs.put("country", Settings.COUNTRY_FULL_NAME);
					namevaluePairs.put("deviceID", Settings.DEVICE_ID);
					namevaluePairs.put("old", old_number);
					result = Utils.RunAPI("https://www.voipapp.example/API-JSON/register.php", namevaluePairs);
				} catch (Exception e) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					String login = JsonHelper.getLoginJson(result, Screen_first.this);
					if (login != null) {
						// A non-null result other than SUCCESS is shown as the error text in a
						// dialog.
						if (login.equals(JsonHelper.SUCCESS)) {
							Toast.makeText(Screen_first.this, "Verification code sent.", Toast.LENGTH_LONG).show();
							Intent i = new Intent(Screen_first.this, ScreenHomeDemo.class);
							// Clearing the task means Back from the next screen does not return
							// here.
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(i);
							finish();
						} else {
							Utils.showOkDialog(login, Screen_first.this);
						}
					} else {
						Utils.showOkDialog("Registration failed. Please try again.", Screen_first.this);
					}
				} catch (Exception e) {
					Utils.showOkDialog("Registration failed. Please try again.", Screen_first.this);
				} finally {
					Utils.closeProgress(progressBar);
					Settings.mAsynTask = null;
				}
			}
		};
		Utils.runonAsynTask();
	}
}
