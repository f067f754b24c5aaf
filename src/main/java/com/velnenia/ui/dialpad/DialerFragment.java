/*
 * Implements the dialer screen: a number field with a dial pad, a contact autocomplete list, a
 * country flag spinner, per-destination rate and local-time hints, and call placement through a
 * bound SIP service. onAttach binds the service and creates the preferences and tone helpers that
 * onCreate and onCreateView then rely on, so those callbacks must run in that order. Every edit of
 * the field flows through onTextChanged and afterTextChanged, which enable the call bar, refresh
 * autocomplete and start rate lookups. Numbers handed over by other screens, call options and
 * background tasks are shared through static fields on Settings and other classes, and each
 * consumer clears them after use.
 */
package com.velnenia.ui.dialpad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.api.ISipService;
import com.velnenia.api.SipProfile;
import com.velnenia.api.SipProfileState;
import com.velnenia.models.CallerInfo;
import com.velnenia.screens.CallLogModifyFragment;
import com.velnenia.screens.ContactPageFragment;
import com.velnenia.screens.SMSActivity;
import com.velnenia.ui.SipHome;
import com.velnenia.utils.CallHandlerPlugin;
import com.velnenia.utils.DialingFeedback;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Global;
import com.velnenia.utils.Log;
import com.velnenia.utils.PreferencesWrapper;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Theme;
import com.velnenia.utils.Utils;
import com.velnenia.utils.contacts.ContactsSearchAdapter;
import com.velnenia.utils.json.JsonHelper;
import com.velnenia.widgets.AccountChooserButton;
import com.velnenia.widgets.DialerCallBar;
import com.velnenia.widgets.Dialpad;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 
 * Main element of the dialer interface. This fragment allows the user to
 * enter a number to dial or to pick one from the list of matching contacts.
 * 
 */

public class DialerFragment extends SherlockFragment implements View.OnClickListener, View.OnLongClickListener,
		Dialpad.OnDialKeyListener, TextWatcher, DialerCallBar.OnDialActionListener, View.OnKeyListener,
		DialerLayout.OnAutoCompleteListVisibilityChangedListener {

	/**
	 * Log tag for the warnings and debug lines this fragment writes.
	 */
	private static final String THIS_FILE = "DialerFragment";
	/**
	 * Keys inside the GCM registration preferences file: the stored registration id and the app
	 * versionCode it was obtained with.
	 */
	private static final String APP_VERSION = "appVersion";
	public static final String REG_ID = "regId";
	/**
	 * When set, the top logo click calls this instead of the activity's back handling.
	 */
	private OnQuitListener quitListener;
	private boolean mDualPane;
	private PhoneNumberFormattingTextWatcher digitFormater;
	/**
	 * The number field; every dial, delete and call path reads or writes its Editable.
	 */
	public DigitsEditText digits;
	private Dialpad dialPad;
	private DialerCallBar callBar;
	private ListView autoCompleteList;
	private TextView timezoneText;
	protected static final int PICKUP_PHONE = 0;
	/**
	 * Bundle key under which isDigit survives recreation; written in onSaveInstanceState, read
	 * back in onCreateView.
	 */
	private static final String TEXT_MODE_KEY = "text_mode";
	private static final String TAG_AUTOCOMPLETE_SIDE_FRAG = "autocomplete_dial_side_frag";

	private ContactsSearchAdapter autoCompleteAdapter;
	private DialerAutocompleteDetailsFragment autoCompleteFragment;

	private AccountChooserButton accountChooserButton;
	private DialerLayout dialerLayout;

	private DialingFeedback dialFeedback;
	private PreferencesWrapper prefsWrapper;

	private OnAutoCompleteListItemClicked autoCompleteListItemListener;
	/**
	 * Holds a value given to setTextFieldValue before the view exists; onCreateView applies it
	 * once and clears it.
	 */
	private String initText = null;
	/**
	 * Null until onCreate reads the start_with_text_dialer preference; true means digit mode with
	 * the dial pad shown, false means free-text mode.
	 */
	private Boolean isDigit = null;

	Button contactpickerBtn;
	private ImageButton flagbutton;
	private ImageView contactImage;
	private ImageView toplogoback;
	private TextView plainCreditName;
	private ImageButton deletebtn;
	/**
	 * Static, so shared by all instances; the dialog methods store the target number here for
	 * their click handlers to read later.
	 */
	private static String Final_number = "", Final_number1 = "";
	private TextView plainCredits;
	RelativeLayout relativeADD;

	private TextView plainBalance;
	/**
	 * Request code matched in onActivityResult to recognise the contact picker's reply.
	 */
	private static final int CONTACT_PICKER_RESULT = 1001;

	/**
	 * Null until the bind completes and again after a disconnect, so every call path checks it
	 * before use.
	 */
	private ISipService service;
	/**
	 * Left at its previous value, 0 at first, when the chooser has no selection; the dialog call
	 * paths read it, while placeCallWithOption11 uses its own local.
	 */
	long accountToUse;

	private AlertDialog missingVoicemailDialog;
	/**
	 * Only these buttons get long-click listeners in initButtons; a long press on button0 appends
	 * a plus sign.
	 */
	private final int[] buttonsToLongAttach = new int[] { R.id.button0,
			R.id.button1 };
	/**
	 * Bound in onAttach and unbound in onDetach; it only stores or drops the service proxy.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			service = ISipService.Stub.asInterface(arg1);
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			service = null;
		}
	};

	public void setOnQuitListener(OnQuitListener l) {
		quitListener = l;
	}

	/**
	 * Re-running the filter lets the list show or hide in line with the layout's new state.
	 */
	@Override
	public void onAutoCompleteListVisibiltyChanged() {
		// Reset autocomplete value to get / hide it iif needed
		applyTextToAutoComplete();
	}

	/**
	 * prefsWrapper is already set here because onAttach runs before onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		digitFormater = new PhoneNumberFormattingTextWatcher();

		autoCompleteAdapter = new ContactsSearchAdapter(getActivity());
		autoCompleteListItemListener = new OnAutoCompleteListItemClicked(
				autoCompleteAdapter);

		// isDigit is only null on first creation; the preference names text mode, so its value is
		// inverted.
		if (isDigit == null) {
			isDigit = !prefsWrapper
					.getPreferenceBooleanValue("start_with_text_dialer");
		}

		setHasOptionsMenu(false);

		// The receiver listens only for the flash registration action and is unregistered in
		// onDestroy.
		IntentFilter flashfilter = new IntentFilter();
		flashfilter
				.addAction("com.velneniaApp.FlashRegistration");
		getActivity().registerReceiver(updateContactReciever, flashfilter);

	}

	/**
	 * Wires every view, restores the dial mode, applies any pending text, makes sure a SIP profile
	 * exists and finally fills the country spinner.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialer_digit, container, false);

		new Utils(getActivity());
		Utils.getLoginCredentials(getActivity());
		// The country list is reloaded when it is missing or has at most 10 entries; a second
		// check before spinnerCode uses a threshold of 50.
		if (Settings.temp == null || Settings.temp.length <= 10) {
			Utils.getCountrylist(getActivity());
		}
		if (Utils.isGetApiContact(getActivity())) {

			ContactPageFragment.getContact(getActivity());
		}
		toplogoback = (ImageView) v.findViewById(R.id.top_logoimage);
		plainCredits = (TextView) v.findViewById(R.id.plan_view_credits);
		contactpickerBtn = (Button) v.findViewById(R.id.contactPicker);

		contactpickerBtn.setOnClickListener(this);

		txtcountContact = (TextView) v.findViewById(R.id.plan_view_count);
		plainBalance = (TextView) v.findViewById(R.id.plan_view_data);
		contactImage = (ImageView) v.findViewById(R.id.contactImageView);
		timezoneText = (TextView) v.findViewById(R.id.timezoneText);

		digits = (DigitsEditText) v.findViewById(R.id.digitsText);
		dialPad = (Dialpad) v.findViewById(R.id.dialPad);
		callBar = (DialerCallBar) v.findViewById(R.id.dialerCallBar);
		callBar.setBackgroundColor(0xFFFFFFFF);
		autoCompleteList = (ListView) v.findViewById(R.id.autoCompleteList);
		accountChooserButton = (AccountChooserButton) v
				.findViewById(R.id.accountChooserButton);
		dialerLayout = (DialerLayout) v.findViewById(R.id.top_digit_dialer);
		relativeADD = (RelativeLayout) v
				.findViewById(R.id.relativeAddContact);
		deletebtn = (ImageButton) v.findViewById(R.id.deleteButton);
		toplogoback.setOnClickListener(this);
		deletebtn.setOnClickListener(this);
		deletebtn.setOnLongClickListener(this);
		spin = (Spinner) v.findViewById(R.id.spin);

		flagbutton = (ImageButton) v.findViewById(R.id.flag);

		flagbutton.setOnClickListener(this);
		setflag(R.drawable.default_flag);


		Utils.setFontStyle(getActivity(), digits);
		// A saved mode overrides the preference; the current isDigit is the fallback when the key
		// is absent.
		if (savedInstanceState != null) {
			isDigit = savedInstanceState.getBoolean(TEXT_MODE_KEY,
					isDigit.booleanValue());
		}

		digits.setOnEditorActionListener(keyboardActionListener);
		dialerLayout.setAutoCompleteListVisibiltyChangedListener(this);
		dialPad.setOnDialKeyListener(this);
		autoCompleteList.setAdapter(autoCompleteAdapter);
		autoCompleteList.setOnItemClickListener(autoCompleteListItemListener);
		autoCompleteList.setFastScrollEnabled(true);

		callBar.setOnDialActionListener(this);
		callBar.setVideoEnabled(prefsWrapper
				.getPreferenceBooleanValue("use_video"));

		initButtons(v);

		// forceRefresh makes the mode apply even though it already matches; in digit mode this
		// clears the field, so initText must be applied afterwards.
		setTextDialing(!isDigit.booleanValue(), true);

		if (initText != null) {
			digits.setText(initText);
			initText = null;

		}
		
		// When the active account is missing or its status code is not 200, a default profile is
		// created from the stored SIP user id; this cast expects Settings.sipParent to be a
		// SipHome.
		SipProfileState profileState = SipChatManage.getActiveAccountProfile(getActivity());

		if (profileState == null || profileState.getStatusCode() != 200) {
			try {
				Utils.getLoginCredentials(getActivity());
				((SipHome) Settings.sipParent)
						.createDefaultProfile(Settings.SIP_USER_ID);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
		}
		applyTheme(v);
		v.setOnKeyListener(this);
		applyTextToAutoComplete();

		Utils.le("",
				"on Create View get phone number settings. choores "
						+ Settings.CHOOSER_NUMBER);

		if (Settings.temp == null || Settings.temp.length < 50) {
			Utils.getCountrylist(getActivity());
		}

		// Runs last so the adapter is built from the country list loaded just above.
		spinnerCode();

		return v;

	}

	/**
	 * Decodes the drawable and falls back to the default flag when decoding yields no bitmap, then
	 * scales it to 50 by 50 after conversion by Utils.getSizeInPixel.
	 */
	void setflag(int image) {
		Bitmap bitmap = BitmapFactory.decodeResource(getActivity()
				.getResources(), image);
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(getActivity()
					.getResources(), R.drawable.default_flag);
		}
		if (flagbutton != null) {
			flagbutton.setImageBitmap(Utils.NGNgetResizedBitmap(bitmap,
					Utils.getSizeInPixel(50, getActivity()), Utils
							.getSizeInPixel(50, getActivity())));
		}

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	GoogleCloudMessaging gcm;
	String regId;
	AsyncTask<Void, Void, Void> mRegisterTask;

	/**
	 * Returns the cached id at once, or an empty string when there is none; in that case
	 * registration starts in the background and its result is stored later, not returned here.
	 */
	public String registerGCM() {

		gcm = GoogleCloudMessaging.getInstance(getActivity());
		regId = getRegistrationId(getActivity());

		if (regId == null || regId.length() == 0) {
			Utils.e("", "-- regid inside ==");
			registerInBackground();
		}
		return regId;

	}

	/**
	 * Gets the current registration ID for application on GCM service.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */

	private String getRegistrationId(Context context) {
		// Returns an empty string both when no id is stored and when the stored versionCode
		// differs from the installed one, so an app update forces a new registration.
		final SharedPreferences prefs = context.getSharedPreferences(
				"com.velnenia.123GCM_REGISTRATION", Context.MODE_PRIVATE);
		String registrationId = prefs.getString(REG_ID, "");
		if (registrationId.isEmpty()) {
			Utils.i("Dialerfrage", "Registration not found.");
			return "";
		}
		// A stored id is only valid for the app version it was registered with
		int registeredVersion = prefs.getInt(APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i("Dialerfrage", "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * Looks up this app's own package, so NameNotFoundException is rethrown unchecked rather than
	 * handled.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			Log.d("RegisterActivity",
					"I never expected this! Going down, going down!" + e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {
		// gcm.register does network I/O and may throw IOException, so it runs off the main thread;
		// failures come back as text starting with "Error :" so onPostExecute can reject them.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(getActivity());
					}
					regId = gcm.register("YOUR_GCM_SENDER_ID");

					msg = regId;

				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();

					Log.d("RegisterActivity", "Error: " + msg);
				}
				Log.d("RegisterActivity", "AsyncTask completed: " + msg);
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				// Empty results and errors are not stored.
				if (msg != null && msg.trim().length() > 0
						&& !msg.startsWith("Error :")) {
					// The id is first published in Settings, then saved with the current
					// versionCode, and only then is the device token task started.
					Settings.GCM_REGISTRATION = msg;
					storeRegistrationId(getActivity(), regId);
					getDevicetoken();
				}

			}
		}.execute(null, null, null);

	}

	/**
	 * Falls back to the application context because this can run after the fragment is detached
	 * and getActivity returns null.
	 */
	private void storeRegistrationId(Context context, String regId) {

		if (context == null) {
			context = Global.getAppContext();
		}
		final SharedPreferences prefs = context.getSharedPreferences(
				"com.velnenia.123GCM_REGISTRATION", Context.MODE_PRIVATE);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(REG_ID, regId);
		editor.putInt(APP_VERSION, appVersion);
		// commit writes synchronously, so the id is on disk before getDevicetoken starts.
		editor.commit();

	}

	/**
	 * Consumes numbers that other screens left in static fields; each is nulled after use so it is
	 * not inserted again on the next resume.
	 */
	@Override
	public void onResume() {
		super.onResume();

		Utils.le("",
				"get phone number settings. choores "
						+ Settings.CHOOSER_NUMBER);
		if (Settings.CHOOSER_NUMBER != null) {
			String number = Settings.CHOOSER_NUMBER;
			digits.setText(number);
			final Editable editable = digits.getText();
			Selection.setSelection(editable, editable.length());
			Settings.CHOOSER_NUMBER = null;
		}

		// This runs after the chooser number, so when both are set the call log number replaces it
		// in the field.
		if (CallLogModifyFragment.CallingNumberDialer != null) {
			String number = CallLogModifyFragment.CallingNumberDialer;
			digits.setText(number);
			final Editable editable = digits.getText();
			Selection.setSelection(editable, editable.length());
			CallLogModifyFragment.CallingNumberDialer = null;
		}

		// The video preference is read again here in case it changed while another screen was
		// shown.
		if (callBar != null) {
			callBar.setVideoEnabled(prefsWrapper
					.getPreferenceBooleanValue("use_video"));
		}
	}

	/**
	 * Applies theme drawables and margins by key name only to the delete, dial and video buttons
	 * that exist in the layout; the call bar's repeat fix runs even without a theme.
	 */
	private void applyTheme(View v) {
		Theme t = Theme.getCurrentTheme(getActivity());
		if (t != null) {
			dialPad.applyTheme(t);
			View subV = v.findViewById(R.id.deleteButton);
			if (subV != null) {
				t.applyBackgroundDrawable(subV, "btn_dial_delete");
				t.applyLayoutMargin(subV, "btn_dial_delete_margin");
				t.applyImageDrawable((ImageView) subV, "ic_dial_action_delete");
			}
			subV = v.findViewById(R.id.dialButton);
			if (subV != null) {
				t.applyBackgroundDrawable(subV, "btn_dial_action");
				t.applyLayoutMargin(subV, "btn_dial_action_margin");
				t.applyImageDrawable((ImageView) subV, "ic_dial_action_call");
			}
			subV = v.findViewById(R.id.dialVideoButton);
			if (subV != null) {
				t.applyBackgroundDrawable(subV, "btn_add_action");
				t.applyLayoutMargin(subV, "btn_dial_add_margin");
				t.applyImageDrawable((ImageView) subV, "video_call_icon");
			}

			subV = v.findViewById(R.id.dialPad);
			subV = v.findViewById(R.id.dialerCallBar);
			subV = v.findViewById(R.id.topField);
			v.findViewById(R.id.digitsText);
		}
		if (callBar != null) {
			Theme.fixRepeatableBackground(callBar);
		}
	}

	/**
	 * BIND_AUTO_CREATE starts the service if needed, and setPackage keeps the intent within this
	 * app; the helpers are created only once, so they survive detach and reattach.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		getActivity().bindService(
				new Intent("com.velnenia.service.SipService").setPackage(activity.getPackageName()), connection,
				Context.BIND_AUTO_CREATE);

		if (prefsWrapper == null) {
			prefsWrapper = new PreferencesWrapper(getActivity());
		}
		if (dialFeedback == null) {
			dialFeedback = new DialingFeedback(getActivity(), false);
		}
		// Paired with pause in onDetach.
		dialFeedback.resume();
	};

	/**
	 * Unbind failures, such as the service never having been bound, are only logged so detaching
	 * still completes.
	 */
	@Override
	public void onDetach() {
		try {
			getActivity().unbindService(connection);

		} catch (Exception e) {
			Log.w(THIS_FILE, "Unable to un bind", e);
		}
		dialFeedback.pause();

		super.onDetach();
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(TEXT_MODE_KEY, isDigit);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Utility function to attach a listener to a button with given id
	 * 
	 * @param v
	 *            the parent view
	 * @param id
	 *            the button view id
	 * @param longAttach
	 *            true if attaches long listener. Use this carefully for the
	 *            buttons that have a normal use for short clicks.
	 */
	private void attachButtonListener(View v, int id, boolean longAttach) {
		// Attaches either a long-click or a click listener, never both; a missing id is logged and
		// skipped.
		ImageButton button = (ImageButton) v.findViewById(id);
		if (button == null) {
			Log.w(THIS_FILE, "Not found button " + id);
			return;
		}

		if (longAttach) {
			button.setOnLongClickListener(this);
		} else {

			button.setOnClickListener(this);
		}
	}

	/**
	 * Attach needed listeners to buttons
	 * 
	 * @param v
	 */
	private void initButtons(View v) {
		// Calling afterTextChanged once makes the call bar's enabled state match the initial text
		// before any edit happens.
		for (int buttonId : buttonsToLongAttach) {
			attachButtonListener(v, buttonId, true);
		}

		digits.setOnClickListener(this);
		digits.setKeyListener(DialerKeyListener.getInstance());
		digits.addTextChangedListener(this);
		digits.setCursorVisible(true);
		afterTextChanged(digits.getText());
	}

	/**
	 * Sends a synthetic key-down to the field so DialerKeyListener inserts or deletes at the
	 * cursor exactly as it would for a hardware key.
	 */
	private void keyPressed(int keyCode) {
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		digits.onKeyDown(keyCode, event);
	}

	/**
	 * The keyboard's Go action places a call the same way as the dial button.
	 */
	private TextView.OnEditorActionListener keyboardActionListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_GO) {
				placeCall();
				return true;
			}
			return false;
		}
	};

	/**
	 * Dispatches clicks by view id; the contact row and picker button are handled first, and the
	 * second block skips those ids so they are never handled twice.
	 */
	@Override
	public void onClick(View view) {

		int viewId = view.getId();
		Utils.e("", "on click ::");

		if (viewId == digits.getId()) {
			if (digits.length() != 0) {
				digits.setCursorVisible(true);
			}
			digits.setCursorVisible(true);
		}

		else if (viewId == relativeADD.getId()) {
			// With no matching contacts, or with the credit row hidden, the typed number opens the
			// add/edit contact screen; several matches open a chooser and exactly one fills its
			// number.
			if (tempConArray == null
					|| tempConArray.size() == 0
					|| plainCredits.getVisibility() == View.GONE
					|| plainCredits.getVisibility() == View.INVISIBLE) {

				Utils.addOrEditContact(getActivity(), digits.getText().toString());
			} else if (tempConArray != null && tempConArray.size() > 1) {
				contactListDialog();

			} else if (tempConArray != null && tempConArray.size() == 1) {
				// Entries hold a name and a number separated by a newline, so "Name\n+15551234"
				// puts "+15551234" in the field.
				final String[] number = tempConArray.get(0).trim().split("\n");
				digits.setText(number[1].trim());
				final Editable spannable = digits.getText();
				Selection.setSelection(spannable, spannable.length());
			}
		}

		else if (viewId == contactpickerBtn.getId()
				&& contactpickerBtn.getVisibility() == View.VISIBLE) {
			Utils.addOrEditContact(getActivity(), digits.getText().toString());
		}

		if (viewId == contactpickerBtn.getId()
				|| viewId == relativeADD.getId()) {
		} else {
			if (viewId == flagbutton.getId()) {
				// The flag is set before performClick so that only a user-opened selection changes
				// the flag and the text; the spinner's own initial selection leaves them alone.
				isSpinner = true;
				spin.performClick();

			}

			else if (viewId == deletebtn.getId()) {

				deleteChar();
			}

			else if (viewId == toplogoback.getId()) {
				if (quitListener != null) {
					quitListener.onQuit();
				} else {
					getActivity().onBackPressed();
				}
			}

		}

	}

	Spinner spin;
	Utils.CountrySpinner countrySpinner;

	/**
	 * The adapter is built once from Settings.temp; its index matches Settings.COUNTRY_CODE, which
	 * names the flag drawable for the same position.
	 */
	private void spinnerCode() {
		if (countrySpinner == null && Settings.temp != null) {
			countrySpinner = new Utils.CountrySpinner(getActivity(),

					R.layout.country_spinner_adapter, Settings.temp);
		}
		countrySpinner.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setPromptId(R.string.country);
		spin.setAdapter(countrySpinner);

		spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
					final View view, final int position, long id) {

				Utils.e("", "pst country " + position);
				String str = Settings.temp[position].toString().trim();
				int imge;
				if (str != null) {
					// Entries look like "Country (44)": splitting on "(" gives "44)", and dropping
					// ")" leaves "44". Without a parenthesis the split throws, the trimmed entry
					// is kept and the finally block still runs.
					final String[] strArr = str.split("\\(");
					try {
						str = strArr[1].replaceAll("\\)", "");
					} catch (Exception e) {
						e.printStackTrace();
					} finally {

						// The drawable is looked up by lower-cased country code using Locale.ROOT;
						// an unknown name yields identifier 0 and setflag then shows the default
						// flag.
						imge = getResources().getIdentifier(
								getActivity().getPackageName()
										+ ":drawable/"
										+ Settings.COUNTRY_CODE[position]
												.toLowerCase(Locale.ROOT), null, null);

						if (isSpinner) {
							setflag(imge);
							setTextFieldValue(str);
							isSpinner = false;
						}

					}

				}

			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	/**
	 * A long press on the field only shows the cursor; a long press on delete clears everything
	 * but returns false, so the event is not reported as consumed; on button0 a plus is appended
	 * with the cursor moved to the end.
	 */
	@Override
	public boolean onLongClick(View view) {

		int viewId = view.getId();
		if (viewId == digits.getId()) {
			if (digits.length() != 0) {
				digits.setCursorVisible(true);
			}
			digits.setCursorVisible(true);
		}

		switch (viewId) {
		case R.id.deleteButton: {
			deleteAll();
			return false;
		}
		case R.id.button0: {
			CharSequence charr=digits.getText().toString()+"+";
			setTextFieldValue(charr);
			break;
		}
		default: {
			return false;
		}
		}

		return true;
	}

	/**
	 * Also invoked directly from onTextChanged and initButtons, so it may run more than once per
	 * edit; it must stay cheap and safe to repeat.
	 */
	@Override
	public void afterTextChanged(Editable input) {

		// Change the state of the dial button in the CallBar
		boolean notEmpty = (digits.length() != 0);
		callBar.setEnabled(notEmpty);
		if (!notEmpty && isDigit) {
			// Hide cursor while num empty
			digits.setCursorVisible(false);
		}
		applyTextToAutoComplete();

	}

	/**
	 * Filtering runs asynchronously; the callback checks the length again because the field may be
	 * emptied before results arrive, and stale matches are then dropped.
	 */
	private void applyTextToAutoComplete() {
		// Search contacts
		if (digits.length() >= 1) {
			// Empty input clears the list with a null cursor instead of filtering on "".
			autoCompleteAdapter.getFilter().filter(digits.getText().toString(), new Filter.FilterListener() {
				@Override
				public void onFilterComplete(int count) {
					if (digits.length() == 0) {
						autoCompleteAdapter.changeCursor(null);
					}
				}
			});

		} else {
			autoCompleteAdapter.changeCursor(null);
		}

		if (autoCompleteFragment != null) {
			autoCompleteFragment.filter(digits.getText().toString());

		}
	}

	/**
	 * Sets text dialing mode
	 * 
	 * @param enabled
	 *            True to enable it, false to disable it
	 */
	public void setTextDialing(boolean enabled) {
		Log.d(THIS_FILE, "Switch to mode " + enabled);
		setTextDialing(enabled, false);
	}

	/**
	 * Applies only when forced or when the mode actually changes: isDigit equal to enabled means
	 * the current mode is the opposite of the requested one. For example, isDigit true with
	 * enabled true switches to text and sets isDigit to false.
	 */
	public void setTextDialing(boolean enabled, boolean forceRefresh) {
		if (forceRefresh || (isDigit == null || isDigit == enabled)) {
			isDigit = !enabled;
			if (digits != null) {
				if (isDigit) {
					// Entering digit mode clears the field, since text typed in text mode may
					// contain characters the dial key listener rejects.
					digits.getText().clear();
				}
				digits.setCursorVisible(true);
				digits.setIsDigit(isDigit, true);
				dialPad.setVisibility(isDigit ? View.VISIBLE : View.GONE);
				autoCompleteList
						.setVisibility(!hasAutocompleteList() ? View.GONE
								: View.VISIBLE);

				getSherlockActivity().supportInvalidateOptionsMenu();
			}
		}

	}

	/**
	 * Text mode always shows the list; digit mode leaves the decision to the layout.
	 */
	private boolean hasAutocompleteList() {
		return !isDigit || dialerLayout.canShowList();
	}

	/**
	 * Set text field value
	 * 
	 * @param value
	 *            the test to put in the digit text field
	 */
	public void setTextFieldValue(CharSequence value) {
		if (digits == null) {
			initText = value.toString();
		} else {
			digits.setText(value);
			final Editable spannable = digits.getText();
			Selection.setSelection(spannable, spannable.length());
		}
	}

	/**
	 * The tone plays before the digit is inserted through the same key path as a hardware key.
	 */
	@Override
	public void onTrigger(int keyCode, int dialTone) {
		dialFeedback.giveFeedback(dialTone);
		keyPressed(keyCode);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int before,
			int count) {

	}

	/**
	 * Starts a rate lookup when the text begins with "+" and has more than 2 characters, or has at
	 * least 5: "+44" (3) and "12345" (5) qualify, while "1234" does not. Each qualifying keystroke
	 * starts a new lookup.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		afterTextChanged(digits.getText());

		int length = digits.getText().length();
		String number = (digits.getText().toString().trim());

		if (length > 2 && number.startsWith("+") || length >= 5) {
			getRates(number);

			// The zone comes from the number without its plus sign; the current time there is
			// shown as HH:mm, and no zone hides the line.
			String timezoneStr = NGNContacts.getTIMEZONEfrmNumber(getActivity(),
					Utils.getNormalizedNumber(digits.getText().toString().trim()
							.replace("+", "")));
			if (timezoneStr != null) {
				timezoneText.setVisibility(View.VISIBLE);
				TimeZone TimeZone = java.util.TimeZone.getTimeZone(timezoneStr);
				SimpleDateFormat destTzSdf = new SimpleDateFormat("HH:mm");
				destTzSdf.setTimeZone(TimeZone);
				try {
					timezoneText.setText(getActivity().getResources()
							.getString(R.string.local_time_at_destination)
							+ " " + destTzSdf.format(new Date()));

				} catch (Resources.NotFoundException e) {

					e.printStackTrace();
				}
			} else {
				timezoneText.setVisibility(View.GONE);
			}

		}

		else {
			// Below the threshold the flag, rate and local time are reset to their empty state.
			setflag(R.drawable.default_flag);
			setBalanceVisibitly(View.GONE);
			timezoneText.setVisibility(View.GONE);
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Calls are placed only while SIP is registered with the server; otherwise a connection error
	 * is shown.
	 */
	@Override
	public void placeCall() {
		Utils.e("", "hnjii... from place call..");
		
		if (Utils.isSipRegisterWithServer(getActivity())) {
			placeCallWithOption(null);
		}else {
			Utils.showInternetErrorMessage(getActivity());
		}
	}

	/**
	 * The opt_call_video flag in the options bundle asks the service for a video call.
	 */
	@Override
	public void placeVideoCall() {
		Bundle b = new Bundle();
		b.putBoolean("opt_call_video", true);
		placeCallWithOption11(b);

	}

	/**
	 * An account id of -1 means no account, in which case nothing is dialled; an id of 0 or more
	 * dials through the service; any other negative id loads a call handler plugin asynchronously
	 * and dials through placePluginCall.
	 */
	private void placeCallWithOption11(Bundle b) {
		if (service == null) {
			// Service not started, we can't do anything...
			return;
		}
		Long accountToUse = -1L;
		SipProfile acc = accountChooserButton.getSelectedAccount();

		if (acc != null) {
			accountToUse = acc.id;
		}
		String toCall;

		// In digits mode we clean the string
		if (isDigit) {
			toCall = PhoneNumberUtils
					.stripSeparators(digits.getText().toString());

		}
		// In text mode we use the raw string
		else {
			toCall = digits.getText().toString();
		}

		// Well we have to clear the field
		if (toCall != null && toCall.length() != 0) {
			// The field is cleared before dialling, and only when there is something to call.
			digits.getText().clear();

			if (accountToUse >= 0) {
				// It is a sip account, we just use it :)
				try {
					service.makeCallWithOptions(toCall, accountToUse.intValue(), b);
				} catch (RemoteException e) {
					showCallError(e);
					return;
				}
			} else if (accountToUse != -1L) {
				// Use plugins
				CallHandlerPlugin ch = new CallHandlerPlugin(getActivity());
				ch.loadFrom(accountToUse, toCall, new CallHandlerPlugin.OnLoadListener() {
					@Override
					public void onLoad(CallHandlerPlugin ch) {
						placePluginCall(ch);
					}
				});

			}
		}
	}

	/**
	 * Builds the list of call options for the number and hands it to Utils.call_Contact; a
	 * reachable known SIP contact is dialled directly instead.
	 */
	private void placeCallWithOption(Bundle b) {
		if (service == null) {
			// Service not started, we can't do anything...
			return;
		}
		SipProfile acc = accountChooserButton.getSelectedAccount();

		if (acc != null) {
			accountToUse = acc.id;
		}

		String toCall;

		// In digits mode we clean the string
		if (isDigit) {
			toCall = PhoneNumberUtils
					.stripSeparators(digits.getText().toString());
		}
		// In text mode we use the raw string
		else {
			toCall = digits.getText().toString();
		}

		if (toCall != null && toCall.length() != 0) {
			// Options left over from an earlier call are cleared first so the list does not grow.
			Settings.clearPoplist();
			CallerInfo caller = NGNContacts.getContactName(toCall,
					getActivity());

			// A matching contact's stored number replaces the typed one before any further checks.
			if (caller != null && caller.contactExists) {
				toCall = caller.phoneNumber;
			}

			boolean isNumber = Utils.isSipNumber(Utils
					.getNormalizedNumber(toCall));
			if (isNumber == true) {
				NgnContact ngnContact = NGNContacts
						.getNgnContact(Utils.getNormalizedNumber(toCall));

				if (ngnContact != null) {
					boolean statusCurrent = ngnContact.getStatusCurrent();

					// A contact whose current status is true is called directly and adds no
					// options, so the empty list below shows no chooser. Otherwise a SIP contact
					// gets three options and any other number gets two.
					if (statusCurrent == true) {
						Utils.CallSet(PhoneNumberUtils.stripSeparators(toCall),
								getActivity(), 0);
					} else {
						Settings.Poplist.add(getString(R.string.free_call_to)
								+ " Voxly");
						Settings.Poplist.add(getString(R.string.credits));
						Settings.Poplist.add(getString(R.string.gsm_call_via_iphone_dialpad));

					}
				} else {
					Settings.Poplist.add(getString(R.string.credits));
					Settings.Poplist.add(getString(R.string.gsm_call_via_iphone_dialpad));

				}
			}

			else {

				Settings.Poplist.add(getString(R.string.credits));
				Settings.Poplist.add(getString(R.string.gsm_call_via_iphone_dialpad));

			}

			String[] option = Settings.Poplist
					.toArray(new String[Settings.Poplist.size()]);

			if (option != null && option.length > 0) {
				Utils.call_Contact(option, getActivity(),
						PhoneNumberUtils.stripSeparators(toCall));
			}
		}
	}

	/**
	 * The toast is shown only while the fragment is attached; the exception is always logged.
	 */
	private void showCallError(Exception e) {
		Log.w(THIS_FILE, "Unable to place call", e);
		if (getActivity() != null) {
			Toast.makeText(getActivity(), "Unable to place the call.",
					Toast.LENGTH_SHORT).show();
		}
	}

	public void placeVMCall() {

	}

	/**
	 * The service is told to ignore the next outgoing call for the excluded number before the
	 * plugin's PendingIntent is sent; a cancelled intent simply ends the attempt.
	 */
	private void placePluginCall(CallHandlerPlugin ch) {
		try {
			String nextExclude = ch.getNextExcludeTelNumber();

			// Notify service that it should ignore this next invite
			if (service != null) {
				if (nextExclude != null) {
					try {
						service.ignoreNextOutgoingCallFor(nextExclude);
					} catch (RemoteException e) {
						// Do nothing
					}
				}
			}

			ch.getIntent().send();
		} catch (PendingIntent.CanceledException e) {
			return;
		}
	}

	@Override
	public void deleteChar() {
		// Uses a synthetic delete key, so the character before the cursor is removed, not always
		// the last one.
		keyPressed(KeyEvent.KEYCODE_DEL);
	}

	@Override
	public void deleteAll() {
		digits.getText().clear();

	}

	/**
	 * Only key-down events are forwarded; the event is rebuilt from its key code alone, so meta
	 * state is dropped, and the field's result says whether it was consumed.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
		if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		return digits.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with the receiver registration in onCreate.
		getActivity().unregisterReceiver(updateContactReciever);
	}

	public interface OnQuitListener {
		public void onQuit();
	}

	@Override
	public void contactPicker() {

		Utils.addOrEditContact(getActivity(), digits.getText().toString());
	}

	/**
	 * The number goes to the SMS screen twice: trimmed through Settings.TO_INPUT and raw as the
	 * con extra.
	 */
	@Override
	public void sendSMS() {

		Intent SendSMS = new Intent(getActivity(), SMSActivity.class);
		Settings.TO_INPUT = digits.getText().toString().trim();

		SendSMS.putExtra("con", digits.getText().toString());
		startActivity(SendSMS);
	}

	/**
	 * Asks for confirmation before a credit-charged call; on confirm the number gets a plus prefix
	 * and is dialled with the current account and options bundle b1, and the field is cleared.
	 */
	public void sorry_dialog(String number) {
		Final_number = number;
		new AlertDialog.Builder(getActivity())

		.setMessage("This call will use your Voxly credits.")
				.setPositiveButton("Call", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						try {
							String edit_number = "+" + Final_number;
							try {
								service.makeCallWithOptions(edit_number,
										(int) accountToUse, b1);
							} catch (RemoteException e) {
								showCallError(e);
							}
							digits.getText().clear();
						} catch (Exception e) {
							showCallError(e);
						} finally {
							dialog.cancel();
						}
					}
				}).setNegativeButton("Cancel", null).create().show();
	}

	/**
	 * Clears the field and dials the number with a plus prefix, and only for an account id of 0 or
	 * more.
	 */
	public void makecallfromAlertdialgue() {
		digits.getText().clear();
		String edit_number = "+" + Final_number1;
		if (accountToUse >= 0) {
			// It is a sip account, we just use it :)
			try {
				service.makeCallWithOptions(edit_number, (int) accountToUse,
						b1);
			} catch (RemoteException e) {
				showCallError(e);
			}
		}
	}

	/**
	 * Options bundle saved by Call_Dialog for its click handlers and reused by the other dialog
	 * call paths.
	 */
	Bundle b1;

	/**
	 * Item 0 dials the number as given, item 1 dials it with a plus prefix and item 2 only
	 * dismisses; after items 0 and 1 the field is cleared and the dialog closed even when the call
	 * fails.
	 */
	private synchronized void Call_Dialog(String number, Bundle b) {
		Final_number = number;
		b1 = b;

		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.app_name)
				.setIcon(R.drawable.ic_stat_sipok)
				.setItems(Settings.call_option, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						if (which == 0) {
							try {
								Long acc = accountToUse;
								if (acc >= 0) {
									// It is a sip account, we just use it :)
									try {
										service.makeCallWithOptions(
												Final_number, (int) accountToUse,
												b1);
									} catch (RemoteException e) {
										showCallError(e);
									}
								}
							} catch (Exception e) {
								showCallError(e);
							} finally {
								digits.getText().clear();
								dialog.cancel();
							}

						}

						if (which == 1) {
							try {

								String edit_number = "+" + Final_number;

								Long acc = accountToUse;
								if (acc >= 0) {
									// It is a sip account, we just use it :)
									try {
										service.makeCallWithOptions(
												edit_number, (int) accountToUse,
												b1);
									} catch (RemoteException e) {
										showCallError(e);
									}
								}
							} catch (Exception e) {
								showCallError(e);
							} finally {
								digits.getText().clear();
								dialog.cancel();
							}
						}
						if (which == 2) {

							dialog.cancel();
						}

					}
				}).create().show();
	}

	/**
	 * The positive button has an empty handler, so pressing it just dismisses the alert.
	 */
	public void showAlert() {
		new AlertDialog.Builder(getActivity())
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(
						"You can't make calls because there is no available network.")
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();

	}

	/**
	 * For the contact picker, the last path segment of the returned URI is used as the contact id
	 * and the first of that contact's phone numbers fills the field. Query failures are ignored,
	 * and the cursor is moved to the end of the text for any result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Cursor cursor = null;
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CONTACT_PICKER_RESULT:
				try {
					Uri result = data.getData();

					// get the contact id from the Uri
					String id = result.getLastPathSegment();

					// query the phone numbers of that contact
					cursor = getActivity()
							.getContentResolver()
							.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
									null,
									ContactsContract.CommonDataKinds.Phone.CONTACT_ID
											+ "=?", new String[] { id }, null);

					int phoneIdx = cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

					// get the phone number

					if (cursor.moveToFirst()) {
						String phone = cursor.getString(phoneIdx);
						Utils.e("**WG**", "val at dialer" + phone);
						digits.setText(phone);
					}
				}

				catch (Exception e) {
				} finally {
					if (cursor != null) {
						cursor.close();
					}
					final Editable spannable = digits.getText();
					Selection.setSelection(spannable, spannable.length());
				}

				break;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		final Editable spannable = digits.getText();
		Selection.setSelection(spannable, spannable.length());

	}

	/**
	 * Contact search matches for the contact row click, each stored as a name and a number
	 * separated by a newline.
	 */
	ArrayList<String> tempConArray = null;
	String[] tempContact = null;
	TextView txtcountContact;

	/**
	 * Shows the matches as a list; the chosen entry's second line becomes the field text, and a
	 * malformed entry leaves the field unchanged.
	 */
	private void contactListDialog() {
		tempContact = tempConArray.toArray(new String[tempConArray.size()]);
		new AlertDialog.Builder(getActivity()).setTitle("Search results")
				.setItems(tempContact, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							final String[] num = tempConArray.get(which).trim()
									.split("\n");
							digits.setText(num[1]);

						} catch (Exception e) {
						} finally {
							final Editable spannable = digits.getText();
							Selection.setSelection(spannable, spannable.length());
						}
					}
				}).create().show();

	}

	/**
	 * The task is stored in Settings.mAsynTask and Utils.runonAsynTask is called with no
	 * arguments, so the task reaches it only through that shared field.
	 */
	void getDevicetoken() {

		Settings.mAsynTask = new AsyncTask<String, Void, String>() {

			protected void onPreExecute() {
				super.onPreExecute();
				Utils.getLoginCredentials(getActivity());
			}

			@Override
			protected String doInBackground(String... params) {
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
					// Network status becomes Online only for a non-null result while SIP is
					// registered; every exit path frees the shared task slot.
					if (result != null) {
					try {
						if (Utils.isSipRegisterWithServer(getActivity())) {
							Settings.NETWORK_STATUS = "Online";
						}
					} catch (Exception e) {
						Settings.mAsynTask = null;
						return;
					} finally {
						Settings.mAsynTask = null;
					}
				}
				Settings.mAsynTask = null;
			}

		};
		Utils.runonAsynTask();
	}

	// rate_calculator.php asked for this destination number; null when it could not be asked.
	public static String rateCalculator(String number) {
		// The request carries a key derived from the trimmed number, the stored SIP credentials
		// and the raw destination; any exception leaves the response null.
		String response = null;
		try {
			Map<String, Object> map1 = new HashMap<String, Object>();

			map1.put("key", Encrypkey.Status_EncryKey(number.trim()));
			map1.put("username", Settings.SIP_USER_ID);
			map1.put("passwd", Settings.PASSWORD);
			map1.put("dest", number);

			Utils.e("", "Device.. paras... dest=" + number);

			response = Utils.RunAPI(
					"https://www.voxly.example/API-JSON/rate_calculator.php",
					map1);

		} catch (Exception e) {
		}
		return response;
	}

	/**
	 * Fetches the rate for the number in the background and shows it in the balance view; the task
	 * shares the Settings.mAsynTask slot with getDevicetoken and is started only when a network is
	 * available.
	 */
	void getRates(final String number) {
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {

			protected void onPreExecute() {
				super.onPreExecute();
				Utils.getLoginCredentials(getActivity());
			}

			@Override
			protected String doInBackground(String... params) {
				return rateCalculator(number);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					try {
						String string_Response = JsonHelper
								.setDialerCreditCheck(result);

						// The parsed reply has the form rates##...@@code; only code "1" shows the
						// text before the first "##", so "0.02##x@@1" displays "0.02".
						if (string_Response.contains("@@")) {
							String[] temp = string_Response.split("@@");
							String code = temp[1];
							if (code.equalsIgnoreCase("1")) {
								String rates = ((temp[0].split("##"))[0]);

								setBalanceVisibitly(View.VISIBLE);

								if (plainBalance != null) {
									plainBalance.setText(rates);
								}
							}
						}

					} catch (Exception e) {
						Settings.mAsynTask = null;
						return;
					} finally {
						Settings.mAsynTask = null;
					}
				}
				Settings.mAsynTask = null;
			}

		};
		if (Utils.isNetworkAvailable(getActivity())) {
			Utils.runonAsynTask();
		} 

	}

	public static int country_flag = 0;
	/**
	 * For the flash registration action the credit label is refreshed from Settings.USER_CREDIT
	 * when that view exists.
	 */
	BroadcastReceiver updateContactReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent
					.getAction()
					.equals("com.velneniaAPP.Registration")) {

				int registrationStateFromIntent = intent.getIntExtra("type",
						-1);

			} else if (!intent
					.getAction()
					.equals("com.velneniaAPP.google")
					&& intent
					.getAction()
					.equals("com.velneniaApp.FlashRegistration")) {
				boolean intentExtra = intent.getBooleanExtra("sipreg", false);
				boolean isNetworkAvailable = Utils.isNetworkAvailable(context);
				String string = Settings.NETWORK_STATUS;
				if (plainCreditName != null) {
					plainCreditName.setText(Settings.USER_CREDIT);
				}
			}

		}

	};

	/**
	 * Uses the adapter's filter to turn the clicked row into text, which replaces the field with
	 * the cursor moved to the end.
	 */
	private class OnAutoCompleteListItemClicked implements
			AdapterView.OnItemClickListener {

		private ContactsSearchAdapter searchAdapter;

		public OnAutoCompleteListItemClicked(ContactsSearchAdapter adapter) {
			this.searchAdapter = adapter;
		}

		@Override
		public void onItemClick(AdapterView<?> list, View v, int position,
				long id) {
			Object selectedItem = searchAdapter.getItem(position);
			if (selectedItem != null) {
				CharSequence newValue = searchAdapter.getFilter()
						.convertResultToString(selectedItem);
				setTextFieldValue(newValue);
			}
		}
	};

	/**
	 * Set only by the flag button so that the spinner's selection callback acts only on a
	 * user-opened choice.
	 */
	boolean isSpinner = false;

	/**
	 * Also fixes the text size at 12 each time visibility changes; the view may be null before
	 * onCreateView runs.
	 */
	void setBalanceVisibitly(int view) {
		if (plainBalance != null) {
			plainBalance.setTextSize(12);
			plainBalance.setVisibility(view);
		}
	}

}
