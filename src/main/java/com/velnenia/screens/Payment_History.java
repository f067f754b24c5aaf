/*
 * Shows the signed-in user's payment history as a list fetched from the server each time the
 * screen starts. onStart calls GetHistory, whose background task posts the user's key and
 * credentials to the history endpoint. The reply goes to JsonHelper.getpaymentlist, and on
 * "success" setAdapter wraps the shared MyArray.paymentlist in a Didlist_adapter. The task is
 * parked in the shared Settings.mAsynTask slot, launched by Utils.runonAsynTask and cleared when
 * it finishes.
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

public class Payment_History extends ListActivity 
{

	private RelativeLayout raylay,topbar;
	private Button refreshbtn;
	private ImageButton smsact;
	private ProgressBar progressBar;
	private TextView headtext,norecordview;
	public static ArrayList<String> listItems = null;
	ProgressDialog loginProgDlg;
	Context mcontext;

	String _PhotoId = null;
	public Uri uri;
	private Context context = this;

	 public boolean isActivated=false;

	Didlist_adapter didlist_adapter;
	private  ProgressDialog fetchProgDlg = null;
	String finalString = "";
	
	/**
	 * Only wires the views and the back button; the list itself is filled later from onStart, so
	 * it is fetched again whenever the screen comes back into view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.payment_history);
		
		progressBar = (ProgressBar)findViewById(R.id.Progress);
		topbar = (RelativeLayout)findViewById(R.id.lmagecontainer);
		TextView BtnRefresh_bag = (TextView)findViewById(R.id.clear_button);
	
		
		topbar.setVisibility(View.VISIBLE);
		
		headtext = (TextView)findViewById(R.id.info);
		norecordview = (TextView)findViewById(R.id.no_record);
		TextView bckbtn = (TextView)findViewById(R.id.bk_button);

		bckbtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				 onBackPressed();
			}
		});
	}
	
	
	/**
	 * Builds a fresh adapter over MyArray.paymentlist on every call, so a repeated fetch replaces
	 * the previous rows; when that list is null nothing changes and any earlier adapter stays on
	 * screen.
	 */
	void setAdapter()
	{
		if(MyArray.paymentlist!=null)
	    {		
			if(didlist_adapter!=null)
			{
				didlist_adapter = null;
			}
			
			this.didlist_adapter = new Didlist_adapter(this, MyArray.paymentlist);
			if(getListView()!=null)
	        getListView().setAdapter(didlist_adapter);
		}
	} 
	
	
	private void GetHistory()
	{
		// The task is only stored in the shared slot here; Utils.runonAsynTask at the end of this
		// method is what starts it, so this assignment must come first.
		Settings.mAsynTask = new AsyncTask<String, Void, String>()
				{
			 
			    @Override
			    protected void onPreExecute() 
			    {
			    	super.onPreExecute();
			    	progressBar.setVisibility(View.VISIBLE);
			    }
			    
			    @Override
				protected String doInBackground(String... params) 
			    {    
						// Stays null when RunAPI throws, because the exception is swallowed, and
						// onPostExecute then receives null.
						String responseText = null;
						HashMap<String, Object> values = new HashMap<String, Object>();
										
						try 
			            {    	    
			            	Map<String, Object> namevaluepairs = new HashMap<String, Object>();
			            	namevaluepairs.put("key", Encrypkey.myProfileinfoKey());
			            	namevaluepairs.put("username",Settings.SIP_USER_ID);
			            	namevaluepairs.put("passwd",Settings.SIP_USER_PASSWORD);
			            	Utils.e("Namevaluepairs", ""+namevaluepairs.keySet());
			            	responseText = Utils.RunAPI("https://www.vendor.example/API-JSON/recharge_history.php", namevaluepairs);		            
			            }
			            catch (Exception e) 
			            {
			            }
			            return responseText;
					}      
			   
					@Override
					protected void onPostExecute(String result) 
					{
						try 
						{							
							super.onPostExecute(result);
							
							Utils.e("", "resutl comes "+result);
														
							// A result of "success" in any letter case means the list is ready to
							// show; any other non-null text is shown to the user as the message,
							// and null shows nothing.
							String applicationRegisterFlag = JsonHelper.getpaymentlist(result,Payment_History.this);
							
							if(applicationRegisterFlag!=null)
							{
								if(applicationRegisterFlag.equalsIgnoreCase("success"))
								{
									setAdapter();
								}else
								{	
									Utils.showOkDialog(applicationRegisterFlag, Payment_History.this);
								}
							}	
						}
						catch (Exception e) {
							
						}
						 finally
						 {	
							 Utils.closeProgress(progressBar);
        					 Settings.mAsynTask = null;
						 }
					}
				};	
			Utils.runonAsynTask();
	}	
	
	
	/**
	 * Each map in the list must hold the keys Mode, Date and Amount, because their values are read
	 * with toString when a row is drawn.
	 */
	class Didlist_adapter extends BaseAdapter 
	{
		final List<HashMap<String, Object>> Alist;
		final LayoutInflater inflater;
		final Context context;

		public Didlist_adapter(Context context, List<HashMap<String, Object>> Alist) {
			this.context = context;
			this.Alist = Alist;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return Alist.size();

		}

		@Override
		public Object getItem(int index) {
			return Alist.get(index);
		}

		@Override
		public long getItemId(int index) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row view is inflated on each call rather than reusing convertView.
			View view = null;
			if (view == null)
				view = inflater.inflate(R.layout.payments_listing_item, null);
			
			
			TextView titleview = (TextView) view.findViewById(R.id.text_view);
			TextView belowtitleview = (TextView) view.findViewById(R.id.text_date_view);
			TextView righttitleview= (TextView) view.findViewById(R.id.duration);
			
			Utils.setFontStyle(context, titleview);
			Utils.setFontStyle(context, belowtitleview);
			Utils.setFontStyle(context, righttitleview);
			
			HashMap<String, Object> HashMap = Alist.get(position);
			String Destnumber = HashMap.get("Mode").toString();
			String SentDate = HashMap.get("Date").toString().trim();
			String Charge = HashMap.get("Amount").toString().trim();
		
			// The Mode value is normalized and every '+' is removed before the contact lookup; a
			// matching contact with a display name replaces the raw value in the title, and
			// otherwise the raw value is shown.
			NgnContact contact = NGNContacts.getContactbyNumber(Utils.getNormalizedNumber(Destnumber).replace("+",""));
			if(contact!=null)
			{
				if (contact.getmDisplayName()!=null)
				{
					titleview.setText(contact.getmDisplayName());
				}
				else
				{
					titleview.setText(Destnumber);
				}
			}
			else
			{
				titleview.setText(Destnumber);
			}
			belowtitleview.setText(SentDate);
			righttitleview.setText(Charge);	
			
			titleview.setTextColor(Color.WHITE);
			belowtitleview.setTextColor(Color.parseColor("#0c90d0"));
			righttitleview.setTextColor(Color.WHITE);
			
			return view;
		} 
	}

	
	/**
	 * Static so the OK listener can dismiss it; it holds only the most recently shown dialog, and
	 * each new call overwrites it.
	 */
	private static AlertDialog alert;
	
	/**
	 * Shows a dialog that can't be cancelled by tapping outside it; it closes only through its Ok
	 * button.
	 */
	public static void showOkDialog(String dlgText,Context Parent) {

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(Parent);
				builder.setMessage(dlgText)
				.setCancelable(false)
				.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						alert.dismiss();	
					}
				});
		alert = builder.create();
		alert.show();
	}

	
	@Override
	public void onBackPressed() 
	{
		finish();
	}

	@Override
	public void onStop(){
		super.onStop();
		fetchProgDlg = null;
		
	}


	@Override
	public void onPause(){
		super.onPause();
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back finishes the activity and the key is still passed on to the superclass afterwards.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			break;
		
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Utils is constructed with this activity before GetHistory runs the Utils helpers.
		new Utils(this);
		getListView();
		GetHistory();
	}
	
}
