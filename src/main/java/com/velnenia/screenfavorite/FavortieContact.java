/*
 * Shows the contacts that are app users as a searchable list, opens a detail screen on tap and
 * starts a call on long press. onCreateView loads contacts through Contacttask when NGNContacts
 * has none cached. AdapterRefresh then copies every app-user entry of NGNContacts.AllNGNContact
 * into the static contactsTemp and binds a new MySeparatedListAdapter to the list and side
 * selector. The receiver registered in onCreate rebuilds the list on update_contacts and only
 * redraws it on REFRESH_PRESENCE. Typing in the search field rebuilds the adapter from a filtered
 * copy held in localTemp. The name, number and check fields are scratch state that a click handler
 * fills and resets to null when it finishes.
 */
package com.velnenia.screenfavorite;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.velnenia.Contacts.ContactClient;
import com.velnenia.Contacts.ContactQuery;
import com.velnenia.Contacts.Contacttask;
import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.screens.ContactDetailFragActivity;
import com.velnenia.screens.ContactPageFragment;
import com.velnenia.ui.SipHome;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SideSelector;
import com.velnenia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets ContactPageFragment.ISCONTACTPAGE_VISIBLE to true while its view exists and to false once
 * the view is destroyed; the options menu adds a refresh action that forces a contact reload.
 */
public class FavortieContact extends SherlockFragment {
	/* all Variables of this class */
	int UPDATE_CONTACT = 3456;
	/**
	 * Static, so it is shared by every instance; it is set to true on the first update_contacts
	 * broadcast, and this class never sets it back to false.
	 */
	public static boolean isBroadcast = false;
	ContactPageFragment.MySeparatedListAdapter favAdapter;
	ContactPageFragment.MySeparatedListAdapter cAdapter;
	/**
	 * Replaced with a new adapter on every refresh and on every search edit; the REFRESH_PRESENCE
	 * branch redraws whichever adapter is current.
	 */
	ContactPageFragment.MySeparatedListAdapter mAdapter = null;
	/**
	 * Holds the results of the current search, and is set to null when the search text is empty so
	 * that the full list is shown instead.
	 */
	private List<NgnContact> localTemp = null;
	private ListView mListView;
	private TextView networkText;
	/**
	 * Static, so the list of app users is shared across instances; AdapterRefresh clears and
	 * refills it, and onDestroyView sets it to null.
	 */
	private static List<NgnContact> contactsTemp = null;
	private EditText AutoEdit;
	ProgressBar Progress;
	View scroolview;
	View mainlayout;
	ImageView addcontactbtn;
	TextView backbtn;
	TextView headerview;
	RelativeLayout toplayout;
	SideSelector sideSelector;
	private String name = null;
	private String number = null;
	/**
	 * Is 1 when the chosen contact is an app user and 0 otherwise; it is passed to the detail
	 * screen as the check extra.
	 */
	int check = 0;
	/**
	 * Holds the contact picked by the last click or long press; the click handler sets it back to
	 * null after it opens the detail screen.
	 */
	private NgnContact BigCache = null;
	boolean isVisible = false;
	ProgressDialog progressDialog = null;
	/**
	 * Called by the back button when set; when it is null, the button falls back to the activity's
	 * onBackPressed.
	 */
	private OnQuitListener quitListener;
	
	
	/**
	 * If this fragment wants to finish the activity that contains it,
	 * it should call the given listener.
	 */
	public interface OnQuitListener {
		public void onQuit();
	}
	
	/**
	 * The hosting activity sets this right after committing the transaction, before any click can
	 * reach the back button.
	 */
	public void setOnQuitListener(OnQuitListener l) {
		this.quitListener = l;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed so that onCreateOptionsMenu runs and adds the refresh action.
		setHasOptionsMenu(true);

		/*
		 * set broadcast for refresh contact page @ updateContactReciever
		 */
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.velneniaAPP.update_contacts");
		filter.addAction("com.velneniaAPP.REFRESH_PRESENCE");
		// Registered here and unregistered in onDestroy, so the receiver lives for the whole
		// fragment lifetime, not only while the view exists.
		getActivity().registerReceiver(updateContactReciever, filter);
		ContactPageFragment.ISCONTACTPAGE_VISIBLE = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.screen_tab_contacts, container, false);
		// Only the constructor's effect is used; the new instance is not kept.
		new Utils(getActivity());
		ContactPageFragment.ISCONTACTPAGE_VISIBLE = true;

		/* initiate all the objects on the screen */
		init(view);

		if (AutoEdit != null) {
			AutoEdit.getText().clear();
		}

		// Contacts are loaded and shown here only when Utils.isGetApiContact allows it; otherwise
		// the list stays empty until an update_contacts broadcast calls AdapterRefresh.
		if (Utils.isGetApiContact(getActivity())) {
			// getContact may start a load through Contacttask, AdapterRefresh shows whatever is
			// cached right now, and a later update_contacts broadcast refreshes the list again.
			getContact();
			AdapterRefresh();
		}
		
		return view;
	}

	/**
	 * Intiate all the objects
	 */
	void init(View v) {
		// headerview, toplayout, backbtn and addcontactbtn are used at once below, so each id must
		// exist in screen_tab_contacts.
		mListView = (ListView) v.findViewById(R.id.screen_tab_contacts_listView);
		AutoEdit = (EditText) v.findViewById(R.id.edit_Auto);
		networkText = (TextView) v.findViewById(R.id.networkTextview);
		Progress = (ProgressBar) v.findViewById(R.id.Progress);
		scroolview = v.findViewById(R.id.progressContainer);
		mainlayout = v.findViewById(R.id.Contactlayout);
		addcontactbtn = (ImageView) v.findViewById(R.id.Add_contact);
		backbtn = (TextView) v.findViewById(R.id.refresh_app);
		headerview = (TextView) v.findViewById(R.id.info);
		headerview.setText("Velnenia Contacts");
		toplayout = (RelativeLayout) v.findViewById(R.id.lmagecontainer);
		toplayout.setVisibility(View.VISIBLE);
		sideSelector = (SideSelector) v.findViewById(R.id.side_selector);

		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (quitListener != null) {
					quitListener.onQuit();
				} else {
					getActivity().onBackPressed();
				}
			}
		});

		/* To save contact in Phonebook. */
		addcontactbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the system screen for inserting a contact, with the current search text
				// already filled in as the new contact's name.
				Intent intent = new Intent(Intent.ACTION_INSERT);
				intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

				intent.putExtra(Intents.Insert.NAME, AutoEdit.getText().toString());
				startActivity(intent);
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the text fires the watcher with empty text, which rebinds the full contactsTemp
		// list, so the page comes back unfiltered with the keyboard hidden.
		if (AutoEdit != null) {
			AutoEdit.getText().clear();
			InputMethodManager imPharamcy = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imPharamcy.hideSoftInputFromWindow(AutoEdit.getWindowToken(), 0);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ContactPageFragment.ISCONTACTPAGE_VISIBLE = false;
		contactsTemp = null;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onStop() {
		super.onStop();
		
	}

	/**
	 * Starts loading contacts when none are cached yet
	 */
	void getContact() {
		// A load starts when there is no cached list, when the cached list is empty, or when
		// ContactClient.ClientContact is null; the menu refresh passes true instead of false.
		if (NGNContacts.AllNGNContact == null || NGNContacts.AllNGNContact.size() == 0 || ContactClient.ClientContact == null) {
			new Contacttask(getActivity()).Starttask(false);
		}
	}

	
	/**
	 * add all app-user contacts into favourite contact list
	 */
	synchronized void AdapterRefresh() {
		// Clears the search text first; once the watcher has been attached, this also fires it
		// with empty text.
		if (AutoEdit != null) {
			AutoEdit.getText().clear();
		}
		// Shows the current network type and its icon above the list, but only when
		// Settings.NETWORK_TYPE is set.
		if (networkText != null && Settings.NETWORK_TYPE != null) {
			networkText.setText(Settings.NETWORK_TYPE);
			networkText.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getNetworkicon(getActivity()), null, null);
		}

		// Reuses the static list when it exists, so an adapter built from it earlier sees the
		// cleared and refilled contents.
		if (contactsTemp == null) {
			contactsTemp = new ArrayList<NgnContact>();
		} else {
			contactsTemp.clear();
		}

		/* store all app-user contacts into contactsTemp Array */
		if (ContactClient.ClientContact != null) {
			// Keeps only entries for which isAppUser() is true; when ContactClient.ClientContact
			// is null this loop is skipped, the list stays empty and no new adapter is built.
			for (NgnContact con : NGNContacts.AllNGNContact) {
				if (con.isAppUser()) {
					contactsTemp.add(con);

				}
			}

			// Passes an empty string as the third argument, whereas the watcher passes the raw
			// typed text there.
			mAdapter = new ContactPageFragment.MySeparatedListAdapter(getActivity(), contactsTemp, "");
			if (mListView != null && sideSelector != null) {
				mListView.setAdapter(mAdapter);
				// The side selector is redrawn and handed the list again after each new adapter.
				sideSelector.invalidate();
				sideSelector.setListView(mListView);
				mAdapter.notifyDataSetChanged();
			}
		}

		// Listeners are attached even when nothing was loaded, so search and clicks work once the
		// data arrives.
		if (mListView != null && AutoEdit != null) {
			AutoEdit.addTextChangedListener(watcher);
			mListView.setOnItemClickListener(mOnItemListViewClickListener);
			mListView.setOnItemLongClickListener(OnItemLongClickListener);
		}
	}

	BroadcastReceiver updateContactReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Sets isBroadcast, hides any loading dialog or spinner, and then rebuilds the list
			// from the cached contacts.
			if (intent.getAction().equals("com.velneniaAPP.update_contacts")) {
				Utils.e("", "on Broadcast Receiveeee ::: ");
				isBroadcast = true;

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				if (Progress != null && Progress.getVisibility() == View.VISIBLE) {
					Progress.setVisibility(View.GONE);
				}

				AdapterRefresh();
			}

			if (intent.getAction().equals("com.velneniaAPP.REFRESH_PRESENCE")) {

				// Only redraws the current adapter, so rows pick up changed presence without
				// rebuilding the list or dropping an active search filter.
				if (mAdapter != null && mListView != null) {
					mAdapter.notifyDataSetChanged();
					mListView.refreshDrawableState();
				}
			}
		}
	};

	private AdapterView.OnItemLongClickListener OnItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {

			// The item comes from the bound adapter, so while a search is active it is the
			// filtered entry at pos.
			BigCache = (NgnContact) arg0.getItemAtPosition(pos);

			try {

				number = BigCache.getmFirstnumber();
				check = (BigCache.isAppUser()) ? 1 : 0;
				Utils.e("", "line 482 screentabcontact : " + name + "\n number" + number + " \n check value" + check);

				// Three cases: an app user whose getStatusCurrent() is true is called directly
				// through SipHome; any other app user gets the credit and GSM options; a contact
				// who is not an app user also gets Invite.
				if (BigCache.isAppUser())
					if (BigCache.getStatusCurrent()) {
						((SipHome) Settings.sipParent).callContact(PhoneNumberUtils.stripSeparators(number), getActivity());

						// The reassigned number is only used in the log line below, before finally
						// resets it.
						number = Utils.getNormalizedNumber(BigCache.getMsipNumber());
					} else {
						String option[] = { "CALL VIA Velnenia CREDITS", "GSM CALL VIA ANDROID DIALPAD" };
						// Utils.call_Contact receives the options and the trimmed first number and
						// handles the user's choice.
						Utils.call_Contact(option, getActivity(), number.trim());
						number = "*" + Utils.getNormalizedNumber(BigCache.getMsipNumber());
					}

				else {

					String option[] = { "CALL VIA Velnenia CREDITS", "GSM CALL VIA ANDROID DIALPAD", "Invite" };

					Utils.call_Contact(option, getActivity(), number.trim());
					number = "*" + Utils.getNormalizedNumber(BigCache.getMsipNumber());
				}
				Utils.e("", "line 485 screentabcontact : " + name + "\n number" + number + " \n check value" + check);

			} catch (Exception e) {
				// Any failure, such as a contact with no first number making trim() throw, is
				// logged, and the long press still counts as handled.
				Log.e("FavortieContact", "Unable to call contact", e);
			} finally {
				name = null;
				number = null;
			}
			// Returning true consumes the long press, so the item click listener does not also
			// fire.
			return true;

		}
	};

	private AdapterView.OnItemClickListener mOnItemListViewClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long arg3) {

			BigCache = (NgnContact) parent.getItemAtPosition(pos);
			Utils.e("", " name " + BigCache.getmDisplayName());
			Utils.e("", "phonenumber :" + BigCache.getmFirstnumber());

			// Opens the detail screen for the tapped entry; BigCache is cleared afterwards.
			addContactAt(BigCache);
			BigCache = null;

		}
	};

	/**
	 * Gathers every number and email of the contact by its id and starts ContactDetailFragActivity
	 * with them plus name, number, id and check. For an app user, check is 1 and Number is the
	 * normalized getMsipNumber() value, not getmFirstnumber(). On any failure the error is logged
	 * and no screen opens. The name and number fields are reset in finally either way.
	 */
	private synchronized void addContactAt(NgnContact cache) {

		Intent intent = null;

		try {

			ArrayList<String> arr = ContactQuery.getUserAllnumber(String.valueOf(cache.getmId()), getActivity());

			ArrayList<String> email = ContactQuery.getUserAllemail(String.valueOf(cache.getmId()), getActivity());

			name = cache.getmDisplayName();
			number = cache.getmFirstnumber();
			check = (cache.isAppUser()) ? 1 : 0;
			Utils.i("", "line 482 screentabcontact : " + name + "\n number" + number + " \n check value" + check);
			if (cache.isAppUser())
				number = Utils.getNormalizedNumber(cache.getMsipNumber());
			// The contact id, not the row index, is sent under the position key.
			String Pos = String.valueOf(cache.getmId());

			Log.i("", "line 485 screentabcontact : " + name + "\n number" + number + " \n check value" + check);

			intent = new Intent(getActivity(), ContactDetailFragActivity.class);

			intent.putExtra("Name", name);
			intent.putExtra("Number", number);
			intent.putExtra("position", Pos);
			intent.putExtra("check", check);
			intent.putStringArrayListExtra("othernumber", arr);
			intent.putStringArrayListExtra("otheremail", email);
			startActivity(intent);

		} catch (Exception e) {
			Log.e("FavortieContact", "Unable to open contact detail", e);
		} finally {
			name = null;
			number = null;
		}

	}

	/*
	 * Searching of the contacts from list of contacts
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// This local name hides the field, so searching never touches the click handlers'
			// scratch state.
			String name = null;
			String phoneNo = null;
			// Lowercased for case-insensitive matching; for example, typing "AN" becomes "an" and
			// matches the display name "Joanna". phoneNo keeps the original case and is passed to
			// the adapter.
			name = AutoEdit.getText().toString().trim().toLowerCase();
			phoneNo = AutoEdit.getText().toString().trim();

			if (localTemp == null) {
				localTemp = new ArrayList<NgnContact>();
			} else {
				localTemp.clear();
			}

			if (FavortieContact.contactsTemp != null) {
				// Text that trims to empty shows the full contactsTemp list instead of a filtered
				// one.
				if (name.toString().trim().length() > 0) {

					for (NgnContact value : FavortieContact.contactsTemp) {
						// A null display name is treated as empty, so such a contact can still
						// match on its SIP number.
						String cashDname = value.getmDisplayName() != null ? value.getmDisplayName().toLowerCase() : "";
						String casNumber = value.getMsipNumber().toLowerCase();
						if (cashDname.contains(name) || casNumber.contains(name)) {
							localTemp.add(value);
						}
					}
					if (mAdapter != null) {
						mAdapter = null;
					}
					mAdapter = new ContactPageFragment.MySeparatedListAdapter(getActivity(), localTemp, phoneNo);

				} else {
					// Dropped while the full list is shown; the next non-empty search creates a
					// new list.
					localTemp = null;
					if (mAdapter != null) {
						mAdapter = null;
					}
					mAdapter = new ContactPageFragment.MySeparatedListAdapter(getActivity(), FavortieContact.contactsTemp, phoneNo);
				}
				// Runs only when contactsTemp is non-null, which AdapterRefresh ensures before it
				// attaches this watcher.
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();

			}

		}
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Adds a refresh action that is always shown in the action bar.
		MenuItem writeMenu = menu.add(R.string.Refresh);
		writeMenu.setIcon(R.drawable.contact_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		writeMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				// Reloads only when Utils.isGetApiContact allows it; the spinner shown here is
				// hidden by the update_contacts receiver.
				if (Utils.isGetApiContact(getActivity())) {

					Progress.setVisibility(View.VISIBLE);
					Contacttask contacttask = new Contacttask(getActivity());
					contacttask.Starttask(true);

				}
				return true;
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate, so the receiver does not outlive the fragment.
		if (updateContactReciever != null) {
			getActivity().unregisterReceiver(updateContactReciever);
		}
	}

}
