/*
 * Shows the user's sent-SMS history as a list, fetched from a web API each time the screen starts.
 * onStart calls GetHistory, which builds a background task, parks it in the shared static
 * Settings.mAsynTask and starts it through Utils.runonAsynTask. The task posts the stored SIP user
 * id, password and a key, and the response goes to JsonHelper.getSMSlist. A "success" reply makes
 * setAdapter wrap the static MyArray.mislineousList in a Didlist_adapter, while any other reply
 * string is shown in a dialog. Each row looks up a contact by number and shows the contact's name
 * or the raw number, the sent date and the charge.
 */
package com.velnenia.screens;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.JsonHelper;
import com.velnenia.utils.json.MyArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsHistory extends ListActivity {
	
	/**
	 * Replaced by a new instance on every successful fetch, so it always wraps the list as it
	 * stood at that moment.
	 */
	Didlist_adapter didlist_adapter;	
	
	public Uri uri;
	String _PhotoId = null;

	 private Context  context=this;
	
	
	 public boolean isActivated = false;	
	

	 private ProgressDialog fetchProgDlg = null;
	String finalString = "";
	 
	/**
	 * Static, so the OK button of showOkDialog dismisses whichever dialog was stored here last.
	 */
	private static AlertDialog alert;
	
	public static ArrayList<String> listItems=null;
	 Context mcontext;
		private Button refreshbtn;
		ProgressBar progressBar;
		private TextView headtext;
		private TextView norecordview;
		private RelativeLayout topbar;
		private ImageButton smsact;
		private RelativeLayout raylay;

		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; requesting a window feature after content is added
		// throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.smshistory);
	
		 progressBar = (ProgressBar) findViewById(R.id.Progress);
			 topbar=(RelativeLayout)findViewById(R.id. lmagecontainer);
			    TextView sap = (TextView)findViewById(R.id.clear_button);
	    	topbar.setVisibility(View.VISIBLE);
	    	headtext=(TextView)findViewById(R.id.info);
	    	norecordview=(TextView)findViewById(R.id.no_record);
		  TextView button = (TextView) findViewById(R.id.bk_button);
          // The back label in the top bar finishes the activity through onBackPressed.
          button.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  onBackPressed();
              }
          });
	}
	
	/**
	 * Builds a fresh adapter over MyArray.mislineousList and attaches it to the list; when that
	 * list is null, the current adapter stays in place.
	 */
	void setAdapter(){
			 if(MyArray.mislineousList != null) {
				 if (didlist_adapter != null) {
					 didlist_adapter = null;
				 }
				 didlist_adapter = new Didlist_adapter(this, MyArray.mislineousList);
				 
				 if(getListView() != null)
					
					getListView().setAdapter(didlist_adapter);
					 
			 }
		}
	
	private void GetHistory(){
		// The task is handed over only through Settings.mAsynTask, because Utils.runonAsynTask
		// takes no argument, so this assignment must happen before the call at the end of the
		// method.
		Settings.mAsynTask=new AsyncTask<String, Void, String>() {
			
			protected void onPreExecute() {
				super.onPreExecute();
				// Runs on the UI thread before the network call, so the progress bar shows for the
				// whole request.
				progressBar.setVisibility(View.VISIBLE);
			};
			@Override
		protected String doInBackground(String... param) {
			String str = null;
					
		        HashMap<String,String> hm=new HashMap<String, String>();
				try{
					 Map<String, Object> nameValuePairs = new HashMap<String, Object>();
			        	// The request form carries the key from Encrypkey plus the SIP credentials
			        	// stored in Settings.
			        	nameValuePairs.put("key",Encrypkey.myProfileinfoKey());
			        	nameValuePairs.put("username",Settings.SIP_USER_ID);
			        	nameValuePairs.put("passwd",Settings.SIP_USER_PASSWORD);
			        	
			      // Any exception during the call leaves str null, and that null is still passed
			      // on to onPostExecute.
			      str=Utils.RunAPI("https://www.smsvendor.example/API-JSON/sms_history.php",nameValuePairs);  
			        	
				}catch(Exception Ex){
					str = null;
				}
				return str;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
			
				try{
					Utils.e("","resutl comes "+result);
					
					// getSMSlist returns "success", a message to show to the user, or null; on
					// null nothing is shown and the list keeps its old contents.
					String str=JsonHelper.getSMSlist(result, SmsHistory.this);
					if(str!=null){
						if(str.equalsIgnoreCase("success")){
							
							setAdapter();
						}
						else{
							Utils.showOkDialog(str, SmsHistory.this);
						}
					}

				}
				
	catch(Exception e){
					
			}
			finally{
				// Runs whether parsing succeeded or threw: it hides the progress bar and clears
				// the shared task field.
				Utils.closeProgress(progressBar);
				Settings.mAsynTask=null;
			}
		}
			

		};
		
		Utils.runonAsynTask();
	}
	
	
	/**
	 * A non-cancelable single-button dialog, kept in the static field alert so that its OK handler
	 * can dismiss it.
	 */
	public static void showOkDialog(String dlgText, Context parent) {

		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setMessage(dlgText).setCancelable(false).setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						alert.dismiss();
					}
				});
		alert = builder.create();
		alert.show();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onStop() {
		super.onStop();
		fetchProgDlg = null;
		
	}
	

	@Override
	public void onPause()
	{
		super.onPause();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key finishes the activity here, and the event is still passed on to the
		// superclass.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * Runs every time the activity becomes visible, so coming back to this screen fetches the
	 * history again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		new Utils(this);
		
		ListView lv = getListView();
		
		
		
		GetHistory();
		
	}
	/**
	 * Adapter over maps that must hold the keys Destnumber, SentDate and Charge.
	 */
	class Didlist_adapter extends BaseAdapter {
		 final LayoutInflater inflater;
			final Context context;
			final List<HashMap<String, Object>> Alist;

		public Didlist_adapter(final Context mcontext,
				final List<HashMap<String, Object>> list) {
			context = mcontext;
			this.Alist = list;
			inflater = LayoutInflater.from(context);
			
		}
		public int getCount() {

			return Alist.size();
		};

		public Object getItem(int position) {
			
			return Alist.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// always inflate a fresh row so visibility changes from earlier rows do not carry over
			View vi = inflater.inflate(R.layout.sms_listing_item, null);
		
			final ImageView flagview = (ImageView) vi.findViewById(R.id.event);
			final TextView titleview = (TextView) vi.findViewById(R.id.text_view);
			final TextView titleview1 = (TextView) vi.findViewById(R.id.header);
			final TextView belowtitleview = (TextView) vi.findViewById(R.id.text_date_view);
			final TextView righttitleview = (TextView) vi.findViewById(R.id.duration);
				
			flagview.setVisibility(View.VISIBLE);
			flagview.setScaleType(ImageView.ScaleType.FIT_XY);
			Utils.setFontStyle(context, titleview);
			Utils.setFontStyle(context, belowtitleview);
			Utils.setFontStyle(context, righttitleview);
			
			final HashMap<String, Object> hmap = Alist.get(position);
			
			// toString is called on each value, so a map missing any of these three keys throws
			// NullPointerException here.
			final String Destnumber =  hmap.get("Destnumber").toString();
			final String SentDate =  hmap.get("SentDate").toString().trim();
			final String Charge =  hmap.get("Charge").toString().trim();
			
			NgnContact contact = null;
			// The contact key is the normalized number with every "+" removed; for example, a
			// normalized "+15551234" is looked up as "15551234".
			contact = NGNContacts.getNgnContact(Utils.getNormalizedNumber(Destnumber).replace("+", ""));
			
			// set the image url ====>
			if (contact != null && contact.getImageUrl() != null && !contact.getImageUrl().equalsIgnoreCase("")) {
				
				// 0 is View.VISIBLE; when the contact has a photo, the header text is hidden so
				// the photo is shown in the image view.
				if(titleview1.getVisibility() ==0){
					titleview1.setVisibility(View.INVISIBLE);
				}
				String path=Utils.getthumbnailpath(contact.getImageUrl());
				Utils.displayImage(path, flagview, context);
				
			}
			
			
			if(contact != null && contact.getImageUrl() != null && !contact.getImageUrl().equalsIgnoreCase("")) {
				
				if(titleview1.getVisibility() == 0) {
				titleview.setVisibility(View.INVISIBLE);
				}
				
				String path=Utils.getthumbnailpath(contact.getImageUrl());
				Utils.displayImage(path, flagview, context);
			} 
			
			Utils.e("name====>","====="+contact);
			// A known contact's display name is preferred; otherwise the row shows the raw
			// destination number.
			if(contact != null && contact.getmDisplayName()!= null ) {
				titleview.setText(contact.getmDisplayName());
			} else {
				titleview.setText(Destnumber);
			}
			
			
			belowtitleview.setText(SentDate);
			righttitleview.setText(Charge);
			titleview.setTextColor(Color.WHITE);
			// The date line is blue and the name and charge are white.
			belowtitleview.setTextColor(Color.parseColor("#0c90d0"));
			righttitleview.setTextColor(Color.WHITE);
			
			return vi;
			
	}
}
}
