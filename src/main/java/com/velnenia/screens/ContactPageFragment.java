/*
 * Shows a contacts tab inside the home pager. It lists one of three contact sets (all device
 * contacts, favorites or app clients) in a ListView divided into lettered sections, with a search
 * box that filters by name or number. A tap opens the detail screen and a long press opens an
 * options popup. The tab also shows the user's own profile thumbnail and number, and lets the user
 * pick a new picture from the camera or gallery, which is saved, uploaded as a multipart POST and
 * downloaded again when no cached thumbnail exists. The list data lives in static collections of
 * NGNContacts and ContactClient; broadcasts received between onResume and onPause trigger
 * rebinding. init must run before any method that reads the views, and ShowDialoglist must set
 * mFileTemp before the camera or gallery result arrives.
 */
package com.velnenia.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.velnenia.Contacts.ContactClient;
import com.velnenia.Contacts.ContactQuery;
import com.velnenia.Contacts.Contacttask;
import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.ui.SipHome;
import com.velnenia.utils.Global;
import com.velnenia.utils.InternalStorageContentProvider;
import com.velnenia.utils.Log;
import com.velnenia.utils.SeparatedListAdapter;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SideSelector;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The pager calls onVisibilityChanged when this page is shown or hidden. onClick receives clicks
 * from the three tab views, and its switch also has a case for the profile image id.
 */
public class ContactPageFragment extends SherlockFragment implements SipHome.ViewPagerVisibilityListener, OnClickListener {

	/**
	 * Custom broadcast action. When it arrives while the favorites tab is checked, the favorites
	 * list is rebuilt from the static favorites collection.
	 */
	public static final String FavoriteRemoveBroadcast = "com.velneniaApp.FavoriteRemoveBroadcast";
	/**
	 * These views are static, so they are shared by every instance and replaced each time init
	 * runs.
	 */
	static CheckedTextView clientAll;
	static ListView mListView;
	static SideSelector sideSelector;
	/**
	 * Static search-result list reused by the text watcher. It is cleared on every edit and set to
	 * null when the query becomes empty.
	 */
	public static List<NgnContact> contactsTemp = null;
	/**
	 * Running thumbnail download. The task sets this back to null in its own finally block,
	 * whether or not the download worked.
	 */
	DownloadTask downloadTask;
	boolean checkContact = false;

	/**
	 * One adapter per tab. REFRESH_PRESENCE only notifies the adapter that belongs to the tab
	 * currently checked.
	 */
	MySeparatedListAdapter favAdapter;
	MySeparatedListAdapter cAdapter;
	/**
	 * Static copy of the page visibility, written by onVisibilityChanged so other code can read it
	 * without a fragment reference.
	 */
	public static boolean ISCONTACTPAGE_VISIBLE = false;
	CheckedTextView favoAll;
	private TextView networkText;

	CheckedTextView contactAll;
	int UPDATE_CONTACT = 3456;

	MySeparatedListAdapter mAdapter = null;

	/**
	 * Scratch values for the long-press handler, reset in its finally block after each press.
	 */
	private String name = null;
	private String number = null;
	int check = 0;
	/**
	 * Contact last long-pressed. It is cleared after a normal tap opens a detail screen.
	 */
	private NgnContact BigCache = null;

	boolean isVisible = false;
	private ImageView contactImage;
	private TextView numberView;
	private TextView noRecord;
	ProgressDialog progressDialog = null;
	private EditText AutoEdit;
	private ImageView addcontactbtn;

	ProgressBar Progress;
	/**
	 * Target file for a new profile picture. ShowDialoglist creates it before the camera or
	 * gallery opens; onActivityResult, startCropImage and executeMultipartPost read it.
	 */
	private File mFileTemp;
	View mainlayout;
	String imagelocalPath = null;
	Handler handler;

	View scroolview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Enables option-menu callbacks and registers this screen with the shared tracker owned by
		// SipHome.
		setHasOptionsMenu(true);
		SipHome.createtracker(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.screen_tab_contacts, container, false);

		Utils utils = new Utils(getActivity());
		// Must run before the listeners below, because AutoEdit and addcontactbtn are only looked
		// up in init.
		init(view);
		onSetupImage();
		if (AutoEdit != null) {
			AutoEdit.getText().clear();
		}
		// Contacts are only loaded and bound when the utility reports that the contacts API is
		// ready. getContact starts a load only when data is missing, and AdapterRefresh binds
		// whatever lists already exist.
		if (utils.isGetApiContact(getActivity())) {
			getContact(getActivity());
			AdapterRefresh();
		}
		addcontactbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the system contact editor with the name field prefilled from the search
				// box, so a search that found nothing can become a new contact.
				Intent intent = new Intent(Intent.ACTION_INSERT);
				intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

				intent.putExtra(ContactsContract.Intents.Insert.NAME, AutoEdit.getText().toString());

				startActivity(intent);

			}
		});
		AutoEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The hint is hidden while the box has focus and restored when focus leaves.
				if (hasFocus) {
					AutoEdit.setHint("");
				} else {
					AutoEdit.setHint(R.string.type_name_to_search);
				}
			}
		});

		return view;
	}

	/**
	 * Looks up every view, starts the side selector hidden and routes the three tab clicks to
	 * onClick.
	 */
	void init(View v) {
		mListView = (ListView) v.findViewById(R.id.screen_tab_contacts_listView);
		contactImage = (ImageView) v.findViewById(R.id.imageView);
		numberView = (TextView) v.findViewById(R.id.number);
		noRecord = (TextView) v.findViewById(R.id.no_record);
		networkText = (TextView) v.findViewById(R.id.networkTextview);
		AutoEdit = (EditText) v.findViewById(R.id.edit_Auto);
		addcontactbtn = (ImageView) v.findViewById(R.id.Add_contact);
		Progress = (ProgressBar) v.findViewById(R.id.Progress);

		scroolview = v.findViewById(R.id.progressContainer);
		mainlayout = v.findViewById(R.id.Contactlayout);

		sideSelector = (SideSelector) v.findViewById(R.id.side_selector);
		sideSelector.setVisibility(View.GONE);

		favoAll = (CheckedTextView) v.findViewById(R.id.favoriteAll);
		clientAll = (CheckedTextView) v.findViewById(R.id.ClientAll);
		contactAll = (CheckedTextView) v.findViewById(R.id.contactAll);

		favoAll.setOnClickListener(this);
		clientAll.setOnClickListener(this);
		contactAll.setOnClickListener(this);

		Utils.setFontStyle(getActivity(), AutoEdit);
		Utils.setFontStyle(getActivity(), clientAll);
		
		// The initial empty-state check looks only at the client list, whichever tab is checked.
		if (ContactClient.ClientContact != null && ContactClient.ClientContact.size() > 0) {
			setNoRecorView(false);
		} else {
			setNoRecorView(true);
		}

	}
	
	/**
	 * Switches between the list and the no-record label. It does nothing when noRecord is null,
	 * i.e. before init has run.
	 */
	public void setNoRecorView(Boolean bool) {
		if (noRecord != null) {
			if (bool) {
				if (mListView != null)
					mListView.setVisibility(View.GONE);

				noRecord.setVisibility(View.VISIBLE);
			} else {
				if (mListView != null)
					mListView.setVisibility(View.VISIBLE);
				
				noRecord.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Utils.e("", "on start contact page fragment");
		SipHome.trackestart(getActivity());
	

		// Rebinding is skipped while the pager is on page 1 or 2. Otherwise the client list is
		// bound only when the client number list is non-empty.
		if (SipHome.currentPage != 1 && SipHome.currentPage != 2) {
			if (ContactClient.ClientNumber != null && ContactClient.ClientNumber.size() != 0) {
				if (ContactClient.ClientContact != null) {
					 cAdapter = new MySeparatedListAdapter(getActivity(), ContactClient.ClientContact, "");

					if (mListView != null && sideSelector != null) {
						mListView.setAdapter(cAdapter);
						sideSelector.invalidate();
						sideSelector.setListView(mListView);
						cAdapter.notifyDataSetChanged();
					}
					
					if (ContactClient.ClientContact != null && ContactClient.ClientContact.size() > 0) {
						setNoRecorView(false);
					} else {
						setNoRecorView(true);
					}
				}
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		SipHome.trackestop(getActivity());
	}

	/**
	 * Starts a background load (Starttask with false) when the all-contacts list is null or empty,
	 * or when the client list is null. When both are present it does nothing, so repeated calls do
	 * not reload.
	 */
	public static void getContact(Activity activity) {
		if (NGNContacts.AllNGNContact == null || NGNContacts.AllNGNContact.size() == 0 || ContactClient.ClientContact == null) {
			Contacttask contacttask = new Contacttask(activity);
			contacttask.Starttask(false);

		}
	}

	void AdapterRefresh() {

		// The text is cleared before the watcher is attached, so this clearing does not trigger a
		// filter pass.
		if (AutoEdit != null)
			AutoEdit.getText().clear();
		// Passing null keeps whichever tab is already checked and rebinds its list.
		setCheckedEvents(null);

		if (AutoEdit != null) {
			AutoEdit.addTextChangedListener(watcher);
		}

	}

	@Override
	public void onClick(View v) {
		// Each tab click unchecks the other two before rebinding, so at most one tab stays
		// checked.
		int viewId = v.getId();
		switch (viewId) {
		case R.id.imageView:

			ShowDialoglist();
			break;
		case R.id.favoriteAll:

			contactAll.setChecked(false);
			favoAll.setChecked(true);
			clientAll.setChecked(false);
			setCheckedEvents(favoAll);
			break;
		case R.id.ClientAll:

			contactAll.setChecked(false);
			favoAll.setChecked(false);
			clientAll.setChecked(true);
			setCheckedEvents(clientAll);
			break;
		case R.id.contactAll:

			contactAll.setChecked(true);
			favoAll.setChecked(false);
			clientAll.setChecked(false);
			setCheckedEvents(contactAll);
			break;
		}

	}

	/**
	 * Picks the list by priority: the contacts tab if checked, else favorites if checked, else the
	 * client list, which is also the fallback when nothing is checked. The selected tab is styled
	 * 1 and the others 0. A new adapter is built over the static list with an empty highlight
	 * string. If the backing list is null, the ListView keeps its previous adapter and the empty
	 * label stays unchanged.
	 */
	void setCheckedEvents(CheckedTextView checkedTextView) {

		if (checkedTextView != null) {
			checkedTextView.setChecked(true);
		}

		if (contactAll != null && contactAll.isChecked()) {
			Utils.setCheckedStyle(contactAll, 1);
			Utils.setCheckedStyle(clientAll, 0);
			Utils.setCheckedStyle(favoAll, 0);
			if (NGNContacts.AllNGNContact != null) {
				mAdapter = new MySeparatedListAdapter(getActivity(), NGNContacts.AllNGNContact, "");
				if (mListView != null && sideSelector != null) {
					mListView.setAdapter(mAdapter);
					sideSelector.invalidate();
					sideSelector.setListView(mListView);
					mAdapter.notifyDataSetChanged();
				}
				if (NGNContacts.AllNGNContact != null && NGNContacts.AllNGNContact.size() > 0) {
					setNoRecorView(false);
				} else {
					setNoRecorView(true);
				}
			}
		} else if (favoAll != null && favoAll.isChecked()) {
			Utils.setCheckedStyle(favoAll, 1);
			Utils.setCheckedStyle(clientAll, 0);
			Utils.setCheckedStyle(contactAll, 0);
			if (NGNContacts.AllNGNFavorite != null) {
				favAdapter = new MySeparatedListAdapter(getActivity(), NGNContacts.AllNGNFavorite, "");

				if (mListView != null && sideSelector != null) {
					mListView.setAdapter(favAdapter);
					sideSelector.invalidate();
					sideSelector.setListView(mListView);
					favAdapter.notifyDataSetChanged();
				}
				if (NGNContacts.AllNGNFavorite != null && NGNContacts.AllNGNFavorite.size() > 0) {
					setNoRecorView(false);
				} else {

					setNoRecorView(true);
				}
			}
		} else {
			Utils.setCheckedStyle(clientAll, 1);
			Utils.setCheckedStyle(contactAll, 0);
			Utils.setCheckedStyle(favoAll, 0);
			if (ContactClient.ClientContact != null) {
				cAdapter = new MySeparatedListAdapter(getActivity(), ContactClient.ClientContact, "");
				if (mListView != null && sideSelector != null) {
					mListView.setAdapter(cAdapter);
					sideSelector.invalidate();
					sideSelector.setListView(mListView);
					cAdapter.notifyDataSetChanged();
				}
				if (ContactClient.ClientContact != null && ContactClient.ClientContact.size() > 0) {
					setNoRecorView(false);
				} else {
					setNoRecorView(true);
				}

			}

		}

		// Item listeners are attached again after every rebind, whichever branch ran.
		if (mListView != null) {
			mListView.setOnItemClickListener(mOnItemListViewClickListener);
			mListView.setOnItemLongClickListener(OnItemLongClickListener);
		}

	}

	/**
	 * Collects every number and email for the contact id through ContactQuery and starts the
	 * detail activity. App users get their normalized SIP number instead of their first number,
	 * and check is 1 for app users and 0 otherwise. The full contact object travels through the
	 * static ContactDeatail.contact_obj, while the extras carry the strings. Any failure is logged
	 * and no screen opens.
	 */
	private synchronized void addContactAt(NgnContact cache) {
		try {
			ArrayList<String> arr = ContactQuery.getUserAllnumber(String.valueOf(cache.getmId()), getActivity());
			ArrayList<String> email = ContactQuery.getUserAllemail(String.valueOf(cache.getmId()), getActivity());
			String displayName = cache.getmDisplayName();
			String number = cache.getmFirstnumber();
			int check = cache.isAppUser() == true ? 1 : 0;
			Utils.e("", "line 482 screentabcontact : " + displayName + "\n number" + number + " \n check value" + check);

			if (cache.isAppUser()) {
				number = Utils.getNormalizedNumber(cache.getMsipNumber());
			}
			String Pos = String.valueOf(cache.getmId());
			Utils.e("", "line 485 screentabcontact : " + displayName + "\n number" + number + " \n check value" + check);

			ContactDeatail.contact_obj = cache;
			Intent intent = new Intent(getActivity(), ContactDetailFragActivity.class);
			intent.putExtra("Name", displayName);
			intent.putExtra("Number", number);
			intent.putExtra("position", Pos);
			intent.putExtra("check", check);
			intent.putStringArrayListExtra("othernumber", arr);
			intent.putStringArrayListExtra("otheremail", email);
			startActivity(intent);

		} catch (Exception e) {
			Log.w("ContactPageFragment", "Unable to open contact detail", e);
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The receiver listens for three actions. It is registered here and unregistered in
		// onPause, so broadcasts are only handled while the fragment is resumed, and the two calls
		// must stay paired.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.velneniaAPP.update_contacts");
		intentFilter.addAction("com.velneniaAPP.REFRESH_PRESENCE");
		intentFilter.addAction(FavoriteRemoveBroadcast);

		getActivity().registerReceiver((updateContactReciever), (intentFilter));

	}

	@Override
	public void onPause() {
		super.onPause();
		if (updateContactReciever != null) {
			getActivity().unregisterReceiver(updateContactReciever);
		}
	}

	BroadcastReceiver updateContactReciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A finished contact load sets the static isBroadcast flag, closes both the shared and
			// the local progress dialogs, hides the inline progress bar and then rebinds the
			// checked tab.
			if (intent.getAction().equals("com.velneniaAPP.update_contacts")) {

				isBroadcast = true;

				if (Settings.progressDialog != null && Settings.progressDialog.isShowing()) {
					Settings.progressDialog.dismiss();
					Settings.progressDialog = null;
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				if (Progress != null && Progress.getVisibility() == View.VISIBLE) {
					Progress.setVisibility(View.GONE);
				}
				AdapterRefresh();
			}
			// A presence change only notifies the adapter of the visible tab, so status icons
			// redraw without the sections being rebuilt.
			if (intent.getAction().equals("com.velneniaAPP.REFRESH_PRESENCE")) {

				if (mListView != null) {
					if (mAdapter != null && contactAll!=null && contactAll.isChecked()) {
						mAdapter.notifyDataSetChanged();
					} else if (cAdapter != null && clientAll!=null && clientAll.isChecked()) {
						cAdapter.notifyDataSetChanged();
					}else if (favAdapter != null && favoAll!=null && favoAll.isChecked()) {
						favAdapter.notifyDataSetChanged();
					}
					mListView.refreshDrawableState();
				}

			}
			
			// The list is rebuilt only when the favorites tab is showing; other tabs just refresh
			// their drawable state.
			if (intent.getAction().equals(FavoriteRemoveBroadcast)) {

				if (mListView != null) {
					
					if (favAdapter != null && favoAll!=null && favoAll.isChecked() ) {
						AdapterRefresh();
					} 
					mListView.refreshDrawableState();
				}

			}
		}
	};

	public static boolean isBroadcast = false;

	private OnItemClickListener mOnItemListViewClickListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int pos, long arg3) {

			// The clicked row's item is the NgnContact itself, because the section adapters return
			// contacts from getItem.
			addContactAt((NgnContact) parent.getItemAtPosition(pos));
			BigCache = null;
		}

	};

	private OnItemLongClickListener OnItemLongClickListener = new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {
			BigCache = (NgnContact) arg0.getItemAtPosition(pos);
			Settings.clearPoplist();
			try {
				number = BigCache.getmFirstnumber();
				check = BigCache.isAppUser() == true ? 1 : 0;

				Utils.e("", "line 482 screentabcontact : " + name + "\n number" + number + " \n check value" + check);

				if (BigCache.isAppUser()) {

					if (NGNContacts.FavoriteNamelist != null && NGNContacts.FavoriteNamelist.contains(BigCache.getmDisplayName())) {

						Settings.Poplist.add(getString(R.string.fav_remove));
						Settings.Poplist.add(getString(R.string.free_call_to) + " Voxlane");
						Settings.Poplist.add(getString(R.string.credits));
						Settings.Poplist.add(getString(R.string.gsm_call_via_iphone_dialpad));
						Settings.Poplist.add(getString(R.string.send_text));
					} else {
						Settings.Poplist.add(getString(R.string.option_set_favorite));
						Settings.Poplist.add(getString(R.string.free_call_to) + " Voxlane");
						Settings.Poplist.add(getString(R.string.credits));
						Settings.Poplist.add(getString(R.string.gsm_call_via_iphone_dialpad));
						Settings.Poplist.add(getString(R.string.send_text));
					}
					String[] option = Settings.Poplist.toArray(new String[Settings.Poplist.size()]);
					// The popup receives the contact and its trimmed first number. The number is
					// reassigned afterwards only for the log line below.
					Utils.call_Contact(option, getActivity(), BigCache, number.trim());
					number = "*" + Utils.getNormalizedNumber(BigCache.getMsipNumber());

				} else {
					if (NGNContacts.FavoriteNamelist != null && NGNContacts.FavoriteNamelist.contains(BigCache.getmDisplayName())) {

						Settings.Poplist.add(getString(R.string.fav_remove));
						Settings.Poplist.add(getString(R.string.free_call_to) + " Voxlane");
						Settings.Poplist.add(getString(R.string.credits));
						Settings.Poplist.add(getString(R.string.gsm_call_via_iphone_dialpad));
					} else {
						Settings.Poplist.add(getString(R.string.option_set_favorite));
						Settings.Poplist.add(getString(R.string.credits));
						Settings.Poplist.add(getString(R.string.gsm_call_via_iphone_dialpad));
						Settings.Poplist.add(getString(R.string.option_invite));

					}
					String[] option = Settings.Poplist.toArray(new String[Settings.Poplist.size()]);
					Utils.call_Contact(option, getActivity(), BigCache, number.trim());
					number = "*" + Utils.getNormalizedNumber(BigCache.getMsipNumber());

				}
				Utils.e("", "line 485 screentabcontact : " + name + "\n number" + number + " \n check value" + check);

			} catch (Exception e) {
				Log.w("ContactPageFragment", "Unable to call contact", e);
			} finally {
				name = null;
				number = null;
			}

			return true;
		}
	};

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The lowercase text is used for matching and the original-case text for highlighting.
			String name = AutoEdit.getText().toString().trim().toLowerCase();
			String boldname = AutoEdit.getText().toString().trim();
			int length = AutoEdit.getText().toString().trim().length();

			if (contactsTemp == null) {
				contactsTemp = new ArrayList<NgnContact>();
			} else {
				contactsTemp.clear();
			}

			// The checked tab's static list is copied here, so filtering never changes the shared
			// collections.
			List<NgnContact> locallist = new ArrayList<NgnContact>();
			if (contactAll.isChecked()) {
				if (NGNContacts.AllNGNContact != null) {
					locallist.addAll(NGNContacts.AllNGNContact);
				}
			} else if (favoAll.isChecked()) {
				if (NGNContacts.AllNGNFavorite != null) {
					locallist.addAll(NGNContacts.AllNGNFavorite);
				}
			} else if (clientAll.isChecked()) {
				if (ContactClient.ClientContact != null) {
					locallist.addAll(ContactClient.ClientContact);
				}
			}

			if (locallist != null) {
				MySeparatedListAdapter mAdapter;
				if (name.toString().trim().length() > 0) {

					// Case-insensitive substring match on display name or first number, with null
					// fields treated as empty. For example, typing "an" keeps both "Joan" and
					// "Andre", and "55" keeps any number containing 55.
					for (NgnContact contact : locallist) {

						String contactName = contact.getmDisplayName() != null ? contact.getmDisplayName().toLowerCase() : "";
						String contactNumber = contact.getmFirstnumber() != null ? contact.getmFirstnumber().toLowerCase() : "";
						if (contactName.contains(name) || contactNumber.contains(name)) {
							contactsTemp.add(contact);
						}

					}
					mAdapter = new MySeparatedListAdapter(getActivity(), contactsTemp, boldname);
					if (contactsTemp.size() > 0) {
						setNoRecorView(false);
					} else {
						setNoRecorView(true);
					}
					

				} else {
					// For an empty query the whole list is shown, contactsTemp is reset to null
					// and the empty label is hidden even if the list has no entries.
					setNoRecorView(false);
					contactsTemp = null;
					mAdapter = new MySeparatedListAdapter(getActivity(), locallist, boldname.trim());
				}

				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			} else {
				setNoRecorView(true);
			}

		}

	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds one section per initial letter. Each section is a CustomContactadaper registered with
	 * the SeparatedListAdapter base. The string argument is passed unchanged to every row, where
	 * Utils.formatContactSearch uses it with the name and number; callers pass the search text or
	 * an empty string.
	 */
	public static class MySeparatedListAdapter extends SeparatedListAdapter implements SectionIndexer {

		final Context context;
		final List<NgnContact> Allcontacts;
		List<String> Listfilter = null;
		CustomContactadaper contactadaper;
		private final LayoutInflater mInflater;
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		HashMap<String, CustomContactadaper> sectionHmap = null;
		final String length;

		public MySeparatedListAdapter(Context context, List<NgnContact> list, String length) {
			super(context);
			this.context = context;
			Allcontacts = list;

			if (context != null) {
				mInflater = LayoutInflater.from(context);
			} else {

				mInflater = LayoutInflater.from(Global.getAppContext());
			}
			this.length = length;

			// Sections are only built for a non-empty list. An empty or null list leaves the
			// adapter with no sections.
			if (Allcontacts != null && Allcontacts.size() > 0) {

				if (Listfilter == null) {
					Listfilter = new ArrayList<String>();
				} else {
					Listfilter.clear();
				}

				if (contactadaper == null) {
					contactadaper = new CustomContactadaper(context, length);
				}

				headerSection();
			}
			notifyDataSetChanged();
		}

		/**
		 * Walks the list in order and opens a new section whenever the first letter differs from
		 * the previous contact's. Because lastGroup starts as "$", the first named contact always
		 * opens a section. Letters only group when contacts are adjacent: [Anna, Bob, Alan] gives
		 * sections A, B and A, with the second A getting the same adapter back from the map.
		 * Contacts with a null or empty name are skipped.
		 */
		void headerSection() {
			clearSections();

			String lastGroup = "$";
			CustomContactadaper contactadaper = null;
			if (sectionHmap == null) {
				sectionHmap = new HashMap<String, CustomContactadaper>();
			} else {
				sectionHmap.clear();
			}
			if (Allcontacts != null) {
				for (NgnContact contact : Allcontacts) {
					synchronized (contact) {

						String displayName = contact.getmDisplayName();
						if (displayName != null && displayName.length() > 0) {
							String group = displayName.substring(0, 1).toUpperCase();
							if (!group.equalsIgnoreCase(lastGroup)) {
								lastGroup = group;

								if (sectionHmap.containsKey(lastGroup)) {
									contactadaper = sectionHmap.get(lastGroup);
								} else {
									contactadaper = new CustomContactadaper(context, lastGroup, length);
								}
								sectionHmap.put(lastGroup, contactadaper);
								addSection(lastGroup, contactadaper);
							}
							if (contactadaper != null) {
								synchronized (contactadaper) {
									// Listfilter remembers every display name already added, so a
									// later contact with the same name is not added as a new row.
									if (Listfilter != null && !Listfilter.contains(contact.getmDisplayName())) {
										Listfilter.add(contact.getmDisplayName());
										contactadaper.addContact(contact);
									} else if (Listfilter != null && Listfilter.contains(contact.getmDisplayName())) {
										// duplicate name: keep the app user that is currently online
										if (contact.isAppUser()) {
											// The same-named app user replaces the last row of the
											// current section only when that row is offline and
											// the new contact is online. For example, "Sam"
											// offline followed by "Sam" online keeps the online
											// one.
											Utils.e("Replacer" + contact.getStatusCurrent(), "name " + contact.getmDisplayName() + "\t" + contact.getmFirstnumber());
											NgnContact contact2 = contactadaper.Allcontacts.get(contactadaper.getCount() - 1);
											Utils.e("Replacer" + contact2.getStatusCurrent(),
													"name " + contact2.getmDisplayName() + "\t" + contact2.getmFirstnumber());
											if (!contact2.getStatusCurrent() && contact.getStatusCurrent()) {
												contactadaper.Allcontacts.set(contactadaper.getCount() - 1, contact);
											}
										}
									}
								}
							}

						}

					}
				}
			}

			// The map is only needed while sections are built, so it is dropped afterwards.
			sectionHmap = null;
		}

		@Override
		protected View getHeaderView(int position, View convertView, ViewGroup parent, Adapter adapter) {
			if (convertView == null) {
				// Header rows reuse convertView and show the section's letter.
				convertView = mInflater.inflate(R.layout.view_list_header, parent, false);
			}
			TextView tvDisplayName = (TextView) convertView.findViewById(R.id.view_list_header_title);
			tvDisplayName.setText(((CustomContactadaper) adapter).getSectionText());
			return convertView;
		}

		@Override
		public int getPositionForSection(int section) {
			// Gives a proportional estimate rather than an exact index. With 260 rows and a
			// 26-letter alphabet, section 13 maps to row (int)(260 × 13 / 26) = 130.
			return (int) (getCount() * ((float) section / getSections().length));
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			// Builds a new array of one-letter strings from SideSelector.ALPHABET on every call.
			String[] chars = new String[SideSelector.ALPHABET.length];
			for (int i = 0; i < SideSelector.ALPHABET.length; i++) {
				chars[i] = String.valueOf(SideSelector.ALPHABET[i]);
			}
			return chars;
		}

	}

	/**
	 * Holds the rows of one section. Only the three-argument constructor sets the inflater and
	 * section text that getView and the header need. The two-argument form only serves as the
	 * placeholder field in MySeparatedListAdapter.
	 */
	static class CustomContactadaper extends BaseAdapter {
		final Context context;
		public final ArrayList<NgnContact> Allcontacts;
		LayoutInflater inflater;
		private String mSectionText;
		final String length;

		public CustomContactadaper(Context context, String len) {
			this.context = context;
			this.length = len;
			Allcontacts = new ArrayList<NgnContact>();
		}

		public CustomContactadaper(Context context, String sectionText, String len) {
			this.context = context;
			Allcontacts = new ArrayList<NgnContact>();
			this.inflater = LayoutInflater.from(context);
			this.mSectionText = sectionText;
			this.length = len;

		}

		public String getSectionText() {
			notifyDataSetChanged();
			return mSectionText;
		}

		public void addContact(NgnContact contact) {

			Allcontacts.add(contact);
		}

		@Override
		public int getCount() {
			return Allcontacts == null ? 0 : Allcontacts.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a position past the end instead of throwing.
			return (Allcontacts != null && Allcontacts.size() > position ? Allcontacts.get(position) : null);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				view = inflater.inflate(R.layout.screen_tab_contacts_contact_item, null);
			}

			final NgnContact contact = Allcontacts.get(position);

			if (contact != null) {
				LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.Linearout11);

				ImageView ivAvatar = (ImageView) view.findViewById(R.id.screen_tab_contacts_item_imageView_avatar);
				ImageView arrow = (ImageView) view.findViewById(R.id.image_arrow);
				TextView tvDisplayName = (TextView) view.findViewById(R.id.screen_tab_contacts_item_textView_displayname);

				TextView tvNumber = (TextView) view.findViewById(R.id.screen_tab_contacts_item_number);
				// Both variables point at the same view, so the number set further down replaces
				// the status message.
				TextView tvStatusName = (TextView) view.findViewById(R.id.screen_tab_contacts_item_number);
				TextView titleview = (TextView) view.findViewById(R.id.header);

				// The status arrow is shown for app users and for contacts whose first number is
				// in the client list. Both status branches set the same drawable; offline contacts
				// with no off time keep whatever image the view already had.
				if (contact.isAppUser() || (ContactClient.ClientNumber != null && ContactClient.ClientNumber.contains(contact.getmFirstnumber()))) {

					arrow.setVisibility(View.VISIBLE);

					tvStatusName.setText(contact.getStatusMessage());

					if (contact.getStatusCurrent()) {

						arrow.setImageResource(R.drawable.user_online);
					} else if (contact.getOfftime() != null) {
						arrow.setImageResource(R.drawable.user_online);
					}

				} else {
					arrow.setVisibility(View.INVISIBLE);

				}

				tvDisplayName.setText(Utils.formatContactSearch(contact.getmDisplayName(), length));
				tvDisplayName.setTextSize(18);
				tvNumber.setText(Utils.formatContactSearch(contact.getmFirstnumber(), length));

				
				ContactQuery.getUserPhoto(String.valueOf(contact.getmId()), context);

				// Row clicks are only wired when the context's toString contains
				// "ContactsAllDialog", i.e. when the list is used as a contact picker. A pick
				// either stores the first number in Settings.tempnum when modecontact is "DID", or
				// fills the schedule-call fields, and then closes the activity.
				if (context != null && context.toString().contains("ContactsAllDialog")) {
					linearLayout.setTag(contact);
					linearLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							LinearLayout cb = (LinearLayout) v;

							NgnContact contact = (NgnContact) cb.getTag();
							if (contact != null) {

								if (Settings.modecontact == "DID") {

									Settings.tempnum = contact.getmFirstnumber();
									Settings.modecontact = "";
									if (context instanceof Activity) {

										((Activity) context).finish();
									}

								} else {
									if (Schedulecall_page.SelectedName != null && Schedulecall_page.SelectedNumber != null) {

										Schedulecall_page.SelectedName.setText(Utils.formatContactSearch(contact.getmDisplayName(), length));
										if (contact.getmFirstnumber() != null) {
											// replace the leading international/trunk prefix with the code picked in the spinner
											String spintext = Schedulecall_page.spinner2.getSelectedItem().toString();
											if (spintext != null && contact.getmFirstnumber().toString().startsWith("011") == true) {
												String[] strArr = spintext.split("\\(");
												strArr[1].replaceAll("\\)", "");
												spintext = strArr[1].replace(")", "");

												Schedulecall_page.SelectedNumber.setText("+"
														+ contact.getmFirstnumber().replace("+", "").replaceFirst("011", spintext).trim());
											} else if (spintext != null && contact.getmFirstnumber().toString().startsWith("00") == true) {
												String[] strArr = spintext.split("\\(");
												strArr[1].replaceAll("\\)", "");
												spintext = strArr[1].replace(")", "");

												Schedulecall_page.SelectedNumber.setText("+"
														+ contact.getmFirstnumber().replace("+", "").replaceFirst("00", spintext).trim());
											} else if (spintext != null && contact.getmFirstnumber().toString().startsWith("0") == true) {
												String[] strArr = spintext.split("\\(");
												strArr[1].replaceAll("\\)", "");
												spintext = strArr[1].replace(")", "");

												Schedulecall_page.SelectedNumber.setText("+"
														+ contact.getmFirstnumber().replace("+", "").replaceFirst("0", spintext).trim());
											}

											else {
												// Numbers without a leading zero are only stripped
												// of "+".
												Schedulecall_page.SelectedNumber.setText(contact.getmFirstnumber().replace("+", ""));
											}
										}
										if (context instanceof Activity)
											((Activity) context).finish();
									}

								}
							}
						}

					});
				}

				if (contact != null) {
					// Without an image URL the default avatar comes from the shared image loader.
					// With one, the header view is hidden and the thumbnail path derived by Utils
					// is shown.
					if (contact.getImageUrl() == null || contact.getImageUrl().equalsIgnoreCase("")) {
						SipHome.imageLoader.displayImage(null, ivAvatar, SipHome.options, SipHome.animateFirstListener);
					}
					if (contact.getImageUrl() != null && !contact.getImageUrl().equalsIgnoreCase("")) {

						if (titleview.getVisibility() == View.VISIBLE) {
							titleview.setVisibility(View.INVISIBLE);
						}

						Utils.e("====>" + contact.getmPhoneNumbers(), "" + contact.getImageUrl());

						String path = Utils.getthumbnailpath(contact.getImageUrl());
						Utils.displayImage(path, ivAvatar, context);

					}
				}
			}

			return view;
		}
	}

	/**
	 * When shown, and not on pager page 1 or 2, the user is asked about contact access if the API
	 * is not ready; otherwise a load starts only when the list has no child views. CAPTURE1 set to
	 * "YES" triggers one image refresh and is then reset. When hidden, the search text is cleared,
	 * the keyboard and progress bar are hidden. IMAGE_SET is reset to "NO" in every case.
	 */
	@Override
	public void onVisibilityChanged(boolean visible) {
		this.isVisible = visible;
		ISCONTACTPAGE_VISIBLE = visible;

		if (visible) {
			
			if (SipHome.currentPage != 1 && SipHome.currentPage != 2) {
				if (Utils.isGetApiContact(getActivity()) == false) {
					Utils.e("", "on contact page visibe 2:" + visible);
					SipChatUser.questionContact(getActivity());
				} else {
					if (mListView != null && mListView.getChildCount() == 0) {
						Contacttask contacttask = new Contacttask(getActivity());
						contacttask.Starttask(true);
					}
				}
				if (Settings.CAPTURE1.equalsIgnoreCase("YES")) {
					onSetupImage();
					Settings.CAPTURE1 = "NO";
				}
			}
		}
		if (!visible) {
			if (AutoEdit != null) {
				AutoEdit.getText().clear();
				InputMethodManager imPharamcy = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imPharamcy.hideSoftInputFromWindow(AutoEdit.getWindowToken(), 0);
			}
			if (Progress != null && Progress.getVisibility() == View.VISIBLE) {
				Progress.setVisibility(View.GONE);
			}

		}

		Settings.IMAGE_SET = "NO";
	}

	/**
	 * The work is posted to a Handler on the calling thread's looper, so it runs after the current
	 * message, for example after onCreateView has returned.
	 */
	void onSetupImage() {
		Handler handler = new Handler();
		handler.post(new Runnable() {
			public void run() {
				if (contactImage != null) {
					
					Settings.Profile_PIC_thumb = Utils.getProfilePic(getActivity());

					// A stored value containing the text "null" skips the download check and only
					// redraws the image.
					if (!Settings.Profile_PIC_thumb.contains("null")) {
						// For a path, the cache file is "Thumbnail" plus the last segment:
						// "a/b/pic.jpg" looks for "Thumbnailpic.jpg". If the file is missing, it
						// downloads the full profile URL when the value contains "http", and
						// otherwise the segment from the server's thumbnails folder.
						if (Settings.Profile_PIC_thumb.contains("/")) {
							String a1[] = Settings.Profile_PIC_thumb.split("/");
							int len = a1.length;
							File storagePath = new File(Utils.getFolderPath());
							File myFile = new File(storagePath, "Thumbnail" + a1[len - 1]);
							if (!myFile.exists()) {
								if (Settings.Profile_PIC_thumb.contains("http")) {
									downloadFile(Settings.Profile_PIC);
								} else {
									downloadFile("http://www.voxlane.example/API-JSON/thumbnails/" + a1[len - 1]);
								}
							}
						} else {
							// A bare name is looked up as is, and Profile_PIC is downloaded from
							// the thumbnails folder when the file is missing.
							File storagePath = new File(Utils.getFolderPath());
							File myFile = new File(storagePath, Settings.Profile_PIC_thumb);
							if (!myFile.exists()) {
								downloadFile("http://www.voxlane.example/API-JSON/thumbnails/" + Settings.Profile_PIC);
							}
						}

					}
					UpdateProfileActivity.showProfileThumbnail(contactImage, getActivity());
				}
				if (numberView != null) {
					numberView.setText("+" + Settings.USER_NAME);
				}
			}
		});
	}

	/**
	 * Maps the device density bucket to a fixed size. Densities not listed fall back to 50, and TV
	 * density gets 65, more than high density's 40.
	 */
	private int getScreenDensity() {
		int den;
		switch (Global.getAppContext().getResources().getDisplayMetrics().densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			den = 30;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			den = 35;
			break;
		case DisplayMetrics.DENSITY_TV:
			den = 65;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			den = 40;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			den = 50;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			den = 60;
			break;
		default:
			den = 50;
			break;
		}
		return den;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Shows a two-item dialog: item 0 opens the camera and item 1 the gallery. Both create
	 * mFileTemp first, ignore any exception and always close the dialog.
	 */
	private void ShowDialoglist() {

		String Option[] = { getActivity().getString(R.string.message_capture), getActivity().getString(R.string.message_gallery) };
		final Dialog dialog = new Dialog(getActivity());
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_customdialog);

		Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);
		ListView listview = (ListView) dialog.findViewById(R.id.list);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_alert_textview, Option);
		listview.setAdapter(adapter);

		cancelbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();

		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				if (arg2 == 0) {
					try {

						mFileTemp = UpdateProfileActivity.forImageInitial(getActivity());

						takePicture();

					} catch (Exception e) {
					} finally {
						dialog.cancel();
					}
				}
				if (arg2 == 1) {
					try {
						mFileTemp = UpdateProfileActivity.forImageInitial(getActivity());
						openGallery();
					} catch (Exception e) {
					} finally {
						dialog.cancel();
					}

				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity activity = getActivity();

		// Only RESULT_OK is handled, and the super call is also made only in that case.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1: { // picture picked from the gallery
				try {
					// The gallery returns a content URI, so its bytes are copied into mFileTemp
					// before the shared processing runs.
					final InputStream in = getActivity().getContentResolver().openInputStream(data.getData());

					final OutputStream out = new FileOutputStream(mFileTemp);

					copyStream(in, out);

					out.close();
					in.close();

					startCropImage();

				} catch (Exception e) {

				}
			}
				break;

			case 2: { // picture taken with the camera
				// The camera has already written into mFileTemp through EXTRA_OUTPUT, so
				// processing can start at once.
				startCropImage();
			}
				break;
			case 3: {
				// Code 3 repeats the steps of startCropImage: store the path, rescale, refresh the
				// thumbnail and upload.
				Settings.Profile_PIC = (mFileTemp.getPath());
				Utils.e("", "on profile pic path -- " + Settings.Profile_PIC);
				Utils.setProfilePic(getActivity());
				Bitmap map = SipChatManage.ImageRescale(mFileTemp.getPath());
				
				if (map != null) {
					onSetupImage();
				}

				try {
					uploadProfilePic();
				} catch (Exception e) {
				}

			}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);

		}
	}

	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		try {
			Uri mImageCaptureUri = null;
			String state = Environment.getExternalStorageState();
			// The capture goes to the external file when storage is mounted, and otherwise to the
			// internal content provider URI. Request code 2 brings the result back to
			// onActivityResult.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(mFileTemp);
			} else {

				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);

			startActivityForResult(intent, 2);

		} catch (ActivityNotFoundException e) {
			Log.d("", "cannot take picture", e);
		}
	}

	private void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, 1);
	}

	private void startCropImage() {

		// Saves the file path as the profile picture before the upload. The thumbnail is refreshed
		// only when rescaling returns a bitmap, and upload errors are ignored.
		Settings.Profile_PIC = (mFileTemp.getPath());
		Utils.e("", "on profile pic path -- " + Settings.Profile_PIC);
		Utils.setProfilePic(getActivity());
		Bitmap map = SipChatManage.ImageRescale(mFileTemp.getPath());
		if (map != null) {
			onSetupImage();
		}

		try {
			uploadProfilePic();
		} catch (Exception e) {
		}
	}

	/**
	 * Copies in 1 KB chunks until read returns -1. Neither stream is closed here, so callers must
	 * close both.
	 */
	public static final void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	void uploadProfilePic() {

		// The task is stored in Settings.mAsynTask and handed to Utils.runmAsyncTask to start.
		// onPostExecute refreshes the thumbnail and clears that shared slot.
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Utils.e("", "on pre ecute ----");
			}

			@Override
			protected String doInBackground(String... params) {
				try {

					Utils.e("", "uploading -- " + Settings.Profile_PIC);
					// Errors are logged and swallowed, so onPostExecute still runs and refreshes
					// the image.
					executeMultipartPost(Settings.Profile_PIC, Settings.SIP_USER_ID);
				} catch (Exception e) {
					Utils.e("", "eXception caugth " + e.getLocalizedMessage());
				}

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				onSetupImage();
				UpdateProfileActivity.setImage(contactImage, getActivity());
				if (result != null) {
					Utils.e("", "UPload succuess -" + result);
				}
				Settings.mAsynTask = null;
			}
		};
		Utils.runmAsyncTask();
	}

	public String executeMultipartPost(String sourceFileUri, String username) throws Exception {
		try {

			Utils.e("", "on executeMultipartPost");
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost("https://www.voxlane.example/API-JSON/profile_pic.php");
			Log.i("", "file name12---" + mFileTemp);

			// The uploaded file is always mFileTemp, sent with a username part and an image_size
			// part holding the file length in bytes.
			ContentBody cbFile = new FileBody(mFileTemp, "image/jpg");

			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

			reqEntity.isChunked();
			reqEntity.addPart("file", cbFile);

			FormBodyPart bodyPart = new FormBodyPart("username", new StringBody(username));
			reqEntity.addPart(bodyPart);

			bodyPart = new FormBodyPart("image_size", new StringBody(String.valueOf(mFileTemp.length())));
			reqEntity.addPart(bodyPart);

			postRequest.setEntity(reqEntity);

			HttpResponse response = httpClient.execute(postRequest);
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String sResponse = null;
			String line = null;

			try {
				// Every response line is read, and only the last one is kept.
				while ((line = in.readLine()) != null) {
					System.out.println(line);
					sResponse = line;
				}
			} finally {
				in.close();
				httpClient.getConnectionManager().shutdown();
			}

			// the last response line carries the stored picture name after "="
			if (sResponse != null && sResponse.contains("success")) {
				String arr[] = sResponse.split("=");
				Settings.Profile_PIC = arr[1].trim();
				Utils.setProfilePic(Global.getAppContext());
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						UpdateProfileActivity.setImage(contactImage, getActivity());
					}
				});
			}
			return line;
		} catch (Exception e) {
			Utils.e("", "on executeMultipartPost Catach" + e.getLocalizedMessage());
			// Errors are logged and rethrown to the caller; the connection manager has already
			// been shut down in the inner finally.
			throw e;
		} finally {
			Utils.e("", "on executeMultipartPost finally");
		}
	}

	@SuppressLint("NewApi")
	void downloadFile(String fileUrl) {
		File dwFile = new File(fileUrl);
		// The shared status reads "Pending" until the task finishes, and is set to "Complete" if
		// starting it fails.
		Settings.Download_file_status = "Pending";

		try {
			downloadTask = new DownloadTask(getActivity());
			// From Honeycomb on, the task runs on the thread pool so it does not queue behind
			// other AsyncTasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileUrl);
			} else {
				downloadTask.execute(fileUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Settings.Download_file_status = "Complete";
		}
	}

	/**
	 * Fetches one image URL and decodes it. The file name after "thumbnails/" goes to saveImage1,
	 * and the name after "profiles/" goes to saveImage2 and also becomes Profile_PIC. For example,
	 * ".../thumbnails/pic.jpg" is saved as "pic.jpg".
	 */
	private class DownloadTask extends AsyncTask<String, Void, Bitmap> {

		Context mContext = null;

		public DownloadTask(Context context) {
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			URL url = null;
			HttpURLConnection con = null;
			InputStream inputStrem = null;
			String link = params[0];
			HttpPost httppost = new HttpPost(link);
			try {

				url = new URL(link);
				con = (HttpURLConnection) url.openConnection();

				inputStrem = con.getInputStream();
				bitmap = BitmapFactory.decodeStream(inputStrem);
				if (bitmap != null) {
					if (link.contains("thumbnails/")) {

						String arr[] = link.split("thumbnails/");
						SipChatManage.saveImage1(bitmap, arr[1].trim());

					}
					if (link.contains("profiles/")) {

						String arr[] = link.split("profiles/");
						SipChatManage.saveImage2(bitmap, arr[1].trim());
						Settings.Profile_PIC = arr[1].trim();

					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;

			} finally {
				Utils.closeQuietly(inputStrem);
				if (con != null) {
					con.disconnect();
				}
				downloadTask = null;
				SipChatManage.loadFolder();
				Settings.Download_file_status = "Complete";
			}
			return bitmap;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
		}

	}

}
