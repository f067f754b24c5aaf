/*
 * Lets the user pick the app language and saves it only after a remote profile update accepts it.
 * init reads the stored code into lang and shows its native name. The picker dialog replaces lang
 * and the label but stores nothing. The done button passes lang to UpdateProfile, which posts it
 * in an AsyncTask held in the static Settings.mAsynTask. On a success code it saves the code
 * locally and restarts SipHome as a fresh task.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenia.R;
import com.velnenia.api.SipMessage;
import com.velnenia.ui.SipHome;
import com.velnenia.ui.messages.ConversationsListFragment;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.JsonHelper;

import java.util.HashMap;
import java.util.Map;

public class Changelanguage extends Activity implements
		View.OnClickListener{
	TextView headerview, txtviewdialog;
	ProgressBar progressBar;
	Button continebtn, fblogin;
	boolean isMore = false;
	Context context = this;
	/**
	 * Language code sent on done, such as "fr". It is null until init reads the stored value, and
	 * the dialog replaces it.
	 */
	String lang=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_language);
		init();
	}

	/**
	 * initialized the widget
	 */
	void init() {
		progressBar = (ProgressBar) findViewById(R.id.Progress);
		headerview = (TextView) findViewById(R.id.header_text);
		
		txtviewdialog=(TextView)findViewById(R.id.languageview);
		continebtn = (Button) findViewById(R.id.done_app);
		
		 Utils.setFontStyle(this, txtviewdialog);
		 Utils.setFontStyle(this, continebtn);
		 
		txtviewdialog.setOnClickListener(this);
		findViewById(R.id.done_app).setOnClickListener(this);
		findViewById(R.id.clear_button).setOnClickListener(this);
		// The stored code is the starting value of lang, so pressing done without using the dialog
		// resends the current language.
		lang=Utils.getSelectLanguage(context);
		Log.e("language",""+lang);
		String language="";
		// The raw code is shown first and is replaced below whenever lang is non-null.
		txtviewdialog.setText(lang);
		if(lang!=null){
			// Codes are matched ignoring case. Any code not listed falls through to "English" for
			// display only, while lang keeps the unlisted code: a stored "sv" shows "English" but
			// "sv" is what done would send.
			if(lang.equalsIgnoreCase("en"))
				language="English";
			else  if(lang.equalsIgnoreCase("ar"))
				language="العربية";
			else  if(lang.equalsIgnoreCase("zh_cn"))
				language="中文";		
			else  if(lang.equalsIgnoreCase("fr"))
				language="Français";
			else  if(lang.equalsIgnoreCase("es"))
				language="Español";
			else  if(lang.equalsIgnoreCase("nl"))
				language="Nederlands";
			else  if(lang.equalsIgnoreCase("pt"))
				language="Português";
			else  if(lang.equalsIgnoreCase("de"))
				language="Deutsch";
			 else  if(lang.equalsIgnoreCase("el"))
					language="Eλληνικά";
			 else  if(lang.equalsIgnoreCase("ja"))
					language="日本語";
			 else  if(lang.equalsIgnoreCase("ko"))
					language="한국어 [韓國語]";
			 else  if(lang.equalsIgnoreCase("ro"))
					language="Română";
			 else  if(lang.equalsIgnoreCase("it"))
					language="Italiano";
			 else  if(lang.equalsIgnoreCase("ru"))
					language="Pусский";
			 else  if(lang.equalsIgnoreCase("tr"))
					language="Türkçe";
			 else  if(lang.equalsIgnoreCase("uk"))
					language="Yкраїнська";
			else if(language.equalsIgnoreCase("english"))
				language="English";
			else 
				language="English";
			
			txtviewdialog.setText(language);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		
		
		// The header text changes only when the starting intent carries "ismore" set to true.
		// Otherwise the layout's own text stays.
		isMore = getIntent().getBooleanExtra("ismore", false);
		if (headerview != null) {
		if (isMore)
			headerview.setText(R.string.change_language);
	}

	}
	

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		switch (viewID) {
		case R.id.clear_button:
			finish();
			break;
		case R.id.languageview:
			alertlanguageDialog();
			break;
		case R.id.done_app:
			// The network is checked before anything else. When lang is still null, done does
			// nothing and shows no message.
			if (Utils.isNetworkAvailable(this)) {
				// isInfo is false here, so a successful update takes the SipHome MORE-action path.
				if(lang!=null)
				UpdateProfile(Changelanguage.this, lang, false, progressBar);
			} else
				Utils.showInternetErrorMessage(this);

			break;

		}
	}
	
	
	void alertlanguageDialog() {
		// This is the display order, and it differs from init's order. The click handler maps by
		// text rather than by position, so entries can be reordered as long as each string matches
		// one in that handler.
		final String[] option = { "العربية","中文", "Nederlands","English", "Français",
				"Deutsch", "Eλληνικά", "Italiano", "日本語", "한국어 [韓國語]", 
				"Português", "Română", "Pусский", "Español", "Türkçe", "Yкраїнська"};
		final Dialog dialog = new Dialog(context);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_customdialog);
		Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);
		Utils.setFontStyle(this, cancelbtn);
        ListView listview = (ListView) dialog.findViewById(R.id.list);
		listview.setAdapter(new ArrayAdapter(context, R.layout.custom_alert_textview, option));
		cancelbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				dialog.cancel();

			}
		});
		dialog.show();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				try {
                    // Maps the chosen native name back to its code. A name with no match leaves
                    // lang unchanged.
                    if(option[position].equalsIgnoreCase("العربية"))
                    	lang="ar";
                    else if(option[position].equalsIgnoreCase("中文"))
                    	lang="zh_cn";
                    else if(option[position].equalsIgnoreCase("English"))
                    	lang="en";               
                    else if(option[position].equalsIgnoreCase("Français"))
                    	lang="fr";
                    else if(option[position].equalsIgnoreCase("Español"))
                    	lang="es";
                    else if(option[position].equalsIgnoreCase("Nederlands"))
                    	lang="nl";
                    else if(option[position].equalsIgnoreCase("Português"))
                    	lang="pt";
                    else if(option[position].equalsIgnoreCase("Deutsch"))
                    	lang="de";
                    else if(option[position].equalsIgnoreCase("Eλληνικά"))
                    	lang="el";
                    else if(option[position].equalsIgnoreCase("Italiano"))
                    	lang="it";
                    else if(option[position].equalsIgnoreCase("日本語"))
                    	lang="ja";
                    else if(option[position].equalsIgnoreCase("한국어 [韓國語]"))
                    	lang="ko";
                    else if(option[position].equalsIgnoreCase("Română"))
                    	lang="ro";
                    else if(option[position].equalsIgnoreCase("Pусский"))
                    	lang="ru";
                    else if(option[position].equalsIgnoreCase("Türkçe"))
                    	lang="tr";
                    else if(option[position].equalsIgnoreCase("Yкраїнська"))
                    	lang="uk";

				} catch (final Exception e) {

				} finally {
					// Runs whatever the mapping does, so the dialog closes and the label shows the
					// picked name. Nothing is saved until done succeeds.
					dialog.cancel();
					txtviewdialog.setText(option[position]);
				}
			}
		});

	}
	
	/**
	 * update profile info
	 */
	public static final void  UpdateProfile(final Activity context, final String language,
			final boolean isInfo, final ProgressBar progressBar) {
		// The task is stored in the shared static slot before Utils.runonAsynTask is called,
		// because that call takes no argument. The slot is cleared again in onPostExecute's
		// finally.
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				Utils.startProgressBar(progressBar);

			}

			@Override
			protected String doInBackground(String... params) {
				String response=null;
				try { 
					// The request carries the key from Encrypkey, the account user id and password
					// from Settings, and the new language. Settings must already hold the
					// credentials.
					Map<String, Object> nameValuePairs = new HashMap<String, Object>();
					nameValuePairs.put("key", Encrypkey.myProfileinfoKey()); 
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.PASSWORD);
					nameValuePairs.put("language",language);
					// credentials are left out of the log
					Utils.e("****WG**", "send events are >>>"+language);
					response=Utils.RunAPI("https://www.voip-service.example/API-JSON/update_profile.php",
							nameValuePairs);
					
				} catch (Exception e) {
					// Any failure while building or sending the request yields a null response.
					// That null goes to JsonHelper.setUpdateProfile like any other reply.
					response=null;
				}
				return response;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					 // The parsed reply has the form "<message>@@<code>". For example,
					 // "Updated@@1" saves the language. "Invalid user@@0" shows "Invalid user" in
					 // a dialog. A null result shows the internet error. A reply without "@@" ends
					 // in the empty catch with no message.
					 String s=JsonHelper.setUpdateProfile(result,context);
			    	if(s!=null){
					 final String []responses=s.split("@@");
			    		if(responses[1].equalsIgnoreCase("1")){
			    			Log.e("changelang====>","===="+language);
			    			  // The code is stored locally only after the server returns code "1".
			    			  Utils.setSelectLanguage(language, context);
			    			 Settings.IMAGE_SET="NO";
						// With isInfo true, the static conversation cursor is re-queried from the
						// message thread URI before going home. With false, SipHome opens with the
						// MORE action.
						if(isInfo){
							ConversationsListFragment.cursorconvrsation=context.getContentResolver().query(SipMessage.THREAD_URI, null, null, null, null);
							Utils.GotoSipHomeNewTask(context);
						}
						else{
							final Intent intent = new Intent(context, SipHome.class);
							intent.setAction("com.velnenia.phone.action.MORE");
							// NEW_TASK with CLEAR_TASK removes the existing task's activities, so
							// SipHome becomes the only activity. This screen is also finished
							// explicitly.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							context.startActivity(intent);
							context.finish();	
						}	
			    	}else{ 
			    		Utils.showOkDialog(responses[0].trim(), context);
			    	}
			    }else{
			    	Utils.showInternetErrorMessage(context);
			    }}
				catch (Exception ex){ 
				}finally{
					// The progress bar is stopped and the shared task slot is cleared on every
					// path, including the silent exception path.
					Utils.stopProgressBar(progressBar);
					Settings.mAsynTask=null;
				}

			}
		};
		Utils.runonAsynTask();
	}
}
