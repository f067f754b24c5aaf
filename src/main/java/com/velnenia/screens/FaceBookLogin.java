/*
 * Shows a Facebook login screen whose two buttons only choose a mode: each click sets the static
 * Settings.FBUSE_PAGE and then starts Example, which is expected to read it. onCreate restores the
 * stored session through SessionStore, and the session's validity decides whether the logout
 * button or the login button is visible. An optional "back" intent extra chooses between the back
 * button and relLine, and Settings.FBUSE_PAGE_NEW records which way the screen was opened. Leaving
 * through back always ends in SipHome with the MORE action.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenia.R;
import com.velnenia.ui.SipHome;
import com.velnenia.utils.Settings;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

public class FaceBookLogin extends Activity
{
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static Context context = null ;
	com.facebook.widget.LoginButton fbButton;
	Button back ;
	Button logout;
	TextView skip ;
	String TAG = "FaceBookLogin";
	String exist = null ;
	RelativeLayout relLine ;
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebooklogin);
		fbButton = (com.facebook.widget.LoginButton)findViewById(R.id.fb_btn);
		logout = (Button)findViewById(R.id.fb_logout_btn);
		skip = (TextView) findViewById(R.id.skip);
		back = (Button) findViewById(R.id.back_button);
		relLine = (RelativeLayout) findViewById(R.id.relLine);
		 back.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View arg0) {
					FaceBookLogin.this.onBackPressed();
					
				}
			});
		 
		 // The "back" extra set to "yes", in any letter case, shows the back button and hides
		 // relLine; any other value does the reverse. With no extra, the back button is shown and
		 // the page flag is "Log" instead of "Log_inner".
		 if(getIntent()!=null && getIntent().getStringExtra("back")!=null){
			 back.setVisibility(getIntent().getStringExtra("back").equalsIgnoreCase("yes") ? View.VISIBLE :  View.GONE );
			 relLine.setVisibility(getIntent().getStringExtra("back").equalsIgnoreCase("yes") ? View.GONE :  View.VISIBLE );
			 Settings.FBUSE_PAGE_NEW = "Log_inner" ;
		 }else{
			Settings.FBUSE_PAGE_NEW = "Log" ;
			back.setVisibility( View.VISIBLE  );
			relLine.setVisibility( View.GONE  );
		 }
		// Only the restored session state is used here; the runner built on the next line is not
		// kept in any field.
		Facebook mFacebook = new Facebook(APP_ID);
		new AsyncFacebookRunner(mFacebook); 
		SessionStore.restore(mFacebook, this);
		if(mFacebook!=null){
			if(mFacebook.isSessionValid()){
				logout.setVisibility(View.VISIBLE);
				fbButton.setVisibility(View.GONE);
			}else{
				logout.setVisibility(View.GONE);
				fbButton.setVisibility(View.VISIBLE);
				}
			}
		
			logout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Settings.FBUSE_PAGE must be set before startActivity, because Example learns
					// the mode only from this static value. The buttons are swapped at once,
					// without waiting for Example to finish.
					Settings.FBUSE_PAGE = "LogOut";
					Intent intent = new Intent(FaceBookLogin.this, Example.class);
		            startActivity(intent);
		            logout.setVisibility(View.GONE);
		            fbButton.setVisibility(View.VISIBLE);
				}
			});
			
			fbButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					Settings.FBUSE_PAGE = "Login";
					Intent intent = new Intent(FaceBookLogin.this, Example.class);
		            startActivity(intent);
				}
			});
		}
	@Override
	protected void onStart() 
	{
		super.onStart();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, this opens SipHome with the MORE action and finishes,
		// so back from this screen never lands on an earlier one.
		Intent intent  = new Intent(this,SipHome.class);
		intent.setAction("com.velnenia.phone.action.MORE");
		startActivity(intent);
		finish();
	}

}
