/*
 * Shows the stored prefix and phone number, lets the user choose a country from a spinner, and
 * sends one of two server requests: a new verification code by message, or verification by call.
 * The values it shows come from the shared static Settings fields, which Utils.getLoginCredentials
 * and Utils.getScreenfirstDetail fill. The spinner listener writes the chosen country back into
 * Settings and into the default SharedPreferences. Each request is an AsyncTask stored in
 * Settings.mAsynTask; on a success reply it returns RESULT_OK with an isback extra to the caller
 * and finishes. dologin registers the number held in Settings and stores the credentials that come
 * back.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenia.R;
import com.velnenia.ui.Screen_first;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.JsonHelper;

import java.util.HashMap;
import java.util.Map;

public class ReSend_Page extends Activity implements View.OnClickListener {

	private ProgressDialog loginProgDlg = null;
	Context context = this;
	Spinner spin;
	Button call_button;
	EditText phonenumber_edit;
	LinearLayout linearLayout;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	/**
	 * Static, so the prefix parsed from the last spinner selection is kept across instances of
	 * this screen.
	 */
	private static String temp_prefix = "";
	Button codebtn;
	TextView prefixview;
	TextView numberview;
	TextView goview;
	private ProgressBar progressBar;
	EditText prefix_edit;
	String prefix;
	String numberStr;
	/**
	 * Spinner position from Utils.getCountryCodePos; the listener compares against it to decide
	 * whether to restore the saved number or show the new prefix.
	 */
	public int country_flag;
	/**
	 * USER_NAME as it was when the screen opened; registration sends it as "old".
	 */
	String old_number = null;
	Utils.CountrySpinner csAdapter;
 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resend_layout);
  
		init();
	}

	/**
	 * Loads the default preferences, binds the views and listeners, then fills Settings before
	 * reading it, so a stored prefix "34" appears in the header as "(+34)".
	 */
	void init() {
		pref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		editor = pref.edit();
		progressBar = (ProgressBar) findViewById(R.id.Progress);
		spin = (Spinner) findViewById(R.id.temp);
		phonenumber_edit = (EditText) findViewById(R.id.phoneNumber_edit);
		linearLayout = (LinearLayout) findViewById(R.id.Linearout11);
		prefix_edit = (EditText) findViewById(R.id.prefix_edit);
		prefixview = (TextView) findViewById(R.id.prefixview);
		numberview = (TextView) findViewById(R.id.numberview);
		codebtn = (Button) findViewById(R.id.Continur_firstbtn_two);
		call_button = (Button) findViewById(R.id.call_button);
		Utils.setFontStyle(context, codebtn);
		Utils.setFontStyle(this, phonenumber_edit);
		codebtn.setOnClickListener(this);
		call_button.setOnClickListener(this);
		findViewById(R.id.textview23).setOnClickListener(this);
		findViewById(R.id.rel1).setOnClickListener(this);
		Utils.getLoginCredentials(this);

		Utils.getScreenfirstDetail(this);
		// Read here, before the spinner listener or a registration can overwrite
		// Settings.USER_NAME.
		old_number = Settings.USER_NAME;
		prefix = Settings.PREFIX;
		numberStr = Settings.PREFIX_PHONE;
		prefixview.setText("(+" + prefix + ")");
		numberview.setText(numberStr);
		
	}

	/**
	 * Runs on every start, so Settings is reloaded and a new adapter is set each time;
	 * setSelection then restores the stored country.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		onStartMethod();
		Spinnercall();
	}
	void onStartMethod()
	{
		Utils.getScreenfirstDetail(this);
		
	}

	private void Spinnercall() {
		
		// The adapter is built over Settings.temp, the same array the listener indexes by
		// position, so the two must stay in step.
		csAdapter = new Utils.CountrySpinner(getApplicationContext(),R.layout.country_spinner_adapter, Settings.temp);
		csAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setPromptId(R.string.country);
		spin.setAdapter(csAdapter);
		country_flag = Utils.getCountryCodePos(context);
		spin.setSelection(country_flag);
		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long id) {
				String str=Settings.temp[position];
				if(str!=null)
				{
				// An entry such as "Spain (34)" splits on "(" into "Spain " and "34)": the first
				// part, trimmed, becomes COUNTRY_FULL_NAME and the second, with ")" removed,
				// becomes temp_prefix "34".
				String[] pre=str.split("\\(");
		
				Settings.COUNTRY_RATE=pre[0].replaceAll("\\(", "");
			
                Settings.COUNTRY_FULL_NAME=pre[0].replaceAll("\\(", "").trim();
			
				Utils.e("*WG**","val at country rate and country fullname"+Settings.COUNTRY_RATE+">>>"+Settings.COUNTRY_FULL_NAME);
				temp_prefix = pre[1].replaceAll("\\)", "");
				temp_prefix = pre[1].replace(")", "");
			 Utils.e("temp prefix",temp_prefix);
				// commit writes the chosen position to preferences synchronously before the fields
				// are updated.
				editor.putInt("country_flag", position);
				editor.commit();
				prefix_edit.setText(temp_prefix.trim());
				// A saved number longer than six characters prefills the number field and sets
				// PREFIX to the chosen prefix; the default "0" never qualifies.
				String phoneo=pref.getString("phonenumber", "0");
				Utils.e("", "signup start---phone number"+phoneo); 
				 // With an empty number field, the selected prefix becomes Settings.PREFIX.
				 if (phonenumber_edit.getText().length()==0)
					 Settings.PREFIX=temp_prefix.trim();
				
				 if(phoneo.length()>6)
				 {
					 phonenumber_edit.setText(phoneo);
						prefix_edit.setText(temp_prefix.trim());
						Settings.PREFIX=temp_prefix.trim();
				 }
				Settings.COUNTRY_NAME_CODE_POS=position;
				 // The later branches set the final field text. At the start position the stored
				 // Settings.PREFIX and PREFIX_PHONE are restored; at any other position the parsed
				 // prefix is shown.
				 if(country_flag!= position){
						prefix_edit.setText(temp_prefix);
					}

		        	 if(country_flag == position){
		        	 prefix_edit.setText(Settings.PREFIX);
		             phonenumber_edit.setText(Settings.PREFIX_PHONE);
					}
		        
		        	 else {
						prefix_edit.setText(temp_prefix);
					
					}
			
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {
				// do nothing
			}

		});

	}

	/**
	 * Both request buttons check connectivity first and show the internet error instead of
	 * starting a task. The sign-in link opens Screen_first with FLAG_ACTIVITY_SINGLE_TOP, so an
	 * instance already on top is reused.
	 */
	public void onClick(View v) {
		int i = v.getId();
		switch (i) {
		case R.id.Continur_firstbtn_two: 
			/**Resend the verification code*********/
			if ( Utils.isNetworkAvailable(this)) {
				reSendlogin();
			} else {
				Utils.showInternetErrorMessage(this);
			}
			break;
		case R.id.call_button: 
			/**Request verification by call**/
			if ( Utils.isNetworkAvailable(this)) {
				reSendlogin_call();
				
			} else {
				Utils.showInternetErrorMessage(this);
			}
			break;
		case R.id.textview23:
			/**REDIRECT*****/
				Intent sigin=new Intent(this,Screen_first.class);
			     sigin.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    startActivity(sigin);
				break;		
		default:
			break;
	}
	}
	/**
	 * Requires at least six characters in the number field. It copies the fields into Settings and
	 * normalises them with Doublecheck before it joins prefix and number into USER_NAME and
	 * SIP_USER_ID. It then saves the profile and registers if a network is available.
	 */
	void onbtnpressed()
	{
		/**btn pressed to Continur in reg*/
			if (phonenumber_edit.getText().length() >= 6) {
				Settings.PREFIX = prefix_edit.getText().toString().trim();
				Settings.PREFIX_PHONE = phonenumber_edit.getText().toString();
				Doublecheck();
				/**USERname and SipId set*/
				Settings.USER_NAME = Settings.PREFIX + Settings.PREFIX_PHONE;
				Settings.SIP_USER_ID =Settings.PREFIX.trim()+ Settings.PREFIX_PHONE .trim();

				Utils.setProfilePref(context);

				if ( Utils.isNetworkAvailable(context)) {
					dologin();
				} else {
					Utils.showInternetErrorMessage(context);
				}

			} else {
				/**OK dialog for enter num*/
				Utils.showOkDialog("Enter vaild number", context);
			}
	}
	private void Doublecheck() 
	{
		// Traced with PREFIX "34" and input "0034612": the first strip does nothing because the
		// input starts with "0". The zeros are removed to give "34612", and the second strip gives
		// "612".
		Settings.PREFIX_PHONE=Settings.PREFIX_PHONE.trim().startsWith(Settings.PREFIX)?Settings.PREFIX_PHONE.trim().replaceFirst(Settings.PREFIX, ""):Settings.PREFIX_PHONE;
        /**strip leading zeros*****/
		Settings.PREFIX_PHONE =Settings.PREFIX_PHONE.trim().replaceFirst("^0+(?!$)", "");
			Settings.PREFIX_PHONE=Settings.PREFIX_PHONE.trim().startsWith(Settings.PREFIX)?Settings.PREFIX_PHONE.trim().replaceFirst(Settings.PREFIX, ""):Settings.PREFIX_PHONE;
		Utils.e("***App", "final num br"+Settings.PREFIX_PHONE);
	}
	
	/**
	 * Requests a new verification code for the current user
	 **/
	void reSendlogin()
	{
		// The task is built here and kept in the shared Settings.mAsynTask slot;
		// Utils.runonAsynTask is called afterwards, and onPostExecute clears the slot in finally.
		Settings.mAsynTask=	new AsyncTask<String, Void, String>() 
		{
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressBar.setVisibility(View.VISIBLE);
				Utils.getLoginCredentials(ReSend_Page.this);

			}

			@Override
			protected String doInBackground(String... params) {
				String result = null;
			
				try {

					Map<String, Object> namevaluePairs = new HashMap<String, Object>();
					// USER_NAME goes both into the key derived by Encrypkey and into the phone
					// field, so onPreExecute must load it first.
					namevaluePairs.put("key",Encrypkey.Resendcode_EncryKey(Settings.USER_NAME));
					namevaluePairs.put("phone",Settings.USER_NAME);
					Utils.e("", "name value "+namevaluePairs);
					result =Utils.RunAPI("https://www.voipapp.example/API-JSON/resend_code.php",namevaluePairs);
				} catch (Exception e) {
					result = null;
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					final String loginJson =JsonHelper.getLoginJson(result, ReSend_Page.this);
 
					if (loginJson != null) {
						Utils.e("", "result :: " + loginJson);

						// A case-sensitive substring test on the parsed reply. A null parse shows
						// nothing, and only the progress bar is closed.
						if (loginJson.contains("success")) {

							Toast.makeText(ReSend_Page.this, "Verification code sent.", Toast.LENGTH_LONG).show();
							// The launching intent is reused as the result, so the caller gets its
							// own extras back plus isback=true.
							Intent resultIntent = getIntent();
							resultIntent.putExtra("isback", true);
							setResult(RESULT_OK, resultIntent); 
							finish();
								 
						} else {
							Utils.showOkDialog(loginJson, context);  
						}
					}
				} catch (Exception e) {
				} finally {
					Utils.closeProgress(progressBar);
					Settings.mAsynTask = null;
				}
			}
		};
		Utils.runonAsynTask();
	}
	/**
	 * Registers the entered number and stores the returned credentials
	 **/
	synchronized void dologin()
	{
		
		// Same task-slot pattern as reSendlogin. This request also sends country, device ID and
		// the previous user name so the server can relate the new number to the old one.
		Settings.mAsynTask=	new AsyncTask<String, Void, String>() 
		{
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressBar.setVisibility(View.VISIBLE);
				// Read on the UI thread before the background step puts it in the request.
				Settings.DEVICE_ID = Utils.getDeviceID(ReSend_Page.this);

			}

			@Override
			protected String doInBackground(String... params) {
				String result = null;
				try {
					Utils.e("", "para,,," + Settings.PREFIX_PHONE
							+ Settings.PREFIX);
					Map<String, Object> namevaluePairs = new HashMap<String, Object>();
					namevaluePairs.put("key",Encrypkey.Login_EncryKey(Settings.PREFIX, Settings.PREFIX_PHONE));
					namevaluePairs.put("phone",Settings.PREFIX_PHONE);
					namevaluePairs.put("prefix", Settings.PREFIX);
					namevaluePairs.put("country",Settings.COUNTRY_FULL_NAME);
					namevaluePairs.put("deviceID",	Settings.DEVICE_ID);
					namevaluePairs.put("old", old_number);
					Utils.e("****", "val in "+namevaluePairs);
					result = Utils.RunAPI("https://www.voipapp.example/API-JSON/register.php",namevaluePairs);
				} catch (Exception e) {
					result = null;
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (result != null) {
						Utils.closeProgress(loginProgDlg);
						Utils.e("", "result received");
						String login = Utils.getLoginJson(result);
						// The reply is split on "=", and fields 1, 2 and 3 become the SIP user ID,
						// the password (stored twice) and the verification code. This match is
						// against uppercase "SUCCESS", unlike the other two tasks.
						if (login.contains("SUCCESS")){
								String resultPair[] = login.split("=");
								Utils.e("***Pankaj", "In SUCCESS");
								Utils.e("", "set for resuly");
								Settings.SIP_USER_ID=resultPair[1].trim();
								Settings.USER_NAME = Settings.PREFIX
										+ Settings.PREFIX_PHONE;
			
								Settings.PASSWORD=resultPair[2].trim();
								Settings.SIP_USER_PASSWORD = resultPair[2].trim();
								Settings.VERIFY_CODE = resultPair[3].trim();
								// The Utils instance is created before the set calls, then the
								// screen details, PIN and credentials are persisted so later
								// screens can reload them.
								new Utils(ReSend_Page.this);
                               Utils.setScreenfirstDetail(ReSend_Page.this);
								Utils.setUserPin(ReSend_Page.this, Settings.VERIFY_CODE);
								Utils.setLoginCredentials(Settings.USER_NAME,
										Settings.SIP_USER_ID,
										Settings.SIP_USER_PASSWORD,
										ReSend_Page.this);
								Toast.makeText(ReSend_Page.this, "Verification code sent.", Toast.LENGTH_LONG).show();
								Intent resultIntent = getIntent();
								resultIntent.putExtra("isback", true);
								setResult(RESULT_OK, resultIntent); 
								finish();
						} else {
							Utils.showOkDialog(login, ReSend_Page.this);
						}
					}
				} catch (Exception e) {
				} finally {
					Utils.closeProgress(progressBar);
					Settings.mAsynTask = null;
				}

			}
		};
		Utils.runonAsynTask();
	}
	void reSendlogin_call()
	{
		// Same flow as reSendlogin, but it authenticates with USER_NAME and PASSWORD, which
		// onPreExecute loads. On success it returns the same result without a toast.
		Settings.mAsynTask=	new AsyncTask<String, Void, String>() 
		{
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressBar.setVisibility(View.VISIBLE);
				Utils.getLoginCredentials(ReSend_Page.this);

			}

			@Override
			protected String doInBackground(String... params) {
				String result = null;
			
				try {

					Map<String, Object> namevaluePairs = new HashMap<String, Object>();
					namevaluePairs.put("key",Encrypkey.myProfileinfoKey());
					namevaluePairs.put("username",Settings.USER_NAME);
					namevaluePairs.put("passwd",Settings.PASSWORD);
					Utils.e("", "name value username="+Settings.USER_NAME);
					result =Utils.RunAPI("https://www.voipapp.example/API-JSON/call-verification.php",namevaluePairs);
					
				} catch (Exception e) {
					result = null;
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				try {
					Utils.e("", "result :: " + result);
					final String loginJson = JsonHelper.getLoginJson(result,ReSend_Page.this);

					if (loginJson != null) {
						Utils.e("", "result :: " + loginJson);

						if (loginJson.contains("success")) {

							Intent resultIntent = getIntent();
						
							resultIntent.putExtra("isback", true);
							setResult(RESULT_OK, resultIntent);
							
							finish();
						} else {
							Utils.showOkDialog(loginJson, context);
						}
					}
				} catch (Exception e) {
				}

				finally {
					Utils.closeProgress(progressBar);
					Settings.mAsynTask = null;
				}

			}

		};
		Utils.runonAsynTask();
	}
	
}
