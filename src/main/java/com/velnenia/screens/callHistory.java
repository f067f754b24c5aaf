/*
 * Lists the user's paid call history fetched from the server. Each time the activity starts,
 * GetHistory posts the account credentials on a background task and hands the reply to
 * JsonHelper.getcalllist. On a success status it binds MyArray.callpaidlist to the list through
 * Didlist_adapter. Any other status text is shown in a dialog, a failure while handling the reply
 * shows a fixed message, and the progress bar is hidden in every case.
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

public class callHistory extends ListActivity  {
	
    private TextView headtext;
    private TextView norecordview;
    public static ArrayList<String> listItems = null;    
    Context mcontext;
    ProgressDialog loginProgDlg;
    private ImageButton smsact;
    private Button refreshbtn;
    public Uri uri;
    String _PhotoId = null;
    private RelativeLayout topbar, raylay;
    Didlist_adapter didlist_adapter;
    private Context context = this;
	public boolean isActivated = false;
	private ProgressDialog fetchProgDlg = null;
	String finalString = "";

	ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView adds content, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.callhistory);
		progressBar = (ProgressBar) findViewById(R.id.Progress);
		topbar = (RelativeLayout) findViewById(R.id.lmagecontainer);
		TextView clear_history = (TextView) findViewById(R.id.clear_button);
		topbar.setVisibility(View.VISIBLE);
		headtext = (TextView) findViewById(R.id.info);
		norecordview = (TextView) findViewById(R.id.no_record);

		TextView backbutton = (TextView) findViewById(R.id.bk_button);
		backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}
	
	
	
	
	
	/**
	 * Builds a fresh adapter over the shared MyArray.callpaidlist on each call and sets it on the
	 * list; when that list is null, any current adapter is left in place.
	 */
	void setAdapter()
	{
		if (MyArray.callpaidlist != null) 
			{
			if(didlist_adapter!=null)
			{
				didlist_adapter = null;
			}
			didlist_adapter = new Didlist_adapter(this, MyArray.callpaidlist);
			if (getListView() != null) {
				getListView().setAdapter(didlist_adapter);
			}
			}
	}

	private void GetHistory() 
	{
		
		// The task is kept in Settings.mAsynTask and handed to Utils.runonAsynTask instead of
		// being executed here; onPostExecute sets the field back to null.
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected String doInBackground(String... params) {
				String result = null;
				HashMap<String, Object> obj = new HashMap<String, Object>();
				try {
					Map<String, Object> nameValuePairs = new HashMap<String, Object>();
					// The request sends a key from Encrypkey with the stored SIP user name and
					// password; any exception leaves result null, and onPostExecute still passes
					// that null to the parser.
					nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
					Utils.e("Namevaluepairs","" + nameValuePairs.keySet()  );
					result = Utils.RunAPI("https://api.example/API-JSON/call_history.php", nameValuePairs);
					
				} catch (Exception e) {
					
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					Utils.e("", "resutl comes "+ result);
					String cal_rslt = JsonHelper.getcalllist(result,callHistory.this);
					Utils.e("", "resutl comes nxt "+ cal_rslt);
					// A null status shows nothing. "success" in any letter case binds the list,
					// and any other text is shown to the user as the message.
					if (cal_rslt != null) 
					{
						if (cal_rslt.equalsIgnoreCase("success"))
						{
							
							setAdapter();
						}
						else 
						{
							Utils.showOkDialog(cal_rslt, callHistory.this);
						}
					}
				} catch (Exception e) 
				{
					Utils.showOkDialog("Could not load call history.", callHistory.this);
				} 
				finally 
				{
					// Runs after success, after a shown message and after an exception alike, so
					// the progress bar is always hidden and the shared task field is cleared.
					Utils.closeProgress(progressBar);
					Settings.mAsynTask = null;
				}

			}
			
		};
		Utils.runonAsynTask();
		
		
	}
	
	/**
	 * Keeps the dialog in the static alert field so the Ok handler can dismiss it; a second call
	 * before Ok replaces the field, and then either Ok dismisses the newer dialog.
	 */
	public static void showOkDialog(String dlgText, Context parent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setMessage(dlgText)
				.setCancelable(false)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								alert.dismiss();
							}
						});
		alert = builder.create();
		alert.show();
	}

	static private AlertDialog alert;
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
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls onBackPressed, which finishes the activity, and the event is still passed on
		// to the superclass handler.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onDestroy() {
		super.onDestroy();
		

	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * Fetching here instead of in onCreate reloads the history every time the activity is started
	 * again after being stopped.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		new Utils(this);
		getListView();
		GetHistory();
	}

	/**
	 * Adapts a list of maps keyed Destnumber, SentDate, Charge and Duration; each key must be
	 * present, since toString is called on every value. Every row reports id 0.
	 */
	class Didlist_adapter extends BaseAdapter {
		final Context context;
		final List<HashMap<String, Object>> Alist;
		final LayoutInflater inflater;

		public Didlist_adapter(Context mcontext,
				List<HashMap<String, Object>> list) {
			context = mcontext;
			Alist = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return Alist.size();
		}

		@Override
		public Object getItem(int position) {
			return Alist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every position; convertView is not reused.
			View vi = inflater.inflate(R.layout.call_listing_item, null);

			final ImageView flagview = (ImageView) vi.findViewById(R.id.event);
			final TextView titleview = (TextView) vi
					.findViewById(R.id.text_view);
			final TextView titleview1 = (TextView) vi
					.findViewById(R.id.header);
			final TextView belowtitleview = (TextView) vi
					.findViewById(R.id.text_date_view);
			final TextView righttitleview = (TextView) vi
					.findViewById(R.id.duration);
			final TextView timeview = (TextView) vi
					.findViewById(R.id.time);
			
			flagview.setVisibility(View.VISIBLE);
			timeview.setVisibility(View.VISIBLE);

			flagview.setScaleType(ImageView.ScaleType.FIT_XY);
			

			Utils.setFontStyle(context, titleview);
			Utils.setFontStyle(context, belowtitleview);
			Utils.setFontStyle(context, righttitleview);
			Utils.setFontStyle(context, timeview);

			
			HashMap<String, Object> hmap = Alist.get(position);
			final String Destnumber = hmap.get("Destnumber").toString();
			final String SentDate = hmap.get("SentDate").toString().trim();
			final String Charge = hmap.get("Charge").toString().trim();
			final String Duration = hmap.get("Duration").toString().trim();

            // The contact lookup uses the normalized number with every plus sign removed.
            NgnContact contact = NGNContacts.getNgnContact(
					Utils.getNormalizedNumber(Destnumber).replace("+", ""));
			
			// When the contact has a photo, the header text is hidden and the thumbnail replaces
			// the row's image.
			if(contact!=null && (contact.getImageUrl()!=null && (!contact.getImageUrl().equalsIgnoreCase(""))))
			{
				

				if(titleview1.getVisibility() == View.VISIBLE)
				{
					titleview1.setVisibility(View.INVISIBLE);
				}
				String path = Utils.getthumbnailpath(contact.getImageUrl());
				Utils.displayImage(path, flagview, context);

			}
			
			
			if(contact!=null && (contact.getImageUrl()!=null && (!contact.getImageUrl().equalsIgnoreCase(""))))
			{				
				if(titleview1.getVisibility() == View.VISIBLE)
				{
					titleview.setVisibility(View.INVISIBLE);
				}
				String path = Utils.getthumbnailpath(contact.getImageUrl());
				Utils.displayImage(path, flagview, context);
			}


			Utils.e("name====>", "====="  + contact);
			
			// The contact's name is shown whenever it is non-null, even if empty; otherwise the
			// raw destination number is shown.
			if(contact!=null && contact.getmDisplayName()!=null)
			{
				titleview.setText(contact.getmDisplayName());
			}
			else
			{
					titleview.setText(Destnumber);
			}
			
			belowtitleview.setText(SentDate);
			righttitleview.setText(Charge);
			timeview.setText(Duration);
			// Name and charge are white; date and duration use the accent colour parsed from the
			// hex string.
			titleview.setTextColor(Color.WHITE);
			belowtitleview.setTextColor(Color.parseColor("#0c90d0"));
			timeview.setTextColor(Color.parseColor("#0c90d0"));
			righttitleview.setTextColor(Color.WHITE);
			return vi;
		}
	}

}
