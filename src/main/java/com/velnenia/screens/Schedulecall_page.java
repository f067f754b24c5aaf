/*
 * Collects the callees for one scheduled call and sends them to a web API in a single request. The
 * user picks a date and then a time in picker dialogs, and both dialogs write into the shared
 * Calendar c. Each add button turns the current fields into a map in Ahmap: contactAdd1 reads
 * typed entries and contactAdd2 reads a picked contact, while numberlisting keeps the numbers
 * already added so that a repeat is refused. setAdapter redraws every row from Ahmap after each
 * change, and a row's cross icon removes every entry with that number. The schedule button calls
 * addSchedule, which joins the map values into comma-separated strings, stores an AsyncTask in
 * Settings.mAsynTask, calls Utils.runonAsynTask, and clears both lists when the reply has been
 * handled.
 */
package com.velnenia.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.velnenia.Contacts.NGNContacts;
import com.velnenia.R;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.JsonHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The lint check is suppressed because the SimpleDateFormat fields below are built without an
 * explicit locale. The class is its own OnClickListener, so a single onClick switch serves every
 * tappable view found in init.
 */
@SuppressLint("SimpleDateFormat")
public class Schedulecall_page extends Activity implements OnClickListener {

	/**
	 * These fields are public and static, so they outlive this instance until onDestroy nulls
	 * them, and only when they still point at this screen's views.
	 */
	public static EditText Name, Number, SelectedName, SelectedNumber, Date, Time, call_name;
	TextView contacts, scheduleCAllList, contactAdd1, contactAdd2;
	CheckBox setreminderchk;
	/**
	 * Both spinners hold the same country list, each with its own listener. spinner1 sets the
	 * prefix for typed entries and spinner2 sets the prefix for picked contacts.
	 */
	static Spinner spinner1, spinner2;
	ListView list;
	Button scheduleCAll;
	View insertPoint;
	ProgressBar progressBar;
	Intent intent = null;
	/**
	 * This shared calendar holds the moment being chosen. dateDialog sets its day, timeDialog its
	 * hour and minute, and getChangeDatetime overwrites it with mainDate. onStart resets it to the
	 * current time.
	 */
	Calendar c = Calendar.getInstance();
	/**
	 * This key holds the display form of an entry's time, written with timeFormatcompare2 and read
	 * back in setAdapter.
	 */
	public static final String FORMAT_TIMEKEY = "FORMAT_TIMEKEY";
	/**
	 * Holds one map per added callee, with the newest first because entries go in at index 0. It
	 * is created lazily in onClick and onStartmethod, emptied after each upload, and nulled by
	 * onBackPressed.
	 */
	ArrayList<HashMap<String, String>> Ahmap = null;
	HashMap<String, String> map = null;
	Context context = this;
	String nameStr, numberStr, dateStr, timeStr, datelist, callnamestr, timezone;
	/**
	 * These keys index each entry map. chkStr is sent as send_reminder and holds "Y" or "N",
	 * following the reminder checkbox at the moment the schedule button is pressed.
	 */
	String NUMBER_KEY = "NUMBER_KEY", NAME_KEY = "NAME_KEY", CALLNAME_KEY = "CALLNAME_KEY", TIME_KEY = "TIME_KEY", chkStr = "N", TIME_ZONE = "TIME_ZONE";
	/**
	 * dateFormat and timeFormat produce the startdate and starttime sent to the API, and
	 * dateFormat also compares days in dateDialog. getChangeDatetime gives timeFormatcompare and
	 * timeFormatcompare2 a zone to build each entry's stored time and shown time. datemonthformat
	 * and timeDurationFormat fill the Date and Time fields.
	 */
	public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	public static final SimpleDateFormat timeFormatcompare = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat timeFormatcompare2 = new SimpleDateFormat("dd-MMM hh:mm aa");
	public static final SimpleDateFormat datemonthformat = new SimpleDateFormat("dd-MMM-yyyy");
	public static final SimpleDateFormat timeDurationFormat = new SimpleDateFormat("hh:mm aa");
	ProgressDialog dialog;
	String prefixStr1, prefixStr2;
	Utils.CountrySpinner countrySpinner1;
	Utils.CountrySpinner countrySpinner2;
	/**
	 * mdate is the day accepted by dateDialog. mainDate is the full moment set by timeDialog once
	 * a day exists. todaydate is the time captured in onStart and is the lower limit for an
	 * accepted time.
	 */
	Date mainDate, mdate, todaydate;
	/**
	 * Holds the trimmed numbers of the entries in Ahmap. The add buttons check it to refuse a
	 * number that is already listed, and deletelistitem removes from it.
	 */
	List<String> numberlisting = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schedule_screen);

		init();
		listener();
		onStartspinner1();
	}

	void init() {
		progressBar = (ProgressBar) findViewById(R.id.Progress);
		Name = (EditText) findViewById(R.id.enter_name);
		Number = (EditText) findViewById(R.id.enter_number);
		SelectedName = (EditText) findViewById(R.id.selected_name);
		SelectedNumber = (EditText) findViewById(R.id.selected_number);
		Date = (EditText) findViewById(R.id.choose_date);
		Time = (EditText) findViewById(R.id.choose_time);
		call_name = (EditText) findViewById(R.id.call_name);
		contacts = (TextView) findViewById(R.id.contacts_btn);
		scheduleCAllList = (TextView) findViewById(R.id.schedule_call_list);
		contactAdd1 = (TextView) findViewById(R.id.contactAdd1);
		contactAdd2 = (TextView) findViewById(R.id.contactAdd2);
		list = (ListView) findViewById(R.id.list);
		spinner1 = (Spinner) findViewById(R.id.temp);
		spinner2 = (Spinner) findViewById(R.id.temp1);
		insertPoint = findViewById(R.id.insert_point);
		setreminderchk = (CheckBox) findViewById(R.id.chk);
		scheduleCAll = (Button) findViewById(R.id.schedule_call_btn);
		Utils.setFontStyle(this, Date);
		Utils.setFontStyle(this, call_name);
		Utils.setFontStyle(this, Time);
		Utils.setFontStyle(this, Name);
		Utils.setFontStyle(this, Number);
		Utils.setFontStyle(this, SelectedName);
		Utils.setFontStyle(this, SelectedNumber);
		Utils.setFontStyle(this, scheduleCAll);

	}

	/**
	 * Every target uses this activity as its listener, so the handling lives in the onClick switch
	 * below.
	 */
	void listener() {
		Date.setOnClickListener(this);
		setreminderchk.setOnClickListener(this);
		Time.setOnClickListener(this);
		contacts.setOnClickListener(this);
		scheduleCAll.setOnClickListener(this);
		scheduleCAllList.setOnClickListener(this);
		contactAdd1.setOnClickListener(this);
		contactAdd2.setOnClickListener(this);
		findViewById(R.id.bk_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (Ahmap == null) {
			Ahmap = new ArrayList<HashMap<String, String>>();
		}
		if (numberlisting == null) {
			numberlisting = new ArrayList<String>();
		}
		switch (id) {
		case R.id.chk:
			// The extra-cost notice appears only when the box becomes checked, not when it is
			// cleared.
			if (setreminderchk.isChecked()) {
				String addcost = getResources().getString(R.string.additional_cost_schedule_reminder);

				Utils.showOkDialog(addcost, this);
			}
			break;
		case R.id.bk_button:
			onBackPressed();
			break;
		case R.id.schedule_call_btn:

			// Both strings are formatted from the chosen moment, or from c when none is set, so
			// they are never empty. Of these checks, only the empty contact list can stop the request.
			dateStr = dateFormat.format(mainDate != null ? mainDate : c.getTime());
			timeStr = timeFormat.format(mainDate != null ? mainDate : c.getTime());

			if (setreminderchk.isChecked()) {
				chkStr = "Y";
			} else {
				chkStr = "N";
			}
			if (dateStr == null || dateStr.length() == 0) {
				Utils.showOkDialogwithID(R.string.choose_date, R.string.ok, context);
			}

			else if ((timeStr == null) || (timeStr.length() == 0)) {
				Utils.showOkDialogwithID(R.string.choose_time, R.string.ok, context);
			}

			else if ((Ahmap == null) || (Ahmap.size() == 0)) {
				Utils.showOkDialogwithID(R.string.please_select_at_least_one_contact, R.string.ok, context);
			}

			else {
				// The request is attempted only with a network connection. Otherwise the internet
				// error message is shown and the list stays as it is.
				if (Utils.isNetworkAvailable(context)) {
					addSchedule();
				} else {
					Utils.showInternetErrorMessage(context);
				}
			}
			break;

		case R.id.schedule_call_list:
			intent = new Intent(context, ScheduleCall_list.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			intent = null;
			break;

		case R.id.choose_date:
			// The time is cleared because a new day needs a new time. DPic is assigned only inside
			// dateDialog, so updateDate has to follow that call.
			Time.setText("");
			dateDialog();
			DPic.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			break;

		case R.id.choose_time:
			// TPic is created inside timeDialog, so the picker can only be preset to c's hour and
			// minute after that call.
			timeDialog();
			TPic.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
			TPic.setCurrentMinute(c.get(Calendar.MINUTE));
			break;

		case R.id.contacts_btn:
			intent = new Intent(context, ContactsAllDialog.class);
			startActivity(intent);
			intent = null;
			break;
		case R.id.contactAdd1:
			// The checks run in order and only the first empty field is reported. The Date and
			// Time fields are filled only when their dialog accepts a value.
			onhidekeyboard(v);

			dateStr = Date.getText().toString();
			timeStr = Time.getText().toString();
			callnamestr = call_name.getText().toString();
			if (dateStr == null || dateStr.length() == 0) {
				Utils.showOkDialogwithID(R.string.choose_date, R.string.ok, context);
			}

			else if ((timeStr == null) || (timeStr.length() == 0)) {
				Utils.showOkDialogwithID(R.string.choose_time, R.string.ok, context);
			}

			else if ((callnamestr == null) || (callnamestr.length() == 0)) {
				Utils.showOkDialogwithID(R.string.enter_call_name, R.string.ok, context);
			}
			else if ((Name.getText().length()) == 0) {
				Utils.showOkDialogwithID(R.string.enter_name, R.string.ok, context);
			}

			else if ((Number.getText().length()) == 0) {
				Utils.showOkDialogwithID(R.string.enter_number, R.string.ok, context);
			}

			else {

				Utils.le("", "prefix code " + prefixStr1);
				// prefixStr1 comes from spinner1's listener and is used to look up the zone string
				// stored with this entry.
				String prifix = NGNContacts.getTIMEZONE(context, prefixStr1);
				// Both strings go through getChangeDatetime, which first moves c to mainDate, so
				// each entry records the chosen moment in its own zone. For example, a moment at
				// 09:00 UTC in a zone that resolves to +05:30 gives a time part of 14:30:00.
				String datetxt = getChangeDatetime(prifix, c, timeFormatcompare);
				String customdate = getChangeDatetime(prifix, c, timeFormatcompare2);
				nameStr = Name.getText().toString();
				numberStr = Number.getText().toString().trim();

				// numberStr is already trimmed, so the duplicate test and the stored number use
				// the same text.
				if (numberlisting != null && !numberlisting.contains(numberStr)) {
					numberlisting.add(numberStr.trim());
					map = new HashMap<String, String>();
					map.put(NAME_KEY, nameStr);
					map.put(NUMBER_KEY, numberStr);
					map.put(CALLNAME_KEY, callnamestr);
					map.put(TIME_KEY, datetxt);
					map.put(FORMAT_TIMEKEY, customdate);
					map.put(TIME_ZONE, prifix);
					// Inserting at index 0 keeps Ahmap newest first, and setAdapter then rebuilds
					// every row from it.
					Ahmap.add(0, map);
					setAdapter();
					map = null;
					nameStr = null;
					numberStr = null;
					clearText(Name);
				} else {
					Utils.showOkDialogwithID(R.string.number_already_schedule, R.string.ok, this);
				}
				// Number is refilled with the current prefix whether or not the entry was added.
				// Name is cleared only on success, so after a duplicate the typed name stays.
				clearText(Number);
				Number.setText(prefixStr1);
			}
			break;
		case R.id.contactAdd2:
			// Unlike contactAdd1, this path does not require a call name, and the map takes
			// whatever call_name holds at this moment.
			onhidekeyboard(v);
			dateStr = Date.getText().toString();
			timeStr = Time.getText().toString();

			if (dateStr == null || dateStr.length() == 0) {
				Utils.showOkDialogwithID(R.string.choose_date, R.string.ok, context);
			}

			else if ((timeStr == null) || (timeStr.length() == 0)) {
				Utils.showOkDialogwithID(R.string.choose_time, R.string.ok, context);
			}
			
			else if ((SelectedName.getText().length()) == 0) {
				Utils.showOkDialogwithID(R.string.enter_name, R.string.ok, context);
			}

			else if ((SelectedNumber.getText().length()) == 0) {
				Utils.showOkDialogwithID(R.string.enter_number, R.string.ok, context);
			} else {

				Utils.le("", "prefix code " + prefixStr2);
				// This path uses prefixStr2, the prefix from spinner2, to look up the zone, and
				// the rest follows the contactAdd1 path.
				String prefix2 = NGNContacts.getTIMEZONE(context, prefixStr2);
				String datetxt2 = getChangeDatetime(prefix2, c, timeFormatcompare);
				String customdate2 = getChangeDatetime(prefix2, c, timeFormatcompare2);

				nameStr = SelectedName.getText().toString();
				numberStr = SelectedNumber.getText().toString().trim();
				if (numberlisting != null && !numberlisting.contains(numberStr)) {
					numberlisting.add(numberStr.trim());
					map = new HashMap<String, String>();
					map.put(NAME_KEY, nameStr);
					map.put(NUMBER_KEY, numberStr);
					map.put(CALLNAME_KEY, call_name.getText().toString());
					map.put(TIME_KEY, datetxt2);
					map.put(FORMAT_TIMEKEY, customdate2);
					map.put(TIME_ZONE, prefix2);
					Ahmap.add(0, map);
					setAdapter();
					map = null;
				} else {
					Utils.showOkDialogwithID(R.string.number_already_schedule, R.string.ok, this);
				}
				// Both picked-contact fields are cleared even after a duplicate, and the number
				// field is refilled with spinner2's prefix.
				nameStr = null;
				numberStr = null;
				clearText(SelectedName);
				clearText(SelectedNumber);
				SelectedNumber.setText(prefixStr2);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		onStartmethod();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The static views are dropped only while they still belong to this screen.
		if (Name != null && Name == findViewById(R.id.enter_name)) {
			Name = null;
			Number = null;
			SelectedName = null;
			SelectedNumber = null;
			Date = null;
			Time = null;
			call_name = null;
			spinner1 = null;
			spinner2 = null;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Ahmap = null;
		numberlisting = null;
	}

	void onStartmethod() {
		if (Ahmap == null) {
			Ahmap = new ArrayList<HashMap<String, String>>();
		}
		if (numberlisting == null) {
			numberlisting = new ArrayList<String>();
		}
		c = Calendar.getInstance();
		todaydate = c.getTime();
	}

	void onStartspinner1() {
		// Called before either adapter is built. Both adapters read the shared Settings.temp
		// array, and both spinners start at the position given by Utils.getCountryCodePos.
		Utils.getCountrySchedulelist(context);

		// spinner1
		countrySpinner1 = new Utils.CountrySpinner(getApplicationContext(), R.layout.country_spinner_adapter, Settings.temp);
		countrySpinner1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner1.setPromptId(R.string.country);
		spinner1.setAdapter(countrySpinner1);
		int country_flag = Utils.getCountryCodePos(context);
		spinner1.setSelection(country_flag);
		spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Each entry must contain a "(", or strArr[1] throws. The prefix is the text after
				// the first "(" with ")" removed, so "Country (44)" gives "44".
				String str = Settings.temp[position];
				if (str != null) {
					Utils.e("", " str value " + str);

					String[] strArr = str.split("\\(");
					strArr[1].replaceAll("\\)", "");
					String temp_prefix = strArr[1];
					temp_prefix = temp_prefix.replace(")", "");
					str = temp_prefix;
					Utils.e("", " str value " + str);
				}
				if (str != null) {
					// The number field is replaced by the bare prefix, so any digits already typed
					// are discarded when the country changes.
					prefixStr1 = str;
					String numberStr = Number.getText().toString();
					Number.setText(str);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// spinner2
		countrySpinner2 = new Utils.CountrySpinner(getApplicationContext(), R.layout.country_spinner_adapter, Settings.temp);
		countrySpinner2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner2.setPromptId(R.string.country);
		spinner2.setAdapter(countrySpinner2);
		spinner2.setSelection(country_flag);

		spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				String str = Settings.temp[position];
				if (str != null) {
					Utils.e("", " str value " + str);

					String[] strArr = str.split("\\(");
					strArr[1].replaceAll("\\)", "");
					String temp_prefix = strArr[1];
					temp_prefix = temp_prefix.replace(")", "");
					str = temp_prefix;
					Utils.e("", " str value " + str);
				}
				if (str != null) {
					prefixStr2 = str;
					Utils.le("", "");
					// The prefix is also published to Settings.schedule_prefix, and the name field
					// is cleared so a previously picked contact does not stay with the new prefix.
					Settings.schedule_prefix = str;
					SelectedNumber.setText(str);
					SelectedName.setText("");
				}
				

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	/**
	 * Builds an international number. When either argument is null, the number is returned
	 * unchanged. Surrounding spaces and leading zeros go, though "^0+(?!$)" keeps the last digit,
	 * so "000" becomes "0". The prefix is then added if missing and "+" goes in front. For
	 * example, prefix "44" with "07700" becomes "7700", then "447700", then "+447700", and
	 * "447700" itself also ends as "+447700".
	 */
	static String getDoublecheck(String prefix, String phonenumber) {
		if (prefix != null && phonenumber != null) {
			phonenumber = phonenumber.trim().replaceFirst("^0+(?!$)", "");

			if (!phonenumber.startsWith(prefix)) {
				phonenumber = prefix + phonenumber;
			}

			// Checked a second time; by now the prefix is already in place.
			if (!phonenumber.startsWith(prefix)) {
				phonenumber = prefix + phonenumber;
			}

			phonenumber = "+" + phonenumber;
		}
		return phonenumber;
	}

	void clearText(EditText editText) {
		// A null view is ignored, so this can be called after onDestroy has nulled the static
		// fields.
		if(editText!=null){
			editText.setText("");
		}
	}
	
	/**
	 * Rebuilds every row from scratch. Each map must hold the name, number, display time and zone
	 * keys, or toString throws. Each row goes in at index 0 while Ahmap is newest first, so the
	 * oldest entry ends at the top and the newest at the bottom.
	 */
	void setAdapter() {
		if (Ahmap != null) {
			((ViewGroup) insertPoint).removeAllViews();
			for(int i=0;i<Ahmap.size();i++){
				HashMap<String, String> mhmap = Ahmap.get(i);

				String name = mhmap.get(NAME_KEY).toString().trim();
				String number = mhmap.get(NUMBER_KEY).toString().trim();
				String dateformate = mhmap.get(FORMAT_TIMEKEY).toString().trim();
				String zone = mhmap.get(TIME_ZONE).toString().trim();
				View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.schedule_list_item, null);
				TextView name_tv = (TextView) view.findViewById(R.id.textView1);
				ImageView ivAvatar = (ImageView) view.findViewById(R.id.imageView);
				TextView number_tv = (TextView) view.findViewById(R.id.textView2);
				TextView timeview = (TextView) view.findViewById(R.id.textzone);
				TextView zoneview = (TextView) view.findViewById(R.id.zone);
				zoneview.setText(zone);
				// The display time is parsed again with the same pattern that timeFormatcompare2
				// wrote and then rendered in the user's chosen language.
				String newdate = Utils.localizeDate(dateformate, new Locale(Utils.getSelectLanguage(context)), "dd-MMM hh:mm aa");
				timeview.setText(newdate);
				name_tv.setText(name);
				number_tv.setText("(" + number + ")");
				ivAvatar.setImageResource(R.drawable.del_cross);
				ivAvatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageView cb = (ImageView) v;
						// The tag is the row's own entry map, set on the icon below. Because of
						// it, deleting needs no position, which would change on every redraw.
						HashMap<String, String> map = (HashMap<String, String>) cb.getTag();
						try{
						deletelistitem(map);
						}catch(Exception e){
							
						}
					}
				});
				ivAvatar.setTag(mhmap);
				((ViewGroup) insertPoint).addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			}
		}
	}

	void onhidekeyboard(View v) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Copies every entry whose number differs, ignoring case, into local. The finally block then
	 * swaps local into Ahmap and redraws. The number also leaves numberlisting, so it can be added
	 * again.
	 */
	void deletelistitem(HashMap<String, String> map) {
		
			if (Ahmap != null && map != null) {
				ArrayList<HashMap<String, String>> local=new ArrayList<HashMap<String,String>>();
				String number = map.get(NUMBER_KEY);
				try{
				numberlisting.remove(number);
				for (HashMap<String, String> hmap : Ahmap) {
					String num = hmap.get(NUMBER_KEY);
					if(!number.equalsIgnoreCase(num)){
						local.add(hmap);
					}
				}
				}catch(Exception e){
					
				}finally{
					Ahmap.clear();
					Ahmap.addAll(local);
					setAdapter();
				}
		
		
			}
	}

	/**
	 * These buttons are shared by both dialogs and are reassigned each time a dialog opens.
	 */
	Button Set, ReSet, Cancel;
	DatePicker DPic;

	/**
	 * Set accepts the picked day when now is before that day at c's time of day, or when both
	 * format to the same yyyy-MM-dd, so any later day and today are accepted. For example, at
	 * 15:00 a pick of today passes the string test, while yesterday is rejected. mdate is set only
	 * on acceptance.
	 */
	void dateDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.datepicker);
		DPic = (DatePicker) dialog.findViewById(R.id.DatePicker);
		dialog.setTitle(R.string.choose_date);
		Set = (Button) dialog.findViewById(R.id.SetDateTime);
		Utils.setFontStyle(this, Set);
		Set.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Date sdate = new Date();
				String ldate = dateFormat.format(sdate);
				c.set(DPic.getYear(), DPic.getMonth(), DPic.getDayOfMonth());

				Date dateupdate = c.getTime();

				Utils.e("", " compare " + sdate.compareTo(dateupdate));

				String cdate = dateFormat.format(c.getTime());
				if (sdate.before(dateupdate) || ldate.equalsIgnoreCase(cdate)) {
					Date.setText(datemonthformat.format(c.getTime()));
					mdate = c.getTime();
				} else {
					Utils.showOkDialogwithID(R.string.incorrect_schedule, R.string.ok, Schedulecall_page.this);
				}
				dialog.cancel();
			}
		});
		ReSet = (Button) dialog.findViewById(R.id.ResetDateTime);
		Utils.setFontStyle(this, ReSet);
		ReSet.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Reset moves the picker back to the day held in c.
				DPic.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			}
		});
		Cancel = (Button) dialog.findViewById(R.id.CancelDialog);
		Utils.setFontStyle(this, Cancel);
		Cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	TimePicker TPic;

	/**
	 * Set keeps c's day and applies the picked hour and minute. Without a day from dateDialog
	 * (mdate null), it only asks for a date. A time is accepted when it is not before todaydate.
	 * For example, with todaydate at 14:00 today, 13:30 is rejected and 14:30 shows as 02:30 PM.
	 */
	void timeDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.timepicker);
		dialog.setTitle(R.string.choose_time);
		TPic = (TimePicker) dialog.findViewById(R.id.TimePicker);
		Set = (Button) dialog.findViewById(R.id.SetDateTime);
		Utils.setFontStyle(this, Set);
		Set.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), TPic.getCurrentHour(), TPic.getCurrentMinute());

				c.set(Calendar.HOUR_OF_DAY, TPic.getCurrentHour());
				c.set(Calendar.MINUTE, TPic.getCurrentMinute());
				Date dateupdate = c.getTime();
				if (mdate != null) {
					mainDate = c.getTime();
					Utils.le("", "____" + timeFormatcompare.format(c.getTime()));

					Utils.le("", "____" + timeFormat.format(mdate));
					Utils.le("", "///////" + timeFormat.format(dateupdate));
					long diffInMins = Math.abs((mdate.getTime() - dateupdate.getTime()) / 60000);
					Utils.le("", "///////" + dateupdate.after(mdate));
					Utils.le("", "///////" + dateupdate.before(mdate));
					Utils.le("", "///////" + diffInMins);

					if (dateupdate.after(todaydate) || dateupdate.equals(todaydate)) {
						Time.setText(timeDurationFormat.format(c.getTime()));
					} else {
						Utils.showOkDialogwithID(R.string.incorrect_schedule, R.string.ok, Schedulecall_page.this);
					}
				} else {
					Utils.showOkDialogwithID(R.string.choose_date, R.string.ok, Schedulecall_page.this);
				}

				dialog.cancel();
			}
		});
		ReSet = (Button) dialog.findViewById(R.id.ResetDateTime);
		Utils.setFontStyle(this, ReSet);
		ReSet.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Reset moves the picker back to the hour and minute held in c.
				TPic.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
				TPic.setCurrentMinute(c.get(Calendar.MINUTE));
			}
		});
		Cancel = (Button) dialog.findViewById(R.id.CancelDialog);
		Utils.setFontStyle(this, Cancel);
		Cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1001:
				Cursor contacts = null;
				String name = null;
				String number = null;
				if (resultCode == RESULT_OK) {
					switch (requestCode) {
					case 1001:
						try {
							Uri result = data.getData();
							String id = result.getLastPathSegment();
							Utils.e("", "jordannnnnn ******" + id);

							contacts = getContentResolver().query(Phone.CONTENT_URI, null, Phone._ID + "=?", new String[] { id.trim() }, null);
							contacts.moveToFirst();
							name = contacts.getString(contacts.getColumnIndex(Phone.DISPLAY_NAME));
							Utils.e("", name + "jordannnnnn ******" + contacts.getCount());
							final int phoneIdx = contacts.getColumnIndex(Phone.NUMBER);
							if (contacts.moveToFirst()) {

								number = contacts.getString(phoneIdx);
								Utils.e("**WG**", "val at dialer" + number);
								number = Utils.getNormalizedNumber(number);
								number = number.replace("+", "");
							}
						} catch (Exception e) {
							Utils.e("**WG**", "Exceptionr" + e.getMessage());
						} finally {
							if (contacts != null) {
								contacts.close();
							}
							if (number != null && number.length() > 0 && name != null && name.length() > 0) {
								SelectedName.setText(name.trim());
								// The prefix comes from spinner2's current item, parsed like the
								// listeners do, and getDoublecheck then joins it to the number.
								String spintext = spinner2.getSelectedItem().toString();
								if (spintext != null) {
									String[] strArr = spintext.split("\\(");
									strArr[1].replaceAll("\\)", "");
									String temp_prefix = strArr[1];
									temp_prefix = temp_prefix.replace(")", "");
									spintext = temp_prefix;
									
									
									SelectedNumber.setText(getDoublecheck(spintext, number.trim()));
								} else {
									SelectedNumber.setText(number.trim());
								}
							}
						}
						break;
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * onPreExecute runs before doInBackground and flattens Ahmap into five parallel lists in the
	 * same order. List.toString gives "[A, B]" and the substring drops the brackets, giving "A,
	 * B". The form fields dateStr, timeStr and chkStr must already be set by the schedule button.
	 */
	void addSchedule() {
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			List<String> namelist;
			List<String> numberlist;
			List<String> datelisting;
			List<String> timezonelisting;
			List<String> callnamelist;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Utils.startProgressBar(progressBar);
				if (Ahmap != null) {
					namelist = new ArrayList<String>();
					numberlist = new ArrayList<String>();
					datelisting = new ArrayList<String>();
					timezonelisting = new ArrayList<String>();
					callnamelist = new ArrayList<String>();
					try {
						for (HashMap<String, String> hmap : Ahmap) {
							namelist.add(hmap.get(NAME_KEY).toString());
							numberlist.add(hmap.get(NUMBER_KEY).toString());
							datelisting.add(hmap.get(TIME_KEY).toString());
							timezonelisting.add(hmap.get(TIME_ZONE).toString());
							callnamelist.add(hmap.get(CALLNAME_KEY).toString());
						}
					} catch (Exception e) {

					} finally {
						nameStr = namelist.toString().substring(1, namelist.toString().length() - 1);
						numberStr = numberlist.toString().substring(1, numberlist.toString().length() - 1);
						datelist = datelisting.toString().substring(1, datelisting.toString().length() - 1);
						timezone = timezonelisting.toString().substring(1, timezonelisting.toString().length() - 1);
						callnamestr = callnamelist.toString().substring(1, callnamelist.toString().length() - 1);
					}
				}
			}

			@Override
			protected String doInBackground(String... params) {
				try {
					Utils.e("", "ahmap size" + Ahmap.size());
					Map<String, Object> nameValuePairs = new HashMap<String, Object>();
					nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
					nameValuePairs.put("agenda", callnamestr);
					nameValuePairs.put("startdate", dateStr);
					nameValuePairs.put("starttime", timeStr);
					nameValuePairs.put("name", nameStr);
					nameValuePairs.put("phone", numberStr.replace("+", ""));
					nameValuePairs.put("timezone_time", datelist);
					nameValuePairs.put("timezone", timezone);
					nameValuePairs.put("send_reminder", chkStr);
					nameValuePairs.put("conf_timezone", getlocalTimezone());
					// the key and password are kept out of the log
					Map<String, Object> loggedPairs = new HashMap<String, Object>(nameValuePairs);
					loggedPairs.remove("key");
					loggedPairs.remove("passwd");
					Utils.le("", "name value " + loggedPairs);
					return Utils.RunAPI("https://www.voipservice.example/API-JSON/conference_create.php", nameValuePairs);
				} catch (Exception e) {

				} finally {
					dateStr = null;
					timeStr = null;
					nameStr = null;
					numberStr = null;
					datelist = null;
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					String s = JsonHelper.setUpdateProfile(result, Schedulecall_page.this);
					// The parsed response is expected as "message@@code". Code "1" opens the
					// scheduled list, and anything else shows the message part.
						if (s != null) {
						String[] responses = s.split("@@");
						Utils.e("", "resultt----1----" + " " + s);
						if (responses[1].equalsIgnoreCase("1")) {
							Intent intent = new Intent(context, ScheduleCall_list.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
						} else {
							Utils.showOkDialog(responses[0], context);
						}
					} else {
						Utils.showInternetErrorMessage(Schedulecall_page.this);
					}
				} catch (Exception e) {

				} finally {
					Utils.stopProgressBar(progressBar);
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
						dialog = null;
					}

					if (Ahmap != null) {
						Ahmap.clear();
					}
					if (numberlisting != null) {
						numberlisting.clear();
					}
					setAdapter();
					Settings.mAsynTask = null;

				}
			}
		};
		Utils.runonAsynTask();
	}

	/**
	 * Renders mainDate, or cal's current moment when no moment is chosen, in the given zone. The
	 * calendar passed in is moved to mainDate, and the zone is set on the passed format itself, so
	 * it stays on that shared static formatter. TimeZone.getTimeZone gives GMT for an id it does
	 * not know, and any exception yields null.
	 */
	String getChangeDatetime(String timezone, Calendar cal, SimpleDateFormat format) {
		Calendar c = cal;
		if (mainDate != null) {
			c.setTime(mainDate);
		}
		String newdate = null;
		try {
			if (c != null) {
				SimpleDateFormat simpleDateFormat = format;

				TimeZone toTimeZone = TimeZone.getTimeZone(timezone);
				simpleDateFormat.setTimeZone(toTimeZone);
				Utils.le("", "before " + simpleDateFormat.format(c.getTime()));
				newdate = simpleDateFormat.format(c.getTime());

			}
		} catch (Exception e) {

		}

		return newdate;
	}

	/**
	 * Formats the current time with the "zzz" pattern in the default zone, keeps only the text
	 * before any comma, and removes "GMT". An offset form such as "GMT+05:30" becomes "+05:30",
	 * and a short name without GMT passes through unchanged. The result is null if formatting
	 * throws.
	 */
	public static final String getlocalTimezone() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("zzz");
		Calendar cal = Calendar.getInstance();
		String localzone = null;
		try {
			TimeZone defaultzone = TimeZone.getDefault();
			cal.setTimeZone(defaultzone);
			localzone = simpleDateFormat.format(cal.getTime());
		} catch (Exception e) {

		}
		if (localzone != null) {
			if (localzone.contains(",")) {
				localzone = localzone.split(",")[0];
			}
			localzone = localzone.replace("GMT", "");
		}
		return localzone;
	}
}
