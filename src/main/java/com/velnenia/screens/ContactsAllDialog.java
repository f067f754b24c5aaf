/*
 * Lists the device contacts in letter sections with a search box and a side letter selector, and
 * hands a picked contact back through shared static fields. onStart starts a Contacttask when the
 * global contact lists are missing, then builds MySeparatedListAdapter over
 * NGNContacts.AllNGNContact. That adapter splits contacts into one CustomContactadaper per first
 * letter and skips repeats of the same last-8-digit number. The search watcher builds a new
 * adapter over a filtered copy. A row click writes the number into Settings.tempnum in "DID" mode,
 * or else into the Schedulecall_page fields, then closes the activity.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.velnenia.Contacts.ContactClient;
import com.velnenia.Contacts.Contacttask;
import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.utils.SeparatedListAdapter;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SideSelector;
import com.velnenia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ContactsAllDialog extends Activity {
	private TextView noRecord;
	private ListView mListView;
	SideSelector sideSelector;
	MySeparatedListAdapter mAdapter = null;
	Context context = this;
	EditText AutoEdit;
	List<NgnContact> locallist = null;
	
	/**
	 * Static, so the last search result outlives the activity. Each search clears and refills it,
	 * and an empty search sets it back to null.
	 */
	public static List<NgnContact> contactsTemp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.contacts_all);
		init();
	}
	void init() {
		mListView = (ListView) findViewById(R.id.screen_tab_contacts_listView);
		sideSelector = (SideSelector) findViewById(R.id.side_selector);
		sideSelector.setVisibility(View.VISIBLE);
		noRecord = (TextView)findViewById(R.id.no_record);
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setHorizontalScrollBarEnabled(false);
		AutoEdit = (EditText) findViewById(R.id.edit_Auto);
		
		AutoEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) 
				{
					AutoEdit.setHint("");
					
				} 
				else
				{
					AutoEdit.setHint(R.string.type_name_to_search);
				}
			}
		});
		Utils.setFontStyle(context, AutoEdit);
		if(AutoEdit!=null){
			AutoEdit.addTextChangedListener(watcher);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// When this check fails, the list is not built here; only SipChatUser.questionContact is
		// called.
		if(Utils.isGetApiContact(ContactsAllDialog.this)){
			getContact(ContactsAllDialog.this);
			AdapterRefresh();
		}else{
			SipChatUser.questionContact(ContactsAllDialog.this);

		}
		
	}
	
	
	 // loads the contacts only when they are not yet available
	 public static void getContact(Activity activity){
		// A task starts when the global list is null or empty, or when ContactClient.ClientContact
		// is null. AdapterRefresh then runs at once on whatever AllNGNContact holds at that
		// moment.
		if((NGNContacts.AllNGNContact == null || NGNContacts.AllNGNContact.size() == 0)
					|| (ContactClient.ClientContact == null )
				 ){
					new Contacttask(activity).Starttask(false);
		}
	 }
	
	/**
	 * A null global list leaves both the list and the no-record view as they were.
	 */
	void AdapterRefresh(){
		if (NGNContacts.AllNGNContact != null) {
			mAdapter = new MySeparatedListAdapter(context, NGNContacts.AllNGNContact,"");
			if(mListView!=null && sideSelector!=null){
				mListView.setAdapter(mAdapter);
				sideSelector.invalidate();
				sideSelector.setListView(mListView);
				mAdapter.notifyDataSetChanged();
			}
			if (NGNContacts.AllNGNContact != null&& NGNContacts.AllNGNContact.size() > 0) {
				setNoRecorView(false);
			} else {
				setNoRecorView(true);
			}
		}	 
	}
	
	class MySeparatedListAdapter extends SeparatedListAdapter implements SectionIndexer {
		
		
		final Context context;
		final List<NgnContact> Allcontacts;
		private final LayoutInflater mInflater;
		CustomContactadaper contactadaper;
		List<String> Listfilter = null;

		final String boldname;
		

		public MySeparatedListAdapter(Context context,List<NgnContact> mPhoneContacts,String boldname) {
			super(context);
			this.context = context;
			this.Allcontacts = mPhoneContacts;
			this.mInflater = LayoutInflater.from(context);
			this.boldname=boldname;
			// Sections are built only for a non-empty list, so an empty list gives an adapter with
			// no sections.
			if (Allcontacts != null && Allcontacts.size() > 0) {
				if (Listfilter == null)
					Listfilter = new ArrayList<String>();
				else
					Listfilter.clear();
				
				// headerSection declares its own local adapter, so this field instance receives no
				// contacts.
				if(contactadaper == null)
					contactadaper = new CustomContactadaper(context,boldname);

				headerSection();
			}
			notifyDataSetChanged();
		}
	
		// groups the contacts by the first letter of their name, skipping duplicate numbers
		void headerSection() {
			clearSections();
	       // "$" makes the first letter open a new section. Example: "anna", "Ben", "bob" give
	       // sections A and B, and "bob" joins B because the group is upper-cased. The input must
	       // be sorted by name: A, B, A would give two A sections.
	       String lastGroup = "$";
	       CustomContactadaper contactadaper = null;
	       for (NgnContact contact : Allcontacts) {
			final String displayName = contact.getmDisplayName();
	    	   if(displayName != null && displayName.length() > 0){
	   				// Contacts with an empty or null name are skipped and reserve no number. A
	   				// later contact whose first number has the same last-8-digit key is dropped,
	   				// even under another name.
	   				String num = NGNContacts.getlast8digitNumber(contact.getmFirstnumber());
	   					if (Listfilter != null && !Listfilter.contains(num)) 
	   					{
							
	   						final String group = displayName.substring(0, 1).toUpperCase();
							if (!group.equalsIgnoreCase(lastGroup))
	   						{
	   							lastGroup = group;
	   							contactadaper = new CustomContactadaper(context,lastGroup, boldname);
	   							addSection(lastGroup,contactadaper);
	   						}
	   						// Null only when the very first grouped name starts with "$"; such
	   						// contacts are dropped until a real section opens.
	   						if (contactadaper != null) {
	   							Listfilter.add(num);
	   							contactadaper.addContact(contact);
	   						}
	   					}
					}
	   			}
		}

		@Override
		protected View getHeaderView(int position, View convertView,ViewGroup parent, Adapter adapter) {
			if (convertView == null) 
			{
				convertView = this.mInflater.inflate(R.layout.view_list_header, parent, false);
			}
			TextView tvDisplayName = (TextView) convertView.findViewById(R.id.view_list_header_title);
			// The adapter passed in is the section's CustomContactadaper, and getSectionText also
			// notifies that section of a data change.
			tvDisplayName.setText(((CustomContactadaper) adapter).getSectionText());
			return convertView;
		}
		
		@Override
		public int getPositionForSection(int section) {
		 // Maps a letter index linearly onto rows, with float math so the ratio is not cut to 0.
		 // Example: 26 letters and 260 rows give 10 / 26 * 260 = 100 for section 10, whatever
		 // contacts sit there.
		 return (int) (((float)section / (float)getSections().length) * getCount());
	  	}

		@Override
		public int getSectionForPosition(int position) {
		  return 0;
		}

		@Override
		public Object[] getSections() {
		// The letters come from SideSelector.ALPHABET on each call, whether or not a section
		// exists for them.
		int numLetters = SideSelector.ALPHABET.length;
		String[] letters = new String[numLetters];
		for (int i = 0; i < numLetters; i++) {
		  letters[i] = String.valueOf(SideSelector.ALPHABET[i]);
		}
		return letters;
		}
	}

	class CustomContactadaper extends BaseAdapter 	{
		public ArrayList<NgnContact> Allcontacts;
		LayoutInflater inflater;
		final Context context;
		/**
		 * One holder field is shared by all rows and reassigned on every getView call.
		 */
		ViewHolder holder = null;
		final String boldname;
		private String mSectionText;

		/**
		 * Leaves mSectionText null; getHeaderView shows text only from the three-argument form.
		 */
		public CustomContactadaper(Context context,String boldname) {
			this.context = context;
			this.boldname=boldname;
		}
		
		public CustomContactadaper(Context context,String mSectionText,String boldname)
		{
			this.context = context;
			this.boldname=boldname;
			this.mSectionText = mSectionText;
		}

		public String getSectionText()
		{
		 notifyDataSetChanged();
		 return mSectionText;
		}

		public void addContact(NgnContact contact) {
		if (Allcontacts == null)
		Allcontacts = new ArrayList<NgnContact>();
		Allcontacts.add(contact);
		}

		public int getCount() {
			return Allcontacts == null ? 0 : Allcontacts.size();
		}

		public Object getItem(int position) {
			return Allcontacts != null&& Allcontacts.size() > position ? Allcontacts.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			TextView txtTitle;	
			LinearLayout linearLayout;
			TextView txtName;
			TextView txtNumber;
			TextView txtStatus;
			ImageView ivAvatar;
			ImageView ivAppIcon;
			CheckBox checkBox;
			
		}

		public View getView(final int position, View convertView,final ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.screen_tab_contacts_contact_item,null);
				holder = new ViewHolder();
				holder.ivAvatar = (ImageView) view.findViewById(R.id.screen_tab_contacts_item_imageView_avatar);
				holder.ivAppIcon = (ImageView) view.findViewById(R.id.image_arrow);
				holder.txtName = (TextView) view.findViewById(R.id.screen_tab_contacts_item_textView_displayname);
				holder.txtNumber = (TextView) view.findViewById(R.id.screen_tab_contacts_item_number);
				holder.txtStatus = (TextView) view.findViewById(R.id.screen_tab_contacts_item_status);
				holder.checkBox = (CheckBox)view.findViewById(R.id.check_box);
				holder.txtTitle = (TextView) view.findViewById(R.id.header);
				holder.linearLayout = (LinearLayout)view.findViewById(R.id.Linearout112);
				holder.txtName.setTextSize(14);
				holder.checkBox.setVisibility(View.GONE);
				holder.checkBox.setFocusable(false);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// getCount is 0 while Allcontacts is null, so this runs only once contacts were added.
			NgnContact contact = Allcontacts.get(position);
			if (contact != null) {
				// The icon is shown for app users or for numbers in ContactClient.ClientNumber.
				// The online image is set when the contact is currently online or has an off time;
				// otherwise this code leaves the image unchanged.
				if (contact.isAppUser()
						|| (ContactClient.ClientNumber != null && ContactClient.ClientNumber.contains(contact.getmFirstnumber())))
				{
					holder.ivAppIcon.setVisibility(View.VISIBLE);
					if(contact.getStatusCurrent()){
						holder.ivAppIcon.setImageResource(R.drawable.user_online);
					}else{
						if(contact.getOfftime() != null){
							holder.ivAppIcon.setImageResource(R.drawable.user_online);
						}
					}
						
				}
				 else {
					holder.ivAppIcon.setVisibility(View.INVISIBLE);
				}

				

				// boldname is the search text used for highlighting; AdapterRefresh passes an
				// empty string.
				holder.txtName.setText(Utils.formatContactSearch(contact.getmDisplayName(),boldname));
				holder.txtNumber.setVisibility(View.VISIBLE);
				holder.txtNumber.setText(Utils.formatContactSearch(contact.getmFirstnumber(),boldname));
				holder.txtNumber.setVisibility(View.VISIBLE);
				 Utils.e("", contact.getmDisplayName()+"contact --- "+contact.isCheck()+"==="+contact.getmFirstnumber());
				holder.checkBox.setVisibility(View.GONE);

				// The click handler is attached only when the context's string form contains this
				// class name.
				if (context != null && context.toString().contains("ContactsAllDialog")){
					// The row's contact is stored as the tag, and the listener reads it back from
					// the clicked view.
					holder.linearLayout.setTag(contact);
					holder.linearLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							LinearLayout cb = (LinearLayout) v;
							NgnContact contact = (NgnContact)cb.getTag();
							if(contact!=null)
							{
								// In "DID" mode only the number is handed back, and the mode is
								// reset to an empty string before closing.
								if(Settings.modecontact=="DID")
								{
									Settings.tempnum = contact.getmFirstnumber();
									Settings.modecontact = "";
									if(context instanceof Activity){
										((Activity)context).finish();
									}
								}else{
									
								if(Schedulecall_page.Name != null && Schedulecall_page.Number != null)
								{
									String name = contact.getmDisplayName();
									Schedulecall_page.Name.setText(name);
									if(contact.getmFirstnumber() != null)
									{
										// the selected spinner item holds the country prefix in brackets
										String[] strArr = Schedulecall_page.spinner1.getSelectedItem().toString().split("\\(");
										String temp_prefix = strArr[1].replaceAll("\\)", "");
										String spintext = temp_prefix;
										// "011" is tested before "00" and "0" because those
										// numbers also start with "0". With prefix 44: "011123"
										// becomes "+44123", "0207" becomes "+44207", "449876543"
										// stays as is, and "987" becomes "44987", all with any "+"
										// removed first.
										if(spintext!=null && contact.getmFirstnumber().toString().startsWith("011")){
											Schedulecall_page.Number.setText("+"+contact.getmFirstnumber().replace("+", "").replaceFirst("011", spintext).trim());
										}else if(spintext!=null && contact.getmFirstnumber().toString().startsWith("00")){
										    Schedulecall_page.Number.setText("+"+contact.getmFirstnumber().replace("+", "").replaceFirst("00", spintext).trim());
										}else if(spintext!=null && contact.getmFirstnumber().toString().startsWith("0")){
											Schedulecall_page.Number.setText("+"+contact.getmFirstnumber().replace("+", "").replaceFirst("0", spintext).trim());
										}else if(spintext!=null && contact.getmFirstnumber().replace("+", "").startsWith(spintext) 
												&& contact.getmFirstnumber().replace("+", "").length()>6){
											Schedulecall_page.Number.setText(contact.getmFirstnumber().replace("+", ""));
										}else if(spintext != null){
											Schedulecall_page.Number.setText(spintext+contact.getmFirstnumber().replace("+", ""));
										}else{
											Schedulecall_page.Number.setText(contact.getmFirstnumber().replace("+", ""));
										}
									}
									if(context instanceof Activity)
									{
										((Activity)context).finish();
									}
								}}}
							
						} 
					});
				}
				
				if(contact!=null && contact.getImageUrl() != null && !contact.getImageUrl().equalsIgnoreCase("")){
					// A contact with an image URL hides the header title and shows the thumbnail
					// path. Otherwise the raw URL, possibly null or empty, goes to displayImage.
					if(holder.txtTitle.getVisibility() == View.VISIBLE){
						holder.txtTitle.setVisibility(View.INVISIBLE);
					}
					String path = Utils.getthumbnailpath(contact.getImageUrl());
					Utils.displayImage(path, holder.ivAvatar,context);
				} else {
					Utils.displayImage(contact.getImageUrl(), holder.ivAvatar,context);
				}
			} 
			
			return view;
		}
	}

	/**
	 * true hides the list and shows the no-record text; false does the reverse. Nothing changes
	 * when the no-record view is missing.
	 */
	public void setNoRecorView(Boolean bool) {
		if(noRecord!=null){
			if (bool) {
				if(mListView!=null){
					mListView.setVisibility(View.GONE);
				}
				noRecord.setVisibility(View.VISIBLE);
			}
			else {
				if(mListView!=null){
					mListView.setVisibility(View.VISIBLE);
				}
				noRecord.setVisibility(View.GONE);
				
			}
		}
	}
	
	
	
	
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}
		
		// filters the contacts by name or number
		@Override
		public void afterTextChanged(Editable arg0) {
			// The lowercase copy is used for matching, while boldname keeps the typed case for
			// highlighting.
			String name = AutoEdit.getText().toString().trim().toLowerCase();
			String boldname = AutoEdit.getText().toString().trim();
			AutoEdit.getText().toString().trim().length();
			
			if(contactsTemp==null)
				contactsTemp= new ArrayList<NgnContact>();
			else
				contactsTemp.clear();
			
			if(locallist == null)
				locallist = new ArrayList<NgnContact>();
			else
				locallist.clear();
			
			// The search works on a copy, so filtering never changes the global list.
			if(NGNContacts.AllNGNContact!=null)
				locallist.addAll(NGNContacts.AllNGNContact);
			
			MySeparatedListAdapter mAdapter;
			if (locallist != null) {
				if (name.toString().trim().length() > 0) {
					
					for (NgnContact contact : locallist)
					{
						// A null display name or first number is treated as empty and matches
						// nothing.
						String contactName =   contact.getmDisplayName() != null ? contact.getmDisplayName().toLowerCase() : "";
						String contactNumber =   contact.getmFirstnumber() != null ? contact.getmFirstnumber().toLowerCase() : "";
						// Substring match on name or number. Example: "an" matches "Dana" and
						// "Anton", and "55" matches any number containing "55".
						if (contactName.contains(name) || (contactNumber.contains(name))) {
								contactsTemp.add(contact);
						}
					}
					if(contactsTemp.size()>0)
						setNoRecorView(false);
					else
						setNoRecorView(true);
					
					// The filtered list goes through the same grouping and number check as the
					// full list.
					mAdapter = new MySeparatedListAdapter(context,contactsTemp,boldname);
				} else {
					setNoRecorView(false);
					mAdapter = new MySeparatedListAdapter(context,locallist,boldname.trim());
					// An empty search shows the full copied list and drops the old result.
					contactsTemp = null;
				}
			

				// This assumes init found the list view; unlike AdapterRefresh, there is no null
				// check here.
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();

			} else {
				setNoRecorView(true);
			}
			// Because locallist is set to null, the next change allocates a new list instead of
			// clearing the one the current adapter was built on.
			locallist = null;
		}
	};

}
