/*
 * Shows one contact held in the shared Settings.contactdata string and offers three buttons.
 * onCreate splits that string and shows the name, the number and, when given, the image. Two
 * buttons only close the screen. The third sets Settings.SHARECONTACT, then opens MessageActivity
 * with arguments built from Settings.mulnum and Settings.mulname. dialogOption shows a cancelable
 * list dialog whose picks go to onItemClickOption, which opens the system contacts screen to add
 * the number.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenia.R;
import com.velnenia.ui.messages.MessageActivity;
import com.velnenia.ui.messages.MessageFragment;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;

public class Contact_View1 extends Activity{
	
Context context = this;
Button update_btn;
TextView text_view1,text_view2;
Button update_btn1;
String name,phone;
ImageView contacts_imageView;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.contact_view_screen1);
	
	text_view1 = (TextView) findViewById(R.id.text_view1);
	text_view2 = (TextView) findViewById(R.id.text_view2);
	
	update_btn1=(Button)findViewById(R.id.update_btn1);
	update_btn=(Button)findViewById(R.id.update_btn);
	TextView button = (TextView)findViewById(R.id.clear_button);
	contacts_imageView=(ImageView)findViewById(R.id.contacts_imageView);
	// contact data fields are joined by this separator: [1] number, [2] name, [3] image
	String[] arr = Settings.contactdata.split("@@!@!!@!@@");
	// Part 0 is never read, and each part is used only if the split produced it: a string with
	// exactly two parts sets phone but leaves name null.
	if(arr.length>2) {
	text_view1.setText(arr[2]);
	name = arr[2];
	}
	if(arr.length>1) {
	text_view2.setText(arr[1]);
	phone = arr[1];
	}
	// The image loads only when a fourth part exists and is not the NOIMAGEFOUND marker, compared
	// ignoring case.
	if(arr.length>3 && arr[3] != null && !arr[3].equalsIgnoreCase("NOIMAGEFOUND")) {
		Utils.displayImage(arr[3], contacts_imageView, this);
	}
	
	button.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Contact_View1.this.finish();
		}
	});
	
	update_btn1.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) 
		{
			// finish() does not end this method, so the flag, the arguments and the new activity
			// below are still set up and started from this instance.
			Contact_View1.this.finish();
			Settings.SHARECONTACT = "yes";
			// Settings.mulnum fills both of the first two arguments, and
			// MessageFragment.remoteFrom is set to the same number before MessageActivity starts.
			Bundle b =MessageFragment. getArguments(Settings.mulnum ,Settings.mulnum, Settings.mulname);
			MessageFragment.remoteFrom=Settings.mulnum;
			Intent intent2 = new Intent(Contact_View1.this, MessageActivity.class);
			intent2.putExtras(b);
			Contact_View1.this.startActivity(intent2);
			
		}
	});
	
	update_btn.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Contact_View1.this.finish();
		}
	});
	
}
@Override
protected void onStart() {
	super.onStart();
	// The new Utils instance is discarded, so only its constructor's effects on this activity
	// count.
	new Utils(this);
	onStartMethod();
}

void onStartMethod(){
	
}

/**
 * The option array is both the list data and what onItemClickOption compares the picked position
 * against, so positions and labels always line up.
 */
void dialogOption(final String[] option, final String number) {
	final Dialog dialog = new Dialog(context);
	dialog.setCancelable(true);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.alert_customdialog);
	Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);
	ListView listview = (ListView) dialog.findViewById(R.id.list);
	Utils.setFontStyle(Contact_View1.this,cancelbtn);
	listview.setAdapter(new ArrayAdapter<String>(context,R.layout.custom_alert_textview,option));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Any exception from the handler is swallowed, and the finally block closes the
				// dialog whether or not the option succeeded.
				try {
					onItemClickOption(option, Contact_View1.this, number, arg2);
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
 * The picked label is compared, ignoring case, with two localized strings; a label matching
 * neither does nothing. The name comes from onCreate and may be null.
 */
public void onItemClickOption(String[] option, final Context context, String number,int which) {		
	if (option[which].equalsIgnoreCase(context.getString(R.string.add_to_contacts))) {
		try {
			Intent intent = new Intent(Intent.ACTION_INSERT);
			intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
			intent.putExtra(ContactsContract.Intents.Insert.NAME,name);
			startActivity(intent);
		} catch (Exception ex) {
		}

	}
	// This path adds the number to a contact the user picks and passes no name.
	if (option[which].equalsIgnoreCase(context.getString(R.string.add_to_existing_contact))) {
		try {
			Intent i = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		i.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		i.putExtra(ContactsContract.Intents.Insert.PHONE, number);
		startActivity(i);
		} catch (Exception ex) {
		}

	}
}

}
