/*
 * Shows a screen of payment choices where a back control closes the screen and each of three
 * buttons starts its own activity for adding credit. init looks up the views from the addcredit
 * layout and listener then attaches the click handlers, so init must run first or the handlers
 * would be set on null views. Each launch uses FLAG_ACTIVITY_REORDER_TO_FRONT, which brings an
 * already running instance of the target forward instead of stacking a new one.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velnenia.R;

public class AddCredit extends Activity{

	// ================================= Initialistaion ================================ 
	Intent intent;
	Button paypalbutton,creditcardbutton,in_app;
	private TextView backbtn;
	
	
	// ================================= Basic Methods ================================ 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar has to be removed before setContentView, because Android rejects window
		// features requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addcredit);
		init();
		listener();
		
	}
	
	// ================================= Initialization ================================ 
	void init(){
		paypalbutton=(Button)findViewById(R.id.paypal);
		creditcardbutton=(Button)findViewById(R.id.credit_card);
		in_app=(Button)findViewById(R.id.in_app);
		backbtn = (TextView) findViewById(R.id.clear_button);
		
	}
	
	// ================================= Listener ================================ 
	void  listener(){
		
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 finish();
			}
		});
		
		in_app.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(AddCredit.this,InAppBill.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				// The shared intent field is only needed for the startActivity call, so it is
				// reset to null instead of keeping the last launch around.
				intent = null;
				
			}
		});
		
		paypalbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(AddCredit.this,PayPal.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				intent = null;
				
			}
		});
		
		creditcardbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(AddCredit.this,CreditCard.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				intent = null;
				
			}
		});
		
	}
	
}
