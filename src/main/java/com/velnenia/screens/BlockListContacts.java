/*
 * Lists the user's contacts in alphabetical sections with checkboxes, lets the user pick some, and
 * sends the picked numbers and names to a remote JSON API with the action "Block". onStart loads
 * the list through retrive when contact access has been granted, or asks for access with
 * questionContact; the update_contacts broadcast reloads the list the same way. SetAdapter and the
 * search watcher build a MySeparatedListAdapter, which splits contacts into one
 * CustomContactadaper per run of equal initials. Checkbox clicks edit the shared AddNumber and
 * AddName lists, and edittextUpdate mirrors them into next_page; the Add_contact button joins
 * those lists and calls sendBlocklist. Building new section adapters empties both selection lists,
 * so any refresh or search drops the current picks.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.velnenia.Contacts.ContactClient;
import com.velnenia.Contacts.Contacttask;
import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.db.query.DB_Countrylist;
import com.velnenia.ui.SipHome;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.SeparatedListAdapter;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SideSelector;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BlockListContacts extends ListActivity implements OnClickListener{
	private TextView addContact,headertext,backbtn;
	private EditText next_page,SipEdit;
	ProgressBar progressBar;
	ProgressDialog dialog;
	StringBuilder Sendnumber;
	CustomContactadaper mAdpter;
	MySeparatedListAdapter separatedListAdapter ;
	/**
	 * Public static, so the filtered result outlives this instance; it holds the matches of the
	 * last non-empty search and is set to null when the search box is emptied.
	 */
	public static List<NgnContact> contactsTemp=null;
	/**
	 * Static copy of ContactClient.ClientContact used by SetAdapter; it is refilled in place
	 * rather than replaced, so every instance shares one list.
	 */
	static ArrayList<NgnContact> locList=null;
	DB_Countrylist dbc;
	/**
	 * Numbers and display names of the ticked contacts, changed together by the checkbox listener;
	 * the Add_contact handler sends what they hold.
	 */
	ArrayList<String> AddNumber = null,		AddName=null;
	String herdertext="select Contact(s)";
	Activity conActivity= this;
	static NgnContact bigCache=null;
	ProgressDialog progressDialog = null;
	/**
	 * Numbers whose rows getView shows ticked and locked; SetAdapter resets it to an empty list
	 * and the Add_contact handler sets it to null.
	 */
	List<String>groupUserlist=null;
	String groupName=null;
	boolean isAddparticipant=false;
	String old_number=null;
	int _countParticipant=0;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sip_tab_contacts);
		init();
	}
	private void init() {
		addContact=(TextView) findViewById(R.id.Add_contact);
		headertext=(TextView) findViewById(R.id.info);
		next_page=(EditText) findViewById(R.id.next_page);
		SipEdit=(EditText) findViewById(R.id.sip_search);
		progressBar=(ProgressBar) findViewById(R.id.progressbar);
		backbtn=(TextView) findViewById(R.id.back_btn);
		herdertext=getString(R.string.select_contact);
		headertext.setText(herdertext);
		addContact.setVisibility(View.VISIBLE);
		next_page.setHint("BLOCK LIST CONTACTS");
		// next_page cannot take focus, so it only shows the names written by edittextUpdate; the
		// Add_contact handler sends only when it holds text.
		next_page.setFocusable(false);
		next_page.setFocusableInTouchMode(false);
		addContact.setOnClickListener(this);
		backbtn.setOnClickListener(this);
		
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.velneniaAPP.update_contacts");
		intentFilter.addAction("com.velneniaAPP.REFRESH_PRESENCE");
		// Registered here in onCreate and unregistered in onDestroy, so the receiver lives for the
		// whole activity.
		registerReceiver(updateContact, intentFilter);
		SipEdit.addTextChangedListener(watcher);

	}

	
	/**
	 * On update_contacts, dismisses the shared Settings.progressDialog that questionContact
	 * opened, the local dialog and the spinner, empties the selection display and reloads the
	 * list; REFRESH_PRESENCE only redraws the current rows.
	 */
	BroadcastReceiver updateContact=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equalsIgnoreCase("com.velneniaAPP.update_contacts")){
				if(Settings.progressDialog!=null)
				{
					if(Settings.progressDialog.isShowing()){
						Settings.progressDialog.dismiss();
						Settings.progressDialog=null;
					}
				}
				if(progressDialog!=null){
					if(	progressDialog.isShowing()){
						progressDialog.dismiss();
						progressDialog=null;
					}
				}
				if(progressBar!=null){
					if(progressBar.getVisibility()==View.VISIBLE)
						progressBar.setVisibility(View.GONE);
				}
				if(next_page!=null){
					// The shown names are cleared because retrive builds new adapters, whose
					// section constructors empty AddNumber and AddName.
					next_page.getText().clear();
				}
				retrive(context);
			}
			else if(intent.getAction().equals("com.velneniaAPP.REFRESH_PRESENCE")){
				if(separatedListAdapter!=null && getListView()!=null){
					separatedListAdapter.notifyDataSetChanged();
					getListView().refreshDrawableState();
				}
			}
		}
	};
	/**
	 * Filters the full ClientContact list on every edit. Matching is a lower-cased substring test
	 * on the display name or the first number, so "an" matches "Ann" and "Dan", and "55" matches
	 * "5551234"; boldname keeps the typed case, trimmed, for highlighting through
	 * Utils.formatContactSearch.
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
		
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		
		}
		@Override
		public void afterTextChanged(Editable s) {
			String boldname="";
			// The query is lowercased but not trimmed for matching; only the emptiness test trims
			// it, so "an " matches only text that contains "an" followed by a space.
			String name=SipEdit.getText().toString().toLowerCase();
			boldname=SipEdit.getText().toString().trim();
			if(contactsTemp==null)
				contactsTemp = new ArrayList<NgnContact>();
			else
				contactsTemp.clear();
			if(ContactClient.ClientContact!=null)
			{
				// All check flags are reset before rebuilding because the new section adapters
				// also empty the selection lists; otherwise rows would show ticks with nothing
				// selected.
				for(NgnContact runContact:ContactClient.ClientContact)
					runContact.setCheck(false);
				if(name.toString().trim().length()>0){

				
					for(NgnContact runContact:ContactClient.ClientContact)
					{
						String contactName=runContact.getmDisplayName()!=null ? runContact.getmDisplayName().toLowerCase() : "";
						String contactNumber=runContact.getmFirstnumber()!=null ? runContact.getmFirstnumber().toLowerCase() : "";

						if(contactName.contains(name)||contactNumber.contains(name))
						{
							contactsTemp.add(runContact);
						}
					}
					separatedListAdapter = new MySeparatedListAdapter (BlockListContacts.this,contactsTemp,boldname);

				}
				else
				{
					  // An empty query drops the temporary list and shows ClientContact directly.
					  contactsTemp=null;
					separatedListAdapter = new MySeparatedListAdapter(BlockListContacts.this,ContactClient.ClientContact,boldname);
				}
				
				setListAdapter(separatedListAdapter);
				separatedListAdapter.notifyDataSetChanged();
			}
		}

	};
	@Override
	public void onClick(View v) {
		int viewId=v.getId();
		switch (viewId) {
		case R.id.back_btn:
			onBackPressed();
			break;

		case R.id.Add_contact:
			
			StringBuilder sbNew=new StringBuilder();
			try {
			// More than 50 picks shows a limit dialog and returns; the return still runs the
			// finally block below, which resets groupUserlist and groupName.
			if(AddNumber!=null && AddNumber.size()>50){
				Utils.showOkDialogwithID(R.string.you_can_not_10contact, R.string.ok, this);
				return;
			}
			else if(AddNumber==null || AddNumber.size()==0){
				Utils.showOkDialogwithID(R.string.please_select_at_least_one_contact, R.string.ok, this);
				break;
			}
		
				// List.toString gives "[111, 222]"; cutting off the brackets and removing
				// whitespace yields "111,222", the comma-separated phone value sent to the API.
				String sipID=	sbNew.append(AddNumber.toString().substring(1,AddNumber.toString().length()-1)).toString();
				sipID=sipID.replaceAll("\\s", "");
				Utils.e("", sipID+"Addnumber more in ----------------------"+AddNumber.size()); 
				Utils.e("", "---------------- befor next  page- chck--------------");
				Utils.e("","Addnumber more in ----------next page length------------"+ next_page.getText().toString().length()); 
				
				// next_page gets text only from edittextUpdate, so this check requires that a
				// selection has already been displayed.
				if(next_page.getText().toString().length()!=0)
				{
					if(_countParticipant==1)
						old_number=Settings.USER_NAME.trim();
					
				
					Utils.e("", "------------------ sending intent----------");
						
					String name=null;
					if(AddName!=null)
					 name=AddName.toString().substring(1,AddName.toString().length()-1);
						if(sipID!=null && name.length() >0)
						{
							sendBlocklist("Block",sipID,name);
						}
				}
				
			}catch (Exception e) {
			}
			finally
			{
				groupUserlist=null;
				groupName=null;
			}
			break;
			
		default:
			break;
		}
		
	}
	  /**
	   * Builds the block request as an AsyncTask stored in the shared Settings.mAsynTask instead
	   * of executing it here; Utils.runonAsynTask is called only after the network check passes,
	   * and otherwise the connection error is shown. blocktype is sent as the action and is also
	   * an input to the request key.
	   */
	  void sendBlocklist(final String blocktype,final String number,final String name)
	  {
			
		Settings.mAsynTask=	new AsyncTask<String, Void, String>() {
				

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					Utils.startProgressBar(progressBar);
				}
				@Override
				protected String doInBackground(String... params) {
					String result=null;
					
					try
					{
						Map<String, Object> nameValuePairs=new HashMap<String, Object >();
						// The key comes from Encrypkey.myBlockKey over the trimmed number and the
						// action, the same values sent in the phone and action fields.
						nameValuePairs.put("key", Encrypkey.myBlockKey(number.toString().trim(), blocktype));
						nameValuePairs.put("username",Settings.SIP_USER_ID);
						nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
						nameValuePairs.put("phone", number.toString().trim());
						nameValuePairs.put("name", name.toString().trim());
						nameValuePairs.put("action",blocktype);
						result =Utils.RunAPI("https://api.example/API-JSON/manage_user.php", nameValuePairs);

					}
					catch (Exception e) {
						return null;
						
					}
				
				return result;
					
					
				}
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if(result!=null)
					{
					
						Utils.stopProgressBar(progressBar);
						// Cancels the activity's ProgressDialog field if it is showing.
						if(dialog != null && dialog.isShowing()) {
							dialog.cancel();
							dialog=null;
						}
						
						// The parsed reply must contain "@@", with the message before it and the
						// status after it. An unparsable reply shows the connection error. For
						// example "Blocked@@1" shows "Blocked"; any status other than "1" shows
						// nothing.
						String s=JsonHelper.setUpdateProfile(result, BlockListContacts.this);
						String[] responses=s!=null ? s.split("@@") : null;
						if(responses==null)
						{
							Utils.showInternetErrorMessage(BlockListContacts.this);
						}
						else if(responses[1].equalsIgnoreCase("1"))
						{
							
							// This local dialog shadows the field, so the OK handler below cancels
							// this alert and not the progress dialog.
							final Dialog dialog=new Dialog(BlockListContacts.this);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.alert_dialog);
							TextView view=(TextView) dialog.findViewById(R.id.title);
							TextView textView=(TextView) dialog.findViewById(R.id.desc);
							Button buttonok=(Button) dialog.findViewById(R.id.buttonOk);
							Button buttoncancel=(Button) dialog.findViewById(R.id.buttonCancel);
							ImageView iconimage=(ImageView) dialog.findViewById(R.id.imageView);
							iconimage.setVisibility(View.GONE);
							  
							textView.setText(responses[0]);
							buttoncancel.setVisibility(View.GONE);
							Utils.setFontStyle(BlockListContacts.this, buttonok);
							
							
							// After a successful block, OK closes the whole activity; the finally
							// block cancels the alert even if finish throws.
							buttonok.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
								try{
								finish();
								}
								catch (Exception e) {
								}
								finally
								{
									dialog.cancel();
								}
								}
							});
							dialog.show();
						}
					}
					else
					{
						Utils.stopProgressBar(progressBar);
						Utils.showInternetErrorMessage(BlockListContacts.this);
					}
					
				}
				
			};
			
			if(Utils.isNetworkAvailable(BlockListContacts.this))
				Utils.runonAsynTask();
			else
				Utils.showInternetErrorMessage(BlockListContacts.this);
	  
	  }
	

	/**
	 * Acts only when contact access has been granted. If the client contact cache or the full
	 * contact list is missing or empty, it shows the spinner and starts NGNContacts.Task; the
	 * update_contacts broadcast handled above calls this method again. Otherwise it builds the
	 * adapter at once. It is synchronized on the activity, and both onStart and the receiver call
	 * it.
	 */
	private synchronized void retrive(Context context) {
		if(Utils.isGetApiContact(context)){
			if(progressBar.getVisibility()==View.VISIBLE){
				progressBar.setVisibility(View.GONE);
			}
			if (ContactClient.ClientContact == null || NGNContacts.AllNGNContact==null || NGNContacts.AllNGNContact.size()==0) {
				progressBar.setVisibility(View.VISIBLE);
				
				NGNContacts.Task(context);
			}else {
				if (ContactClient.ClientContact != null) {
					SetAdapter();
				} 
			}
		}
	}

	/**
	 * Copies ClientContact into the static locList, clears every check flag and installs a fresh
	 * section adapter with no highlight text. groupUserlist is emptied first, so after a reload
	 * getView locks no rows.
	 */
	private synchronized void SetAdapter() {
		if(groupUserlist!=null){
			groupUserlist.clear();
		}
		else{
			groupUserlist=new ArrayList<String>();		
			
		}
		if(ContactClient.ClientContact!=null){
			
			
			// When ClientContact is empty, an existing locList keeps its old entries.
			if(locList != null && ContactClient.ClientContact.size()>0)
			{
				locList.clear();
				locList.addAll(ContactClient.ClientContact);
			}
			if(locList==null)
			{
				locList = new ArrayList<NgnContact>();
				locList.addAll(ContactClient.ClientContact);
			}
			for(NgnContact runContact:locList)
				runContact.setCheck(false);
		
			separatedListAdapter = new MySeparatedListAdapter(BlockListContacts.this,locList,"");
			setListAdapter(separatedListAdapter );
		}
	}
	  @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Utils.e("", "--- on listitem clickm");
		if(l!=null){
			Utils.le("", "---- list view positon"+position);
			CheckBox cb=( CheckBox) v.findViewById(R.id.check_box);
			if(cb!=null){
				cb.performClick();
			}
		}
	
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(Utils.isGetApiContact(this)){
			retrive(this);
		}
		else {
			questionContact(BlockListContacts.this);
		}

	}
    /**
     * Static, so any context can ask for contact access. OK shows Settings.progressDialog, which
     * the update_contacts receiver dismisses, stores the access flag and starts a Contacttask;
     * Cancel only closes the dialog.
     */
    public static void questionContact(final Context context) {
		final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.contact_allowlayout);
			Button buttonok=(Button) dialog.findViewById(R.id.buttonOk);
			Button buttoncancel=(Button) dialog.findViewById(R.id.buttonCancel);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.FILL_PARENT;
			lp.height = WindowManager.LayoutParams.FILL_PARENT;
			buttonok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String message = context.getString(R.string.contact_access_mesg2);
					try{
						Settings.progressDialog = new ProgressDialog(context);
						Settings.progressDialog.setMessage(message);
						Settings.progressDialog.show();
						Utils.setGetApiContact(context, true);
						new Contacttask(context).Starttask(true);
					}
					catch (Exception e) {
					}
					finally
					{

						dialog.cancel();
					}
				}
			});
			buttoncancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
			dialog.show();
			// The full-width, full-height parameters copied above are applied only once the dialog
			// is showing.
			dialog.getWindow().setAttributes(lp);
	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in init.
		if(updateContact!=null)
			unregisterReceiver(updateContact);
	}
	

      /**
       * One section of the list: holds the contacts that share an initial and binds each row's
       * name, number, avatar and checkbox.
       */
      class CustomContactadaper extends BaseAdapter
      {
  		   ViewHolder holder=null;
 		   LayoutInflater inflater; 
 		   final Context context;
 		    final String boldname;
 			  public ArrayList<NgnContact> Allcontacts;
 			 
 			 private String mSectionText;
 			
 		    
 		    public CustomContactadaper(Context context,String boldName)
 		    {
 		       
 		        this.context = context;
 		        this.boldname=boldName;
 		    }
 		   
 		    /**
 		     * Used for each letter section; it also empties the shared AddNumber and AddName, so
 		     * creating sections resets the selection.
 		     */
 		    public CustomContactadaper(Context context,String text,String boldName)
 		    {
 		        this.context = context;
 		        boldname=boldName;
 		        mSectionText=text;
 		        if(AddNumber==null){
 		        	AddNumber=new ArrayList<String>();
 		        }
 		        else
 		        {
 		        	AddNumber.clear();
 		        }
 		        if(AddName==null){
 		        	AddName=new ArrayList<String>(); 	
 		        }
 		        else
 		        {
 		        	AddName.clear();
 		        }
 		     	
 		    }
 		    
 		    /**
 		     * Calls notifyDataSetChanged on this section each time the header reads its text.
 		     */
 		    public String getSectionText() {
 		        notifyDataSetChanged();
 				return mSectionText;
 			}

 			/**
 			 * The first contact added creates the list and copies the groupUserlist numbers into
 			 * AddNumber, skipping numbers already there and the user's own Settings.USER_NAME,
 			 * then refreshes the display. When Settings.USER_NAME is null, no numbers are copied.
 			 */
 			public void addContact(NgnContact mcon) {
 				if(Allcontacts==null){
 					Allcontacts=new ArrayList<NgnContact>();
 					if(groupUserlist!=null){
 						for(String singlenumber:groupUserlist){
 							if(!AddNumber.contains(singlenumber)){
 								if(Settings.USER_NAME!=null  && !Settings.USER_NAME.equalsIgnoreCase(singlenumber))
 								AddNumber.add(singlenumber);
 							}
 							
 						}
 						edittextUpdate(context);	
 					}
 						
 				}
 				
 				Allcontacts.add(mcon);
 				
 			}
 			
 			@Override
 		    public int getCount() {
 				return (Allcontacts == null ? 0 :Allcontacts.size() );
 		    }

 		    public Object getItem(int position) {
				// Out-of-range positions return null instead of throwing.
				return (Allcontacts != null && Allcontacts.size() > position) ? Allcontacts.get(position) : null;
		    }

 		    public long getItemId(int position) {
 		        return position;
 		    }
 		   
 		    private class ViewHolder {
 			   public  TextView txtName,txtTitle;
 			   public  TextView txtStatus,txtNumber;
 			   public  ImageView ivAvatar,ivAppIcon;
 			   public CheckBox checkBox;
 			   public LinearLayout linearLayout;
 			   }
 		   
 		    @SuppressWarnings("null")
			@Override
			public View getView( int position,  View convertView,  ViewGroup parent) {
 		    	View view=convertView;
 		    	if(view==null)
 		    	{ 
 		    		 inflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
 		            view = inflater.inflate(R.layout.screen_tab_contacts_contact_item, null);
 		        
 		            holder = new ViewHolder();
 		            holder.ivAvatar = (ImageView) view.findViewById(R.id.screen_tab_contacts_item_imageView_avatar);
 		            holder.ivAppIcon = (ImageView) view.findViewById(R.id.image_arrow);
 		            holder.txtName = (TextView) view.findViewById(R.id.screen_tab_contacts_item_textView_displayname);
 		            holder.txtNumber=(TextView) view.findViewById(R.id.screen_tab_contacts_item_number);
 		            holder.txtStatus = (TextView) view.findViewById(R.id.screen_tab_contacts_item_status);
 		            holder.checkBox=(CheckBox)view.findViewById(R.id.check_box);
 		            holder.txtTitle   	= 	(TextView) view.findViewById(R.id.header);
 		            holder.linearLayout	=	(LinearLayout)view.findViewById(R.id.Linearout11);
 		            holder.txtName.setTextSize(14);
 		         
 		            holder.checkBox.setVisibility(View.VISIBLE);
 	            	holder.checkBox.setFocusable(false);
 		            
 		            view.setTag(holder);
 		            // toggles the contact in the selection lists
 		            holder.checkBox.setOnClickListener(new OnClickListener() {

 						@Override
 						public void onClick(View v) {
 							// Toggles membership by number: if the trimmed first number is already
 							// selected, that number and the name are removed; otherwise both are
 							// appended. next_page is then redrawn.
 							CheckBox cb=(CheckBox)v;
 							NgnContact contact =(NgnContact)cb.getTag();
 							contact.setCheck(cb.isChecked());
 							Utils.le("", contact.getmDisplayName()+"contact -onclick-- "+contact.isCheck());
 							
 							Utils.le("",contact.getmDisplayName()+"contact -onclick-- "+contact.getmFirstnumber().trim());
 							
 							// ArrayList.remove drops only the first equal entry from each list.
 							if(AddNumber.contains(contact.getmFirstnumber().trim())){
 								AddNumber.remove(contact.getmFirstnumber().trim());
 								AddName.remove(contact.getmDisplayName());
 							}
 							else
 							{
 								if(AddNumber==null)
 									AddNumber=new ArrayList<String>();
 								if(AddName==null)
 									AddName=new ArrayList<String>();
 									if(AddNumber==null)
 										Utils.le("", "Add number is null");
 									if(contact==null)
 										Utils.le("", "contact is null");
 									AddNumber.add(contact.getmFirstnumber().trim());
 									AddName.add(contact.getmDisplayName());
 							
 							}
 							edittextUpdate(context);
 						}
 					});
 		        }
 		        else{
 		        	holder = (ViewHolder) view.getTag();
 		        }
 		    	NgnContact contact=Allcontacts.get(position);	
 		    	if(contact!=null)
 		    	{
 		    		holder.txtName.setText(Utils.formatContactSearch(contact.getmDisplayName(),boldname));
 		    		holder.txtNumber.setVisibility(View.VISIBLE);
 		    		holder.txtNumber.setText(Utils.formatContactSearch(contact.getmFirstnumber(),boldname));
 		    		holder.txtNumber.setVisibility(View.VISIBLE);
 		    		Utils.e("", contact.getmDisplayName()+"contact --- "+contact.isCheck()+"==="+contact.getmFirstnumber());
 		    			holder.checkBox.setVisibility(View.VISIBLE);
 		    		
 		    		// A missing or empty image URL clears the avatar through the shared image
 		    		// loader; otherwise the thumbnail path derived from the URL is loaded and the
 		    		// header text view is hidden.
 		    		if(contact.getImageUrl()== null || contact.getImageUrl().equalsIgnoreCase(""))
 		    		{
 		    			SipHome.imageLoader.displayImage(null ,holder.ivAvatar,SipHome.options, SipHome.animateFirstListener);
 		    		}
 		    		if(contact!=null && contact.getImageUrl()!= null && !contact.getImageUrl().equalsIgnoreCase("") )
 		            {
 		            	
 		            	if(holder.txtTitle.getVisibility()==View.VISIBLE)
 		            		holder.txtTitle.setVisibility(View.INVISIBLE);
 		            	String path=Utils.getthumbnailpath(contact.getImageUrl());
  	  					SipHome.imageLoader.displayImage(path ,holder.ivAvatar,SipHome.options, SipHome.animateFirstListener);
 		    		
 		            }
 		    	}
 		    	// Rows whose first number is in groupUserlist are forced ticked and their checkbox
 		    	// made unclickable; every other row mirrors the contact's own check flag.
 		    	if(groupUserlist!=null && groupUserlist.size()>0){
 		    		Utils.e("", "group userllist ---> "+contact.getmFirstnumber());
 		    		if(	groupUserlist.contains(contact.getmFirstnumber())){
 		    			contact.setCheck(true);
 	    		    	holder.checkBox.setChecked(true);
 	    		    	holder.checkBox.setFocusable(false);
 	    		    	holder.checkBox.setClickable(false);
 	    		    	Utils.e("", contact.getmDisplayName()+"contact -onclick-- "+contact.isCheck());
 	    		    	edittextUpdate(BlockListContacts.this);
 		    		}
 		    	}

 		    	
 		    	else{
 		    		holder.checkBox.setChecked(contact.isCheck());
 		    		}	
 		    	 // Each bind posts another edittextUpdate, so next_page is rewritten as rows
 		    	 // scroll.
 		    	 edittextUpdate(context);
 		    	holder.checkBox.setTag(contact);
 		        return view;
 		    	
 		   
 		    }
 		    
 			
 			
 		  
      }
     // Fills next_page with the selected names on the UI thread; returns the numbers collected so far
     String  edittextUpdate(final Context context)
      {
    	  	// Sendnumber is replaced here but filled only inside the posted runnable, so the
    	  	// returned string holds whatever the runnable had added by the time of return; the
    	  	// callers shown ignore the return value.
    	  	Sendnumber=new StringBuilder();
 			// The Handler posts to the calling thread's looper, so the update runs after the
 			// current message and not inline.
 			Handler h2 = new Handler();  
 		    Runnable r2;
 		    r2 = new Runnable(){  
 		        public void run()  
 		        {  
 		        	
 		        	if(AddNumber!=null && AddNumber.size()>=0 )
 		 			{
 		        		StringBuilder	display=new StringBuilder();
 		        		for(String _number : AddNumber){
 		    	             NgnContact mCacheContact=NGNContacts.getfromALLNgnContact(_number);
 		    	             String mCallerDisplayName;
 		    	             if (mCacheContact!=null ) { 
 		    				    	
 		    						mCallerDisplayName=mCacheContact.getmDisplayName();
 		    					
 		    	             }
 		    	             else
 		    				       mCallerDisplayName = _number; 

 		        			// Each entry is the cached display name for the number, or the number
 		        			// itself when none is found, followed by "; ". Picks "111" and "222"
 		        			// with only 111 named "Ann" give "Ann; 222" after trimming, and
 		        			// Sendnumber becomes "111,222,".
 		        			display.append(mCallerDisplayName);
 		        			display.append(";");
 		        			display.append(" ");
 		        			Sendnumber.append(_number);
 		        			Sendnumber.append(",");
 		        		}
 		        		next_page.setText(display.toString().trim());
 		    			Editable e1 = next_page.getText();
 		    			// Moves the cursor to the end of the new text.
 		    			Selection.setSelection(e1, e1.length()); 	
 		 			}
 		        }  
 		    };  
 		    h2.post(r2);  
 			return Sendnumber.toString().trim();
 			
      }
     
     /**
      * Builds the sectioned list from one contact list and gives the fast-scroll index a fixed
      * alphabet.
      */
     class MySeparatedListAdapter extends SeparatedListAdapter implements SectionIndexer{
    	
    	 final Context context;
    	 final List<NgnContact> Allcontacts;
    	
    	 private final LayoutInflater mInflater;
    	 CustomContactadaper contactadaper;
    	 final String boldname;
 		List<String> Listfilter=null;
    	    public MySeparatedListAdapter(Context mContext,List<NgnContact> list,String bname) {
    	    	super(mContext);
    	    	this.context = mContext;
    	    	Allcontacts = list;
    	    	mInflater = LayoutInflater.from(this.context);
    	    	this.boldname=bname;
    	    	// A null or empty list adds no sections, so the list shows nothing.
    	    	if(Allcontacts!=null && Allcontacts.size()>0){
    	    	if(Listfilter==null)
 		        {
 		        	Listfilter=new ArrayList<String>();
 		        }
 		        else
 		        {
 		        	Listfilter.clear();
 		        }

 		        if(contactadaper==null)
 	    	    	contactadaper=new CustomContactadaper(context,boldname);
    	    	
    	    	headerSection();
    	    	}
    	    	notifyDataSetChanged();
    	    }
    	    
    	    // Groups contacts into sections by first letter, skipping duplicate numbers
    	    void headerSection()
    	    {
    	    	clearSections();
    	    	
    	    	CustomContactadaper	 contactadapers = null;
    			// "$" starts as the last initial, so the first named contact always opens a
    			// section. A new section opens whenever a contact's initial differs from the
    			// previous one, so only runs of equal initials share a section; the order comes
    			// from the input list.
    			String lastGroup="$"; 
    			
    			for(NgnContact contact : Allcontacts)
    			{	
    				String displayName=contact.getmDisplayName();
    				if(displayName!=null && displayName.length()>0)
    				{
    					// Contacts are de-duplicated by the key from
    					// NGNContacts.getlast8digitNumber: the first contact with a given key is
    					// shown and later ones are skipped.
    					String num=NGNContacts.getlast8digitNumber(contact.getmFirstnumber());
 		        if(Listfilter!=null && !Listfilter.contains(num))
 				{	
 		        	  // The display name must be non-empty here, since substring(0, 1) throws on
 		        	  // "". Contacts with a null or empty name are skipped above.
 		        	  String group = displayName.substring(0, 1).toUpperCase();
    			
    			  if (!group.equalsIgnoreCase(lastGroup)) 
    			  {
    				lastGroup = group;
    				contactadapers = new CustomContactadaper(context,lastGroup,boldname);
    				addSection(lastGroup, contactadapers);
    			   }
    			   if(contactadapers!=null)
    			   {
 		    	    if(groupUserlist!=null && groupUserlist.size()>0){
   		     			// Here the contact's SIP number is checked against groupUserlist, while
   		     			// getView checks the first number.
   		     			if(	groupUserlist.contains(contact.getMsipNumber())){
   		     				contact.setCheck(true);
   		     			}
   		     		}	
 		    			Listfilter.add(num);
   					   contactadapers.addContact(contact);
   				}
 				}
    				
    			}
    		}
     }
     
    	    @Override
			protected View getHeaderView(int section, View convertView, ViewGroup parent, Adapter adapter) {
    			if(convertView == null) {
    				convertView = mInflater.inflate(R.layout.view_list_header, parent, false);
    			}
    			
    			TextView tvDisplayName = (TextView) convertView.findViewById(R.id.view_list_header_title);
    			// The cast holds because headerSection adds only CustomContactadaper sections.
    			String mSectionText = ((CustomContactadaper) adapter).getSectionText();
    			tvDisplayName.setText(mSectionText);
    			return convertView;
    		}
    		
    		 @Override
    	        public int getPositionForSection(int sectionIndex) {
    	            // Spreads sections evenly over the rows: with 200 rows and 20 letters, section
    	            // 5 maps to row 200 × 5 / 20 = 50. Float division keeps the ratio from
    	            // truncating to zero.
    	            return (int) (getCount() * ((float) sectionIndex / (float) getSections().length));
    	        }

    	        @Override
    	        public int getSectionForPosition(int position) {
    	            // Every position reports section 0.
    	            return 0;
    	        }

    	        @Override
    	        public Object[] getSections() {
    	            // Builds a new array of the SideSelector letters on each call.
    	            final String[] sectionsStrings = new String[SideSelector.ALPHABET.length];

    	            for (int i = 0; i < SideSelector.ALPHABET.length; i++) {
    	                sectionsStrings[i] = String.valueOf(SideSelector.ALPHABET[i]);
    	            }
    	            return sectionsStrings;
    	        }
    	    }
      
  }
