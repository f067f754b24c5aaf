/*
 * Shows the account's recharge history as a list. On start, a null static `listItems` means
 * nothing is loaded, so after a network check a background task posts a key, the SIP user ID and
 * the password to a remote endpoint. The reply is split into records on "#" and fields on "@", and
 * each record becomes a four-line string. `CustomListAdapter` splits each string back on newlines
 * to fill the row views. `onStop` resets the list to null, so the next start fetches again.
 */
package com.velnenia.screens;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenia.R;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RechargeHistoryActivity extends ListActivity {
	
	private Context context = this;
	private Button refreshbtn;
	private ImageView callButton;
	private TextView top_text;
	RelativeLayout top_view;
	
	public CustomListAdapter listAdapt;
	/**
	 * Static, so it outlives any one instance of the screen; null means "not loaded" and makes
	 * `getlist` fetch instead of reuse.
	 */
	public static ArrayList<String> listItems = null;	
	public boolean isActivated = false;
	ProgressDialog loginProgDlg;
	private ProgressDialog fetchProgDlg = null;
	String finalString = "";
	final Context mcontext = this;
	final String Emptylist = "No record found.";
	
	/* Called when this activity is first started */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
    {
        /* Hide title on the screen */
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
			
		setContentView(R.layout.recent_list_screen);

		top_view = (RelativeLayout) this.findViewById(R.id.lmagecontainer);
		top_view.setVisibility(View.GONE);
		top_text = (TextView)this.findViewById(R.id.info);
		top_text.setText("Recharge History");
		callButton = (ImageView) this.findViewById(R.id.close_image);
		callButton.setVisibility(View.VISIBLE);
		
		callButton.setOnClickListener(new View.OnClickListener() {
	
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
  		 getlist();
  	}
  	
  	private void getlist()
  	{
  			// A non-null list comes from an earlier fetch still held in the static field and is
  			// rebound without a request.
  			if(listItems == null)
  			{
  				if(Utils.isNetworkAvailable(context))
      			{
  					getPaymentHistory();
      			}
      			else
      			{
      				Utils.showInternetErrorMessage(context);
      			}
  				
  			}
  			else
    		{
  				listAdapt = new CustomListAdapter(context, R.layout.credit_history_list_item , listItems ,R.drawable.dollar_sign);
  				this.getListView().setAdapter(listAdapt);
  				listAdapt.notifyDataSetChanged();
  			}
  	}
		
  	void getPaymentHistory()
	 {
	 	// The task is stored in the shared `Settings.mAsynTask` rather than executed here, and
	 	// `onPostExecute` sets that field back to null in its finally block.
	 	Settings.mAsynTask = new AsyncTask<String, Void, String>(){
				 
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				// Runs on the UI thread before `doInBackground`. The dialog is dismissed in
				// `onPostExecute`, or in `onStop` if the screen stops first.
				fetchProgDlg = Utils.startProgress(RechargeHistoryActivity.this, R.string.fetching_history);
			 }
			@Override
			protected String doInBackground(String... params) {
				
				 Map<String, Object> value = null;
				 String responsestring = null;
				 
				 try {

					 value = new HashMap<String, Object>();
				 
				 	value.put("key", Encrypkey.myProfileinfoKey());
			 		value.put("username", Settings.SIP_USER_ID);
			 		value.put("passwd", Settings.PASSWORD);

			 		Utils.e("", "value" + value.keySet());
			 		// Any exception while building or sending the request yields null, which
			 		// `onPostExecute` then hands to `Utils.getLoginJson`.
			 		responsestring = Utils.RunAPI("https://api.voiceapp.example/API-JSON/recharge_history.php", value);
			 		return responsestring;
				 } catch (Exception e) {
					 responsestring = null;
				 }
				 
				 return responsestring;
			 }
				 
			@Override
			protected void onPostExecute(String result) {
				
				super.onPostExecute(result);
				String res = null;
				
				try 
				{
					res =Utils.getLoginJson(result);
					// Only a reply containing "@" is treated as record data. Other non-empty text
					// is shown as a message, and null or empty shows "No record found."
					if(res != null && res.contains("@"))
					{
						if (fetchProgDlg != null && fetchProgDlg.isShowing()) 
						{
							fetchProgDlg.dismiss();
							fetchProgDlg = null;
						}
						synchronized (res) 
			 			{
							if (listItems == null)
								listItems = new ArrayList<String>();
							else
								listItems.clear();
							
							// For example, "a@b@c@d#e@f@g@h" gives two records. A record with
							// fewer than four "@"-separated fields is skipped, and fields after
							// the fourth are dropped.
							String[] userdata = res.split("#");		 				
							int g_mCount = userdata.length;
			 				String[] paras = null;
			 				for (int i = 0; i < userdata.length; i++) 
			 				{
			 					
			 					paras = userdata[i].split("@");
			 					if(paras.length > 3)
			 					{
			 						// Reorders the fields to 2, 0, 1, 3, so "a@b@c@d" is stored as
			 						// "c\na\nb\nd". Each stored item therefore always has exactly
			 						// three newlines.
			 						listItems.add(paras[2].trim() + "\n" + paras[0].trim() + "\n" + paras[1].trim() +"\n"+paras[3].trim());
			 					}	
			 				}
			 	
			 				if (listAdapt != null)
			 					listAdapt = null;

			 				// A fresh adapter is bound over the refilled list, so the rows reflect
			 				// the list just built.
			 				listAdapt = new CustomListAdapter(RechargeHistoryActivity.this,R.layout.credit_history_list_item,listItems,R.drawable.dollar_sign);
			 				RechargeHistoryActivity.this.getListView().setAdapter(listAdapt);
			 				listAdapt.notifyDataSetChanged();
			 			}
						
		 			}
					else if (res != null && !res.isEmpty())
					{
						Utils.showOkDialog(res, RechargeHistoryActivity.this);
					}else
					{
						Utils.showOkDialog(Emptylist, RechargeHistoryActivity.this);
					}
	 			} catch (Exception e)
	 			{
					
				}
	 			finally
	 			{
	 				// Also runs after the early dismissal, on the message paths and after a
	 				// swallowed exception. This ensures the dialog is not left showing.
	 				if (fetchProgDlg != null && fetchProgDlg.isShowing()) 
					{
						fetchProgDlg.dismiss();
						fetchProgDlg = null;
					}
	 				Settings.mAsynTask = null;
	 			}
	 		}
		};
		
		Utils.runonAsynTask();
	}
  
 	/* Called just before the activity stops */
 	@Override
 	public void onStop() {
 	 super.onStop();
 		
 		Utils.closeProgress(fetchProgDlg);
 		fetchProgDlg = null;
 		// Clearing the static cache here forces the next `onStart` to request the history again.
 		listItems = null;
 				
 		listAdapt = null;
 			
 	}
 		 	 
 	@Override
 	public void onPause() {
 	 super.onPause();
 	}

	 /* This is our custom list adapter.
 	 * This is where we specify the layout and content of each list item */
 	 public class CustomListAdapter extends ArrayAdapter < String > {

 		private Context parentContext;
 		private int itemLayout;	
 		public CustomListAdapter(Context context, int textViewResourceId,ArrayList < String > objects,int imagePlaceholder) {
 		
 			super(context, textViewResourceId, objects);
 			parentContext = context;
 			itemLayout = textViewResourceId;
 		 }
 		
	 	@Override
	 	public View getView(final int position, View convertView,
							ViewGroup parent) 
	 	{
	 		View view = convertView;
				// inflate from layout
	 		if (view == null) {
	 			view = View.inflate(getContext(), itemLayout, null);
	 		}
				
	 		// grab objects for this item
	 		TextView itemTextView = (TextView) view.findViewById(R.id.text_view);
	 		TextView itemTextViewDuration = (TextView) view.findViewById(R.id.duration);
	 		TextView itemTextViewTime = (TextView) view.findViewById(R.id.time);
	 		
	 		ImageView itemImageView = (ImageView) view.findViewById(R.id.contact_more);
	 		String historyDate = new String();
	 		// The -1 limit keeps trailing empty strings, so an item whose last field trimmed to
	 		// empty still splits into four entries: "c\na\nb\n" gives ["c","a","b",""].
	 		String[] lineStringArray = getItem(position).split("\\n", -1);  
	 		Utils.e("**HIIIIIIIIIWG**", "Lines array is >>"+lineStringArray[0]+lineStringArray[2]);
	 		
	 		if (itemTextView != null)
	 		{
	 			// The main line shows the record's second field with its fourth field in
	 			// parentheses. The duration view gets the first field and the time view the third.
	 			itemTextView.setText(lineStringArray[2]+" "+"("+lineStringArray[3]+")");
			}

			if (itemImageView != null)
				itemImageView.setImageResource(R.drawable.dollar_icon);

			if (itemTextViewDuration != null)
			{
				itemTextViewDuration.setText(lineStringArray[1]);
				itemTextViewDuration.setTextColor(0xff000000);
			}
			
			if (itemTextViewTime != null)
				itemTextViewTime.setText(lineStringArray[0]);
			
			itemTextViewTime.setTextColor(0xff000000);
			return view;
	 	}
	}
 	 
 }
