/*
 * Lists the numbers the account has blocked and lets the user unblock them. Each time the activity
 * starts, getBlockList posts the stored SIP user id, password and a generated key to the server on
 * a background task, and on success setAdapter shows the rows held in the shared
 * MyArray.Blocklist. Tapping a row's unblock control opens a confirm dialog that sends an
 * "Unblock" request through sendBlocklist and drops the row locally; a reply of "1" reloads the
 * list. Both requests are stored in Settings.mAsynTask before Utils.runonAsynTask is called.
 */
package com.velnenia.screens;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.db.query.DB_Countrylist;
import com.velnenia.ui.SipHome;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.JsonHelper;
import com.velnenia.utils.json.MyArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockList_page extends ListActivity {

	//====================Initialization=======================//
	Context context =this;
	TextView bckbtn,addbtn;
	ProgressDialog dialog;
	TextView norecordview;
	TextView pageheadrview;
	List<String> numberlist=null;
	ProgressBar progressBar;
	private static final int CONTACT_PICKER_RESULT = 1001;
	DB_Countrylist dbc;
	BlockAdapter blockAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_list_screen);
		init();
		listener();
	}
	
	
	//=====================Initialization=======================//
	
	void init(){
		pageheadrview = (TextView)findViewById(R.id.info);
		bckbtn = (TextView)findViewById(R.id.bk_button);
		addbtn = (TextView)findViewById(R.id.editC_button);
		
		pageheadrview.setText(R.string.block_list);
		progressBar =(ProgressBar)findViewById(R.id.Progress);
		norecordview = (TextView)findViewById(R.id.no_record);
		
	}
	
	
	//////////////// Is No Record Found Function /////////////////
	void isNoRecordFound(Boolean isshow)
	{
		// Does nothing if the layout has no such view; false uses GONE, so the message also takes
		// no space.
		if(norecordview != null)
		{
			if(isshow) norecordview.setVisibility(View.VISIBLE);			
			else norecordview.setVisibility(View.GONE);
		}
	}
	
	
	//=====================Listener=======================//
	void listener(){
		bckbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		
		addbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
			// No result is awaited from BlockListContacts; the list is refreshed instead by
			// onStart when this screen comes back.
			Intent in = new Intent (BlockList_page.this,BlockListContacts.class);
			startActivity(in);
			}
		});
	}
	

	@Override
	public void onBackPressed() {
		
		// Clearing the shared list means the next visit shows no rows until a fetch succeeds,
		// since setAdapter skips a null list.
		finish();MyArray.Blocklist=null;;
		
	}
	
	void initializeArray() {
		if (numberlist == null) {
			numberlist = new ArrayList<String>();
		} else {
			numberlist.clear();
		}

	}
	
	/**
	 * Strips the brackets from List.toString, so ["123","456"] gives "[123, 456]" and then "123,
	 * 456"; a null or empty list returns null.
	 */
	String getStringfromArray() {
		String str = null;
		if (numberlist != null && numberlist.size() > 0) {
			 str = numberlist.toString();
			str = str.substring(1, str.trim().length() - 1);

		}
		return str;
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		// Loading here rather than in onCreate reloads the list every time the screen becomes
		// visible again, for example after returning from BlockListContacts.
		getBlockList();
		}
	
	
	void onStartmethod(){}
	
	void setAdapter(){
		
		// The adapter wraps this same list object, so removing an entry from MyArray.Blocklist and
		// calling notifyDataSetChanged updates the rows.
		if(MyArray.Blocklist!= null){

		if(blockAdapter!=null){
			blockAdapter=null;
		}
		getListView().invalidate();
		blockAdapter = new BlockAdapter(context, MyArray.Blocklist);
		getListView().setAdapter(blockAdapter);
		}
		
	}
	
	
	/**
	 * The map must hold "number" and "name" entries; the local dialog here is separate from the
	 * dialog field.
	 */
	void unblockNumber(final HashMap<String, Object> map){
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog);
		TextView authenticateButton = (TextView) dialog.findViewById(R.id.title);
		TextView status = (TextView) dialog.findViewById(R.id.desc);
		Button buttonok = (Button) dialog.findViewById(R.id.buttonOk);
		Button buttoncancel = (Button) dialog.findViewById(R.id.buttonCancel);
		ImageView imageView = (ImageView)dialog.findViewById(R.id.imageView);
		imageView.setVisibility(View.GONE);
		status.setText(R.string.unblocking_users);
		buttoncancel.setVisibility(View.VISIBLE);
		Utils.setFontStyle(context,buttonok);
		
		buttonok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The row is removed and the adapter refreshed at once, before the server
					// replies; with no network nothing is sent or removed, and the finally block
					// closes the dialog even if an exception was dropped.
					if (Utils.isNetworkAvailable(BlockList_page.this)) {
						sendBlocklist("Unblock",map.get("number").toString().trim(),map.get("name").toString().trim());
						MyArray.Blocklist.remove(map);
						blockAdapter.notifyDataSetChanged();
					    } else {
						Utils.showInternetErrorMessage(BlockList_page.this);
					}

				} catch (Exception ex){} finally {
					dialog.cancel();
				}
			}
		});

		buttoncancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});
      dialog.show();
	
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utils.e("", "janeeeeee contact......");

	// Only a successful result with request code 777 is handled, and the finally block reloads the
	// block list whatever happens while reading the comma-separated extras.
	if(resultCode == RESULT_OK){
		switch (requestCode) {
		case 777:

			if (resultCode == RESULT_OK) {
				try {
					
					 String num = data.getStringExtra("numbers");
					 String name = data.getStringExtra("name");
					 String numlist[] = name.split(",");
					 String namelist[] = num.split(",");

				} catch (Exception e) {

				}finally{
					getBlockList();
					}

			}

			break;

		}

	}

	}
	
	
	
	
	 // get block list from API
	
	void getBlockList(){
		
		// The task is built and stored first but only run when a network is available; otherwise
		// an error message is shown instead.
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
		    
			
			@Override
		    protected void onPreExecute() {
		    	super.onPreExecute();
		    	Utils.startProgressBar(progressBar);
		    }
		   
			
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				try {

					Map<String, Object> nameValuePairs = new HashMap<String, Object>();
					// A failed call is swallowed and leaves result null, which onPostExecute then
					// passes to JsonHelper.
					nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);

					result = Utils.RunAPI("https://www.voipservice.example/API-JSON/blocked_list.php", nameValuePairs);

				} catch (Exception ex) {} finally {

				}

				return result;
			}

			
			 @Override
			 protected void onPostExecute(String result) {
			  super.onPostExecute(result);
			 				
			  try {
				  // Reply text containing "success" shows the list and hides the no-record
				  // message; other text is shown in a dialog along with the no-record message, and
				  // null changes neither. The finally block stops the progress bar and clears
				  // Settings.mAsynTask.
				  String blockUserlist = JsonHelper.getBlockUserlist(result, BlockList_page.this);
				  if(blockUserlist != null)
					  
				  {
					
					  if (blockUserlist.contains("success")){
						  
						  setAdapter();
						  isNoRecordFound(false);
					  }
					   else 
					   {
						Utils.showOkDialog(blockUserlist, BlockList_page.this);
						isNoRecordFound(true);
					   }
					 		  
				  } 
			   
				 } catch (Exception ex) {}finally
				 {
				Utils.stopProgressBar(progressBar);
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
					dialog = null;
				}
				
				Settings.mAsynTask = null;


			}

		}
		};

	if (Utils.isNetworkAvailable(BlockList_page.this)) {
		Utils.runonAsynTask();
	} else {Utils.showInternetErrorMessage(BlockList_page.this);
}


	}
	
	
	void sendBlocklist(final String type,final String number,final String name){
		
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
		    
		    @Override
		    protected void onPreExecute() {
		    	super.onPreExecute();
		    	Utils.startProgressBar(progressBar);
		    }
		   
			
			@Override
			protected String doInBackground(String... params) {
				String result = null;
				try {

					Map<String, Object> nameValuePairs = new HashMap<String, Object>();
					// The key comes from Encrypkey.myBlockKey over the trimmed number and the
					// action type, so it differs for each number and action.
					nameValuePairs.put("key", Encrypkey.myBlockKey(number.toString().trim(),type));
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
					
					nameValuePairs.put("phone", number.toString().trim());
					nameValuePairs.put("name", name.toString().trim());
					nameValuePairs.put("action", type);

					

					result = Utils.RunAPI("https://www.voipservice.example/API-JSON/manage_user.php", nameValuePairs);

				} catch (Exception ex) {} finally {

				}

				return result;
			}

			
			 @Override
			 protected void onPostExecute(String result) {
			  super.onPostExecute(result);
			 				
			  Utils.stopProgressBar(progressBar);
			  String s = JsonHelper.setUpdateProfile(result, BlockList_page.this);
			 
				   if(s != null){
						// Only the part after the first "@@" is checked: "x@@1" reloads the list
						// through getBlockList, while any other value such as "x@@2" is shown in a
						// dialog.
						String[] responses = s.split("@@");
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
							dialog = null;
						}
						if (responses[1].equalsIgnoreCase("1")){
							
							 getBlockList();
						    
						}
						else if(responses[1].equalsIgnoreCase("2")){
							Utils.showOkDialog(responses[1], BlockList_page.this);
						}else{
							Utils.showOkDialog(responses[1], BlockList_page.this);
							
						}
						
				   }
				  
				  Settings.mAsynTask = null;
			
		}
		};

	if (Utils.isNetworkAvailable(BlockList_page.this)) {
		Utils.runonAsynTask();
	} else {Utils.showInternetErrorMessage(BlockList_page.this);
}

	}
	
	
	
	
	
	   
	    class BlockAdapter extends BaseAdapter {

			final Context mcontext;
			final List<HashMap<String, String>> list;
			final LayoutInflater inflater;
		
			public BlockAdapter(Context context,
					List<HashMap<String,String>> local) {
				super();
				mcontext = context;
				list = local;
				inflater = LayoutInflater.from(mcontext);
				
			}
			
		   
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				return list.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView;
				if (view == null) {
					view = inflater.inflate(R.layout.block_list_item, null);
				}
				HashMap<String, String> hmap = list
						.get(position);

				TextView title = (TextView) view.findViewById(R.id.screen_tab_contacts_item_textView_displayname);
				ImageView pic = (ImageView) view.findViewById(R.id.screen_tab_contacts_item_imageView_avatar);
				TextView titleview = (TextView) view.findViewById(R.id.header);
				CheckedTextView status = (CheckedTextView) view.findViewById(R.id.unblock);
				String titletext = hmap.get("name");
				String imagepath = hmap.get("contactid");
				String number = hmap.get("number");
				NgnContact contact =NGNContacts.getContactbyNumber(number);
				pic.setImageResource(R.drawable.avatar_1_old);
				// Each bind resets the avatar and header because a recycled view may still show
				// the previous row. A matching contact with a non-empty image URL hides the header
				// and loads that image; the title is the contact's display name, or the raw number
				// when no contact matches.
				titleview.setVisibility(View.VISIBLE);
		
				
				if(contact != null){
					if(contact!=null && contact.getImageUrl() != null && !contact.getImageUrl().equalsIgnoreCase("")){
					if(titleview.getVisibility()==View.VISIBLE)
					{
						titleview.setVisibility(View.INVISIBLE);
					}
				
				    SipHome.imageLoader.displayImage(contact.getImageUrl(), pic, SipHome.options, SipHome.animateFirstListener);	
					}
					
					title.setText(contact.getmDisplayName());
				   }
				else{
				title.setText(number);
				pic.setImageResource(R.drawable.avatar_1_old);
				}
				
				status.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CheckedTextView cb = (CheckedTextView)v;
						// The tag holds this row's map; the unchecked cast to HashMap<String,
						// Object> works because generic types are erased at run time.
						@SuppressWarnings("unchecked")
						HashMap<String, Object> map = (HashMap<String, Object>)cb.getTag();
						try {
							unblockNumber(map);
			
						} catch (Exception ex) {} 
						
					}
				});
				
				// The tag is set on every bind, so a recycled view always points to the map of the
				// row it currently shows.
				status.setTag(list.get(position));
					
				return view;
			}

	}
	    
	    
	    
}
