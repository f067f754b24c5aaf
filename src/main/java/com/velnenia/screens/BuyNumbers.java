/*
 * Drives a screen where the user picks a country, and for some countries an area, from lists
 * fetched from a JSON API, sees the costs and then buys the number. onStart asks for the country
 * list, and getCountrylistAPI runs each list request off the main thread. getCountryJson unwraps
 * each reply, and returnSplit turns it into a static list. onPostResult then binds that list to
 * the matching spinner. The static typeChoose tells both steps which list is being handled. A
 * spinner choice reaches onItemSelect only while that spinner's click flag is set. It either shows
 * the details at once through AddListItemView or first requests areas. The save button sends the
 * chosen entry to getCountryAPI.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnenia.R;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Global;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.ConstVariable;
import com.velnenia.utils.json.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own listener for spinner selections, button clicks and button touches, and
 * all of them dispatch on the view id.
 */
@SuppressWarnings("deprecation")
public class BuyNumbers extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener, View.OnTouchListener, ConstVariable {
	MultiCountrySpinner multiAdapter;
	Spinner spinnerCountry, spinnerArea, spinnerState;
	Context context = BuyNumbers.this;
	/**
	 * Selects the stage that returnSplit and onPostResult handle: 1 country list, 2 state list, 3
	 * area list, 4 chosen-number details, 5 purchase sent, and -1 after Clear.
	 */
	static int typeChoose = -1;
	/**
	 * These lists are static and outlive the activity. onStartMethod skips the country request
	 * while Clist is non-null and this screen has built its country spinner, and Clear (on back)
	 * nulls them so the next visit fetches again.
	 */
	static private ArrayList<HashMap<String, String>> Clist = null;
	static private ArrayList<HashMap<String, String>> Slist = null;
	static private ArrayList<HashMap<String, String>> Alist = null;
	static private ArrayList<HashMap<String, String>> Didlist = null;
	static private ArrayList<HashMap<String, String>> DidViewlist = null;
	static String typeTxtPARAM = null;
	/**
	 * These flags let onItemSelect act on a spinner's selection only after the user opened it,
	 * through a button tap, onTouch or a drawn drop-down row. Selections made in any other way,
	 * such as the initial one after setAdapter, are ignored. The country and area branches clear
	 * their flag once they handle a choice.
	 */
	static boolean isCountryClick = false;
	static boolean isStateClick = false;
	static boolean isAreaClick = false;
	ProgressBar ProgressSpin, ProgressSpin_1;
	/**
	 * A shared scratch map: returnSplit, onItemSelect and AddListItemView each replace it before
	 * filling it.
	 */
	HashMap<String, String> hmap = null;
	
	/**
	 * Several of these constants hold the same text, so they name one map key. MonTHCOST and
	 * MONTHLY_COST are both "Monthly cost", SetUPCOST and SETUP_COST are both "Setup cost",
	 * COUNTRY and COUNTRYTITLE are both "Country", and AREA, AREAEN and AREATITLE are all "Area".
	 */
	final String UNICODE="UNICODE",Title="Title",StateType="StateType",FilePath="FilePath",FAX="Fax";
	final String SMS="SMS",StateCode="StateCode",MonTHCOST="Monthly cost",SetUPCOST="Setup cost";
	final String ToTalCOST="Total cost",COUNTRYTITLE="Country",STATETITLE="State",AREATITLE="Area";
	final String AREA_CODE="Area code";
	final String COUNTRY="Country",STATE="State",AREA="Area",AREAEN="Area";
	final String MONTHLY_COST="Monthly cost",SETUP_COST="Setup cost";
	
	Button areabtn,countrybtn,statebtn;
	Button savebtn;
	TextView bckbtn;
	EditText areaCode,areaVal;
	ListView listView;
	View insertPoint;	
	/**
	 * The map key for each country's ShowArea value from the server. In onItemSelect, "0" shows
	 * the details directly and "1" loads the area list first.
	 */
	String SHOWAREATF="ShowArea";

	/**
	 * Built in onPostResult. A non-null countryAdapter, together with a non-null Clist, makes
	 * onStartMethod skip the country request.
	 */
	MultiCountrySpinner countryAdapter,stateAdapter,areaAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_did_number);
		init();
	}

	/**
	 * Needs the layout that onCreate set just before, because every findViewById here looks in it.
	 */
	void init() {

		spinnerCountry = (Spinner) findViewById(R.id.spinner_country);
		spinnerArea = (Spinner) findViewById(R.id.spinnerArea);
		spinnerState = (Spinner) findViewById(R.id.spinnerState); 

		ProgressSpin = (ProgressBar) findViewById(R.id.Progress);
		ProgressSpin_1 = (ProgressBar) findViewById(R.id.Progress_1);
		countrybtn = (Button) findViewById(R.id.textview_country);
		statebtn = (Button) findViewById(R.id.textview_state);
		areabtn = (Button) findViewById(R.id.textview_Area);
		areaVal = (EditText) findViewById(R.id.area);
		areaCode = (EditText) findViewById(R.id.areacode);
		insertPoint = findViewById(R.id.insert_point);
		savebtn =(Button) findViewById(R.id.save_button);
		bckbtn = (TextView) findViewById(R.id.clear_button);
		listView = (ListView) findViewById(R.id.list);

		spinnerCountry.setOnItemSelectedListener(this);
		spinnerArea.setOnItemSelectedListener(this);
		spinnerState.setOnItemSelectedListener(this);
		
		countrybtn.setOnClickListener(this);
		statebtn.setOnClickListener(this);
		areabtn.setOnClickListener(this);
		
		countrybtn.setOnTouchListener(this);
		statebtn.setOnTouchListener(this);
		areabtn.setOnTouchListener(this);
		
		bckbtn.setOnClickListener(this);
		savebtn.setOnClickListener(this);
	}

	/**
	 * Handles a finger tap on the three selector buttons. On release it marks the click flag,
	 * hides the views that depend on a later choice, and opens the spinner.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean flag = false;
		int viewid = v.getId();

		// Only ACTION_UP is handled. Other actions return false, so the view still gets them.
		if (event.getAction() == MotionEvent.ACTION_UP ) {
			switch (viewid) {
			case R.id.textview_country:
				Utils.e("", "on click country");
				try {
					isCountryClick = true;
					spinnerCountry.setFocusable(true);

					// Picking a new country invalidates any state, area or details already shown,
					// so all of them are hidden before the list opens.
					closeObjects(listView);
					closeObjects(savebtn);
					closeObjects(spinnerState);	
					closeObjects(spinnerArea);
					closeObjects(statebtn);
					closeObjects(areabtn);
					spinnerCountry.performClick();
				} catch (Exception e) {
				} finally {
					isCountryClick = true;
				}
				break; 
			case R.id.textview_state:
				try {
					isStateClick = true;				
					spinnerState.setFocusable(true);

					closeObjects(listView);
					closeObjects(savebtn);
					closeObjects(spinnerArea);					
					closeObjects(areabtn);	

					// While the state spinner is still hidden it has no list yet, so the country
					// spinner opens instead and the user starts from the top.
					if(spinnerState.getVisibility()==View.VISIBLE)
					{
						spinnerState.performClick();
					}
					else
					{
						spinnerCountry.performClick();
					}
				} catch (Exception e) {
				} finally{
					isStateClick = true;				
				}
				break;

			case R.id.textview_Area:		
				isAreaClick = true;
				try{
					spinnerArea.setFocusable(true);
                    
					closeObjects(listView);
					closeObjects(savebtn);	

					if(spinnerArea.getVisibility()==View.VISIBLE)
					{
						spinnerArea.performClick();
					}
					else
					{
						spinnerCountry.performClick();
					}
				}catch(Exception e)
				{

				}finally{
					isAreaClick = true;
				}
				
				break;

			}
			// Returning true for the release keeps the button's own touch handling from running
			// for it. A finger tap is therefore handled here, and the matching cases in onClick
			// serve clicks that arrive without a touch.
			flag = true;
		}		
		return flag;
	}


	/**
	 * The same selector logic as onTouch for clicks that do not come from a finger release. It
	 * also records the stage in typeChoose. The clear_button acts as back, and save starts the
	 * purchase.
	 */
	@Override
	public void onClick(View v) { 
		v.requestFocusFromTouch();
		int viewId = v.getId();
		switch (viewId) {
		case R.id.clear_button:

			onBackPressed();

			break;

		case R.id.textview_country:
			Utils.ge("", "on click country");
			closeObjects(listView);
			closeObjects(savebtn);
			closeObjects(spinnerState);
			closeObjects(spinnerArea);

			isCountryClick = true;
			// Recorded before the spinner opens so that a response processed next is treated as
			// the country stage.
			typeChoose = 1;
			spinnerCountry.setFocusable(true);
			spinnerCountry.performClick();
			break;

		case R.id.textview_state:
			isStateClick = true;
			typeChoose = 2;
			spinnerState.setFocusable(true);

			closeObjects(listView);
			closeObjects(savebtn);
			closeObjects(spinnerArea);

			if(spinnerState.getVisibility()==View.VISIBLE)
			{
				spinnerState.performClick();
			}
			else
			{
				spinnerCountry.performClick();
			}

			break;
		case R.id.textview_Area:	
			isAreaClick = true;
			typeChoose = 3;
			spinnerArea.setFocusable(true);

			closeObjects(listView);
			closeObjects(savebtn);

			if(spinnerArea.getVisibility()==View.VISIBLE)
			{
				spinnerArea.performClick();
			}
			else
			{
				spinnerCountry.performClick();
			}
			break;
		case R.id.save_button:
			onSumbit();
			break;
			
		default:
			break;
		}

	}

	/**
	 * Clear runs after the default back handling so that the next visit starts with empty static
	 * lists and typeChoose at -1.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Clear();
	}

	/**
	 * Resets every static list and the stage, so onStartMethod's null check makes the next onStart
	 * fetch countries again.
	 */
	void Clear()
	{
		typeChoose = -1;
		Clist = null;
		Slist = null;
		Alist = null;
		Didlist=null;
		DidViewlist=null;
		System.gc();
	}
	/**
	 * The Utils instance is not used after construction; only its constructor call with this
	 * activity happens here.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		@SuppressWarnings("unused")
		Utils util = new Utils (BuyNumbers.this);
		Utils.e("","onStart ");
		onStartMethod();

	}

	/**
	 * Utils.getLoginCredentials runs before the request map reads Settings.SIP_USER_ID and
	 * Settings.PASSWORD.
	 */
	synchronized void onStartMethod() {

		Utils.getLoginCredentials(context);
		// Only the first start of this screen after Clear, or in a fresh process, requests
		// countries. Later starts keep the current spinners.
		if (Clist == null || countryAdapter == null) {
			Utils.startProgressBar(ProgressSpin);
			// Set before the request so that returnSplit fills Clist and onPostResult builds the
			// country spinner when the reply arrives.
			typeChoose = 1;
			Map<String, Object> nameValuePairs = new HashMap<String, Object>();
			nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
			nameValuePairs.put("username",Settings.SIP_USER_ID.trim());
			nameValuePairs.put("passwd", Settings.PASSWORD);
			getCountrylistAPI(nameValuePairs, "https://api.voip.example/API-JSON/did_countries.php");
		}
	}

	/**
	 * A spinner reports position 0 when it first gets an adapter. Row 0 of every list is the
	 * "select ..." prompt added in returnSplit, so only positions above 0 are passed on.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) { 

		int viewId = parent.getId();

		Utils.e("","onitem selected "+position);
		if(viewId == R.id.spinner_country)
		{
			Utils.e("","like country id");
		}

		if(position!=0)
		{
			onItemSelect(viewId, position, parent);
		}



	}

	/**
	 * Passes position 0, which onItemSelect handles only for a spinner whose click flag is set.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		Utils.le("","onNothingSelected");
		int viewId = parent.getId();
		onItemSelect(viewId, 0, parent);	
	} 


	/**
	 * Sends a list request and reports the result as a status string. Every reply runs through
	 * getCountryJson, and a non-empty data array becomes "SplittrSuccess". Otherwise the server's
	 * ResponseText is returned, or null. The stage in typeChoose at reply time decides which list
	 * the array fills.
	 */
	private void getCountrylistAPI(final Map<String, Object> nameValuePairs,
			final String API) {
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Utils.startProgressBar(ProgressSpin);
			}
			@Override
			protected String doInBackground(String... params) {
				String s = null;
				try {
					Utils.e(API, "getCountrylistAPI "+nameValuePairs.keySet().toString());
					s = Utils.RunAPI(API, nameValuePairs);
					Utils.e(API, "getCountrylistAPI "+s);
					// The parsed array is kept in the jsonArray field because onPostExecute needs
					// it and only the status string is passed back.
					jsonArray = getCountryJson(s); 

					// Example: a reply with ResponseCode 1 and three data rows returns
					// "SplittrSuccess". ResponseCode 0 returns its ResponseText. Any other code,
					// or a reply that fails to parse, leaves errorResponse null and so returns
					// null.
					if(jsonArray != null && jsonArray.length() > 0 ){
						s="SplittrSuccess";
						Utils.e("Test result response", s);
					}
					else{
						s=errorResponse;
					}

					Thread thread = (Thread.currentThread());
					// Holds the background thread for 800 ms after the reply is handled, before
					// the result goes to the main thread.
					thread.sleep(800);
				} catch (Exception e) {
					s = null;
				}
				return s;
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				try {
					if (s != null) {

						// The tests run in order. contains is case-sensitive, so "SplittrSuccess"
						// does not match "SUCCESS" and falls through to its own equalsIgnoreCase
						// branch.
						if (s.contains("SUCCESS")) {

							Utils.stopProgressBar(ProgressSpin);
							Utils.showOkDialog(s, context);

						} else if (s.contains("@")) {

							// A text containing "@" runs onPostResult after a 200 ms delay on the
							// main thread, with the lists left as they are.
							Handler handler = new Handler() {
								@Override
								public void dispatchMessage(Message msg) {
									super.dispatchMessage(msg);
									Utils.stopProgressBar(ProgressSpin);
									onPostResult();
								}
							};
							handler.sendEmptyMessageDelayed(0, 200);
						} 
						else if(s.equalsIgnoreCase("SplittrSuccess")) {

							// The list has to be rebuilt before onPostResult binds it to a
							// spinner.
							returnSplit(jsonArray);
							Utils.stopProgressBar(ProgressSpin);
							onPostResult();
						}
						else {

							Utils.stopProgressBar(ProgressSpin); 
							Utils.showOkDialog(s, context);

						}

					}
					else if(s==null){ 

						// No reply, or none that parses: the list stays as it was, so no spinner
						// is built on it.
						Utils.stopProgressBar(ProgressSpin);
						Utils.showInternetErrorMessage(BuyNumbers.this);
					}
					else {
						Utils.stopProgressBar(ProgressSpin);

					}
				} catch (Exception e) {
				} finally {
					// Runs whatever branch was taken, so the shared task slot is emptied and the
					// progress bar is stopped even if a branch throws.
					Settings.mAsynTask = null;
					Utils.stopProgressBar(ProgressSpin);
				}
			}
		};
		// The task is stored in Settings.mAsynTask rather than executed here; Utils.runonAsynTask
		// is called right after.
		Utils.runonAsynTask();
	}

	/**
	 * Sends the purchase request and shows the outcome. The raw reply goes to
	 * JsonHelper.setUpdateProfile, and the text it returns is read as a message and a code
	 * separated by "@@".
	 */
	private void getCountryAPI(final Map<String, Object> nameValuePairs,
			final String API) {
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();  
				Utils.startProgressBar(ProgressSpin);
			}

			@Override
			protected String doInBackground(String... params) {
				String s = null;
				try {
					Utils.e(API, "getCountrylistAPI "+nameValuePairs.keySet().toString());
					s = Utils.RunAPI(API, nameValuePairs);
					Utils.e(API, "getCountrylistAPI "+s);
				} catch (Exception e) { 
					s = null;
				}
				return s;
			}

			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				try {
					// Example: if the converted text is "Low balance@@2", result[0] is "Low
					// balance" and result[1] is "2", so the insufficient-credit dialog appears.
					// Any text containing "success" takes the redirect dialog first.
					s = JsonHelper.setUpdateProfile(s,BuyNumbers.this);  
					if(s!=null)
					{
						String result[] =s.split("@@");
						if(s.contains("success"))
						{
							Utils.stopProgressBar(ProgressSpin);
							Utils.showOkDialogRedirect(result[0] , context);
						}
						else if(result[1].equalsIgnoreCase("2"))
						{
							Utils.stopProgressBar(ProgressSpin);
							insufficientDialog(result[0]);
						}
						else
						{
							Utils.stopProgressBar(ProgressSpin);
							Utils.showOkDialog(result[0], context);
						}
					}
					else
					{
						Utils.stopProgressBar(ProgressSpin);
						Utils.showInternetErrorMessage(BuyNumbers.this);
					}

				} catch (Exception e) {
				} finally {
					Settings.mAsynTask = null;
					Utils.stopProgressBar(ProgressSpin);
					Utils.stopProgressBar(ProgressSpin_1);
					// The save button was hidden by onSumbit. It is shown again here whatever the
					// outcome, so the purchase can be retried.
					savebtn.setVisibility(Button.VISIBLE);
				}
			}
		};
		Utils.runonAsynTask();
	}
	
	/**
	 * Shows the server message with two buttons. The OK button, relabelled as buy credit, opens
	 * InAppBill, and the other only closes the dialog.
	 */
	void insufficientDialog(String result)
	{
		final Dialog dialog = new Dialog(BuyNumbers.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog);
		TextView text2 = (TextView) dialog.findViewById(R.id.desc);
		Button dialogButton = (Button) dialog.findViewById(R.id.buttonOk);
		Button dialogBack = (Button) dialog.findViewById(R.id.buttonCancel);
		ImageView img = (ImageView) dialog.findViewById(R.id.imageView);
		img.setVisibility(View.GONE);
		dialogBack.setVisibility(View.VISIBLE);

		text2.setText(result);
		dialogButton.setText(R.string.buy_credit);
		Utils.setFontStyle(BuyNumbers.this, dialogButton);
		Utils.setFontStyle(BuyNumbers.this, dialogBack);

		dialogButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					Intent nextScreen = new Intent(BuyNumbers.this, InAppBill.class);
					// With REORDER_TO_FRONT, an InAppBill instance already in the task is brought
					// forward instead of a second one being started.
					nextScreen.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(nextScreen);
				}catch(Exception e)
				{
					
				}
				finally{
					// Runs in finally, so the dialog closes even if starting the activity throws.
					dialog.cancel();
				}
			}
		});

		dialogBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();

	}
	
	/**
	 * Submits the entry that AddListItemView stored at index 0 of Didlist. The save button only
	 * becomes visible through onPostResult case 4 after that store.
	 */
	void onSumbit()
	{
		typeChoose = 5;//for confirm button type
		// For a country shown directly, "Area" holds the empty string put in by onItemSelect. For
		// an area choice it holds the area value.
		String unicode = Didlist.get(0).get("UNICODE");
		String area = Didlist.get(0).get("Area");

		Map<String,Object> nameValuePairs = new HashMap<String, Object>();
		nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
		nameValuePairs.put("username",Settings.SIP_USER_ID.trim());
		nameValuePairs.put("passwd",Settings.PASSWORD);
		nameValuePairs.put("uniquecode",unicode);
		nameValuePairs.put("area",area);
		Utils.startProgressBar(ProgressSpin_1);
		// Hidden until getCountryAPI's finally shows it again, so it cannot be pressed again while
		// the purchase request runs.
		savebtn.setVisibility(Button.GONE);
		getCountryAPI(nameValuePairs,"https://api.voip.example/API-JSON/buy_did.php");
	}


	// sending response 
	private void onItemSelect(int viewid, int position, View view) {
		// Acts on a real user choice. For a country, it either shows that country's details or
		// requests its areas. For an area, it shows that area's details.
		Utils.e("", "on item selected line 332 viewid"+String.valueOf(viewid));
		Utils.e("", "on item selected line 332  position"+String.valueOf(position));
		switch (viewid ) {
		case R.id.spinner_country:

			if(isCountryClick)
			{
				// The flag is cleared first, so the next selection event on this spinner is
				// ignored until the user opens it again.
				isCountryClick = false;
				if(findViewById(R.id.insert_point).getVisibility()==View.VISIBLE)
				{
					findViewById(R.id.insert_point).setVisibility(View.GONE);
					findViewById(R.id.text_point).setVisibility(View.GONE);
				}

				// Because of the prompt row at index 0, spinner position n is Clist index n.
				// Position 2, for example, is the second country from the server.
				String unicode = Clist.get(position).get(UNICODE).toString();
				String title = Clist.get(position).get(Title).toString();
				String setupC = Clist.get(position).get(SetUPCOST).toString();
				String monthC = Clist.get(position).get(MonTHCOST).toString();
				String TtlC = Clist.get(position).get(ToTalCOST).toString();
				String SHTF = Clist.get(position).get(SHOWAREATF).toString();//0 --> show details directly 1 --> load area list

				Map<String, Object> nameValuePairs = new HashMap<String, Object>();
				nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
				nameValuePairs.put("username",Settings.SIP_USER_ID.trim());
				nameValuePairs.put("passwd", Settings.PASSWORD); 
				nameValuePairs.put("uniquecode",unicode); 
				// 1->country 2->State 3-> Area
				if(SHTF.equalsIgnoreCase("0"))
				{
					// With ShowArea "0" the country row already carries the costs, so the details
					// are shown with no further request. The empty Area value keeps
					// AddListItemView from adding an area row.
					hmap=null;
					hmap = new HashMap<String, String>();
					hmap.put(Title, title);
					hmap.put(AREA, "");
					hmap.put(COUNTRYTITLE, title);
					hmap.put(UNICODE, unicode);
					hmap.put(SETUP_COST, setupC);
					hmap.put(MONTHLY_COST, monthC);
					hmap.put(ToTalCOST, TtlC);
					AddListItemView(hmap);


				}

				else if(SHTF.equalsIgnoreCase("1"))
				{
					// Stage 3 is set before the area request so its reply fills Alist and builds
					// the area spinner.
					typeChoose = 3;


					getCountrylistAPI(nameValuePairs, "https://api.voip.example/API-JSON/did_areas.php");
				}
				nameValuePairs=null;
				Utils.e("", "country choose type line360--"+typeChoose+"\t type "+nameValuePairs);

			}
			break;
		// Handles an area choice from Alist and shows its details through AddListItemView.
		case R.id.spinnerArea:
			if(isAreaClick)
			{
				if(findViewById(R.id.insert_point).getVisibility()==View.VISIBLE)
				{
					findViewById(R.id.insert_point).setVisibility(View.GONE);
					findViewById(R.id.text_point).setVisibility(View.GONE);
				}
				isAreaClick = false;
				typeChoose = 4;
				String unicode =Alist.get(position).get(UNICODE).toString();
				// AREAEN and AREATITLE are both "Area", so both reads return the AreanameEN value
				// that returnSplit stored under that key. The two puts below therefore store that
				// same value.
				String AreaNEn = Alist.get(position).get(AREAEN).toString();
				String title =  Alist.get(position).get(COUNTRY).toString();
				String MonthlyC = Alist.get(position).get(MONTHLY_COST).toString();
				String TotalC = Alist.get(position).get(ToTalCOST).toString();
				String SetupC = Alist.get(position).get(SETUP_COST).toString();
				String AreaN = Alist.get(position).get(AREATITLE).toString();
				hmap=null;
				hmap = new HashMap<String, String>();
				hmap.put(UNICODE, unicode);
				hmap.put(COUNTRY, title);
				hmap.put(AREA, AreaNEn);
				hmap.put(MONTHLY_COST, MonthlyC);
				hmap.put(SETUP_COST, SetupC);
				hmap.put(ToTalCOST, TotalC);
				hmap.put(AREATITLE, AreaN);

				AddListItemView(hmap);

			}

		}

	}


	//Changes the response from JSON 
	private synchronized void returnSplit(JSONArray jsonArray) {
		// Any JSON field that is missing or of the wrong type throws, is logged below, and leaves
		// the list with the rows added before the failure.
		try {
			JSONObject jobj = null;
			switch (typeChoose) {

			case 1: 
				// Row 0 is a prompt holding only Title. The server rows follow from index 1,
				// matching the spinner positions that onItemSelected passes on.
				Clist = Utils.reInitailizeArray(Clist);
			{
				hmap = new HashMap<String, String>();
				hmap.put(Title, getString(R.string.select_your_country));  
				Clist.add(hmap);
				hmap=null;

				for (int i = 0; i < jsonArray.length(); i++) {
					jobj = jsonArray.getJSONObject(i);
					String unicode = jobj.getString("Uniquecode");   
					String title = jobj.getString("CountryName"); 
					String MonthlyC = jobj.getString("MonthlyCost");
					String SetupC = jobj.getString("SetupCost");
					String TotalC = jobj.getString("TotalCost");
					String AreaN = jobj.getString("ShowArea");
					// Each country row gets the literal text "Null" under Area.
					String AreaNM = "Null";
					hmap = new HashMap<String, String>();
					hmap.put(UNICODE, unicode);   
					hmap.put(Title, title);
					hmap.put(COUNTRY, title);
					hmap.put(MONTHLY_COST, MonthlyC);
					hmap.put(SETUP_COST, SetupC);
					hmap.put(ToTalCOST, TotalC);
					hmap.put(SHOWAREATF, AreaN);
					hmap.put(AREA, AreaNM);

					Clist.add(hmap);    
					hmap=null;

				}
				Utils.e("Final List" , Clist+"");
			}
			break;
			// State rows carry only the unique code and the state name.
			case 2:
				Slist = Utils.reInitailizeArray(Slist);
			{
				hmap = new HashMap<String, String>();
				hmap.put(Title, getString(R.string.select_state));  
				Slist.add(hmap);
				hmap=null;

				for (int i = 0; i < jsonArray.length(); i++) {
					jobj = jsonArray.getJSONObject(i);
					String unicode = jobj.getString("Uniquecode");  
					String title = jobj.getString("StateName");
					hmap = new HashMap<String, String>();
					hmap.put(UNICODE, unicode);   
					hmap.put(Title, title); 
					Slist.add(hmap);  
					hmap=null;
				}

			}
			break;
			// In area rows, Title holds the local AreaName for display, while Area holds
			// AreanameEN and Country holds the country name.
			case 3:
				Alist = Utils.reInitailizeArray(Alist);
			{

				hmap = new HashMap<String, String>();
				hmap.put(Title, getString(R.string.select_area));   
				Alist.add(hmap);
				hmap=null;

				for (int i = 0; i < jsonArray.length(); i++) {
					jobj = jsonArray.getJSONObject(i);
					String unicode = jobj.getString("Uniquecode");   
					String title = jobj.getString("CountryName"); 
					String MonthlyC = jobj.getString("MonthlyCost");
					String SetupC = jobj.getString("SetupCost");
					String TotalC = jobj.getString("TotalCost");
					String AreaNEn = jobj.getString("AreanameEN");
					String AreaN = jobj.getString("AreaName");
					hmap = new HashMap<String, String>();
					hmap.put(UNICODE, unicode);   
					hmap.put(Title, AreaN);
					hmap.put(MONTHLY_COST, MonthlyC);
					hmap.put(SETUP_COST, SetupC);
					hmap.put(ToTalCOST, TotalC);
					hmap.put(COUNTRY, title);
					hmap.put(AREA, AreaNEn);
					Alist.add(hmap); 
					Utils.e("Area List : " , Alist+"");
					hmap=null;
				}
			}
			break;
			// Stage 4 rebuilds Didlist and DidViewlist and shows the details container. Each row's
			// fields are read into hmap.
			case 4:
				Didlist = Utils.reInitailizeArray(Didlist);
				DidViewlist = Utils.reInitailizeArray(DidViewlist);

				if(findViewById(R.id.insert_point).getVisibility()==View.GONE)
				{
					findViewById(R.id.insert_point).setVisibility(View.VISIBLE); 
				}

				for (int i = 0; i < jsonArray.length(); i++) {
					jobj = jsonArray.getJSONObject(i);
					String unicode = jobj.getString("Uniquecode");   
					String country = jobj.getString("CountryName");
					String state = jobj.getString("StateName");
					String area = jobj.getString("AreaName");
					String filepath = jobj.getString("Filepath");
					String DIDState = jobj.getString("AvailableDID");
					String monthcost = jobj.getString("MonthlyCost");
					String setcost = jobj.getString("SetupCost");
					String totalcost = jobj.getString("TotalCost");
					String areacode = jobj.getString("AreaCode");
					Utils.e("Country------>",country+unicode+state+area+filepath+DIDState+monthcost+setcost);
					Utils.e("Country------>",filepath); //file path 
					// text_point is toggled once for each row with AvailableDID "No". One such row
					// shows it, and two such rows leave it as it was.
					if(DIDState.equalsIgnoreCase("No")){
						if(findViewById(R.id.text_point).getVisibility()==View.GONE)
						{
							findViewById(R.id.text_point).setVisibility(View.VISIBLE); 
						}
						else
						{
							findViewById(R.id.text_point).setVisibility(View.GONE); 
						}
					}

					hmap = new HashMap<String, String>();
					hmap.put(UNICODE, unicode);   
					hmap.put(FilePath, filepath);
					hmap.put(COUNTRY, country);
					// A JSON null read with getString comes back as the text "null", so those
					// fields are left out of the map.
					if(!"null".equals(state))
					{
						hmap.put(STATE, state);
					}
					if(!"null".equals(area))
					{
						hmap.put(AREA, area);
					}
					if(!"null".equals(areacode))
					{
						hmap.put(AREA_CODE, areacode);
					}
					hmap.put(MONTHLY_COST, monthcost);
					hmap.put(SETUP_COST, setcost);
					hmap.put("TotalCost", totalcost);

					Utils.e("Hmap------>",""+hmap.size()); 
				}


				break;
			default:
				break;
			}

		} catch (Exception e) { 
			// Any failure inside the switch stops processing at that row and is only logged.
			Utils.le("" ,"excpeting "+e.getMessage());
		}
	}

	/**
	 * Binds the list that returnSplit just filled for the current stage. Each adapter keeps the
	 * list it is given, and case 4 only reveals the save button.
	 */
	private synchronized void onPostResult() { 
		switch (typeChoose) {
		case 1:
			// Replacing the adapter makes the spinner report position 0 again, which
			// onItemSelected ignores.
			countryAdapter = new MultiCountrySpinner(context, R.layout.country_spinner_adapter_buy, Clist,"country");
			countryAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
			spinnerCountry.setAdapter(countryAdapter);
			onSpinnerCall(countryAdapter,spinnerCountry,Clist,"country",countrybtn);
			break;

		case 2:
			stateAdapter = new MultiCountrySpinner(context, R.layout.country_spinner_adapter_buy, Slist,"state");
			stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerState.setAdapter(stateAdapter);
			onSpinnerCall(stateAdapter,spinnerState,Slist,"State",statebtn);
			break;
		case 3:
			areaAdapter = new MultiCountrySpinner(context, R.layout.country_spinner_adapter_buy, Alist,"area");
			areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerArea.setAdapter(areaAdapter);
			onSpinnerCall(areaAdapter,spinnerArea,Alist,"Area",areabtn);
			break;
			case 4:
				if(savebtn.getVisibility()==Button.GONE)
				{
					savebtn.setVisibility(Button.VISIBLE);
				}
				break;

		default:
			break;

		}
	}

	
	/**
	 * Makes the spinner and its selector button visible and focusable if they were hidden. Both
	 * stay untouched when already visible.
	 */
	private void onSpinnerCall(MultiCountrySpinner  adapter, Spinner spinner,
			ArrayList<HashMap<String, String>> list,String type,Button btn) { 

		if(spinner.getVisibility()==View.GONE)
		{
			spinner.setVisibility(View.VISIBLE);
			spinner.setFocusable(true); 
			spinner.setFocusableInTouchMode(true);
		} 

		if(btn.getVisibility()==View.GONE)
		{
			btn.setVisibility(View.VISIBLE);
			btn.setFocusable(true); 
			btn.setFocusableInTouchMode(true);
		}
	} 

	/**
	 * Hides the view and drops its focus according to its runtime type. Only views that are
	 * currently visible are changed. A MultiCountrySpinner adapter is invalidated, and any other
	 * value does nothing.
	 */
	void closeObjects(Object  obj)
	{ 
		if(obj instanceof ListView)
		{
			// The ListView branch also stores the argument in the listView field.
			listView = (ListView) obj;
			if(listView != null){
				if(listView.getVisibility()==View.VISIBLE)
				{
					listView.setFocusable(false);
					listView.setVisibility(View.GONE);
				}
			}  
		}
		else if(obj instanceof Button)
		{
			Button btn=(Button) obj;
			if(btn != null)
			{
				if(btn.getVisibility()==View.VISIBLE)
				{
					btn.setFocusable(false);
					btn.setVisibility(View.GONE);
				}
			}
		}
		else if(obj instanceof Spinner)
		{
			Spinner spinner = (Spinner)obj;
			if(spinner!=null)
			{
				if(spinner.getVisibility()==View.VISIBLE)
				{ 

					spinner.invalidate();
					spinner.setFocusable(false); 
					spinner.setFocusableInTouchMode(false);
					spinner.setVisibility(View.GONE);
				}
			}
		}
		else if(obj!=null)
		{
			if(obj instanceof MultiCountrySpinner)
			{
				MultiCountrySpinner spinner = (MultiCountrySpinner)obj;
				spinner.notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * Holds the ResponseText from the last reply with ResponseCode 0. Each call to getCountryJson
	 * resets it to null first.
	 */
	String errorResponse=null;
	/**
	 * Written in doInBackground and read in onPostExecute of the same task.
	 */
	JSONArray jsonArray;

	/**
	 * Returns the reply's "data" array only when ResponseCode is 1 and the array is non-empty.
	 * Null input, any other code, an empty array or a parse failure all return null.
	 */
	JSONArray getCountryJson(String s){
		final String Response_Code="ResponseCode",Response_Text="ResponseText",DATA="data";
		JSONArray mData = null; int key=0;
		errorResponse=null;
		if (s != null) {
			// Falls back to the application context when context is null.
			if (context == null)
				context = Global.getAppContext();
			try {
				final JSONObject json = new JSONObject(s);
				key = json.getInt(Response_Code);
				switch (key) {

				case 0:
					errorResponse=json.getString(Response_Text);
					break;
				case 1:
					Utils.e("", " result : "+s);
					JSONArray data = json.getJSONArray(DATA);
					if (data != null && data.length() > 0) {
						mData = data;
					}
					break;
					
				default:
					break; 
				}

			} catch (Exception e) { 

			}
		}
		return mData;
	}  

	// Shows the selected number's details as label/value rows and enables the save button
	void AddListItemView(HashMap<String, String> hmap)
	{
		((ViewGroup) insertPoint).removeAllViews();
		// Each row is added at index 0, so rows appear in the reverse of the map's iteration
		// order, and a HashMap gives no fixed order.
		for (Map.Entry<String, String> entry : hmap.entrySet()) {
			System.out.println(entry.getKey()+" = "+entry.getValue());
			View more = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.more_list_item_hashmap, null);
			TextView textView1 = (TextView) more.findViewById(R.id.text_view1);
			TextView textView = (TextView) more.findViewById(R.id.text_view);

			String entryKey = entry.getKey().toString();
			// The unique code, the ShowArea flag, the Title and any empty value get no row.
			if(!entryKey.equals(UNICODE) && !entryKey.equals(SHOWAREATF)
					&& !entryKey.equals(Title) && entry.getValue().toString().length() > 0)
			{
				String keyVal = null;
				String Val = null;
				if(entryKey.equals(COUNTRY))
				{
					keyVal = context.getString(R.string.country);
					Val = entry.getValue().toString();
				}
				else if(entryKey.equals(AREA))
				{
					keyVal = context.getString(R.string.AREA);
					Val = entry.getValue().toString();
					if(Val.length() == 0)
					{
						Val = "Null";
					}
				}
				else if(entryKey.equals(SETUP_COST))
				{
					keyVal = context.getString(R.string.SETUP_COST);
					Val = entry.getValue().toString();
				}
				else if(entryKey.equals(MONTHLY_COST))
				{
					keyVal = context.getString(R.string.MONTHLY_COST);
					Val = entry.getValue().toString();
				}
				else if(entryKey.equals(ToTalCOST))
				{
					keyVal = context.getString(R.string.TOTAL_COST);
					Val = entry.getValue().toString();
				}
				Utils.e(entryKey, entry.getValue().toString());
				textView1.setText(keyVal.toUpperCase());
				textView.setText(Val);
				((ViewGroup) insertPoint).addView(more, 0,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
		// Didlist holds just this entry afterwards, which is the one onSumbit reads. Stage 4 then
		// makes onPostResult reveal the save button.
		Didlist = Utils.reInitailizeArray(Didlist);
		DidViewlist = Utils.reInitailizeArray(DidViewlist);
		if(findViewById(R.id.insert_point).getVisibility()==View.GONE)
		{
			findViewById(R.id.insert_point).setVisibility(View.VISIBLE);
		}
		Didlist.add(hmap);
		typeChoose = 4;
		onPostResult();
	}

	/**
	 * Backs each spinner with one of the static lists rather than the ArrayAdapter's own storage.
	 * It does this by overriding getCount, getItem and both view methods.
	 */
	class MultiCountrySpinner   extends ArrayAdapter<String> { 
		TextView C_name,a_Name;
		ImageView C_image;  
		Context context;
		View view;
		ArrayList<HashMap<String, String>> locallist = null;
		String type = null;
		BuyNumbers bn;
		boolean isfirst = false;
		
		public MultiCountrySpinner(Context context, int textViewResourceId,  
				ArrayList<HashMap<String, String>> list,String type) {
			super(context, textViewResourceId);
			this.context = context;
			this.locallist = list;
			this.type = type;
			// This extra instance is only read for its key constants, Title and StateCode.
			bn = new BuyNumbers();
			isfirst = true;
		}

		public MultiCountrySpinner(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
			this.context = context;
		}

		/**
		 * Returns the whole row map as text, since the rows are maps rather than strings.
		 */
		@Override
		public String getItem(int position) {  
			return locallist.get(position).toString(); 

		}

		@Override
		public int getPosition(String item) {
			 
			return super.getPosition(item);
		}
		/**
		 * The count includes the prompt row, so a list with five server rows has a count of six.
		 */
		@Override 
		public int getCount() {  
			return locallist.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Drawing drop-down rows sets the click flag for this adapter's type. A choice from a list
		 * opened without the selector buttons is therefore still handled by onItemSelect.
		 */
		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			 view = convertView; 
			 if(type != null)
			 {
				 if((type.contains("country") && !isCountryClick))
				 {
					 isCountryClick = true;
				 }
				 else if(type.contains("state") && !isStateClick)
				 {
					 isStateClick = true;
				 }
				 else if(type.equalsIgnoreCase("area") && !isAreaClick)
				 {
					 isAreaClick = true;
				 }
			 }
			
			 if (view == null) {
				 view  = ((LayoutInflater)
							context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.country_spinner_adapter_buy, null);
			 }
			 C_name = (TextView) view.findViewById(R.id.spinner_country);
			 a_Name = (TextView) view.findViewById(R.id.spinner_area);
			
			 C_name.setText(locallist.get(position).get(bn.Title));
			 C_name.setTextSize(18.0f);

			 // The second text line is filled only in the area spinner, from the row's StateCode
			 // value.
			 if(type != null && type.equalsIgnoreCase("area")){
				 a_Name.setText(locallist.get(position).get(bn.StateCode));
			 }
			 
			 return view;
			

		} 
		
		/**
		 * The closed spinner shows only the row's Title, so it shows the prompt at position 0.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) { 
			 view = convertView; 
			
			 if (view == null) {
				 view  = ((LayoutInflater)
							context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
							.inflate(R.layout.country_spinner_adapter_buy, null);
			 }
			 
			 String name = locallist.get(position).get(bn.Title);

			 if(view != null){

				 C_name = (TextView) view.findViewById(R.id.spinner_country);
				 C_name.setText(""+name);
				 C_name.setTextSize(18.0f);

				 // The fully transparent color lets the background behind the spinner show
				 // through.
				 view.setBackgroundColor(Color.parseColor("#00000000"));
			 }
			 return view;
		
		}

	}

}
