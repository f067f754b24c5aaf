/*
 * Composes a text message and posts it to a web API, keeping the recipients in the static
 * Settings.TO_INPUT as comma-separated numbers and the draft body in Settings.BODY_INPUT.
 * edittextUpdate shows those numbers in the name field as "; "-separated contact names and records
 * each shown name against its number in numberHash. The contact picker result appends a number to
 * TO_INPUT and re-renders the field. On send, sendSMS maps the shown names back to numbers, stores
 * recipients and body in Settings, and SMSsent builds an AsyncTask in Settings.mAsynTask whose
 * reply is split on "@@". A watcher on the body shows the characters left and the number of
 * 160-character parts.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.JsonHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SMSActivity extends Activity {
	
	/**
	 * Request code passed to startActivityForResult by the picker buttons and matched in
	 * onActivityResult.
	 */
	public static final int CONTACT_PICKER_RESULT = 1001;  
	static String NAMESTR = null;
	    private static final String THIS_FILE = "ComposeMessage";
	    private EditText toInput;
	    private EditText bodyInput;
		private EditText nameinput;
		
	    private Button sendButton;
	    /**
	     * The activity itself, used as the Context for Utils calls and resources, including from
	     * the anonymous inner classes.
	     */
	    private Activity contextToBindTo = this;
	    Intent intent;
	    StringBuilder builder;
	    String posEmail;
	    private Button launchButton;
	    public String finalString = "";
	    TextView counter;
	    TextView messg_count;
		 /**
		  * Character capacity of the current number of 160-character parts; filterLongEnough
		  * raises or lowers it, and the counter shows it minus the trimmed body length.
		  */
		 int maxMsg = 160;
		
	    private ProgressDialog smsProgDlg = null;
	    /**
	     * Maps each name shown in nameinput to the number it stands for; filled by edittextUpdate
	     * and watcher, read by sendSMS. onBackPressed sets it to null, and initializeMap recreates
	     * it on the next render.
	     */
	    HashMap<String, String> numberHash = new HashMap<String, String>();
	    /**
	     * Count of recipients last rendered by edittextUpdate, used to skip a rebuild when the
	     * number of entries in TO_INPUT has not changed.
	     */
	    int namesize = 0;
	    /**
	     * Number of ";"-separated segments the watcher last processed, so each segment count is
	     * handled once.
	     */
	    int watchcount = 0;
	    /**
	     * Numbers already added as recipients, checked before appending to TO_INPUT to keep
	     * duplicates out.
	     */
	    List<String> numberlist = new ArrayList<String>();
	    
	  
	    
	/* OnCreate method used to set all components of screen */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Window features must be requested before setContentView, or the platform throws.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.app_msg_tab);

	        Log.d(THIS_FILE, "Creating compose message");
	        toInput = (EditText)findViewById(R.id.to_text_editor);
	       
	        bodyInput = (EditText)findViewById(R.id.embedded_text_editor);
	        nameinput = (EditText)findViewById(R.id.edit_name);
	        
	        
	        sendButton = (Button) findViewById(R.id.send_button);
	        counter = (TextView) findViewById(R.id.counter);
	        messg_count = (TextView) findViewById(R.id.counter1);
	        
	        Utils.setFontStyle(contextToBindTo, nameinput);
            Utils.setFontStyle(contextToBindTo, toInput);
            Utils.setFontStyle(contextToBindTo, bodyInput);
            Utils.setFontStyle(contextToBindTo, sendButton);
	    
	   
	        launchButton = (Button) findViewById(R.id.doLaunchContactPicker);
	        TextView btnCancel = (TextView) findViewById(R.id.done_button);
	        btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SMSActivity.this.onBackPressed();
				}
			});

	        sendButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {

	            	// A send is attempted only when the network check passes; otherwise only an
	            	// error is shown and nothing is stored.
	            	if(Utils.isNetworkAvailable(contextToBindTo))
	            	{
	            		sendSMS();
	            	}
	            	else
	            	{
	            		Utils.showInternetErrorMessage(contextToBindTo);
	            	}
	            }
	        });
	        
	        launchButton.setOnClickListener(new View.OnClickListener() {
	            
				public void onClick(View v) {
					
					/* Opens the contact picker for phone numbers */
					Utils.e("", "devtesttttt contact");
				    Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
				    // Restricting the type to phone entries makes the picker return a phone data
				    // row, whose last path segment onActivityResult uses as Phone._ID.
				    contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
				    startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
	            }
	        });
	     
	       // Only the body field gets a watcher here; it drives the character and part counters.
	       bodyInput.addTextChangedListener(fieldValidatorTextWatcher);
	            
	                    
	      
	    }

	    @Override
	    protected void onStart() {
	        super.onStart();
	        new Utils(this);
	        // Recipients are reloaded from the static Settings value on every start, and
	        // edittextUpdate with isload false rebuilds names only if the recipient count changed.
	        toInput.setText(Settings.TO_INPUT);
	        edittextUpdate(SMSActivity.this, false);
	         // The stored body is applied only to an empty field, so text typed before a restart
	         // is kept.
	         if(bodyInput.getText().length()==0)
	       bodyInput.setText(Settings.BODY_INPUT);
	         Bundle extras = getIntent().getExtras();
	         if(extras!=null){
	       String toNumber = extras.getString("con");
	       Utils.e("SMSActivity", "num~~~"+extras.getString("con"));
	         }
	        Utils.getLoginCredentials(this);
	    }

	    public void doLaunchContactPicker(View view) {
	        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
	        startActivityForResult(contactPickerIntent, CONTACT_PICKER_RESULT);
	    }

	    @Override
	    protected void onDestroy(){
	        super.onDestroy();
	        // Clearing the static draft here means the next instance starts with no recipients or
	        // body.
	        Settings.BODY_INPUT = "";
	        Settings.TO_INPUT = "";
	    }

	    public boolean onKeyDown(int keycode, KeyEvent event) {
	        switch (keycode) {
	        case KeyEvent.KEYCODE_BACK:
	        	onBackPressed();
	            break;
	        }
	        // onBackPressed has already finished the activity; super still runs for the key event.
	        return super.onKeyDown(keycode, event);
	    }
	     
	    @Override
	    public void onBackPressed(){
	    	// Recipient state is reset before returning RESULT_OK with the intent that started the
	    	// activity.
	    	namesize = 0 ;
	    	numberHash = null ;
	    	numberlist.clear();
	    	//return the result to the parent activity
			Intent returnIntent = getIntent();
			setResult(RESULT_OK,returnIntent);     
			finish();
	    }

	    protected void onResume() {
	        Log.d(THIS_FILE, "Resume compose message act");
	        super.onResume();
	    }

	    protected void onPause() {
	        super.onPause();
	    }
	 
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	 Utils.e("", "devtesttttt contact......");
	    	// Cancelled picks and other result codes do nothing.
	    	if (resultCode == Activity.RESULT_OK) {
	    	Cursor contactsCursor = null;
	      //switch on the request code since we may have used startActivityForResult() for several Intents
	      switch (requestCode) {
	        //an event occurred in our contact picker
	        case CONTACT_PICKER_RESULT:
	        		if (resultCode == Activity.RESULT_OK) {
	        		switch (requestCode) {

	        		case CONTACT_PICKER_RESULT:
	        			try {

	        				Uri contactUri = data.getData();

	        				// The last segment of the returned URI is the phone row id, matched
	        				// against Phone._ID.
	        				String lastcontactid = contactUri.getLastPathSegment();
	        				Utils.e("", "devtesttttt ******" + lastcontactid);
	        				contactsCursor = getContentResolver().query(
	        						Phone.CONTENT_URI,
	        						null,
	        						Phone._ID + "=?", new String[]{lastcontactid.trim()}, null);

	        				Utils.e("", "devtesttttt ******" + contactsCursor.getCount());
	        				int phoneIdx = contactsCursor
	        						.getColumnIndex(Phone.NUMBER);

	        				if (contactsCursor.moveToFirst()) {

	        					String retNumber = contactsCursor.getString(phoneIdx);
	        					// The number is normalized before the duplicate check. When
	        					// TO_INPUT is empty the append yields a leading comma, e.g. ""
	        					// becomes ",5551234"; edittextUpdate skips the empty first segment
	        					// after the split.
	        					retNumber = Utils.getNormalizedNumber(retNumber);
	        					Utils.e("**WG**","val at dialer"+retNumber);
	        					if(retNumber!=null && !numberlist.contains(retNumber))
	        					{

	        						numberlist.add(retNumber.trim());
	        						Settings.TO_INPUT = Settings.TO_INPUT+","+retNumber.trim();
	        					}

	        				}

	        			}catch(Exception e){}
	        			finally {
	            			
	            			// The cursor is closed and the field re-rendered even when the query
	            			// threw, since exceptions above are swallowed.
	            			if (contactsCursor != null) {
	            				contactsCursor.close();
	            			}
	            			if (toInput != null) {
	            				toInput.setText(Settings.TO_INPUT);
	            				Editable editable = toInput.getText();
	            				// Moves the cursor to the end of the refreshed recipient text.
	            				Selection.setSelection(editable, editable.length());
	            				edittextUpdate(SMSActivity.this, false);
	            			}
	            		}
	        			break;
	        		}
	        		}
	          break;
	      }
	    	}
	    }
	    
	    
	    TextWatcher fieldValidatorTextWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				filterLongEnough();
				toInput.getText().toString().trim();
			}	

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				
				int keyCode = 0;
		        if (keyCode == KeyEvent.KEYCODE_DEL) {
		        	filterLongEnough();
		        }
			}
			
			/*Method used to show counter functionality of text message*/
			private void filterLongEnough() {
				try {
					
				
				 // Characters left in the current capacity; negative once the body overflows it.
				 int leftVAl = maxMsg
				            - bodyInput.getText().toString().trim().length();
				
				
				    // Overflow grows capacity to the next multiple of 160: 161 characters give
				    // ceil(161/160) = 2 parts, so maxMsg 320.
				    if (leftVAl <= -1) {

				     // The part count is taken from the current length, because messg_count is
				     // refreshed only in the finally block below.
				     int in = Math.max(1, (int)Math.ceil(bodyInput.getText().toString().trim().length()/(float)160));
				     maxMsg = 160 * in;
				    } else if (leftVAl > 160) {

				     int in = Math.max(1, (int)Math.ceil(bodyInput.getText().toString().trim().length()/(float)160));

				       // Shrinking also recomputes: with maxMsg 320 and a 150-character body,
				       // leftVAl is 170, giving one part and maxMsg 160. An empty body gives
				       // ceil(0) = 0, raised to 1 by Math.max.
				       maxMsg = 160 * in;
				   }
				 }catch(Exception e){}
				 finally{

					 // The counter is refreshed in finally so it updates even if the capacity step
					 // threw.
					 counter.setText(String.valueOf(maxMsg
						      - bodyInput.getText().toString().trim().length()));

				  // Fewer than 11 characters left turns the counter red; otherwise it is blue.
				  if(Integer.valueOf(counter.getText().toString().trim()) < 11 )
				  {
				     counter.setTextColor(contextToBindTo.getResources().getColor(R.color.red_color));

				  }

				 else{

				     counter.setTextColor(contextToBindTo.getResources().getColor(R.color.blue_light));
				 }

				 // Parts shown as ceil(length/160): 161 characters show 2, an empty body shows 0.
				 float messg = ((float)bodyInput.getText().toString().trim().length()/(float)160);

				 // No fraction digits, so the ceiled double prints as "2" rather than with a
				 // decimal part.
				 formatter.setMaximumFractionDigits(0);

				 messg_count.setText(String.valueOf(formatter.format(Math.ceil(messg))));
				    }
			}
		
		};
	    
	    /*
	     * Called when the send button is clicked
	     *
	     */ 
	    public void sendSMS() {
	    	
	    	 InputMethodManager imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				    // The keyboard is hidden before validation so a dialog is not covered by it.
				    imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.to_text_editor)).getWindowToken(), 0);
				    
	    	// The body is required, plus at least one of the number field or the name field.
	    	if((toInput.getText().toString().trim().length() == 0 && nameinput.getText().toString().trim().length()==0) || bodyInput.getText().toString().trim().length() == 0) {
	    		
	    		Utils.showOkDialogwithID(R.string.please_enter_in_both_fields , R.string.ok, this);
	        } else {
	        	
	        	// A non-empty name field takes precedence over the number field.
	        	String nametxt = nameinput.getText().toString();
	        	if(nametxt!=null && nametxt.length()>0)
	        	{
	        		
	        		// Several recipients: each ";"-separated name is resolved through numberHash.
	        		// Names not in the map are dropped unless they are numbers, and if none
	        		// resolve, TO_INPUT becomes empty.
	        		if(nametxt.contains(";"))
	        		{
	        			// For "Ann; 5551234; " the parts are "Ann", " 5551234" and " ": Ann
	        			// resolves through the map, 5551234 passes the numeric check, and the
	        			// blank part is dropped.
	        			String temparr[] = nametxt.split(";");
	        			StringBuilder sb = new StringBuilder();
	        			for(String num : temparr)
	        			{
	        				if(numberHash!=null && numberHash.containsKey(num.trim()))
	        				{
	        					String value = numberHash.get(num.trim());
	        					value = value.trim();
	        					Utils.le("",num+"<----- >"+value);
	        					sb = sb.append(value).append(",");
	        				}
	        				else if(num.trim().replace("+", "").length()>0 && Utils.isInteger(Utils.getNormalizedNumber(num.trim().replace("+", ""))))
	        				{
	        					sb = sb.append(num.trim().replace("+", "")).append(",");
	        				}
	        			}
	        			// The trailing comma is cut off, e.g. "111,5551234," becomes
	        			// "111,5551234".
	        			Settings.TO_INPUT = sb.length() > 0 ? sb.toString().substring(0,sb.toString().length()-1) : "";
	        		}
	        		else
	        		{
	        			// A single entry is used only if it is not all letters and longer than two
	        			// characters: "5551234" is taken, "Bob" is not, and TO_INPUT then keeps
	        			// its earlier value.
	        			if(!(Pattern.matches("[a-zA-Z]+", nametxt)) && nametxt.length()>2)
	        			Settings.TO_INPUT = nameinput.getText().toString().trim().replace("+", "");
	        		}
	        	}
	        	else
	        	{
	        		// With the name field empty, the number field is sent as typed, minus any "+".
	        		Settings.TO_INPUT = toInput.getText().toString().trim().replace("+", "");
	        	}
	        	Utils.e("", "number list "+numberlist.toString());
	             // SMSsent reads both recipients and body from Settings, so they must be stored
	             // before it is called.
	             Settings.BODY_INPUT = bodyInput.getText().toString().trim();      
	             SMSsent();
	        }
	    }
	    
	    public void SMSsent()
	   	   {
				// The task is stored in Settings.mAsynTask before Utils.runmAsyncTask is called;
				// onPostExecute sets it back to null.
				Settings.mAsynTask=new AsyncTask<String, Void, String>(){

					@Override
					protected void onPreExecute() {
						
						super.onPreExecute();

						// The progress dialog opens before the request and is dismissed in
						// onPostExecute, on success or failure.
						smsProgDlg = Utils.startProgress(contextToBindTo, R.string.sending_text_message);
						
					}

					@Override
					protected String doInBackground(String... params) {
						String status = null;
						try{
							// Request fields: a key computed by Encrypkey from recipients and
							// body, the stored SIP credentials, the recipients and the message.
							Map<String, Object> nameValuePairs = new HashMap<String, Object>();
							nameValuePairs.put("key",Encrypkey.SMS_EncryKey(Settings.TO_INPUT,
									Settings.BODY_INPUT));
							nameValuePairs.put("username",Settings.SIP_USER_ID);
							nameValuePairs.put("passwd",Settings.SIP_USER_PASSWORD);
							nameValuePairs.put("to", Settings.TO_INPUT);
							nameValuePairs.put("msg", Settings.BODY_INPUT);
							
							Utils.e("**ROBIN**", "val are::" + nameValuePairs.keySet());
							
							status = Utils.RunAPI("https://www.voip-app.example/API-JSON/sms.php", nameValuePairs);
							
							Utils.e("**ROBIN**","status iss:"+status);
							
						}catch(Exception e){
							// Any failure yields a null status, which onPostExecute reports as
							// a connection error.
							status = null;
						}
						return status;
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						try
						{
							// A null result from the helper is reported as an internet error.
							String s = JsonHelper.setUpdateProfile(result, SMSActivity.this);
							Utils.e("**ROBIN**","status result:"+s);
							if(s!=null){
								// The reply is read as "message@@flag": flag "1" opens the success
								// dialog, any other flag shows the message. A reply without "@@"
								// makes responses[1] throw, which the catch below reports in a
								// dialog.
								String[] responses = s.split("@@");
								
								if (smsProgDlg != null && smsProgDlg.isShowing()) {
									smsProgDlg.dismiss();
									smsProgDlg = null;
								}
								Utils.e("***Casey","In IFFF--"+s);
								if(responses[1].equalsIgnoreCase("1")){
									
									showValue(responses[0].trim());
								}else{
									
									Utils.showOkDialog(responses[0], SMSActivity.this);
								}
							}else{
								Utils.showInternetErrorMessage(SMSActivity.this);
							}
						}
						catch(Exception e)
						{
							Utils.showOkDialog("Exception in Sending Message.\nEXCEPTION : "+e.getMessage(), SMSActivity.this);
						}
						finally
						{
							// Repeated here so the dialog is also closed when parsing threw before
							// the first dismissal.
							if (smsProgDlg != null && smsProgDlg.isShowing()) {
								smsProgDlg.dismiss();
								smsProgDlg = null;
							}
							Settings.mAsynTask=null;
						}
					}
				};
				Utils.runmAsyncTask();
				
	   	   }
	    
	    public void showValue(final String statusRegister)
		{
			// The dialog is built on the UI thread, so showValue can be called from any thread.
			this.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {

					final Dialog dialog = new Dialog(SMSActivity.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.alert_dialog);
					TextView textView = (TextView) dialog.findViewById(R.id.desc);
					Button buttonok = (Button)dialog.findViewById(R.id.buttonOk);
					Button buttoncancel = (Button) dialog.findViewById(R.id.buttonCancel);
					ImageView iconimage = (ImageView)dialog.findViewById(R.id.imageView);
					iconimage.setVisibility(View.GONE);
					textView.setText("Sms sent successfully");
					buttoncancel.setVisibility(View.GONE);
					Utils.setFontStyle(contextToBindTo, buttonok);
					buttonok.setOnClickListener(new View.OnClickListener() 
					{

						@Override
						public void onClick(View v) 
						{
							try{
								dialog.cancel();
							}catch(Exception e){
							}
							
							finally
							{
								// In finally, so the activity returns and finishes even if
								// cancelling the dialog throws.
								onBackPressed();
							}
						}

					});
					
					dialog.show();
				
				}
			});
		}
	    
	    
	    /*
  	   	 *  this method is used for edit text updation
  	   	 * 
  	   	 * */
  	   String edittextUpdate(final Context context, final boolean isload)
  	   {
  		   /* the update is posted to a handler; the return value is not used */
  		   	new Handler().post(new Runnable() {
			
			@Override
			public void run() {

				
			StringBuilder sb = new StringBuilder();
			if(Settings.TO_INPUT!=null && Settings.TO_INPUT.length()>=0)
			{
				// Single-number branch, taken when TO_INPUT has no comma and nothing is rendered
				// yet, or on a forced load; "5551234" is shown as the contact's name with ";" or
				// as the number itself.
				if((!Settings.TO_INPUT.contains(",") && namesize == 0) || (isload && !Settings.TO_INPUT.contains(","))){
					// Setting 1 sends later calls with the same single number to the else branch,
					// where a split of length 1 equals namesize and no rebuild happens.
					namesize = 1;
					initializeMap();
					NgnContact contact = NGNContacts.getContactbyNumber(Settings.TO_INPUT.trim());
					if(contact!=null)
					{
						sb.append(contact.getmDisplayName());
						sb.append(";");
						sb.append(" ");
						numberHash.put(contact.getmDisplayName(), Settings.TO_INPUT.trim());
					}
					else
					{
						sb.append(Settings.TO_INPUT.trim());
						sb.append(";");
						sb.append(" ");
						numberHash.put(Settings.TO_INPUT.trim(), Settings.TO_INPUT.trim());
					}
					if(!numberlist.contains(Settings.TO_INPUT.trim()))
					{
						numberlist.add(Settings.TO_INPUT.trim());
					}
				}
				else{  // several numbers separated by commas
					String[] temparr = Settings.TO_INPUT.split(",");
					// Rebuilds only when the entry count changed or a load is forced;
					// ",5551234,5559876" splits into 3 parts, so namesize becomes 3 and the empty
					// first part is skipped.
					if(namesize!=temparr.length || isload)
					{
						namesize = temparr.length;
						initializeMap();
					for(String num : temparr)
					{
						if(num!=null && num.length()>0)
						{
					
						NgnContact contact = NGNContacts.getContactbyNumber(num.trim());
						if(contact!=null)
						{
							sb.append(contact.getmDisplayName());
							sb.append(";");
							sb.append(" ");
							// The untrimmed part is stored as the value; sendSMS trims values when
							// it reads them.
							numberHash.put(contact.getmDisplayName(), num);
						}
						else
						{
							sb.append(num.trim());
							sb.append(";");
							sb.append(" ");
							numberHash.put(num.trim(), num.trim());
						}
						}
					}
					}
				}
				
				if(nameinput != null)
				{
					// Text is replaced only when something was built; if no rebuild ran, sb is
					// empty and the field keeps its contents.
					if(nameinput != null && sb !=null && sb.toString().trim().length()>1)
					{
						nameinput.setText(sb.toString().trim());
						Editable editable = nameinput.getText();
						Selection.setSelection(editable, editable.length());
					}
				}
			}
			}
		});
  		   return null;
  		   
  	   }
    
  	/*
  	 * initializing the hash 
  	 * 
  	 * */
  	void initializeMap()
  	{
  		// Recreates the map when onBackPressed has nulled it, otherwise empties it so stale names
  		// do not survive a rebuild.
  		if(numberHash == null)
  		numberHash = new HashMap<String, String>();
  		else 
  			numberHash.clear();
  	}
	
  	/**
  	 * Shared with filterLongEnough, which sets it to print whole numbers.
  	 */
  	NumberFormat formatter = NumberFormat.getNumberInstance();
  	
  	/**
  	 * Reacts when the name field ends with ";": each numeric segment not yet mapped is replaced by
  	 * the contact name, or kept as a number, and added to numberHash, numberlist and TO_INPUT.
  	 */
  	TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			Utils.e("", "s count "+s);
			Utils.e("", "s start "+start);
			Utils.e("", "s before "+before);
			Utils.e("", "s count "+count);
			if(s!=null && s.length()>0 && s.toString().endsWith(";"))
			{
				
				String temp[] =  s.toString().split(";");
				String n = nameinput.getText().toString();
				if(watchcount!=temp.length)
				{
					watchcount = temp.length;
					StringBuilder ssb = new StringBuilder();
					for(String num : temp)
					{
						StringBuilder sb = new StringBuilder();
						// "+" is removed before the numeric check, so "+5551234" and "5551234" map
						// to the same entry.
						num = num.replace("+", "");
			   				if(num!=null && num.length()>0 && Utils.isInteger(Utils.getNormalizedNumber(num.trim())))
		    			   {
		    				   NgnContact contact = NGNContacts.getContactbyNumber(num.trim());
		    				   if(contact!=null && !numberHash.containsKey(contact.getmDisplayName()))
		    				   {
		    					   String name =contact.getmDisplayName();
		    						sb.append(name);
		    						sb.append(";");
		    						numberHash.put(name, num);
		    						n = n.replace(num, sb.toString());
		    						ssb = ssb.append(sb.toString().trim());
		    				   }
		    				   else if(!numberHash.containsKey(num.trim()))
		    				   {
		    					   sb.append(num.trim());
		    						sb.append(";");
		    						numberHash.put(num.trim(), num.trim());
		    						n = n.replace(num, sb.toString());
		    						ssb = ssb.append(sb.toString().trim());
		    				   }
		    				   // New numbers are appended to TO_INPUT with a leading comma, the
		    				   // same format the picker uses.
		    				   if(!numberlist.contains(num))
		    					{
		    						numberlist.add(num.trim());
		    						Settings.TO_INPUT = Settings.TO_INPUT+","+num.trim();
		    					}	
		    			   }
					}
							if(ssb!=null && ssb.toString().trim().length()>0)	
							{
					            // Each replacement appends ";" after a number already followed by
					            // ";", so "5551234;" turns into "Ann;;", collapsed here to "Ann;".
					            nameinput.setText(n.replace(";;", ";"));
				                Editable editable = nameinput.getText();
				                Selection.setSelection(editable, editable.length());
							}
				}
				
			}
			// Clearing the field resets all recipient state, so the next entry starts from
			// scratch.
			if(s==null || s.toString().length()==0)
			{
				if(numberlist!=null)
					numberlist.clear();
				if(numberHash!=null)
					numberHash.clear();
				Settings.TO_INPUT = "";
				watchcount = 0;
				namesize = 0;	
			}
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String s1 = nameinput.getText().toString();
				
		}
	};
	
}
