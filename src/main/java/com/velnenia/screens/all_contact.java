/*
 * Shows the non-client contacts from ContactClient.NonClientContact in a searchable list with one
 * section per first letter and a check box on each row, and lets the user send an SMS invite to
 * the numbers they pick. onStart either loads the list (retrive, then SetAdapter) or asks for
 * contact access through a chain of dialogs that start Contacttask; an update_contacts broadcast
 * then calls retrive again. Row check boxes add numbers to or remove them from the shared
 * AddNumber list, and edittextUpdate shows that list as names in next_page. A separate
 * group-creation task posts participants to a server, stores the returned group, sends a SIP
 * message through the bound ISipService and returns the group to the caller.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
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
import com.velnenia.utils.Encrypkey;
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

public class all_contact extends ListActivity implements View.OnClickListener {

	private TextView headertext, addContact, backbtn;
	/**
	 * Search results rebuilt by the text watcher on every edit; it is set to null when the query
	 * becomes empty, and being static it is shared by every instance.
	 */
	public static List<NgnContact> contactsTemp = null;
	CustomContactadaper mAdpter;
	MySeparatedListAdapter separatedListAdapter;
	private ISipService service;
	private EditText SipEdit, next_page;
	static NgnContact bigCache = null;
	/**
	 * Space-stripped group key returned by the server; createGroupAPI sets it before sendMessage
	 * reads it as the recipient.
	 */
	public static String numberlist = null;
	/**
	 * Comma-joined copy of the selected numbers, rebuilt on every edittextUpdate call.
	 */
	StringBuilder Sendnumber;
	/**
	 * Trimmed first numbers of the checked contacts; null means nothing is selected yet. Each
	 * branch that uses it creates it on demand, and the Add_contact click resets it to null.
	 */
	ArrayList<String> AddNumber = null;
	DB_Countrylist dbc;
	/**
	 * Static working copy of NonClientContact that SetAdapter refills before each adapter rebuild,
	 * so it outlives a single activity instance.
	 */
	static ArrayList<NgnContact> locList = null;
	String herdertext = "select Contact(s)";
	Activity conActivity = this;
	/**
	 * Numbers already in the group; when non-empty, matching rows are shown checked and locked and
	 * are seeded into AddNumber.
	 */
	List<String> groupUserlist = null;
	String groupName = null;
	boolean isAddparticipant = false;
	String old_number = null;
	int _countParticipant = 0;
	private TextView noRecord;
	GroupDBQuery dbQuery;

	/**
	 * The binder is wrapped when the service connects and cleared when it disconnects; sendMessage
	 * checks it for null before sending.
	 */
	private ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = ISipService.Stub.asInterface(binder);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_contact);
		// init must run before binding because it registers the broadcast receiver and the text
		// watcher, which later calls depend on.
		init();
		bindService(new Intent(this, SipService.class), connection, Context.BIND_AUTO_CREATE);

	}

	ProgressBar progressBar;

	/**
	 * Looks up every view this screen uses, fills in the header, and registers the receiver for
	 * both contact actions; onDestroy unregisters that receiver.
	 */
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
		// next_page is a summary of the selection written by edittextUpdate, so it cannot take
		// focus and the user cannot type into it.
		next_page.setHint("Select Contacts");
		next_page.setFocusable(false);
		next_page.setFocusableInTouchMode(false);

		addContact.setOnClickListener(this);
		backbtn.setOnClickListener(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.velneniaAPP.update_contacts");
		intentFilter.addAction("com.velneniaAPP.REFRESH_PRESENCE");
		registerReceiver(updateContact, intentFilter);
		SipEdit.addTextChangedListener(watcher);
		// Clears the search hint while the field has focus and restores it when focus leaves, so
		// the hint never overlaps typed text.
		SipEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {


					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							SipEdit.setHint("");
						} else {
							SipEdit.setHint(R.string.type_name_to_search);
						}
					}
				});


	}

	/**
	 * Switches between the list and the empty message: true hides the list and shows noRecord,
	 * false does the opposite. Nothing changes if the layout has no no_record view.
	 */
	public void setNoRecorView(Boolean bool) {
		if (noRecord != null) {
			if (bool) {
				if (getListView() != null)
					getListView().setVisibility(View.GONE);
				noRecord.setVisibility(View.VISIBLE);

			} else {
				if (getListView() != null)
					getListView().setVisibility(View.VISIBLE);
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
				addContact.setKeyListener(null);
				StringBuilder sbNew = new StringBuilder();
				try {

					// A selection of more than 100 numbers only shows a dialog and sends nothing.
					// For example, 101 checked contacts never reach the SMS intent.
					if (AddNumber != null && AddNumber.size() > 100) {
						Utils.showOkDialogwithID(R.string.you_can_not_10contact,
								R.string.ok, this);
					} else if (AddNumber == null
							|| AddNumber.size() == 0) {
						// With nothing selected, a screen opened with existing group members
						// simply goes back, while a plain selection asks the user to pick someone.
						if (groupUserlist != null && groupUserlist.size() > 0) {
							onBackPressed();
						} else {
							Utils.showOkDialogwithID(R.string.please_select_at_least_one_contact, R.string.ok, this);
						}
					} else {
						// With two or more numbers, the own USER_NAME is added and every entry
						// gets a trailing comma, so [a, b] becomes "a,b,me,". A single number is
						// written trimmed and without a comma.
						if (AddNumber != null && AddNumber.size() > 1) {
							AddNumber.add(Settings.USER_NAME);
							for (String number : AddNumber) {

								sbNew.append(number);
								sbNew.append(',');
							}
							Utils.e("", "Addnumber more in size 2");
						} else if (AddNumber != null && AddNumber.size() == 1) {
							for (String number : AddNumber) {

								sbNew.append(number.trim());

							}
						}
						// Removes every whitespace character, so "555 123," becomes "555123,",
						// before the string is stored and used as the sms: recipient list.
						String sipID = sbNew.toString().replaceAll("\\s", "");

						Settings.PARTICPENTS = sipID;
						Utils.e("",
								(sipID + "Addnumber more in ----------------------" + AddNumber
										.size()));

						if (AddNumber != null && AddNumber.size() > 1 && sipID != null) {
							int _size = AddNumber.size();

							if (_countParticipant != _size) {
							}
						}
						// Builds an sms: URI holding the comma list with the share text as the
						// body, and lets the user pick the messaging app through a chooser.
						Intent intentsms = new Intent(Intent.ACTION_VIEW, Uri
								.parse("sms:" + sipID));
						intentsms.putExtra("sms_body", getString(R.string.share_app_message));
						startActivity(Intent.createChooser(intentsms, "Share via"));

					}
				} catch (Exception e) {
					groupUserlist = null;
					groupName = null;
					AddNumber = null;
				} finally {
					// Runs on success and on exception alike, so the next Add_contact tap starts
					// with no selection and no group state.
					groupUserlist = null;
					groupName = null;
					AddNumber = null;
				}

				break;
		}
	}

	/**
	 * Loads nothing unless the contact-access flag is set. If contacts are not loaded yet, it
	 * shows the spinner and starts NGNContacts.Task; otherwise it builds the adapter. The
	 * update_contacts handler hides the spinner and calls this again, and that call reaches
	 * SetAdapter.
	 */
	private synchronized void retrive(Context context) {
		// ---------------------------Contact List-------------------------------

		if (Utils.isGetApiContact(context)) {
			// Hides a leftover spinner first, so it stays visible only while a load is actually
			// started below.
			if (progressBar.getVisibility() == View.VISIBLE)
				progressBar.setVisibility(View.GONE);

			if (ContactClient.ClientContact == null
					|| NGNContacts.AllNGNContact == null
					|| NGNContacts.AllNGNContact.size() == 0) {
				progressBar.setVisibility(View.VISIBLE);
				NGNContacts.Task(context);
			} else {
				if (NGNContacts.AllNGNContact != null) {
					SetAdapter();
				}

			}

		}
	}

	/**
	 * Refills locList from NonClientContact, clears every contact's check flag so earlier
	 * selections don't show, and installs a new sectioned adapter with no search term. The empty
	 * message is then shown only when NonClientContact is null or empty.
	 */
	private synchronized void SetAdapter() {
		if (ContactClient.NonClientContact != null) {
			if (locList != null && ContactClient.NonClientContact.size() > 0) {
				locList.clear();
				locList.addAll(ContactClient.NonClientContact);
			}
			if (locList == null) {
				locList = new ArrayList<NgnContact>();
				locList.addAll(ContactClient.NonClientContact);
			}
			for (NgnContact contact : locList)
				contact.setCheck(false);
			separatedListAdapter = new MySeparatedListAdapter(this,
					locList, "");
			setListAdapter(separatedListAdapter);

		}

		if (ContactClient.NonClientContact != null
				&& ContactClient.NonClientContact.size() > 0) {
			setNoRecorView(false);
		} else {
			setNoRecorView(true);

		}
	}

	/**
	 * Caches one row's views in the row's tag. defaultAvatar keeps the layout's original image so
	 * that a recycled row whose contact has no image URL can be reset to it.
	 */
	private class ViewHolder {

		ImageView ivAvatar;

		ImageView ivAppIcon;
		TextView txtName;
		TextView txtNumber;
		TextView txtStatus;
		TextView txtTitle;
		CheckBox checkBox;
		LinearLayout linearLayout;
		Drawable defaultAvatar;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Utils.e("", "--- on listitem clickm");
		if (v != null) {
			Utils.le("", "---- list view positon" + position);
			CheckBox cb = (CheckBox) v
					.findViewById(R.id.check_box);

			if (groupUserlist != null && groupUserlist.size() > 0) {
				if (cb != null) {
					NgnContact contact = (NgnContact) cb.getTag();
					if (contact != null
							&& !groupUserlist.toString().contains(NGNContacts.getlast8digitNumber(
							contact.getMsipNumber()))) {
						cb.performClick();
					}
				}
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		if (Utils.isGetApiContact(this)) {

			retrive(this);
		} else {
			questionContact(this);
		}
	}

	/**
	 * On update_contacts it closes the shared progress dialog opened by the permission dialogs,
	 * hides the spinner, clears the summary and reloads the list. On REFRESH_PRESENCE it only
	 * redraws the existing rows.
	 */
	BroadcastReceiver updateContact = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("com.velneniaAPP.update_contacts")) {
				if (Settings.progressDialog != null
						&& Settings.progressDialog.isShowing()) {
					Settings.progressDialog.dismiss();
					// Nulling the shared reference lets later checks see that no dialog is open.
					Settings.progressDialog = null;
				}

				if (progressBar != null
						&& progressBar.getVisibility() == View.VISIBLE) {
					progressBar.setVisibility(View.GONE);
				}
				if (next_page != null)
					next_page.getText().clear();
				all_contact.this.retrive(context);
			} else if (intent.getAction().equals("com.velneniaAPP.REFRESH_PRESENCE")) {

				if (separatedListAdapter != null && getListView() != null) {
					separatedListAdapter.notifyDataSetChanged();
					getListView().refreshDrawableState();
				}
			}
		}
	};

	/**
	 * Holds the contacts of one section; MySeparatedListAdapter creates one instance per initial
	 * letter and adds contacts to it in list order.
	 */
	class CustomContactadaper extends BaseAdapter {
		LayoutInflater inflater;
		public ArrayList<NgnContact> Allcontacts;
		ViewHolder holder = null;
		final Context context;
		final String boldname;

		public CustomContactadaper(Context context, String boldname) {
			this.context = context;
			this.boldname = boldname;
		}

		/**
		 * Letter shown above this section, read by getHeaderView.
		 */
		private String mSectionText;

		public CustomContactadaper(Context context, String sectionText,
								   String boldname) {
			this.context = context;
			this.boldname = boldname;
			this.mSectionText = sectionText;

		}

		public String getSectionText() {
			notifyDataSetChanged();
			return mSectionText;
		}

		/**
		 * The first add creates the list and, if group members exist, seeds AddNumber with each
		 * member number once, skipping the user's own USER_NAME (ignoring case). The summary is
		 * then refreshed, so this seeding runs once per section.
		 */
		public void addContact(NgnContact contact) {

			if (Allcontacts == null) {
				Allcontacts = new ArrayList<NgnContact>();
				//available no for check
				if (AddNumber == null) {
					AddNumber = new ArrayList<String>();
				}


				if (groupUserlist != null) {
					for (String num : groupUserlist) {
						if (!AddNumber.contains(num)) {
							if (Settings.USER_NAME != null && !Settings.USER_NAME.equalsIgnoreCase
									(num))
								AddNumber.add(num);
						}


					}

					edittextUpdate(context);


				}
			}


			Allcontacts.add(contact);

		}

		@Override
		public int getCount() {
			// Reports zero rows until the first addContact creates the list.
			return (Allcontacts == null) ? 0 : Allcontacts.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a position past the end instead of throwing.
			return (Allcontacts != null && Allcontacts.size() > position) ? Allcontacts
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			final View view;
			// Inflates the view and attaches listeners only for new rows. Recycled rows reuse
			// their holder from the tag and are only rebound below.
			if (convertView == null) {
				inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				view = inflater.inflate(
						R.layout.screen_tab_contacts_contact_item_new_all, null);
				holder = new ViewHolder();
				holder.ivAvatar = (ImageView) view
						.findViewById(R.id.screen_tab_contacts_item_imageView_avatar);
				holder.ivAppIcon = (ImageView) view
						.findViewById(R.id.image_arrow);
				holder.txtName = (TextView) view
						.findViewById(R.id.screen_tab_contacts_item_textView_displayname);
				holder.txtNumber = (TextView) view
						.findViewById(R.id.screen_tab_contacts_item_number);
				holder.txtStatus = (TextView) view
						.findViewById(R.id.screen_tab_contacts_item_status);
				holder.checkBox = (CheckBox) view.findViewById(R.id.check_box);
				holder.txtTitle = (TextView) view.findViewById(R.id.header);
				holder.linearLayout = (LinearLayout) view.findViewById(R.id
						.Linearout11);


				holder.txtName.setTextSize(18);


				holder.checkBox.setVisibility(View.VISIBLE);
				// A focusable check box would take list clicks away from the row, so it is made
				// non-focusable.
				holder.checkBox.setFocusable(false);


				holder.defaultAvatar = holder.ivAvatar.getDrawable();
				view.setTag(holder);
				final CheckBox rowCheckBox = holder.checkBox;
				// Tapping anywhere in the row's inner layout acts as a tap on its check box.
				holder.linearLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						rowCheckBox.performClick();
					}
				});

				// Reads the contact from the tag set at the end of getView, copies the box state
				// into it, and toggles its trimmed first number in AddNumber: present means
				// removed, absent means added. Tapping twice restores the original list, and the
				// summary is rebuilt afterwards.
				holder.checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CheckBox cb = (CheckBox) view;
						NgnContact contact = (NgnContact) cb.getTag();
						contact.setCheck(cb.isChecked());
						Utils.le("", (contact.getmDisplayName() + "contact -onclick-- " + contact
								.isCheck()));
						if (AddNumber == null) {
							AddNumber = new ArrayList<String>();
						}
						if (AddNumber.contains(contact.getmFirstnumber().trim())) {
							if (contact.getmFirstnumber().trim() != null)
								AddNumber
										.remove(contact.getmFirstnumber().trim());
						} else {
							if (contact.getmFirstnumber().trim() != null)
								AddNumber.add(contact
										.getmFirstnumber().trim());

						}
						edittextUpdate(context);

					}

				});


			} else {

				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			// Binds the contact at this position; name and number are highlighted using the
			// current search term.
			final NgnContact contact = Allcontacts.get(position);
			if (contact != null) {
				holder.txtName.setText(Utils.formatContactSearch(contact.getmDisplayName(), boldname));
				holder.txtNumber.setText(Utils.formatContactSearch(contact.getMsipNumber(), boldname));
				Utils.e("", (contact.getmDisplayName() + "contact --- " + contact
						.isCheck()));
				holder.checkBox.setVisibility(View.VISIBLE);
				// Status text and icon are shown for app users and hidden for everyone else, so a
				// recycled row doesn't keep another contact's status.
				if (contact.isAppUser()) {
					holder.txtStatus.setVisibility(View.VISIBLE);
					holder.txtStatus.setText(Utils.unescapeJavaString(contact
							.getStatusMessage()));
					holder.ivAppIcon.setVisibility(View.VISIBLE);
					if (contact.getStatusCurrent()) {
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
				// A non-blank image URL loads its thumbnail. Otherwise the saved default avatar is
				// restored so a recycled row doesn't show the previous contact's picture.
				if (contact != null && contact.getImageUrl() != null
						&& contact.getImageUrl().trim().length() != 0) {

					if (holder.txtTitle.getVisibility() == View.VISIBLE)
						holder.txtTitle.setVisibility(View.INVISIBLE);
					String path = Utils.getthumbnailpath(contact.getImageUrl());
					Utils.displayImage(path, holder.ivAvatar, context);

				} else {
					holder.ivAvatar.setImageDrawable(holder.defaultAvatar);
				}
			}
			// Group members are forced checked and unclickable and are flagged checked. Other rows
			// reflect isCheck and are made clickable again, since a recycled view may have been
			// locked before.
			if (groupUserlist != null && groupUserlist.size() > 0) {
				if (groupUserlist.toString().contains(NGNContacts.getlast8digitNumber(contact
						.getMsipNumber()))) {

					Utils.e("", groupUserlist + "----group userllist ---contains> " + contact
							.getMsipNumber());
					holder.checkBox.setChecked(true);
					holder.checkBox.setFocusable(false);
					holder.checkBox.setClickable(false);
					Utils.e("", (contact.getmDisplayName() + "contact -onclick-- " + contact
							.isCheck()));
					contact.setCheck(true);
					edittextUpdate(all_contact.this);

				} else {
					holder.checkBox.setChecked(contact.isCheck());
					holder.checkBox.setClickable(true);
				}
			} else {
				holder.checkBox.setChecked(contact.isCheck());
			}
			edittextUpdate(context);

			// The tag is set after binding so that the click handler above always reads this row's
			// current contact.
			holder.checkBox.setTag(contact);

			return view;

		}

	}

	/**
	 * Explains why contact access is needed. Allow sets the access flag, opens the shared progress
	 * dialog and starts Contacttask, whose finished load is handled by the update_contacts
	 * receiver. The dialog closes in every case, and exceptions are swallowed.
	 */
	public static void WhyAllow(final Context context) {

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

		buttonok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String message = context
						.getString(R.string.contact_access_mesg2);
				try {
					Settings.progressDialog = new ProgressDialog(context);
					Settings.progressDialog.setMessage(message);
					Settings.progressDialog.show();
					Utils.setGetApiContact(context, true);
					new Contacttask(context).Starttask(true);
				} catch (Exception e) {
				} finally {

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

	}

	/**
	 * Second prompt in the chain: Allow takes the same path as in WhyAllow, while the other button
	 * opens WhyAllow and then closes this dialog.
	 */
	public static void ConAccess(final Context context) {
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

		buttonok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String message = context
						.getString(R.string.contact_access_mesg2);
				try {
					Settings.progressDialog = new ProgressDialog(context);
					Settings.progressDialog.setMessage(message);
					Settings.progressDialog.show();
					Utils.setGetApiContact(context, true);
					new Contacttask(context).Starttask(true);
				} catch (Exception e) {
				} finally {

					dialog.cancel();

				}

			}

		});
		buttoncancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					WhyAllow(context);
				} catch (Exception e) {

				} finally {
					dialog.dismiss();
				}

			}

		});
		dialog.show();
	}

	/**
	 * First access prompt, shown by onStart while the flag is unset; declining leads to ConAccess
	 * and then WhyAllow, so up to three dialogs can appear. The full-screen size is copied from
	 * the window's attributes and applied after show().
	 */
	public static void questionContact(final Context context) {

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.contact_allowlayout);
		Button buttonok = (Button) dialog.findViewById(R.id.buttonOk);
		Button buttoncancel = (Button) dialog.findViewById(R.id.buttonCancel);
		Utils.setFontStyle(context, buttonok);
		Utils.setFontStyle(context, buttoncancel);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;

		buttonok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String message = context
						.getString(R.string.contact_access_mesg2);
				try {
					Settings.progressDialog = new ProgressDialog(context);
					Settings.progressDialog.setMessage(message);
					Settings.progressDialog.show();
					Utils.setGetApiContact(context, true);
					new Contacttask(context).Starttask(true);
				} catch (Exception e) {
				} finally {

					dialog.cancel();

				}

			}
		});
		buttoncancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					ConAccess(context);
				} catch (Exception e) {

				} finally {

					dialog.cancel();

				}

			}
		});

		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Undoes what onCreate set up: the receiver, the service binding and any open group database.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (updateContact != null)
			unregisterReceiver(updateContact);

		if (connection != null)
			unbindService(connection);
		service = null;
		deinitializeGroupDb();
	}

	/**
	 * Splits a contact list into sections keyed by the upper-cased first character of the display
	 * name, each backed by a CustomContactadaper. Listfilter records the last 8 digits of the
	 * numbers already placed, so a number appears only once.
	 */
	class MySeparatedListAdapter extends SeparatedListAdapter implements
			SectionIndexer {
		final Context context;

		final List<NgnContact> Allcontacts;
		CustomContactadaper contactadaper;
		List<String> Listfilter = null;
		final String boldname;

		private final LayoutInflater mInflater;

		public MySeparatedListAdapter(Context context,
									  List<NgnContact> count, String boldname) {
			super(context);
			this.context = context;
			this.Allcontacts = count;
			this.mInflater = LayoutInflater.from(context);

			this.boldname = boldname;
			// Sections are built only for a non-empty list; an empty or null list leaves the
			// adapter with no rows.
			if (Allcontacts != null && Allcontacts.size() > 0) {
				if (Listfilter == null) {
					Listfilter = new ArrayList<String>();
				} else {
					Listfilter.clear();
				}

				if (contactadaper == null)
					contactadaper = new CustomContactadaper(context, boldname);
				headerSection();

			}
			notifyDataSetChanged();

		}

		/**
		 * Walks the list in order and opens a new section whenever the first character differs
		 * from the previous one. The input therefore needs to be sorted by name: "Ann, Bob, Alice"
		 * gives sections A, B and A again. The "$" start value makes the first name open a
		 * section.
		 */
		void headerSection() {
			clearSections();

			String mLetter = "$";
			CustomContactadaper adapter = null;

			for (NgnContact contact : Allcontacts) {

				String Name = contact.getmDisplayName();
				if (Name != null) {

					String num = NGNContacts.getlast8digitNumber(contact
							.getmFirstnumber());
					// Contacts with no display name are skipped. Two contacts whose first numbers
					// share their last 8 digits produce a single row, the first one in list order.
					if (Listfilter != null && !Listfilter.contains(num)) {

						String mFirstChar = Name.substring(0, 1).toUpperCase();
						if (!mFirstChar.equalsIgnoreCase(mLetter)) {


							mLetter = mFirstChar;
							adapter = new CustomContactadaper(context, mLetter,
									boldname);
							addSection(mLetter, adapter);
						}
						if (adapter != null) {
							// Here a contact is pre-checked only on an exact sip-number match in
							// groupUserlist, while getView matches the last 8 digits inside the
							// list's text.
							if (groupUserlist != null && groupUserlist.size() > 0 && groupUserlist.contains(contact.getMsipNumber())) {
								contact.setCheck(true);

							}
							Listfilter.add(num);
							adapter.addContact(contact);
						}

					}

				}

			}

		}

		/**
		 * Reuses convertView when given and writes the section's letter into the header.
		 */
		@Override
		protected View getHeaderView(int position, View convertView,
									 ViewGroup parent, Adapter adapter) {

			if (convertView == null)
				convertView = mInflater.inflate(R.layout.view_list_header,
						parent, false);

			TextView tvDisplayName = (TextView) convertView
					.findViewById(R.id.view_list_header_title);

			tvDisplayName
					.setText(((CustomContactadaper) adapter).getSectionText());

			return convertView;

		}

		/**
		 * Estimates a scroll position from the section's share of the alphabet. With 26 sections
		 * and 260 rows, section 13 gives 260 × 13 / 26 = 130.
		 */
		@Override
		public int getPositionForSection(int section) {
			return (int) (getCount() * ((float) section / (float) getSections().length));
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		/**
		 * Builds a new string array from SideSelector.ALPHABET on every call, one single-character
		 * entry per letter.
		 */
		@Override
		public Object[] getSections() {
			String[] chars = new String[SideSelector.ALPHABET.length];
			for (int i = 0; i < SideSelector.ALPHABET.length; i++)
				chars[i] = String.valueOf(SideSelector.ALPHABET[i]);
			return chars;
		}

	}

	/**
	 * Only afterTextChanged acts. It proceeds only when ClientContact is non-empty, but it
	 * searches NonClientContact for a case-insensitive substring of the display name or first
	 * number. The adapter is then rebuilt with the raw trimmed text as the highlight term.
	 */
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
			String name = SipEdit.getText().toString().toLowerCase();
			String Boldname = SipEdit.getText().toString().trim();

			if (contactsTemp == null) {
				contactsTemp = new ArrayList<NgnContact>();
			} else {

				contactsTemp.clear();
			}

			if (ContactClient.ClientContact == null) {
			} else if (ContactClient.ClientContact.size() > 0) {
				if (name.toString().trim().length() > 0) {

					// The query is lowercased but not trimmed, so "ann " matches only text
					// containing "ann" followed by a space.
					for (NgnContact contact : ContactClient.NonClientContact) {
						String search1 = (contact.getmDisplayName() != null ? contact.getmDisplayName() : "")
								.toLowerCase();
						String search2 = contact.getmFirstnumber()
								.toLowerCase();
						if (search1.contains(name) || search2.contains(name)) {
							contactsTemp.add(contact);
						}
						// The empty state is updated after every contact, so after the loop it
						// reflects whether anything matched at all.
						if (contactsTemp.size() > 0) {
							setNoRecorView(false);
						} else {
							setNoRecorView(true);
						}

					}
					separatedListAdapter = new MySeparatedListAdapter(all_contact.this, contactsTemp,
							Boldname);

				} else {
					// An empty query restores the full non-client list and drops the previous
					// search results.
					setNoRecorView(false);
					contactsTemp = null;
					separatedListAdapter = new MySeparatedListAdapter(all_contact.this, ContactClient.NonClientContact,
							Boldname);
				}
				setListAdapter(separatedListAdapter);
				separatedListAdapter.notifyDataSetChanged();

			} else {
				setNoRecorView(true);
			}
		}
	};

	/**
	 * Rebuilds next_page from AddNumber inside a posted Runnable: each number is turned into a
	 * display name through getfromALLNgnContact, falling back to the number itself, and the
	 * entries are joined with "; ". For [111, 222] with 111 saved as Ann, the field shows "Ann;
	 * 222;" and the cursor moves to the end.
	 */
	String edittextUpdate(final Context context) {
		Sendnumber = new StringBuilder();

		// The Handler uses the calling thread's looper, so the text update runs as a later message
		// rather than inside the current getView or click call.
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (AddNumber != null && AddNumber.size() >= 0) {
					StringBuilder sb = new StringBuilder();
					for (String number : AddNumber) {
						NgnContact contact = NGNContacts.getfromALLNgnContact(number);
						String name = (contact != null) ? contact.getmDisplayName() : number;
						sb.append(name);
						sb.append(";");
						sb.append(" ");
						Sendnumber.append(number);
						Sendnumber.append(",");
					}


					next_page.setText(sb.toString().trim());
					Editable spanText = next_page.getText();
					Selection.setSelection(spanText, spanText.length());
				}

			}

		});
		return Sendnumber.toString().trim();
	}

    /*
     * Creates a public chat group for the given participants and returns
     * its details to the caller.
     */

	String groupNameString = "GroupName";

	/**
	 * Builds an AsyncTask, stores it in Settings.mAsynTask and leaves starting it to
	 * Utils.runonAsynTask, which is called only when the network is available. The background step
	 * posts the participants together with the user's credentials and an Encrypkey-derived key,
	 * and returns null on any exception. onPostExecute handles the response, and the spinner is
	 * hidden in every case.
	 */
	void createGroupAPI(final String participant) {
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				if (progressBar != null)
					progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected String doInBackground(String... arg0) {

				try {

					Map<String, Object> nameValuePairs = new HashMap<String, Object>();
					nameValuePairs.put("key", Encrypkey
							.Status_EncryKey(participant));
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
					nameValuePairs.put("participants", participant);
					String responseString = Utils
							.RunAPI(
									"https://www.chatapp.example/API-JSON/public_group_create.php",
									nameValuePairs);

					return responseString;
				} catch (Exception e) {
				}

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					if (result != null) {
						try {

							String check = JsonHelper.chatGroup_Create(result);
							// A "success" reply saves the group and finishes the screen with the
							// result; any other reply string is shown to the user in a dialog as
							// it is.
							if (check.equalsIgnoreCase("success")) {
								if (MyArray.CHATGROUP_CREATE_DETAIL != null) {
									String gname = MyArray.CHATGROUP_CREATE_DETAIL.get(
											groupNameString).toString();
									String key = MyArray.CHATGROUP_CREATE_DETAIL.get("Uniquecode").toString();
									Settings.GROUP_NAME = gname;
									ContentValues cv;
									cv = new ContentValues();
									// numberlist must be set before sendMessage, which reads it as
									// the recipient and to decide which suffix to append.
									numberlist = key.replaceAll("\\s", "");
									SipChatManage.updateGroupName(
											Settings.GROUP_NAME, numberlist,
											all_contact.this);
									// Opens the group database on first use so that Updatetable
									// can write the new name for this key.
									initializeGroupDb();
									cv.put(GroupDBQuery.GroupTableinfo.FIELD_GROUPNAME, Settings.GROUP_NAME);

									dbQuery.Updatetable(cv,
											numberlist.trim());
									String messagetxt = Utils
											.createGroupDelimeterString(
													"GROUPCREATED",
													Settings.GROUP_NAME,
													numberlist);
									sendMessage(messagetxt);
									// Returns the launching intent with the whitespace-stripped
									// key as PHONE_NUMBER, the raw key as sipID and the group
									// name, then closes the screen.
									Intent intent = getIntent();
									intent.putExtra(
											"android.intent.extra.PHONE_NUMBER",
											key.replaceAll("\\s", ""));
									intent.putExtra("sipID", key);
									intent.putExtra("groupname", gname);
									setResult(Activity.RESULT_OK, intent);
									finish();
								}
							} else {
								Utils.showOkDialog(check, all_contact.this);
							}

						} catch (Exception e) {
							e.printStackTrace();

						}

					}

				} finally {
					// dismiss progress dialog
					if (progressBar != null)
						progressBar.setVisibility(View.GONE);

				}

			}

		};

		if (Utils.isNetworkAvailable(this)) {

			Utils.runonAsynTask();
		} else {
			Utils.showInternetErrorMessage(this);
		}

	}

	/**
	 * Appends a fixed marker and a random 32-character id, plus OLD_GROUP_NAME when numberlist is
	 * alphanumeric, then sends the text to numberlist through the SIP service using the active
	 * account id. Nothing is sent when the service is unbound, and exceptions are swallowed.
	 */
	void sendMessage(String textToSend) {
		try {

			String unique_id = SipChatManage.generateRandom(32);
			if (Utils.isAlphaNumeric(numberlist)) {
				textToSend = textToSend + "@@I#@@#N#@@#F#@@#O@@" + unique_id
						+ "@#9#@@#9#@"
						+ Settings.OLD_GROUP_NAME;
			} else {

				textToSend = textToSend + "@@I#@@#N#@@#F#@@#O@@" + unique_id;
			}
			String numberSipId = numberlist;
			long id = SipChatManage.getActiveAccountId(this);

			if (service != null) {
				service.sendMessage(textToSend, numberSipId, (int) id);
			}
		} catch (Exception e) {

		}

	}

	/**
	 * Creates and opens the group database only once; deinitializeGroupDb closes it and clears the
	 * field so it can be opened again later.
	 */
	void initializeGroupDb() {
		if (dbQuery == null) {
			dbQuery = new GroupDBQuery(this);
			dbQuery.CreateDataBase();
			dbQuery.open();
		}
	}

	void deinitializeGroupDb() {
		if (dbQuery != null) {
			dbQuery.close();
			dbQuery = null;
		}
	}

}
