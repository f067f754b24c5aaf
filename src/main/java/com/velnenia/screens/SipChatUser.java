/*
 * Lets the user pick contacts from a searchable list that is split into letter sections and has a
 * checkbox on each row. With one contact picked, the activity returns that contact as a one-to-one
 * chat partner. With several, it creates a new group through a web API, and in add-participant
 * mode it adds the picked numbers to an existing group. The picked SIP numbers are kept in
 * AddNumber, which the row checkboxes, onClick and edittextUpdate share; edittextUpdate writes the
 * matching names into next_page. onStart reads the intent extras through onPreviewUser, then
 * either loads the list through retrive or starts the permission dialogs questionContact,
 * ConAccess and WhyAllow. Group results send a notice message through the bound ISipService and
 * hand the outcome back with setResult.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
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
import com.velnenia.api.ISipService;
import com.velnenia.db.query.DB_Countrylist;
import com.velnenia.db.query.GroupDBQuery;
import com.velnenia.service.SipService;
import com.velnenia.ui.messages.MessageFragment;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Global;
import com.velnenia.utils.SeparatedListAdapter;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SideSelector;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.JsonHelper;
import com.velnenia.utils.json.MyArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SipChatUser extends ListActivity implements OnClickListener {
	CountDownTimer counter = null;
	CustomContactadaper mAdpter;
	private EditText SipEdit;
	private TextView addContact, headertext, noRecord;

	private EditText next_page;
	/**
	 * Trimmed SIP numbers of the checked rows; created lazily by the row listeners and addContact,
	 * and set back to null in the finally block of onClick.
	 */
	ArrayList<String> AddNumber = null;
	StringBuilder Sendnumber;
	/**
	 * Static; holds the group unique code after a create or update, and is both the target and the
	 * isAlphaNumeric test of sendMessage.
	 */
	public static String numberlist = null;
	String herdertext = "select Contact(s)";
	Activity conActivity = this;
	String gname, key;
	/**
	 * Phone numbers of the existing group's participants, filled by onPreviewUser; rows whose
	 * number matches one of them are shown checked and cannot be toggled.
	 */
	List<String> groupUserlist = null;
	String groupName = null;
	/**
	 * Set from the boolean "type" extra; when true, onClick routes every selection to
	 * addParticipantAPI.
	 */
	boolean isAddparticipant = false;
	String old_number = null;
	int _countParticipant = 0;
	TextView backbtn;
	GroupDBQuery dbQuery;
	MySeparatedListAdapter separatedListAdapter;
	/**
	 * Static result list of the last non-empty search; set to null when the search box is emptied.
	 */
	public static List<NgnContact> contactsTemp = null;
	ProgressBar progressBar;
	/**
	 * Static copy of ContactClient.ClientContact reused by SetAdapter, so the same list object
	 * outlives one activity instance.
	 */
	static ArrayList<NgnContact> locList = null;
	DB_Countrylist dbc;
	static NgnContact bigCache=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sip_tab_contacts);

		init();
		
		// The service arrives later through connection, and sendMessage skips sending while
		// service is still null.
		bindService(new Intent(this, SipService.class), connection,
				Context.BIND_AUTO_CREATE);

	}

	private void init() {
		addContact = (TextView) findViewById(R.id.Add_contact);
		headertext = (TextView) findViewById(R.id.info);
		next_page = (EditText) findViewById(R.id.next_page);
		SipEdit = (EditText) findViewById(R.id.sip_search);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		backbtn = (TextView) findViewById(R.id.back_btn);
		noRecord = (TextView) findViewById(R.id.no_record);
		herdertext = getString(R.string.select_contact);
		headertext.setText(herdertext);

		addContact.setVisibility(View.VISIBLE);
		next_page.setHint("Select Contacts");
		// next_page only shows the picked names that edittextUpdate writes, so it is made
		// unfocusable to keep the user from typing into it.
		next_page.setFocusable(false);
		next_page.setFocusableInTouchMode(false);
		addContact.setOnClickListener(this);
		backbtn.setOnClickListener(this);
		// Registered here and unregistered in onDestroy; the two calls must stay paired, or the
		// receiver leaks or unregistering throws.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.velneniaAPP.update_contacts");
		intentFilter.addAction("com.velneniaAPP.REFRESH_PRESENCE");
		registerReceiver(updateContact, intentFilter);
		SipEdit.addTextChangedListener(watcher);
		// The search hint is cleared while the field has focus and restored when it loses focus.
		SipEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange( View v, boolean hasFocus ) {
			    if(hasFocus) {
			    	SipEdit.setHint( "");
			    } else {
			    	SipEdit.setHint( R.string.type_name_to_search);
			    }
			}
		});
	}

	/**
	 * true hides the list and shows the no-record text, false does the reverse; nothing happens
	 * when noRecord was not found in the layout.
	 */
	public void setNoRecorView(Boolean bool){
		if(noRecord != null){
			if(bool){
				if(getListView() != null) getListView().setVisibility(View.GONE);
				
				noRecord.setVisibility(View.VISIBLE);
			}else{
				if(getListView() != null) getListView().setVisibility(View.VISIBLE);
				
				noRecord.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.Add_contact:
			// Every Add_contact path, including returning a single contact, needs the network;
			// without it only an error message is shown.
			if (Utils.isNetworkAvailable(conActivity)) {
				StringBuilder sbNew = new StringBuilder();

				try {
					// More than 100 picked numbers shows a dialog and sends nothing; the finally
					// block still clears the selection.
					if (AddNumber != null && AddNumber.size() > 100) {
						Utils.showOkDialogwithID(R.string.you_can_not_10contact,R.string.ok, this);
					} else {
						// With nothing picked, an edit of an existing group just backs out, and a
						// fresh pick asks for at least one contact.
						if (AddNumber == null || AddNumber.size() == 0) {
							if(groupUserlist != null && groupUserlist.size()  >0){
								onBackPressed();
							}
							else{
								Utils.showOkDialogwithID(R.string.please_select_at_least_one_contact,R.string.ok, this);
							}
						} else {
							// For a group the current user is appended and every number gets a
							// trailing comma, e.g. ["111","222"] plus own name "me" gives
							// "111,222,me,".
							if (AddNumber != null && AddNumber.size() > 1) {
									// a group chat also includes the current user
									AddNumber.add(Settings.USER_NAME);
									for (String number : AddNumber) {
										sbNew.append(number).append(",");
									}
									 Utils.e("", "Addnumber more in size 2");
								 
							} else {
								// A single pick is kept without a comma, and the later
								// contains(",") test relies on that to mark a one-to-one chat.
								if(AddNumber != null && AddNumber.size() == 1){
									for (String number : AddNumber) {
										sbNew.append(number.trim());
								}
								
								}
							}
						
							String sipID = sbNew.toString().replaceAll("\\s", "");
							// Stored globally because addParticipantAPI's onPostExecute splits
							// this comma list to work out which members are new.
							Settings.PARTICPENTS = sipID;
							Utils.e("", sipID +"Addnumber more in ----------------------" + AddNumber.size());
							if(AddNumber != null && AddNumber.size() > 1 && sipID != null ){
								int _size =AddNumber.size();
								if(_countParticipant != _size){

								}
							}
							// next_page is non-empty only after edittextUpdate has rendered at
							// least one name; otherwise nothing is sent.
							if (next_page.getText().toString().length() != 0) {
								if(_countParticipant == 1){
									old_number = Settings.USER_NAME.trim();
								}
								Utils.e("", "------------------ sending intent----------");

								// A single contact outside add mode is mapped to its database
								// remote number, returned with groupname "none" and RESULT_OK, and
								// the activity finishes.
								if (isAddparticipant != true && AddNumber.size() == 1) {
									Intent intent = getIntent();

									if (sipID != null
											&& !sipID.contains(",")) {

										groupName = "none";

									}
									sipID = SipChatManage.getDatabaseRemoteNumber1(sipID,Global.getAppContext());
									intent.putExtra(Intent.EXTRA_PHONE_NUMBER,sipID.replaceAll("\\s", ""));
									intent.putExtra("sipID", sipID.replaceAll("\\s", ""));
									intent.putExtra("groupname", groupName);
									Settings.GROUP_NAME = groupName;
									setResult(Activity.RESULT_OK, intent);
									
									finish();

								} else if (isAddparticipant != true && AddNumber.size() > 1) {

									// Several contacts outside add mode start a new group; the
									// result is returned asynchronously from createGroupAPI's
									// onPostExecute.
									groupName = "Velnenia Group";
									createGroupAPI(sipID.replaceAll("\\s", ""));

								
								} else if(isAddparticipant == true){
									// In add mode a selection of any size goes to the group
									// update, with MessageFragment.remoteFrom used as the group
									// unique code.
									addParticipantAPI(sipID.replaceAll("\\s", ""),MessageFragment.remoteFrom);
								}

							}
						

						}
					}
					
				} catch (Exception e) {
				} finally {
					// Runs on every branch, including the limit and empty-selection dialogs, so a
					// later tap starts from an empty selection until rows are toggled again.
					groupUserlist = null;
					groupName = null;
					AddNumber = null;
				}
			} else {
				Utils.showInternetErrorMessage(conActivity);
			}
			break;
		}
	}

	/**
	 * Works only once contact-API access has been granted. If the contact cache is empty, it shows
	 * the progress bar and starts NGNContacts.Task. The update_contacts broadcast then calls
	 * retrive again, and that second call reaches SetAdapter.
	 */
	private synchronized void retrive(Context context){
		if(Utils.isGetApiContact(context)){

			// Hides a bar left visible by an earlier call before deciding whether to load again.
			if(progressBar.getVisibility() == View.VISIBLE) progressBar.setVisibility(View.GONE);
		if(ContactClient.ClientContact == null || NGNContacts.AllNGNContact == null || NGNContacts.AllNGNContact.size() == 0){
			progressBar.setVisibility(View.VISIBLE);

			NGNContacts.Task(context);
		}
		else{
			if(ContactClient.ClientContact != null) SetAdapter();
		}
		}
	}
	/**
	 * Refills locList from ClientContact, clears AddNumber and the check flag of every contact,
	 * then rebuilds the sectioned adapter so that no old ticks survive a reload.
	 */
	private synchronized void SetAdapter(){
		if(ContactClient.ClientContact != null){
		if(locList != null && ContactClient.ClientContact.size()>0){
			locList.clear();
			locList.addAll(ContactClient.ClientContact);
		}
		
		if(locList == null){
			locList = new ArrayList<NgnContact>();
			locList.addAll(ContactClient.ClientContact);		
		}
		if (AddNumber != null) AddNumber.clear();
		for(NgnContact contacts:locList){
			contacts.setCheck(false);
		}
		separatedListAdapter = new MySeparatedListAdapter(SipChatUser.this,locList,"");
		setListAdapter(separatedListAdapter);
		}
		// Whether the empty view shows depends on ClientContact, not on locList.
		if(ContactClient.ClientContact != null && ContactClient.ClientContact.size() > 0) setNoRecorView(false);
		else setNoRecorView(true);
	}
	/**
	 * Adapter for the contacts of one letter section. Its rows carry checkboxes that add or remove
	 * SIP numbers in the activity's AddNumber.
	 */
	class CustomContactadaper extends BaseAdapter {

		final String boldname;
		final Context context;
		public ArrayList<NgnContact> Allcontacts;
		LayoutInflater inflater;
		private String mSectionText;
		ViewHolder holder = null;

		public CustomContactadaper(Context context, String bold) {
			this.context = context;
			this.boldname = bold;
	
		}
		public CustomContactadaper(Context context, String text, String bold) {
			this.context = context;
			this.boldname = bold;
			mSectionText = text;
		}

		/**
		 * Calls notifyDataSetChanged and then returns the section letter; getHeaderView uses this
		 * letter as the header title.
		 */
		public String getSectionText() {

			notifyDataSetChanged();

			return mSectionText;

		}

		/**
		 * Creates the list on the first add. On that first add it also seeds AddNumber with the
		 * existing group's numbers, leaving out the own user name and any duplicates, and
		 * refreshes next_page. The first add of every section does this, and the contains test
		 * keeps the seeded numbers unique.
		 */
		public void addContact(NgnContact cont) {
			if (Allcontacts == null) {
				Allcontacts = new ArrayList<NgnContact>();

				if (AddNumber == null)
					AddNumber = new ArrayList<String>();
				if (groupUserlist != null) {

					for (String num : groupUserlist) {
						if (!AddNumber.contains(num)
								&& (Settings.USER_NAME != null)
								&& (!Settings.USER_NAME.equalsIgnoreCase(num)))
							AddNumber.add(num);
					}

					edittextUpdate(context);
				}
			}

			Allcontacts.add(cont);

		}

		@Override
		public int getCount() {
			return (Allcontacts == null) ? 0 : Allcontacts.size();
		}

		@Override
		public Object getItem(int position) {
			return ((Allcontacts != null) && (Allcontacts.size() > position)) ? Allcontacts
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View vi = convertView;

			// Listeners are attached once per inflated row; they read the bound contact from the
			// checkbox tag, so a recycled row acts on whatever contact it currently shows.
			if (convertView == null) {

				inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(
						R.layout.screen_tab_contacts_contact_item_new, null);
				holder = new ViewHolder();
				holder.ivAvatar = (ImageView) vi
						.findViewById(R.id.screen_tab_contacts_item_imageView_avatar);
				holder.ivAppIcon = (ImageView) vi
						.findViewById(R.id.image_arrow);
				holder.txtName = (TextView) vi
						.findViewById(R.id.screen_tab_contacts_item_textView_displayname);

				holder.txtNumber = (TextView) vi
						.findViewById(R.id.screen_tab_contacts_item_number);

				holder.txtStatus = (TextView) vi
						.findViewById(R.id.screen_tab_contacts_item_status);
				holder.checkBox = (CheckBox) vi.findViewById(R.id.check_box);
				holder.txtTitle = (TextView) vi.findViewById(R.id.header);
				holder.linearLayout = (LinearLayout) vi
						.findViewById(R.id.Linearout11);
				holder.txtName.setTextSize(18);

				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setFocusable(false);
				
				// Captured from the layout before any image loads, so rows without an image URL
				// can be reset to it.
				holder.defaultAvatar = holder.ivAvatar.getDrawable();
				vi.setTag(holder);
				final CheckBox rowCheckBox = holder.checkBox;
				// Tapping anywhere in the row forwards to the checkbox, so both kinds of tap share
				// one toggle handler.
				holder.linearLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						rowCheckBox.performClick();
					}
				});
				// Copies the checkbox state to the contact, then toggles its trimmed number in
				// AddNumber: tapping "123 " gives ["123"], and tapping again gives [].
				holder.checkBox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						CheckBox cb = (CheckBox) v;
						NgnContact contect = (NgnContact) cb.getTag();
						contect.setCheck(cb.isChecked());
						Utils.le("",contect.getmDisplayName() + "contact -onclick-- "+ contect.isCheck());
						if (AddNumber == null)
							AddNumber = new ArrayList<String>();
						if ((AddNumber != null)
								&& (AddNumber.contains(contect.getMsipNumber().trim()))) {
							AddNumber.remove(contect.getMsipNumber().trim());
						} else {
							AddNumber.add(contect.getMsipNumber().trim());
						}

						edittextUpdate(context);

					}
				});

			} else {
				holder = (ViewHolder) vi.getTag();

			}

			
				NgnContact contect = Allcontacts.get(position);
				if (contect != null) {

					holder.txtName.setText(Utils.formatContactSearch(
							contect.getmDisplayName(), boldname));

					holder.txtNumber.setText(Utils.formatContactSearch(
							contect.getMsipNumber(), boldname));
					Utils.e("",contect.getmDisplayName() + "contact --- "+ contect.isCheck());
					holder.checkBox.setVisibility(View.VISIBLE);
					// Only app users show a status line and the presence icon; other users have
					// both hidden.
					if (contect.isAppUser()) {
						holder.txtStatus.setVisibility(View.VISIBLE);
						holder.txtStatus.setText(Utils
								.unescapeJavaString(contect
										.getStatusMessage()));
						
						holder.ivAppIcon.setVisibility(View.VISIBLE);
						if (contect.getStatusCurrent()) {
							holder.ivAppIcon
									.setImageResource(R.drawable.user_online);
						} else {
							holder.ivAppIcon
									.setImageResource(R.drawable.user_online);
						}
					} else {
						holder.txtStatus.setVisibility(View.GONE);
						holder.ivAppIcon.setVisibility(View.GONE);
					}
					
					
					// A non-blank image URL loads a thumbnail and hides the section title;
					// otherwise the default avatar is restored so a recycled row does not keep the
					// previous image.
					if ((contect != null)
							&& ((contect.getImageUrl() != null) && (contect
									.getImageUrl().trim().length() != 0))) {
					if (holder.txtTitle.getVisibility() == View.VISIBLE)
						holder.txtTitle.setVisibility(View.INVISIBLE);
				
					String path = Utils.getthumbnailpath(contect.getImageUrl());
					Utils.displayImage(path, holder.ivAvatar,
							context);
					} else {
						holder.ivAvatar.setImageDrawable(holder.defaultAvatar);
					}
					

				}
				
				// Existing members are matched by the last 8 digits of the number, found as a
				// substring of the list's string form. They are locked as checked and marked
				// checked on the contact itself.
				if (groupUserlist != null && groupUserlist.size() > 0) {
					if (groupUserlist.toString().contains(
							NGNContacts.getlast8digitNumber(contect
									.getMsipNumber()))) {
						Utils.e("",groupUserlist + "----group userllist ---contains> " + contect.getMsipNumber());
						holder.checkBox.setChecked(true);
						holder.checkBox.setFocusable(false);
						holder.checkBox.setClickable(false);
						Utils.e("",contect.getmDisplayName() + "contact -onclick-- "+ contect.isCheck());
						contect.setCheck(true);

						edittextUpdate(SipChatUser.this);
					} else {
						// A recycled row may have been locked before, so clickable is restored
						// here for non-members.
						holder.checkBox.setChecked(contect.isCheck());
						holder.checkBox.setClickable(true);
					}
				} else {
					holder.checkBox.setChecked(contect.isCheck());
				}
				edittextUpdate(context);

				// Set after binding so the click listener reads this row's contact.
				holder.checkBox.setTag(contect);

			
			return vi;
		}

		private class ViewHolder {
			LinearLayout linearLayout;
			TextView txtName, txtTitle, txtStatus, txtNumber;
			ImageView ivAvatar, ivAppIcon;
			CheckBox checkBox;
			Drawable defaultAvatar;
		}

	}

	@Override
	protected void onListItemClick(final ListView l, final View v, int position,
			long id) {
		super.onListItemClick(l, v, position, id);
		Utils.e("", "--- on listitem clickm");
		// Row clicks toggle the checkbox here only while an existing group is being edited;
		// otherwise the row layout's own listener handles taps.
		if (v != null) {
			Utils.le("", "---- list view positon" + position);
			final CheckBox cb = (CheckBox) v.findViewById(R.id.check_box);
			/*
			 * members already in the group cannot be toggled
			 */
			if (groupUserlist != null && groupUserlist.size() > 0 && cb != null) {
				NgnContact contect = (NgnContact) cb.getTag();
				if (contect != null
						&& (!groupUserlist.toString().contains(
								NGNContacts.getlast8digitNumber(contect
										.getMsipNumber())))) {

					cb.performClick();

				}
			}

		}
	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Matching uses the lowercased, untrimmed text, while highlighting uses the trimmed
			// text as typed; the query "an" matches both "Anna" and "Dan".
			String name = SipEdit.getText().toString().toLowerCase();
			String boldname = SipEdit.getText().toString().trim();
			if(contactsTemp == null) contactsTemp = new ArrayList<NgnContact>();
			else contactsTemp.clear();
			
			if (ContactClient.ClientContact != null) {
				if (ContactClient.ClientContact != null
						&& ContactClient.ClientContact.size() > 0) {
					if (name.toString().trim().length() > 0) {

						for (NgnContact contect : ContactClient.ClientContact) {

							String uti = contect.getmDisplayName() != null ? contect.getmDisplayName()
									.toLowerCase() : "";

							String number = contect.getmFirstnumber() != null ? contect.getmFirstnumber()
									.toLowerCase() : "";

							if (uti.contains(name) || number.contains(name)) {
								contactsTemp.add(contect);
							}
							// Runs inside the loop, so the empty view follows the matches found so
							// far and ends up reflecting the final count.
							if(contactsTemp.size() > 0) setNoRecorView(false);
							else setNoRecorView(true);
						}

						// A new adapter is built on every keystroke; check marks survive because
						// they are stored on the NgnContact objects.
						separatedListAdapter = new MySeparatedListAdapter(
								SipChatUser.this, contactsTemp, boldname);
					} else {
						// An empty query shows the full contact list again.
						setNoRecorView(false);
						contactsTemp = null;
						separatedListAdapter = new MySeparatedListAdapter(
								SipChatUser.this,
								ContactClient.ClientContact,
								boldname);
					}
					setListAdapter(separatedListAdapter);
					separatedListAdapter.notifyDataSetChanged();
				}
				else{
					setNoRecorView(true);
				}
			}
		}
	};

	BroadcastReceiver updateContact = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A finished contact load dismisses the shared progress dialog opened by the
			// permission dialogs, clears the picked names and reloads the list.
			if (intent.getAction().equalsIgnoreCase("com.velneniaAPP.update_contacts")) {
				if (Settings.progressDialog != null && Settings.progressDialog.isShowing()) {
					Settings.progressDialog.dismiss();
					Settings.progressDialog = null;
				}
				if (progressBar != null) {
					if (progressBar.getVisibility() == View.VISIBLE)
						progressBar.setVisibility(View.GONE);
				}
				if (next_page != null) {
					next_page.getText().clear();
				}
				retrive(context);

			} else if (intent.getAction().equals("com.velneniaAPP.REFRESH_PRESENCE")) {
				if (separatedListAdapter != null) {
					if (getListView() != null) {

						separatedListAdapter.notifyDataSetChanged();
						getListView().refreshDrawableState();
					}
				}
			} 

		}

	};

	@Override
	protected void onStart() {
		super.onStart();
		// The extras are read again on every start, so the group membership and mode are rebuilt
		// before the list binds.
		onPreviewUser();
		
		if (Utils.isGetApiContact(this)) {
			retrive(this);
			
		}
		else{
			questionContact(this);
		}
		

	}

	/**
	 * Needs the "remoteNumber" extra. A value starting with "none" means there is no existing
	 * group; any other value loads the participants from MyArray.CHATGROUP_INFO_DETAIL in reverse
	 * order.
	 */
	void onPreviewUser() {
		Utils.getLoginCredentials(this);
		String number = getIntent().getStringExtra("remoteNumber").replaceAll(
				"\\s", "");
		groupName = getIntent().getStringExtra("groupname");

		isAddparticipant = getIntent().getBooleanExtra("type", false);
		if (isAddparticipant == true)
			old_number = number.replaceAll("\\s", "");

		if (groupUserlist == null)
			groupUserlist = new ArrayList<String>();
		else
			groupUserlist.clear();
		if (!((number == null) || (number.startsWith("none")))) {

			if (MyArray.CHATGROUP_INFO_DETAIL != null) {
				ArrayList<HashMap<String, Object>> participantlist = (ArrayList<HashMap<String, Object>>) MyArray.CHATGROUP_INFO_DETAIL
						.get("Participants");
				if (participantlist != null) {

					for (int i = (participantlist.size() - 1); i >= 0; i--) {

						String phone = participantlist.get(i)
								.get("ParticipantPhone").toString();

						groupUserlist.add(phone);
						
					}


				}
			}
			if (AddNumber == null)
				AddNumber = new ArrayList<String>();
			else
				AddNumber.clear();
			// Holds the number of existing group members at start; onClick compares it with 1 to
			// decide when to set old_number.
			_countParticipant = (short) groupUserlist.size();
			
		}
		
	}

	
	
	
	/**
	 * Explains why contact access is needed. Allow turns on the contact-API flag and starts the
	 * contact task behind a progress dialog, which the update_contacts receiver later dismisses;
	 * Do not allow only closes the dialog.
	 */
	public static void WhyAllow(final Context context){


		final Dialog dialog = new Dialog(context);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	
	
		dialog.setContentView(R.layout.screen_first_alertbox);
		TextView textView = (TextView) dialog.findViewById(R.id.desc);
		Button buttonok = (Button) dialog.findViewById(R.id.buttonOk);
		Button buttoncancel = (Button) dialog.findViewById(R.id.buttonCancel);
		textView.setText(R.string.why_access);
		
		buttonok.setText(R.string.allow);
		buttoncancel.setText(R.string.do_not_allow);



		Utils.setFontStyle(context, buttonok);
		Utils.setFontStyle(context, buttoncancel);

		
		buttonok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String message = context.getString(R.string.contact_access_mesg2);
				try {


					Settings.progressDialog  = new ProgressDialog(context);
			        Settings.progressDialog.setMessage(message);
					Settings.progressDialog.show();
					// This flag is what retrive and onStart check before loading contacts.
					Utils.setGetApiContact(context, true);
					new Contacttask(context).Starttask(true);
					
				} catch (Exception e) {
				}finally{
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

	/*
	 * Asks for access to the contacts; "why" explains the request.
	 */
	
	public static void ConAccess(final Context context) {
		// The allow button behaves as in WhyAllow, and the second button opens WhyAllow and
		// dismisses this dialog.
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.screen_first_alertbox);
		dialog.setTitle(R.string.address_access);
		TextView textView = (TextView) dialog.findViewById(R.id.desc);
		Button buttonok = (Button) dialog.findViewById(R.id.buttonOk);
		Button buttoncancel = (Button) dialog.findViewById(R.id.buttonCancel);
		textView.setText(R.string.contact_access);
		buttonok.setText(R.string.allow);
		buttoncancel.setText(R.string.why);


		Utils.setFontStyle(context, buttonok);
		Utils.setFontStyle(context, buttoncancel);
		Utils.setFontStyle(context, textView);



		buttonok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String message = context.getString(R.string.contact_access_mesg2);
				try {


					Settings.progressDialog  = new ProgressDialog(context);
			        Settings.progressDialog.setMessage(message);
					Settings.progressDialog.show();
					Utils.setGetApiContact(context, true);
					new Contacttask(context).Starttask(true);
					
				} catch (Exception e) {
				}finally{
					dialog.cancel();
				}
				
			
		
			}
			
		});
		
 buttoncancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {


					WhyAllow(context);
					
				} catch (Exception e) {
				}finally{
					dialog.dismiss();
				}
			
		
			}
			
		});
		dialog.show();

		

	}

	/*
	 * Asks for contact access permission.
	 */
	public static void questionContact(final Context context) {

		// First dialog of the permission chain: allow starts the contact load, and cancel moves on
		// to ConAccess.
		final Dialog dialog = new Dialog(context);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		dialog.setContentView(R.layout.contact_allowlayout);
		
		Button buttonok = (Button) dialog.findViewById(R.id.buttonOk);
		Button buttoncancel = (Button) dialog.findViewById(R.id.buttonCancel);

		Utils.setFontStyle(context, buttonok);
		Utils.setFontStyle(context, buttoncancel);
		// The params are copied before show and applied after show, so the shown window is
		// stretched to full screen.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		  lp.copyFrom(dialog.getWindow().getAttributes());
		    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		    

		    
		    
		 buttonok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					String message = context.getString(R.string.contact_access_mesg2);
					try {


						Settings.progressDialog  = new ProgressDialog(context);
				        Settings.progressDialog.setMessage(message);
						Settings.progressDialog.show();
						Utils.setGetApiContact(context, true);
						new Contacttask(context).Starttask(true);
						
					} catch (Exception e) {
					}finally{
						dialog.cancel();
					}
					
				
			
				}
				
			});
			
	 buttoncancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {


						ConAccess(context);
						
					} catch (Exception e) {
					}finally{
						dialog.cancel();
					}
				
			
				}
				
			});
	 
	    dialog.show();
	    dialog.getWindow().setAttributes(lp);
	
	}

	/**
	 * Unregisters the receiver, unbinds the service, clears service and closes the group database
	 * opened lazily by the API callbacks.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (updateContact != null)
			unregisterReceiver(updateContact);
		if(connection != null){
		
			unbindService(connection);
		}
		service = null;
		deinitializeGroupDb();
	}

	public ISipService service;

	/**
	 * Keeps service in step with the binding, so sendMessage can test it for null.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			service = ISipService.Stub.asInterface(binder);

		}

		public void onServiceDisconnected(ComponentName className) {
			service = null;

		}
	};


	/**
	 * Posts to a main-thread handler that joins the display names of AddNumber with "; ", using
	 * the raw number when no contact is found. For example, ["111","222"], where 111 belongs to
	 * Ann, shows "Ann; 222;", and the cursor is moved to the end.
	 */
	String edittextUpdate(Context context) {
		Sendnumber = new StringBuilder();
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (AddNumber != null && AddNumber.size() >= 0) {
					StringBuilder sb = new StringBuilder();
					for (String num : AddNumber) {
						String name = num;
						NgnContact ngContext = NGNContacts.getfromALLNgnContact(num);
						if (ngContext != null) {
							name = ngContext.getmDisplayName();
						}
						sb.append(name).append(";").append(" ");
						Sendnumber.append(num).append(",");
					}
					next_page.setText(sb.toString().trim());
					Editable _editable = next_page.getText();
					Selection.setSelection(_editable, _editable.length());
				}
			}
		});

		return Sendnumber.toString().trim();

	}

	/**
	 * Splits a contact list into letter sections, each backed by its own CustomContactadaper, and
	 * feeds the side letter index.
	 */
	class MySeparatedListAdapter extends SeparatedListAdapter implements
			SectionIndexer {
		List<String> Listfilter = null;
		final Context context;
		final List<NgnContact> Allcontacts;
		final String boldname;
		private final LayoutInflater mInflater;
		CustomContactadaper contactadaper;

		public MySeparatedListAdapter(Context context,
				List<NgnContact> contacts, String bold) {
			super(context);
			this.context = context;
			Allcontacts = contacts;
			mInflater = LayoutInflater.from(context);
			this.boldname = bold;
			
			// An empty or null list builds no sections, so the list shows nothing.
			if (Allcontacts != null && Allcontacts.size() > 0) {
				if (Listfilter == null)
					Listfilter = new ArrayList<String>();
				else
					Listfilter.clear();

				if (contactadaper == null)
					contactadaper = new CustomContactadaper(context, boldname);
				headerSection();
			}
			notifyDataSetChanged();
		}

		/**
		 * Walks the contacts in their given order. It skips null names and numbers already seen,
		 * compared by the last 8 digits, and opens a new section whenever the first letter differs
		 * from the previous one; "$" makes sure the first contact opens a section. Input order
		 * decides the grouping: Ann, Bob, Amy gives the sections A, B, A.
		 */
		void headerSection() {
			this.clearSections();
			String lastGroup = "$";
			CustomContactadaper mylistadapter = null;
			for (NgnContact uti : Allcontacts) {

				String name = uti.getmDisplayName();

				if (name != null) {
					String num = NGNContacts.getlast8digitNumber(uti
							.getmFirstnumber());
					if ((Listfilter != null && !Listfilter.contains(num))) {

						String firstChar = name.substring(0, 1).toUpperCase();
						if (!firstChar.equalsIgnoreCase(lastGroup)) {
							lastGroup = firstChar;
							mylistadapter = new CustomContactadaper(context,
									lastGroup/* header */, boldname);
							addSection(firstChar, mylistadapter);
						}
						if (mylistadapter != null) {
							if (groupUserlist != null
									&& groupUserlist.size() > 0) {
								// Uses an exact number match, unlike getView, which matches by the
								// last 8 digits.
								if (groupUserlist.contains(uti.getMsipNumber()))
									uti.setCheck(true);
							}
							Listfilter.add(num);
							mylistadapter.addContact(uti);
						}
					}
				}
			}

		}

		@Override
		protected View getHeaderView(int section, View convertView,
				ViewGroup parent, Adapter adapter) {

			// Reuses the header view when one is passed in and only replaces its title.
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.view_list_header,
						parent, false);
			TextView tvDisplayName = (TextView) convertView
					.findViewById(R.id.view_list_header_title);
			tvDisplayName.setText(((CustomContactadaper) adapter)
					.getSectionText());
			return convertView;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			// Maps a letter to a proportional position rather than to the section's real start:
			// with 260 rows and 26 letters, index 2 gives 20.
			return (int) (getCount() * ((float) sectionIndex / getSections().length));
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			// One single-character string per entry of SideSelector.ALPHABET, in the same order.
			final String[] chars = new String[SideSelector.ALPHABET.length];
			for (int i = 0; i < SideSelector.ALPHABET.length; i++) {
				chars[i] = String.valueOf(SideSelector.ALPHABET[i]);
			}
			return chars;
		}

	}
	/**
	 * Builds the create task and keeps it in Settings.mAsynTask; Utils.runonAsynTask is called
	 * only when the network is available.
	 */
	void createGroupAPI(final String participant) {
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			protected void onPreExecute() {
				super.onPreExecute();
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
			};

			// The request key is derived from the participant string itself; any exception leaves
			// result null, which onPostExecute reports as an internet error.
			protected String doInBackground(String... arg0) {
				String result = null;
				try {

					Map<String, Object> data = new HashMap<String, Object>();
					data.put("key", Encrypkey.Status_EncryKey(participant));
					data.put("username",Settings.SIP_USER_ID);
					data.put("passwd", Settings.SIP_USER_PASSWORD);
					data.put("participants", participant);
					result = Utils.RunAPI("https://chat.example/API-JSON/public_group_create.php", data);
				} catch (Exception e) {

				}
				return result;
			};

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				if (result != null) {
					try {
						String res = JsonHelper.chatGroup_Create(result);
						// On "success" the group name and unique code are read from
						// MyArray.CHATGROUP_CREATE_DETAIL; any other string is shown to the user
						// as it is.
						if (res.equalsIgnoreCase("success")) {

							if (MyArray.CHATGROUP_CREATE_DETAIL != null) {

								gname = MyArray.CHATGROUP_CREATE_DETAIL
										.get("GroupName").toString();
								key = MyArray.CHATGROUP_CREATE_DETAIL.get(
										"Uniquecode").toString();
								Settings.GROUP_NAME = gname;
							
										
								ContentValues cv = new ContentValues();
								String numb = key.replaceAll("\\s", "");
								numberlist =  numb;
								// The name is saved before the database row is updated and the
								// GROUPCREATED notice is sent; sendMessage needs numberlist set
								// first.
								SipChatManage.updateGroupName(Settings.GROUP_NAME,numberlist,SipChatUser.this);

								initializeGroupDb();
								cv.put(GroupDBQuery.GroupTableinfo.FIELD_GROUPNAME, Settings.GROUP_NAME);
								dbQuery.Updatetable(cv, numberlist.trim());
							
								String messagetxt = Utils.createGroupDelimeterString("GROUPCREATED",Settings.GROUP_NAME, numberlist);
								Log.e("create message ====>","Group--Mesaage--=->>"+ messagetxt);
								sendMessage(messagetxt);
								Intent intent = getIntent();
								// The group code goes back in place of a phone number, so the
								// caller opens the group chat.
								intent.putExtra(Intent.EXTRA_PHONE_NUMBER, key.replaceAll("\\s", ""));
								intent.putExtra("sipID", key);
								intent.putExtra("groupname", gname);
								setResult(Activity.RESULT_OK, intent);
								finish();
								// These fields are cleared so a later create does not reuse them.
								gname = null;
								key = null;
						
								

							}
							
						} else {
							Utils.showOkDialog(res, SipChatUser.this);
						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (progressBar != null)
							progressBar.setVisibility(View.GONE);
					}
				} else {
					if (progressBar != null)
						progressBar.setVisibility(View.GONE);
					Utils.showInternetErrorMessage(SipChatUser.this);
				}
			}

		};

		if (Utils.isNetworkAvailable(SipChatUser.this)) {
			Utils.runonAsynTask();
		} else {
			Utils.showInternetErrorMessage(SipChatUser.this);
		}
	}

	/**
	 * Appends a delimiter and a 32-character random id to the text, plus Settings.OLD_GROUP_NAME
	 * when numberlist is alphanumeric, and sends it to numberlist on the active account. Nothing
	 * is sent before the service is bound, and a RemoteException is only logged.
	 */
	void sendMessage(String textToSend) {
		try {
			String unique_id = SipChatManage.generateRandom(32);
			Log.e("","unique_id----->>>"+unique_id);
			String textmsg = "";
			if(Utils.isAlphaNumeric(numberlist)){
				textmsg =  textToSend + "@@I#@@#N#@@#F#@@#O@@" + unique_id + "@#9#@@#9#@"+ Settings.OLD_GROUP_NAME;
			}
			else{
				Log.e("","ELse----->>>");
				textmsg =  textToSend + "@@I#@@#N#@@#F#@@#O@@" + unique_id ;
			}

			long id = SipChatManage.getActiveAccountId(SipChatUser.this);

			if (service != null) {
				Log.e("","service--sipisp->>>"+service);
				Log.e("**WG*", "val at remote from" + numberlist);
				Log.e("","id--->>>"+id);
				Log.e("","textToSend--->>>"+textmsg);
				service.sendMessage(textmsg, numberlist, (int) id);
				Log.e("","test--->>>");
				
			}
		} catch (RemoteException e) {
			Log.e("","ExceptionException--->>"+e);
		}

	}
	/**
	 * Opens the group database once; later calls reuse the same open query object.
	 */
	void initializeGroupDb() {
		if (dbQuery == null) {
			dbQuery = new GroupDBQuery(SipChatUser.this);
			dbQuery.CreateDataBase();
			dbQuery.open();
		}
	}
	/**
	 * Closing and nulling lets initializeGroupDb open it again if needed.
	 */
	void deinitializeGroupDb() {
		if (dbQuery != null) {
			dbQuery.close();
			dbQuery = null;
		}
	}
	/**
	 * Same flow as createGroupAPI, but it sends the group unique code and the new participant list
	 * to the update endpoint.
	 */
	public void addParticipantAPI(final String participant,final String unique) {
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			protected void onPreExecute() {
				super.onPreExecute();
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
			};

			protected String doInBackground(String... arg0) {
				String result = null;
				try {

					Map<String, Object> data = new HashMap<String, Object>();
					data.put("key", Encrypkey.Status_EncryKey(unique));
					data.put("username", Settings.SIP_USER_ID);
					data.put("passwd", Settings.SIP_USER_PASSWORD);
					data.put("participants", participant);
					data.put("uniquecode", unique);

					result = Utils.RunAPI("https://chat.example/API-JSON/public_group_update.php", data);
				} catch (Exception e) {

				}
				return result;
			};

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				if (result != null) {
					try {
						String res = JsonHelper
								.chatGroup_Update(result);
						if (res.equalsIgnoreCase("success")) {

							// For each picked number not already in Settings.OLD_NUMBER_LIST, it
							// updates the group row and sends a PARTICIPANT notice. "111,222,me,"
							// splits into "111", "222" and "me", because split drops the trailing
							// empty entry.
							if (!Settings.PARTICPENTS
									.isEmpty()) {
								String[] par = Settings.PARTICPENTS
										.split(",");
								for (int i = 0; i < par.length; i++) {
									if (Settings.OLD_NUMBER_LIST
											.contains(par[i])) {
										continue;
									} else {

										ContentValues cv = new ContentValues();
										String numb = MyArray.CHATGROUP_INFO_DETAIL
												.get("Uniquecode")
												.toString().replaceAll("\\s", "");
										numberlist =  numb;
										SipChatManage.updateGroupName(Settings.GROUP_NAME,numberlist,SipChatUser.this);
										initializeGroupDb();
										cv.put(GroupDBQuery.GroupTableinfo.FIELD_GROUPNAME,
												Settings.GROUP_NAME);
										dbQuery.Updatetable(cv,numberlist.trim());
										String messagetxt = Utils.createGroupDelimeterString("PARTICIPANT", par[i], numberlist);
										sendMessage(messagetxt);
									}
								}
								// Cleared so a later update does not announce the same numbers
								// again.
								Settings.PARTICPENTS = "";
							}
							Intent intent = getIntent();

							// Returns the original remoteNumber extra, so the caller stays on the
							// same group chat.
							String number = getIntent().getStringExtra("remoteNumber").replaceAll("\\s", "");
							intent.putExtra(Intent.EXTRA_PHONE_NUMBER,number);
							setResult(Activity.RESULT_OK, intent);
							finish();

						} else {
							Utils.showOkDialog(res, SipChatUser.this);
						}

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (progressBar != null)
							progressBar.setVisibility(View.GONE);
					}
				} else {
					// A null result only hides the progress bar here; no error message is shown.
					if (progressBar != null)
						progressBar.setVisibility(View.GONE);
				}
			}

		};

		if (Utils.isNetworkAvailable(SipChatUser.this)) {
			Utils.runonAsynTask();
		} else {
			Utils.showInternetErrorMessage(SipChatUser.this);
		}
	}

}
