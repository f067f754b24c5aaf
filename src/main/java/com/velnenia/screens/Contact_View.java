/*
 * Shows one contact taken from the shared string Settings.contactdata, which is split by a fixed
 * separator into phone, name and image fields. Four buttons act on that data. Two close the
 * screen, one opens SMSActivity for the phone, and one offers a dialog to add the number to a new
 * or existing system contact. The dialog's labels come from string resources, and
 * onItemClickOption matches the picked label against those same resources.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;

public class Contact_View extends Activity{

	TextView text_view1 , text_view2;
	Button update_btn,update_btn1,update_btn2;
	ImageView contacts_imageView;
	String name,phone;
	Context context=this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_view_screen);
        
      
        text_view1=(TextView)findViewById(R.id.text_view1);
        text_view2=(TextView)findViewById(R.id.text_view2);
        update_btn1=(Button)findViewById(R.id.update_btn1);
        update_btn=(Button)findViewById(R.id.update_btn);
        update_btn2=(Button)findViewById(R.id.update_btn2);
        TextView clearButton = (TextView) findViewById(R.id.clear_button);
        contacts_imageView=(ImageView)findViewById(R.id.contacts_imageView);
        
        // Fields sit by position. arr[1] is the phone, arr[2] is the name and arr[3] is the image,
        // while arr[0] is not read. For example,
        // "x@@!@!!@!@@5551234@@!@!!@!@@Ann@@!@!!@!@@NOIMAGEFOUND" gives phone "5551234", name
        // "Ann" and no picture. Fewer parts leave name or phone null.
        String[] arr = Settings.contactdata.split("@@!@!!@!@@");
        
        if(arr.length >2){
        	text_view1.setText(arr[2]);
        	name = arr[2];
        }
        if(arr.length>1){ 
        	text_view2.setText(arr[1]);
        	phone =arr[1];
        }
        if(arr.length>3){
        	// "NOIMAGEFOUND", in any case, marks a contact without a picture, so no image load is
        	// attempted.
        	if(arr[3]!=null && !arr[3].equalsIgnoreCase("NOIMAGEFOUND"))
        	Utils.displayImage(arr[3],contacts_imageView,this);
        	
        }
      
        clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
        
        // Each branch builds the same intent, so whether the contact is an app user does not
        // change what opens. The phone goes both into Settings.TO_INPUT and into the "con" extra.
        update_btn2.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				// finish only schedules closing, so the SMS screen below still starts from this
 				// activity.
 				finish();
 				NgnContact mNgnContact=NGNContacts.getNgnContact(phone);
 				if(mNgnContact!=null){ 
            		 if(mNgnContact.isAppUser()){
                         Intent SendSMS =  new Intent(Contact_View.this, SMSActivity.class);
                         Settings.TO_INPUT=phone;
                         SendSMS.putExtra("con", phone);
         				 startActivity(SendSMS);
            		 }else{
                         Intent SendSMS =  new Intent(Contact_View.this, SMSActivity.class);
                         Settings.TO_INPUT=phone;
                         SendSMS.putExtra("con", phone);
           				 startActivity(SendSMS);
            		 }
 				}
 				else{ 
                     Intent SendSMS =  new Intent(Contact_View.this, SMSActivity.class);
                     Settings.TO_INPUT=phone;
                     SendSMS.putExtra("con", phone);
       				 startActivity(SendSMS);

 				}    
 			}
 		});
        
        update_btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Poplist is shared scratch space. It is cleared, filled with the two labels,
				// copied to an array and cleared again, so it is left empty and the array always
				// holds two entries.
				Settings.clearPoplist();
				Settings.Poplist.add(getString(R.string.add_to_contacts)); 
				Settings.Poplist.add(getString(R.string.add_to_existing_contact));
				 String[] option = Settings.Poplist.toArray(new String[Settings.Poplist.size()]);
				 Settings.clearPoplist();
				if (option != null && option.length > 0){
					// Separators such as spaces and dashes are stripped before the number is
					// offered to the contacts app. For example, "555-12 34" becomes "5551234".
					dialogOption(option,PhoneNumberUtils.stripSeparators(phone));
				}
			
			}
		});
        
        update_btn.setOnClickListener(new View.OnClickListener() {
 			
 			@Override
 			public void onClick(View v) {
 				finish();
 			
 			}
 		});
        
	}

	@Override
	protected void onStart() {
		super.onStart();
		new Utils(this);
		 onStartMethod();
		
	}
	
	void onStartMethod(){}
	
	void dialogOption(final String[] option,final  String number) {
		final Dialog dialog = new Dialog(context);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_customdialog);
		Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);
		ListView listview = (ListView) dialog.findViewById(R.id.list);
		Utils.setFontStyle(this, cancelbtn);
		listview.setAdapter(new ArrayAdapter(context, R.layout.custom_alert_textview, option));
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, 
					final View view, final int position, final long id) {

				try { 
					// Any exception from the chosen action is swallowed, and the dialog closes in
					// every case.
					onItemClickOption(option, Contact_View.this,number,position);
				} catch (Exception e) {

				} finally {
					dialog.cancel();
				}
			}
		});
		cancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();

	}
	
	/**
	 * Both labels are checked independently against the current string resources. A new contact
	 * gets the number and the name, while an existing contact gets only the number. A failure to
	 * start the contacts screen is ignored.
	 */
	public void onItemClickOption(final String[] option,Context context,final String number,int which) {
		if (option[which].equalsIgnoreCase(context.getString(R.string.add_to_contacts))) {
			try {
				final Intent intent = new Intent(Intent.ACTION_INSERT);
				intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
				intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
				startActivity(intent);
			} catch (final Exception e) {

			}
		}
		if (option[which].equalsIgnoreCase(context.getString(R.string.add_to_existing_contact))) {
			try {
				final Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
				intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
				startActivity(intent);
			} catch (final Exception e) {

			}
		}
	}

}
