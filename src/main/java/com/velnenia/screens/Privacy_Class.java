/*
 * Keeps three privacy switches in step with settings stored through NGNContacts. onStart loads the
 * stored values into the checkboxes. The seen and analytics boxes are saved locally on pause or
 * back. The online box instead sends "Y" or "N" to the server through onSeenStatus and is saved
 * only when the reply's code contains "1". A null reply puts the box back to its stored value. The
 * request shares the Settings.mAsynTask slot with other screens.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.velnenia.Contacts.NGNContacts;
import com.velnenia.R;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.JsonHelper;

import java.util.HashMap;
import java.util.Map;

public class Privacy_Class extends Activity implements View.OnClickListener{

	ProgressBar progressBar;
	Context mcontext = this;
	CheckBox onlineChk,seenChk,anaytChk; 
	
	/**
	 * Keys passed to NGNContacts for reading and writing each privacy setting.
	 */
	public static final String Column_online = "online_status";
	public static final String Column_seen = "seen_status";
	public static final String Column_analytic = "analytic_data";
	
	 private ProgressDialog loginProgDlg = null; 
	
	
	/**
	 * init must run before listener, since listener uses the checkboxes that init looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_page);
		init();
		listener();
	}

	void init()
	{
		progressBar = (ProgressBar)findViewById(R.id.Progress);
		onlineChk= (CheckBox) findViewById(R.id.checkBox1);
		seenChk= (CheckBox) findViewById(R.id.checkBox2);
		anaytChk = (CheckBox) findViewById(R.id.checkBox3);
		
		findViewById(R.id.bk_button).setOnClickListener(this);
		findViewById(R.id.readPrivacyview).setOnClickListener(this);
	}
	
	
	void listener()
	{
		
		onlineChk.setOnClickListener(this);
		seenChk.setOnClickListener(this);
		anaytChk.setOnClickListener(this);
	}
	
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		new Utils(this);
		onStartMethod();
	}
	
	/**
	 * Reloads all three boxes from storage on each start, overwriting whatever the boxes showed
	 * before.
	 */
	void onStartMethod()
	{
		boolean  isAnaychk = NGNContacts.getPrivacySetting(this, Column_analytic);
		boolean  isOnline = NGNContacts.getPrivacySetting(this, Column_online);
		boolean  isSeen = NGNContacts.getPrivacySetting(this, Column_seen);
		
		onlineChk.setChecked(isOnline);
		seenChk.setChecked(isSeen);
		anaytChk.setChecked(isAnaychk);
	}
	
	// The online status is stored only after the server accepted it (see onSeenStatus)
	void onUpdatetable()
	{
		NGNContacts.updatePrivacySettings(this, Column_analytic,anaytChk.isChecked());
		NGNContacts.updatePrivacySettings(this, Column_seen,seenChk.isChecked());
	}	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		 onUpdatetable();
	}


	@Override
	public void onClick(View v) 
	{
		int ViewId = v.getId();
		switch (ViewId) 
		{
			case R.id.bk_button:
				onBackPressed();
				break;
			
			// By the time the click fires the box has already toggled, so isChecked gives the new
			// wanted state; with no network no request is sent and an error message is shown.
			case R.id.checkBox1:
			if(Utils.isNetworkAvailable(this)){
				     if(onlineChk.isChecked()==true){
							onSeenStatus("Y");
				     }else{
							onSeenStatus("N");
				     }
			    }
			    else{
					Utils.showInternetErrorMessage(mcontext);
				}
				break;
				
				// Opens the policy page in Privacy_setting, passing the URL under the extra
				// "case", and closes this screen; onPause still runs, so the two local settings
				// are saved.
				case R.id.readPrivacyview:
				
				Intent intent = new Intent(this,Privacy_setting.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("case","https://www.vendor.example/API-JSON/privacy_policy.html");
				startActivity(intent);
				finish();
				
				break;
				
			default:
				break;
		}
	}
	
	
	/**
	 * finish sits in finally so the screen closes even if saving throws.
	 */
	@Override
	public void onBackPressed() 
	{
		try{
			onUpdatetable();
		}
		catch(Exception ex){}
		finally{
			finish();
		}
		
	}
	
	    /**
	     * status is "Y" or "N"; the method is synchronized on the activity, and the request is
	     * started by Utils.runonAsynTask after being stored in the shared slot.
	     */
	    synchronized void onSeenStatus(final String status)
	    {
			Settings.mAsynTask = new AsyncTask<String, Void, String>()
					{
				 
				    @Override
				    protected void onPreExecute() 
				    {
				    	super.onPreExecute();
				    	Utils.startProgressBar(progressBar);
				    }
				    
				    @Override
				    protected String doInBackground(String... params) 
				    {	
					   String resultNumber = null;
				       try 
				       {	
				                 String signup_key = Encrypkey.myProfileinfoKey();	
				                 Map<String, Object> namevaluepairs = new HashMap<String, Object>();
				                 namevaluepairs.put("key", signup_key);         
				                 namevaluepairs.put("username", Settings.SIP_USER_ID.trim()); 
				                 namevaluepairs.put("passwd", Settings.PASSWORD.trim()); 
				                 namevaluepairs.put("show_reachable", status.trim()); 
				                 Utils.e("****","val in " + namevaluepairs.keySet());
				                 resultNumber = Utils.RunAPI("https://www.vendor.example/API-JSON/privacy_settings.php", namevaluepairs);
				       }
				       catch (Exception e)
				       {
				       }
				        return resultNumber;
					}      
					                
					@Override
					protected void onPostExecute(String result)
				    {
						
						try
						{	
							super.onPostExecute(result);
							// Without a reply the online box is reset to the last value the server
							// accepted.
							if(result==null)
							{
								onlineChk.setChecked(NGNContacts.getPrivacySetting(Privacy_Class.this, Column_online));
								Utils.showInternetErrorMessage(mcontext);
							}
							if(result!=null)
							{
								Utils.closeProgress(loginProgDlg);
								Utils.e("", "result --"+result);
								String s = JsonHelper.setUpdateProfile(result, mcontext);
								// The helper's string is split as "message@@code", for example
								// "Done@@1" gives arr[0] "Done" and arr[1] "1", which contains
								// "1", so a toast shows and the online state is stored; any other
								// code shows the message in a dialog.
								String arr[] = s != null ? s.split("@@") : null;
								if(arr!=null && arr[1].contains("1"))
								{
									 Utils.toast(arr[0],mcontext);
									 NGNContacts.updatePrivacySettings(Privacy_Class.this, Column_online,onlineChk.isChecked());
								}
								else if(arr!=null)
								{
									Utils.showOkDialog(arr[0],mcontext); 
								}
								else
								{
									Utils.showInternetErrorMessage(mcontext);
								}								
							}	
						}
						catch (Exception e)
						{
						}
						finally
						{
							// Runs in every case, so the progress bar stops and the shared task
							// slot is cleared.
							Utils.stopProgressBar(progressBar);
							Utils.closeProgress(loginProgDlg);
							Settings.mAsynTask = null;
						}	
					}
		       };											
		  Utils.runonAsynTask();
		} 
}
