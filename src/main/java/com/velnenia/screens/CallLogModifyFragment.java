/*
 * Shows the user's call history in three tabs (all calls, missed calls and conference calls), each
 * backed by a static list of TreeMap rows that outlives any single fragment instance. Rows arrive
 * as JSON, either from the server through getCallHistory or from the cached offline log in
 * onStart. resultSpiliter feeds each object to getMap, which turns it into a row, skips IDs
 * already listed and inserts the row at the front of Ahistorylist and, by status and call type, of
 * Mhistorylist and Schhistorylist. The three set*Adapter methods bind one of those lists to the
 * ListView through HistoryAdapter. A click or long press maps the row back to its index in
 * Ahistorylist and opens call_ContactHistory, whose delete option removes the row from all three
 * lists before deleteItem tells the server. Background work is handed to Utils.runonAsynTask by
 * first storing the task in Settings.mAsynTask, and each task clears that field when it finishes.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.velnenia.Contacts.ContactQuery;
import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.api.SipProfileState;
import com.velnenia.models.CallerInfo;
import com.velnenia.ui.SipHome;
import com.velnenia.ui.dialpad.DialerFragActivity;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.JsonHelper;
import com.velnenia.utils.traffic.TrafficSnapshot;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also implements the pager visibility callback, so switching to this page resets the missed-call
 * badge and triggers an incremental fetch.
 */
public class CallLogModifyFragment extends SherlockFragment implements SipHome.ViewPagerVisibilityListener,
        View.OnClickListener {

    /**
     * Key of the server CallID in each row map. getMap uses it to drop duplicates, the click
     * listeners use it to map positions into Ahistorylist, and the delete paths send it as lcid.
     */
    public static final String ID = "id";

    /**
     * Key of the DestNumber value, and the only column handed to SimpleAdapter; getView fills
     * every view itself, so that mapping has no effect on what is drawn.
     */
    public static final String NUMBER = "Number";

    public static final String CallType = "CallType";

    /**
     * Key of the display date that getMap rebuilds as "EEE MMM dd  yyyy HH:mm:ss", with two spaces
     * before the year; HistoryAdapter and callLogDetailView split it on single spaces and rely on
     * that empty fourth token.
     */
    public static final String DATE = "Date";

    public static final String DURATION = "Duration";

    public static final String STATUS = "Status";

    /**
     * Key of the Charge value; HistoryAdapter shows the localized free-call text when the value is
     * "FREE CALL" and shows the raw charge otherwise.
     */
    public static final String CALLCOST = "cal_cost";
    /**
     * Key of the "HH:mm:ss" token taken from the shifted date; HistoryAdapter reparses it through
     * sdf3 to show only hours and minutes.
     */
    public static final String TIME = "Time";

    public static final String ISURL = "isurl";

    public static final String URL = "Url";

    public static final String DATA_USAGE = "Data usage";

    /**
     * Every fetched call, newest first, because each new row goes to index 0. It is static so that
     * getMap, a static method, can fill it and rows survive the fragment being recreated. onCreate
     * creates it only when it is null. The delete paths swap in a new list object rather than
     * editing this one.
     */
    public static ArrayList<TreeMap<String, Object>> Ahistorylist = null;

    /**
     * Rows whose status contains "I-MISSED". It stays null until resultSpiliter first creates it,
     * and setMissedAdapter then shows the empty view.
     */
    public static ArrayList<TreeMap<String, Object>> Mhistorylist = null;
    /**
     * Rows whose CallType contains "Conference"; this list backs the tab whose view id is
     * favoriteAll and whose adapter sets type to "schdule".
     */
    public static ArrayList<TreeMap<String, Object>> Schhistorylist = new ArrayList<TreeMap<String, Object>>();

    /**
     * Scratch lists used while a delete rebuilds a list without one call; each one is set back to
     * null after it replaces the list it was built from.
     */
    private ArrayList<TreeMap<String, Object>> local_Ahistorylist = null;
    private ArrayList<TreeMap<String, Object>> keptMissedRows = null;
    private ArrayList<TreeMap<String, Object>> keptScheduledRows = null;

    ViewGroup voiceBar;
    ListView listView;
    CheckedTextView logAll, logmissed, logschedule;
    public static String CallingNumberDialer = null;
    HistoryAdapter historyAdapter;
    TextView norecordview;

    /**
     * Shared call id. It holds the newest known ID while a fetch is being prepared, and the ID of
     * the row being deleted during a delete.
     */
    public static String lcid = null;
    ImageButton Mediabtn;
    Button btn_call, btn_text;
    SeekBar var_seekBar;
    MediaPlayer player;
    Handler seekHandler = new Handler();

    ImageButton dialerbtn;

    /**
     * On the first creation in the process, sets up the shared list and starts a fetch. Later
     * instances reuse the rows that are already held.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Ahistorylist is static, so only the first instance passes this check; later refreshes
        // come from onVisibilityChanged.
        if (Ahistorylist == null) {
            Ahistorylist = new ArrayList<TreeMap<String, Object>>();
            if (Utils.isNetworkAvailable(getActivity()))
                getCallHistory();
        }
    }

    /**
     * Merges the cached offline call log every time the fragment starts. getMap's ID check keeps
     * rows that were already merged from being added again.
     */
    @Override
    public void onStart() {
        super.onStart();

        String calllist = Utils.getOffnetworkCalllog(getActivity());

        if (calllist != null) {
            JSONArray jsonArray = JsonHelper.getCallHistory(calllist, getActivity());
            if (jsonArray != null) {
                resultSpiliter(jsonArray);
            }
        }
    }

    /**
     * Inflates the tab bar and the list, then binds each adapter once so the empty view matches
     * the current data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.calllogmodify_layout, container, false);
        // The Utils instance is constructed here and not kept.
        new Utils(getActivity());

        logschedule = (CheckedTextView) view.findViewById(R.id.favoriteAll);
        logmissed = (CheckedTextView) view.findViewById(R.id.logmissed);
        logAll = (CheckedTextView) view.findViewById(R.id.logAll);
        dialerbtn = (ImageButton) view.findViewById(R.id.empty_btn);
        norecordview = (TextView) view.findViewById(R.id.no_record);
        logschedule.setOnClickListener(this);
        logmissed.setOnClickListener(this);
        logAll.setOnClickListener(this);
        dialerbtn.setOnClickListener(this);

        listView = (ListView) view.findViewById(R.id.listview);
        // All three setters run in turn, and each replaces the adapter the one before it set.
        // Their real effect is to set the no-record view and the listeners. A null Mhistorylist
        // only shows the empty view.
        setAdapter();
        setMissedAdapter();
        setScheduleAdapter();

        // performClick goes through onClick, so the All tab ends up checked, styled and bound no
        // matter which setter ran last.
        logAll.performClick();

        // Re-create the SIP profile when the active account is not registered
        SipProfileState accountInfo = null;
        accountInfo = SipChatManage.getActiveAccountProfile(getActivity());
        // Any status other than 200 on the active account makes the code reload the login details
        // and rebuild the default profile. An exception there, including a failed cast of
        // Settings.sipParent, is printed and the view is still returned.
        if (accountInfo != null && accountInfo.getStatusCode() != 200) {

            try {
                Utils.getLoginCredentials(getActivity());
                ((SipHome) Settings.sipParent).createDefaultProfile(Settings.SIP_USER_ID);

            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        return view;
    }

    /**
     * Every resume selects the All tab again, so the user's tab choice is not kept when they come
     * back from another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        logAll.performClick();
    }

    /**
     * Switches between the list and the "no record" text. It does nothing until onCreateView has
     * found both views.
     */
    void isNoRecordFound(Boolean isshow) {
        if ((norecordview != null) && (listView != null))
            if (isshow) {
                listView.setVisibility(View.GONE);
                norecordview.setVisibility(View.VISIBLE);
            } else {
                norecordview.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }

    }

    /**
     * The three tab views act as a radio group: each case checks one tab and clears the other two
     * before setCheckedEvents picks the adapter.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.logAll:
                logAll.setChecked(true);
                logschedule.setChecked(false);
                logmissed.setChecked(false);
                setCheckedEvents(logAll);
                break;
            case R.id.logmissed:
                logAll.setChecked(false);
                logschedule.setChecked(false);
                logmissed.setChecked(true);

                setCheckedEvents(logmissed);
                break;
            case R.id.favoriteAll:
                logAll.setChecked(false);
                logschedule.setChecked(true);
                logmissed.setChecked(false);
                setCheckedEvents(logschedule);
                break;
            case R.id.empty_btn:
                // The empty-state button opens the dialer screen.
                Intent cellIntent = new Intent(getActivity(), DialerFragActivity.class);
                startActivity(cellIntent);
                break;

            default:
                break;

        }
    }

    /**
     * Finds the checked tab in a fixed order (All, then Missed, then the conference tab), styles
     * it and rebinds its list. Passing null, as the delete path does, rebinds the tab that is
     * already checked with the rebuilt lists. For example, after a delete from the Missed tab,
     * logmissed is still checked, so setMissedAdapter binds the filtered missed list.
     */
    void setCheckedEvents(CheckedTextView checkView) {

        if (checkView != null) {
            checkView.setChecked(true);
        }
        if (logAll != null && logAll.isChecked()) {

            Utils.setCheckedStyle(logAll, 1);
            Utils.setCheckedStyle(logmissed, 0);
            Utils.setCheckedStyle(logschedule, 0);
            setAdapter();
        } else if (logmissed != null && logmissed.isChecked()) {

            Utils.setCheckedStyle(logmissed, 1);
            Utils.setCheckedStyle(logAll, 0);
            Utils.setCheckedStyle(logschedule, 0);
            setMissedAdapter();

        } else if (logschedule != null && logschedule.isChecked()) {

            Utils.setCheckedStyle(logschedule, 1);
            Utils.setCheckedStyle(logmissed, 0);
            Utils.setCheckedStyle(logAll, 0);
            setScheduleAdapter();
        }
    }

    /**
     * Runs on both show and hide. The missed-call counter and badge are reset either way, but a
     * fetch starts only when the page becomes visible and the network is up.
     */
    @Override
    public void onVisibilityChanged(boolean visibility) {

        Settings.MISSEDCALL = 0;
        Utils.setmissdcall(getActivity());
        getActivity().supportInvalidateOptionsMenu();
        SipHome.showMissedCallsBadge(getActivity());

        if (visibility) {
            if (Utils.isNetworkAvailable(getActivity())) {

                getCallHistory();
            }
        }
        Settings.IMAGE_SET = "NO";
    }

    /**
     * Builds an incremental fetch task and hands it to Utils.runonAsynTask through
     * Settings.mAsynTask. A second call made before the first finishes overwrites that field.
     */
    public void getCallHistory() {


        Settings.mAsynTask = new AsyncTask<String, Void, String>() {
            // A per-task copy of lcid, so the background thread never reads the shared static
            // field.
            private String requestLcid;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Only fetch entries newer than the latest known call id
                if (Ahistorylist != null && Ahistorylist.size() != 0) {
                    // Index 0 holds the most recently inserted row, whose ID is sent as the newest
                    // call already known.
                    lcid = Ahistorylist.get(0).get(ID).toString();
                    Utils.e("", "lcid calllog" + lcid);
                } else {
                    // An empty list sends "0" as the marker.
                    lcid = "0";
                }
                requestLcid = lcid;

            }

            @Override
            protected String doInBackground(String... params) {
                // Any exception is dropped and results stays null, so onPostExecute receives null.
                String results = null;
                try {
                    Utils.e("", "Ahistorylist size123" + Ahistorylist.size());

                    Map<String, Object> nameValuePairs = new HashMap<String, Object>();
                    // The request carries the key from Encrypkey, the SIP user id and password,
                    // and the lcid marker.
                    nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
                    nameValuePairs.put("username", Settings.SIP_USER_ID);
                    nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
                    // lcid was set in onPreExecute, which runs on the UI thread before
                    // doInBackground, and copied into requestLcid there. onPostExecute clears it
                    // on the UI thread.
                    nameValuePairs.put("lcid", requestLcid);
                    Utils.e("", "name value " + nameValuePairs.keySet());
                    results = Utils.RunAPI("https://www.voiceapp.example/API-JSON/calls.php", nameValuePairs);

                } catch (Exception e) {

                }

                return results;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Parsing goes through JsonHelper.getCallHistory; a null array means nothing is
                // merged and the list is left as it is.
                JSONArray jsonArray = null;
                try {
                    Utils.e("", "resultt----0---- " + result);
                    jsonArray = JsonHelper.getCallHistory(result, getActivity());
                    if (jsonArray != null) {
                        Utils.e("", "resultt----1---- " + result);
                        resultSpiliter(jsonArray);
                    }
                } catch (Exception e) {
                } finally {
                    // Runs whether or not parsing succeeded, so the next fetch finds no task
                    // recorded and lcid cleared.
                    Settings.mAsynTask = null;
                    lcid = null;
                }
            }
        };
        Utils.runonAsynTask();
    }

    /**
     * Asks the server to delete one call by ID. Callers have already removed the row from the
     * local lists, so the list changes at once whatever the server answers.
     */
    public void deleteItem(final String l_id) {

        Settings.mAsynTask = new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected String doInBackground(String... params) {
                String results = null;
                try {

                    Map<String, Object> nameValuePairs = new HashMap<String, Object>();
                    nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
                    nameValuePairs.put("username", Settings.SIP_USER_ID);
                    nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
                    nameValuePairs.put("lcid", l_id);
                    // The same credential fields as the fetch, with the ID to delete sent under
                    // "lcid".
                    results = Utils.RunAPI("https://www.voiceapp.example/API-JSON/delete-calls.php", nameValuePairs);

                } catch (Exception e) {
                    lcid = null;
                }

                return results;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                String profileupdatestatus1 = null;
                try {

                    // The reply is read through JsonHelper.setUpdateProfileStatus. Only a
                    // case-insensitive "success" goes on to Utils.GotoSipHomeCallLog; any other
                    // status is only logged.
                    profileupdatestatus1 = JsonHelper.setUpdateProfileStatus(result, getActivity());

                    if (profileupdatestatus1 != null) {
                        if (profileupdatestatus1.equalsIgnoreCase("success")) {

                            Utils.GotoSipHomeCallLog(getActivity());

                        }

                        Utils.e("", "resultt---- " + profileupdatestatus1);
                    }

                } catch (Exception e) {

                } finally {
                    Settings.mAsynTask = null;
                }
            }
        };
        Utils.runonAsynTask();
    }

    /**
     * Shared formatter used by HistoryAdapter.getView on the UI thread. DateFormat.parse(String)
     * stops at the end of the pattern, so "14:05:33" parses and formats back as "14:05".
     */
    private static final SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm");

    /**
     * Turns one server JSON call into a row map, adds it to the shared lists and returns it. If a
     * row with the same ID is already listed, that existing row is returned and nothing is
     * inserted. The method reads the static lists directly, so resultSpiliter must create them
     * before calling it.
     */
    public static final TreeMap<String, Object> getMap(final JSONObject jsonObject) {
        // Uses the device's default zone, so the server text is first read as a local wall-clock
        // time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        String logDate = null;

        try {

            logDate = jsonObject.getString("CallDate");
            Utils.e("CLFrag", "logDate~~~~~~~~ in try block" + logDate);
            Utils.e("CLFrag", "1");
            date = format.parse(logDate);
            Utils.e("CLFrag", "2");

            Utils.e("", "Ahistorylist size" + Ahistorylist.size());
            Utils.e("CLFrag", "date~~~~~`" + date.toString());

            // Server dates are UTC; shift them into the device time zone
            Calendar calendar = Calendar.getInstance();
            TimeZone tzFrom = TimeZone.getTimeZone("UTC");
            TimeZone tzto = calendar.getTimeZone();
            calendar.setTimeZone(tzFrom);
            calendar.setTime(date);
            Utils.e("CLFrag", "Input: " + calendar.getTime() + " in " + tzFrom.getDisplayName());
            calendar.add(Calendar.MILLISECOND, +tzto.getRawOffset());
            if (tzto.inDaylightTime(calendar.getTime())) {
                calendar.add(Calendar.MILLISECOND, +tzto.getDSTSavings());
            }

            // Date.toString gives "EEE MMM dd HH:mm:ss zzz yyyy" with English day and month names
            // whatever the device language; the English date check in HistoryAdapter depends on
            // that.
            logDate = calendar.getTime().toString();

        } catch (Exception e1) {

            e1.printStackTrace();
            Utils.e("", "Ahistorylist size" + Ahistorylist.size());
            Utils.e("CLFrag", "e.printStackTrace()" + e1);
        }

        String[] datetemp = logDate.split("\\s");
        Utils.e("CLFrag", "logDate~~~~~~~~" + logDate);
        // Reorders the tokens to day name, month, day, an extra blank, year and time. Token 4, the
        // zone name, is dropped. The doubled space makes the first five space-split fields equal
        // the "EEE MMM dd  yyyy" pattern used in HistoryAdapter.
        logDate = datetemp[0] + " " + datetemp[1] + " " + datetemp[2] + " " + " " + datetemp[5] + " " + datetemp[3];

        TreeMap<String, Object> hmap = new TreeMap<String, Object>();
        try {
            // Status and CallType are read before anything is stored. If either is missing the
            // call throws, and the catch below returns a partly filled map that was added to no
            // list.
            String status = jsonObject.get("Status").toString();
            String callType = jsonObject.get("CallType").toString();
            hmap.put(DATE, logDate);
            hmap.put(NUMBER, jsonObject.get("DestNumber"));
            hmap.put(DURATION, jsonObject.get("Duration"));
            hmap.put(STATUS, status);
            hmap.put(CALLCOST, jsonObject.get("Charge"));
            hmap.put(ID, jsonObject.get("CallID"));
            hmap.put(CallType, jsonObject.get("CallType"));
            // Token 3 of the shifted date is the local "HH:mm:ss" time.
            hmap.put(TIME, datetemp[3]);
            // A call already listed (fetched twice while the first fetch was running, or merged
            // again from the cache) is not added a second time.
            for (TreeMap<String, Object> known : Ahistorylist) {
                if (String.valueOf(known.get(ID)).equals(String.valueOf(hmap.get(ID)))) {
                    return known;
                }
            }

            // The match is case-sensitive and a substring match, so any CallType containing
            // "Conference" also joins the conference tab.
            if (callType.contains("Conference")) {

                Schhistorylist.add(0, hmap);
            }
            // Only statuses containing "I-MISSED" go to the Missed tab. "O-MISSED" rows appear
            // only in All, although they get the missed icon.
            if (status.contains("I-MISSED")) {

                Mhistorylist.add(0, hmap);
            }

            // The same map object goes into every list it belongs to, so a change to a row, such
            // as getView storing a normalized number, shows in all three tabs.
            Ahistorylist.add(0, hmap);

        } catch (Exception e1) {

        }

        return hmap;
    }

    /**
     * Merges a JSON array into the shared lists and rebinds the All list. Because getMap inserts
     * each row at index 0, the direction of the loop decides the final order. Onto an empty list,
     * [A,B,C] is read from A to C and ends up as C,B,A. Onto an existing [X], it is read from C to
     * A and ends up as A,B,C,X.
     */
    private void resultSpiliter(final JSONArray jsonArray) {

        Utils.e("", "Ahistorylist size first====== " + Ahistorylist.size());
        // Creates each list on first use, so that getMap can add rows to every list.
        if (Ahistorylist == null)
            Ahistorylist = new ArrayList<TreeMap<String, Object>>();
        if (Mhistorylist == null)
            Mhistorylist = new ArrayList<TreeMap<String, Object>>();
        if (Schhistorylist == null)
            Schhistorylist = new ArrayList<TreeMap<String, Object>>();
        if (jsonArray != null) {

            Utils.e("", "result -- arr length " + jsonArray.length());
            try {

                if (Ahistorylist.size() == 0) {
                    Utils.e("", "\n result -- ARRAY zero " + (jsonArray.length()-1));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Utils.e("", "------ callog modifiy inside zero");

                        JSONObject object;
                        object = jsonArray.getJSONObject(i);

                        Utils.e("", "\n result -- ARRAY " + object);

                        getMap(object);
                    }
                } else {
                    Utils.e("", "\n result -- ARRAY greater than zero ");
                    for (int i = jsonArray.length() - 1; i >= 0; i--) {
                        Utils.e("", "------ callog modifiy inside not zero");

                        JSONObject object;
                        object = jsonArray.getJSONObject(i);

                        getMap(object);
                    }
                }
                ((NavigableMap) Ahistorylist).descendingKeySet();

            } catch (Exception e) {
            }
            local_Ahistorylist = null;
            Utils.e("", "Ahistorylist size" + Ahistorylist.size());
            Utils.e("", "Ahistorylist size" + Ahistorylist.size());
            // Binds the full list to the ListView; the tab check states are not touched here.
            setAdapter();
        }
    }

    /**
     * Binds Ahistorylist through a new HistoryAdapter, whose constructor clears the shared
     * date-header map so headers are worked out again. It also sets type to "main" and installs
     * both click listeners.
     */
    void setAdapter() {

        if (Ahistorylist != null) {
            if (historyAdapter != null) {
                historyAdapter=null;
            }

            if (Ahistorylist.size() == 0) {
                isNoRecordFound(true);
            } else {
                isNoRecordFound(false);
            }

            // getView inflates calllog_item_newmodify and fills every field itself, so the
            // resource and the from/to arrays only satisfy the SimpleAdapter constructor.
            historyAdapter = new HistoryAdapter(getActivity(), Ahistorylist, R.layout.calllog_item_newmodify, new String[]{NUMBER}, new int[]{R.id.number},
                    false);
            listView.setAdapter(historyAdapter);

            // "main" tells the click listeners that positions already index Ahistorylist.
            type = "main";
            listView.setClickable(true);
            listView.setLongClickable(true);
            listView.setOnItemClickListener(itemClickListener);
            listView.setOnItemLongClickListener(itemLongClickListener);

            historyAdapter.notifyDataSetChanged();
        } else {
            isNoRecordFound(true);
        }
    }

    /**
     * Binds Mhistorylist. Only the long-press listener is set here; the click listener that
     * setAdapter installed in onCreateView stays attached to the ListView.
     */
    void setMissedAdapter() {

        if (Mhistorylist != null) {

            if (historyAdapter != null) {
                historyAdapter=null;
            }
            if (Mhistorylist.size() == 0) {
                isNoRecordFound(true);
            } else {
                isNoRecordFound(false);
            }
            historyAdapter = new HistoryAdapter(getActivity(), Mhistorylist, R.layout.calllog_item_newmodify, new String[]{NUMBER}, new int[]{R.id.number},
                    false);
            listView.setAdapter(historyAdapter);
            listView.setClickable(true);
            listView.setLongClickable(true);
            // "missed" makes the click listeners convert the position into an index of
            // Ahistorylist.
            type = "missed";
            listView.setOnItemLongClickListener(itemLongClickListener);

            historyAdapter.notifyDataSetChanged();
        } else {
            isNoRecordFound(true);
        }
    }

    /**
     * Binds Schhistorylist the same way; type becomes "schdule", which is the exact spelling the
     * listeners compare against.
     */
    void setScheduleAdapter() {

        if (Schhistorylist != null) {
            if (historyAdapter != null) {
                historyAdapter=null;
            }

            if (Schhistorylist.size() == 0) {
                isNoRecordFound(true);
            } else {
                isNoRecordFound(false);
            }

            historyAdapter = new HistoryAdapter(getActivity(), Schhistorylist, R.layout.calllog_item_newmodify, new String[]{NUMBER}, new int[]{R.id.number},
                    false);
            listView.setAdapter(historyAdapter);
            listView.setClickable(true);
            listView.setLongClickable(true);
            type = "schdule";
            listView.setOnItemLongClickListener(itemLongClickListener);

            historyAdapter.notifyDataSetChanged();
        } else {
            isNoRecordFound(true);
        }

    }

    String[] listOption = null;
    String voicemail_URl = null;

    /**
     * A tap takes the row, converts its position into an Ahistorylist index, builds the option
     * list for that number and opens call_ContactHistory.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

            // The item comes from HistoryAdapter.getItem, so it is the shared map for that row in
            // whichever list is bound.
            final TreeMap<String, Object> hmap = (TreeMap<String, Object>) arg0.getItemAtPosition(position);
            String _number = hmap.get(NUMBER).toString().trim();
            hmap.get(STATUS).toString().trim();

            // Map the position onto the matching entry of the full history list
            if (type.equalsIgnoreCase("missed")) {
                String callID1, callID2;
                callID1 = hmap.get(ID).toString().trim();
                for (int p = 0; p < Ahistorylist.size(); p++) {

                    callID2 = Ahistorylist.get(p).get(ID).toString().trim();

                    if (callID1.equals(callID2)) {

                        position = p;
                        break;

                    }
                }
            }
            if (type.equalsIgnoreCase("schdule")) {
                String callID1, callID2;
                callID1 = hmap.get(ID).toString().trim();

                for (int p = 0; p < Ahistorylist.size(); p++) {
                    callID2 = Ahistorylist.get(p).get(ID).toString().trim();

                    if (callID1.equals(callID2)) {

                        position = p;
                        break;

                    }
                }
            }
            final CallerInfo caller;
            try {
                // Spaces are removed before the contact lookup; a matching contact's stored number
                // replaces the one shown.
                caller = NGNContacts.getContactName(_number.replaceAll("\\s", ""), getActivity());

                if (caller != null && caller.contactExists) {
                    _number = caller.phoneNumber;
                }
                // Settings.Poplist is one shared static list reused by every dialog, so it is
                // emptied before this number's options are added.
                Settings.clearPoplist();
                Utils.e("", "onlong item click " + _number);

                // A SIP number with an NgnContact gets six options, including the free call and
                // in-app text. A SIP number without one gets four. Any other number gets five,
                // with SMS in place of the in-app text.
                if (Utils.isSipNumber(Utils.getNormalizedNumber(_number.replaceAll("\\s", "")))) {

                    NgnContact contact = NGNContacts.getNgnContact(Utils.getNormalizedNumber(_number.replaceAll("\\s", "")));

                    if (contact != null) {

                        // The label is the localized text plus a fixed suffix, and
                        // call_ContactHistory rebuilds the same string to match it. Both places
                        // must change together.
                        Settings.Poplist.add(getString(R.string.free_call_to) + " Talkmesh");
                        Settings.Poplist.add(getString(R.string.credits));
                        Settings.Poplist.add(getString(R.string.gsm_call_via_iphone_dialpad));
                        Settings.Poplist.add(getString(R.string.send_text));
                        Settings.Poplist.add(getString(R.string.info));
                        Settings.Poplist.add(getString(R.string.delete));
                    } else {

                        Settings.Poplist.add(getString(R.string.credits));
                        Settings.Poplist.add(getString(R.string.gsm_call_via_iphone_dialpad));
                        Settings.Poplist.add(getString(R.string.info));
                        Settings.Poplist.add(getString(R.string.delete));
                    }
                } else {
                    Utils.e("", "inside ----------- else :::  conditon ");
                    Settings.Poplist.add(getString(R.string.credits));
                    Settings.Poplist.add(getString(R.string.gsm_call_via_iphone_dialpad));
                    Settings.Poplist.add(getString(R.string.send_sms));
                    Settings.Poplist.add(getString(R.string.info));
                    Settings.Poplist.add(getString(R.string.delete));
                }

                // The dialog shows options in this order but matches the chosen one by its text,
                // not its index.
                String[] listOption = Settings.Poplist.toArray(new String[Settings.Poplist.size()]);

                call_ContactHistory(listOption, getActivity(), _number, position);

            } catch (final Exception e) {
            }

        }
    };

    /**
     * Follows exactly the same steps as itemClickListener, so a long press opens the same dialog.
     * A change to one listener belongs in both.
     */
    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

            final TreeMap<String, Object> hmap = (TreeMap<String, Object>) arg0.getItemAtPosition(position);
            String _number = hmap.get(NUMBER).toString().trim();
            hmap.get(STATUS).toString().trim();

            // Map the position onto the matching entry of the full history list
            if (type.equalsIgnoreCase("missed")) {
                String callID1, callID2;
                callID1 = hmap.get(ID).toString().trim();
                for (int p = 0; p < Ahistorylist.size(); p++) {

                    callID2 = Ahistorylist.get(p).get(ID).toString().trim();

                    if (callID1.equals(callID2)) {

                        position = p;
                        break;

                    }
                }
            }
            if (type.equalsIgnoreCase("schdule")) {
                String callID1, callID2;
                callID1 = hmap.get(ID).toString().trim();

                for (int p = 0; p < Ahistorylist.size(); p++) {
                    callID2 = Ahistorylist.get(p).get(ID).toString().trim();

                    if (callID1.equals(callID2)) {

                        position = p;
                        break;

                    }
                }
            }

            try {
                final CallerInfo caller = NGNContacts.getContactName(_number.replaceAll("\\s", ""), getActivity());

                if (caller != null && caller.contactExists) {
                    _number = caller.phoneNumber;
                }
                Settings.clearPoplist();
                Utils.e("", "onlong item click " + _number);

                if (Utils.isSipNumber(Utils.getNormalizedNumber(_number.replaceAll("\\s", "")))) {

                    NgnContact contact = NGNContacts.getNgnContact(Utils.getNormalizedNumber(_number.replaceAll("\\s", "")));

                    if (contact != null) {

                        Settings.Poplist.add(getString(R.string.free_call_to) + " Talkmesh");
                        Settings.Poplist.add(getString(R.string.credits));
                        Settings.Poplist.add(getString(R.string.gsm_call_via_iphone_dialpad));
                        Settings.Poplist.add(getString(R.string.send_text));
                        Settings.Poplist.add(getString(R.string.info));
                        Settings.Poplist.add(getString(R.string.delete));
                    } else {

                        Settings.Poplist.add(getString(R.string.credits));
                        Settings.Poplist.add(getString(R.string.gsm_call_via_iphone_dialpad));
                        Settings.Poplist.add(getString(R.string.info));
                        Settings.Poplist.add(getString(R.string.delete));
                    }
                } else {
                    Utils.e("", "inside ----------- else :::  conditon ");
                    Settings.Poplist.add(getString(R.string.credits));
                    Settings.Poplist.add(getString(R.string.gsm_call_via_iphone_dialpad));
                    Settings.Poplist.add(getString(R.string.send_sms));
                    Settings.Poplist.add(getString(R.string.info));
                    Settings.Poplist.add(getString(R.string.delete));
                }

                String[] listOption = Settings.Poplist.toArray(new String[Settings.Poplist.size()]);

                call_ContactHistory(listOption, getActivity(), _number, position);

            } catch (final Exception e) {
            }
            // Returning true consumes the long press, so the ListView does not also deliver a
            // normal item click on release.
            return true;
        }

    };
    /**
     * Set by the three adapter setters to "main", "missed" or "schdule"; onCreateView runs those
     * setters before any click can arrive.
     */
    String type = null;

    /**
     * Shows the option dialog for one number. The chosen label is compared with each localized
     * string in turn, and the first match runs. pos must be an index into Ahistorylist, because
     * the delete branch removes by that index.
     */
    final void call_ContactHistory(final String[] option, final Activity context, final String phoneNo, final int pos) {

        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.alert_customdialog);

        Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);
        ListView listview = (ListView) dialog.findViewById(R.id.list);

        ArrayAdapter adapter = new ArrayAdapter(context, R.layout.custom_alert_textview, option);

        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int Position, long id) {
                try {
                    int which = Position;

                    if (option[which].equalsIgnoreCase(context.getString(R.string.free_call_to) + " Talkmesh")) {
                        try {

                            Utils.CallSet(phoneNo, context, 0);
                        } catch (Exception e) {

                        } finally {
                            dialog.cancel();
                        }

                    } else if (option[which].equalsIgnoreCase(context.getString(R.string.credits))) {
                        try {

                            // Utils.CheckCallSettings must return "call" for a credit call to go
                            // ahead. Any other text it returns is shown in an OK dialog.
                            String calltxt = Utils.CheckCallSettings(getActivity());

                            if (calltxt.equalsIgnoreCase("call")) {
                                // Credit calls dial the number with a leading "*", so "12345" is
                                // dialed as "*12345".
                                final String temp = "*" + phoneNo;
                                Utils.CallSet(temp, context, 0);
                            } else {

                                Utils.showOkDialog(calltxt, getActivity());
                            }

                        } catch (Exception e) {

                        } finally {
                            dialog.cancel();
                        }

                    } else if (option[which].equalsIgnoreCase(context
                            .getString(R.string.gsm_call_via_iphone_dialpad))) {
                        try {

                            final String temp = Utils.getNormalizedNumber(phoneNo);
                            String number = "tel:" + temp.trim();
                            // ACTION_CALL dials straight away without the dialer UI; if Android
                            // refuses the intent, for example when the call permission is missing,
                            // the exception is swallowed and the dialog still closes.
                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
                            context.startActivity(callIntent);
                        } catch (Exception e) {

                        } finally {
                            dialog.cancel();
                        }

                    } else if (option[which].equalsIgnoreCase(context.getString(R.string.Message))) {
                        try {

                            String num;
                            // Uses the contact's stored number when a contact is found and the
                            // normalized number otherwise, then opens the chat screen.
                            final CallerInfo caller = NGNContacts.getContactName(phoneNo, context);
                            if (caller != null) {
                                num = caller.phoneNumber;
                            } else {
                                num = Utils.getNormalizedNumber(phoneNo);
                            }
                            Utils.expertChatPage(num, context);
                        } catch (Exception e) {

                        } finally {
                            dialog.cancel();
                        }

                    } else if (option[which].equalsIgnoreCase(context.getString(R.string.send_text))) {
                        try {
                            String num;
                            final CallerInfo caller = NGNContacts.getContactName(phoneNo, context);
                            if (caller != null) {
                                num = caller.phoneNumber;
                            } else {
                                num = Utils.getNormalizedNumber(phoneNo);
                            }
                            Utils.expertChatPage(num, context);
                        } catch (Exception e1) {
                        }

                    } else if (option[which].equalsIgnoreCase(context.getString(R.string.send_sms))) {
                        try {
                            String num1;
                            final CallerInfo caller = NGNContacts.getContactName(phoneNo, context);
                            if (caller != null) {
                                num1 = caller.phoneNumber;
                            } else {
                                num1 = Utils.getNormalizedNumber(phoneNo);
                            }

                            // The target number is passed twice: through Settings.TO_INPUT,
                            // trimmed, and as the "con" extra.
                            final Intent SendSMS = new Intent(getActivity(), SMSActivity.class);
                            Settings.TO_INPUT = num1.trim();
                            SendSMS.putExtra("con", num1);
                            startActivity(SendSMS);
                        } catch (Exception e1) {
                        }

                    } else if (option[which].equalsIgnoreCase(context.getString(R.string.delete))) {
                        try {

                            // The local lists change only when the network is up. Offline, an
                            // error is shown and nothing is removed.
                            if (Utils.isNetworkAvailable(getActivity())) {

                                // pos is the Ahistorylist index that the click listeners worked
                                // out; its ID becomes lcid for the filters below and for the
                                // server request.
                                TreeMap<String, Object> hmap = Ahistorylist.get(pos);
                                lcid = hmap.get(ID).toString();
                                Utils.e("", Ahistorylist.size() + "lcid --" + lcid);

                                if (local_Ahistorylist == null) {
                                    local_Ahistorylist = new ArrayList<TreeMap<String, Object>>();
                                } else {
                                    local_Ahistorylist.clear();
                                }
                                // The rows are copied into a new list and it replaces the old one.
                                // Adapters still hold the old list until setCheckedEvents rebinds
                                // them.
                                for (int i = 0; i < Ahistorylist.size(); i++) {

                                    if (i != pos) {
                                        local_Ahistorylist.add(Ahistorylist.get(i));
                                    }

                                }
                                Ahistorylist = local_Ahistorylist;
                                local_Ahistorylist = null;

                                if (Mhistorylist != null) {
                                    if (keptMissedRows == null) {
                                        keptMissedRows = new ArrayList<TreeMap<String, Object>>();
                                    } else {
                                        keptMissedRows.clear();
                                    }
                                    // Missed rows are filtered by ID rather than by index, because
                                    // their positions differ from those in Ahistorylist.
                                    for (int i = 0; i < Mhistorylist.size(); i++) {
                                        TreeMap<String, Object> hmap1 = Mhistorylist.get(i);
                                        String callID1 = hmap1.get(ID).toString().trim();

                                        if (!callID1.equals(lcid)) {
                                            keptMissedRows.add(Mhistorylist.get(i));
                                        }

                                    }
                                    Mhistorylist = keptMissedRows;
                                    keptMissedRows = null;
                                }

                                if (Schhistorylist != null) {
                                    if (keptScheduledRows == null) {
                                        keptScheduledRows = new ArrayList<TreeMap<String, Object>>();
                                    } else {
                                        keptScheduledRows.clear();
                                    }
                                    // Conference rows are filtered by ID in the same way.
                                    for (int i = 0; i < Schhistorylist.size(); i++) {
                                        TreeMap<String, Object> hmap1 = Schhistorylist.get(i);
                                        String callID1 = hmap1.get(ID).toString().trim();

                                        if (!callID1.equals(lcid)) {
                                            keptScheduledRows.add(Schhistorylist.get(i));
                                        }

                                    }
                                    Schhistorylist = keptScheduledRows;
                                    keptScheduledRows = null;
                                }

                                // Rebinds whichever tab is checked so the deleted row disappears
                                // before the server replies.
                                setCheckedEvents(null);
                                deleteItem(lcid);
                            } else {
                                Utils.showInternetErrorMessage(getActivity());
                            }

                        } catch (Exception e) {

                        } finally {
                            dialog.cancel();

                        }
                    }

                    // if contact info
                    else if (option[which].equalsIgnoreCase(context.getString(R.string.info))) {
                        try {

                            // Looks up the normalized number among all contacts. If nothing is
                            // found the dialog just closes.
                            final NgnContact BigCache = NGNContacts.getfromALLNgnContact(Utils.getNormalizedNumber(phoneNo));
                            if (BigCache != null) {
                                addContactAt(BigCache);
                            }

                        } catch (Exception e) {

                        } finally {

                            dialog.cancel();
                        }

                    }

                    else if (option[which].equalsIgnoreCase(context.getString(R.string.contactdetail_invite))) {
                        try {

                            String phone_No = Utils.getNormalizedNumber(phoneNo);

                            Intent intentsms = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phone_No));
                            // The invite text is the share message followed by
                            // Settings.Referral_Code, sent through the SMS app.
                            intentsms.putExtra("sms_body",
                                    getString(R.string.share_app_message) + Settings.Referral_Code);
                            context.startActivity(intentsms);

                        } catch (Exception e) {

                        } finally {
                            dialog.cancel();
                        }
                    } else if (option[which].equalsIgnoreCase(context.getString(R.string.cancel))) {
                        dialog.cancel();
                    }
                } catch (Exception e) {

                }
            }

        });

        // Closing the dialog this way runs no option.
        cancelbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();

    }

    /**
     * Popup with the details of the row at index postion in Ahistorylist, plus a delete button.
     * The index must still be valid when the delete button is pressed.
     */
    void callLogDetailView(final int postion) {
        final TreeMap<String, Object> hmap = Ahistorylist.get(postion);

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.call_log_detailpopup);
        // A copy of the window attributes made full width; it is applied only after show(), at the
        // end of this method.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The view with id buttonOk closes the popup and the view with id buttonCancel deletes the
        // call.
        Button buttoncancel = (Button) dialog.findViewById(R.id.buttonOk);
        Button buttondelete = (Button) dialog.findViewById(R.id.buttonCancel);

        TextView nameView = (TextView) dialog.findViewById(R.id.name);
        TextView calenderView = (TextView) dialog.findViewById(R.id.calender);
        TextView durationView = (TextView) dialog.findViewById(R.id.duration);
        TextView timeView = (TextView) dialog.findViewById(R.id.time);
        TextView numberView = (TextView) dialog.findViewById(R.id.number);
        TextView UsageView = (TextView) dialog.findViewById(R.id.dataUsage);
        final ImageView statusImage = (ImageView) dialog.findViewById(R.id.statusImage);
        final ImageView contactImage = (ImageView) dialog.findViewById(R.id.imageView);

        // The MB figure is cut to five characters before the unit is added, so 1.234567 is shown
        // as "1.234 MB".
        String _dataUsage = String.valueOf(TrafficSnapshot.getData_inMB(hmap.get(DATA_USAGE).toString()));
        if (_dataUsage.length() > 5) {
            _dataUsage = _dataUsage.substring(0, 5);
        }
        _dataUsage = _dataUsage + " " + "MB";
        UsageView.setText(_dataUsage);

        String _duraton = hmap.get(DURATION).toString();
        durationView.setText(_duraton);

        String _date = hmap.get(DATE).toString();
        // Splitting "EEE MMM dd  yyyy HH:mm:ss" gives an empty token 3, so Ddate reads "dd MMM
        // yyyy" and token 5 is the time.
        final String[] arr = _date.split(" ");
        String Ddate = arr[2] + " " + arr[1] + " " + arr[3] + " " + arr[4];

        String time = arr[5];
        Utils.e("", "date--- " + arr[5]);

        Utils.e("", "time--- " + time);
        calenderView.setText(Ddate);
        timeView.setText(time);
        final String _number = hmap.get(NUMBER).toString();
        final String _status = hmap.get(STATUS).toString().trim();
        String _name;
        String _PhotoId = null;
        final NgnContact contact = NGNContacts.getContactbyNumber(_number);

        if (contact != null) {
            nameView.setText(contact.getmDisplayName());
            numberView.setText(_number);
            _PhotoId = String.valueOf(contact.getmId());
        } else {
            Utils.e("", "Else conditon of contact -----------");
            nameView.setText(_number);
            numberView.setText("");
        }

        // Incoming calls are looked up again through NGNContacts.getContactName, whose name, if
        // any, replaces what was set from the contact above.
        if (_status.contains("I-MISSED") || _status.equalsIgnoreCase("I-ANSWERED")) {
            Utils.e("", _number + "inside conditon" + _status);

            final CallerInfo caller = NGNContacts.getContactName(_number, getActivity());
            if (caller != null) {
                Utils.e("", _number + "inside conditon" + caller.name);
                _name = caller.name;
                if (_name != null) {

                    _PhotoId = String.valueOf(caller.personId);
                    Utils.e("", "inside conditon" + caller.phoneNumber);
                    nameView.setText(_name);
                    String num = Utils.getNormalizedNumber(caller.phoneNumber);
                    numberView.setText(num);

                } else {
                    _name = _number.replaceAll("-", "");
                    Utils.e(_number, _name + "else ---caller-------inside conditon" + _status);
                    nameView.setText(_name);
                    numberView.setText("");
                }
            } else {
                Utils.e(_number, "else ----------inside conditon" + _status);
                _name = Utils.getNumberwithPlus(_number);
                Utils.e(_number, _name + "else ----------inside conditon" + _status);
                nameView.setText(_name);
                numberView.setText("");
            }
        }

        // Missed calls in either direction share one icon, dialed calls and outgoing answered
        // calls share the outgoing icon, and incoming answered calls get the incoming icon.
        if (_status.contains("I-MISSED") || _status.contains("O-MISSED")) {
            statusImage.setImageResource(R.drawable.ic_call_missed_holo_dark);
        } else if (_status.equalsIgnoreCase("O-DIALED") || _status.equalsIgnoreCase("I-DIALED")
                || _status.equalsIgnoreCase("O-ANSWERED")) {
            statusImage.setImageResource(R.drawable.ic_call_outgoing_holo_dark);
        } else if (_status.equalsIgnoreCase("I-ANSWERED")) {
            statusImage.setImageResource(R.drawable.ic_call_incoming_holo_dark);
        }

        if (_PhotoId != null) {
            ContactQuery.getUserPhoto(String.valueOf(_PhotoId), getActivity());
        }

        if (contact != null && contact.getImageUrl() != null && contact.getImageUrl().length() != 0) {

            Utils.getthumbnailpath(contact.getImageUrl());

            SipHome.imageLoader.displayImage(contact.getImageUrl(), contactImage, SipHome.options,
                    SipHome.animateFirstListener);
        }

        buttoncancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
            }

        });

        // This path rebuilds only Ahistorylist before calling deleteItem, whose success path leads
        // back to the call log through Utils.GotoSipHomeCallLog.
        buttondelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    if (Utils.isNetworkAvailable(getActivity())) {

                        lcid = hmap.get(ID).toString();
                        Utils.e("", Ahistorylist.size() + "lcid --" + lcid);

                        if (local_Ahistorylist == null) {
                            local_Ahistorylist = new ArrayList<TreeMap<String, Object>>();
                        } else {
                            local_Ahistorylist.clear();
                        }
                        for (int i = 0; i < Ahistorylist.size(); i++) {

                            if (i != postion) {
                                local_Ahistorylist.add(Ahistorylist.get(i));
                            }

                        }
                        Ahistorylist = local_Ahistorylist;
                        local_Ahistorylist = null;
                        deleteItem(lcid);
                    } else {
                        Utils.showInternetErrorMessage(getActivity());
                    }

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
     * Opens the contact detail screen. The contact object goes through the static
     * ContactDetailFragment.contact_obj, and its numbers and emails go as intent extras. App users
     * are shown their normalized SIP number instead of their first phone number, and "check"
     * carries 1 for app users and 0 otherwise.
     */
    private synchronized void addContactAt(final NgnContact cache) {
        try {
            ArrayList<String> arr = ContactQuery.getUserAllnumber(String.valueOf(cache.getmId()), getActivity());
            ArrayList<String> email = ContactQuery.getUserAllemail(String.valueOf(cache.getmId()), getActivity());

            String name = cache.getmDisplayName();
            String number = cache.getmFirstnumber();

            int i = cache.isAppUser() ? 1 : 0;
            Utils.e("", "line 482 screentabcontact : " + name + "\n number" + number + " \n check value" + i);
            if (cache.isAppUser()) {
                number = Utils.getNormalizedNumber(cache.getMsipNumber());
            }
            String Pos = String.valueOf(cache.getmId());
            Utils.e("", "line 485 screentabcontact : " + name + "\n number" + number + " \n check value" + i);

            ContactDetailFragment.contact_obj = cache;
            Intent cIntent = new Intent(getActivity(), ContactDetailFragActivity.class);
            cIntent.putExtra("Name", name);
            cIntent.putExtra("Number", number);
            cIntent.putExtra("position", Pos);
            cIntent.putExtra("check", i);
            cIntent.putStringArrayListExtra("othernumber", arr);
            cIntent.putStringArrayListExtra("otheremail", email);

            getActivity().startActivity(cIntent);

        } catch (Exception e) {

        }
    }

    /**
     * SimpleAdapter subclass whose getView draws each call row itself, with a date header above
     * the first row of each day. It keeps the list object it was given, so replacing the
     * fragment's list field has no effect until a new adapter is built.
     */
    public static class HistoryAdapter extends SimpleAdapter {

        ArrayList<TreeMap<String, Object>> locallist;
        LayoutInflater inflater;
        Context mcontext;
        /**
         * Maps a position to the header label it owns. Because the map is static and every
         * constructor clears it, building a new adapter also resets the headers of the adapter
         * being replaced.
         */
        public static HashMap<Integer, String> Datelist = null;
        final boolean island;

        public HistoryAdapter(final Context context, final ArrayList<TreeMap<String, Object>> list, final int resource,
                              final String[] from, final int[] to, final boolean isLanding) {
            super(context, list, resource, from, to);
            mcontext = context;
            locallist = list;
            inflater = LayoutInflater.from(context);
            if (Datelist == null) {
                Datelist = new HashMap<Integer, String>();
            } else {
                Datelist.clear();
            }
            island = isLanding;

        }

        @Override
        public int getCount() {
            return locallist.size();
        }

        @Override
        public Object getItem(final int position) {
            return locallist.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // Every row reports id 0; the click handlers work from the position and the row map
            // instead.
            return 0;
        }

        /**
         * Fills one row: the date header, the call time, the charge, the duration, the contact
         * name and number, the avatar and the call-direction icon.
         */
        @Override
        public View getView(final int position, final View convertView1, final ViewGroup parent) {

            View convertView = convertView1;

            if (convertView == null) {
                // Views are reused when possible, so every view that changes from row to row has
                // to be set or reset below.
                convertView = inflater.inflate(R.layout.calllog_item_newmodify, null);
            }
            final ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
            final ImageView statusImageView = (ImageView) convertView.findViewById(R.id.statusImage);

            TextView headerview = (TextView) convertView.findViewById(R.id.view_list_header_title);
            View divider = convertView.findViewById(R.id.divider);
            TextView nameView = (TextView) convertView.findViewById(R.id.name);
            TextView numberView = (TextView) convertView.findViewById(R.id.number);
            TextView chargeView = (TextView) convertView.findViewById(R.id.call_count_and_date);
            TextView timeView = (TextView) convertView.findViewById(R.id.call_count_Time);
            TextView dataUsageView = (TextView) convertView.findViewById(R.id.dataUsage);
            TextView titleview = (TextView) convertView.findViewById(R.id.header);

            final TreeMap<String, Object> _lhmap = locallist.get(position);
            String _date = _lhmap.get(DATE).toString();
            String _number = _lhmap.get(NUMBER).toString();
            String _time = _lhmap.get(TIME).toString();
            final String _status = _lhmap.get(STATUS).toString().trim();
            String _duraton = _lhmap.get(DURATION).toString();
            String _cost = _lhmap.get(CALLCOST).toString();
            final String[] arr = _date.split(" ");
            // The first five fields, including the empty one from the double space, rebuild "EEE
            // MMM dd  yyyy" so the text can be compared with the formatted today and yesterday
            // values.
            final String Ddate = arr[0] + " " + arr[1] + " " + arr[2] + " " + arr[3] + " " + arr[4];
            String _PhotoId = null;
            Date date = new Date();
            // The pattern has the same double space and uses English so it matches the English
            // names from Date.toString in any device language.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd  yyyy", Locale.ENGLISH);
            String today = dateFormat.format(date);
            Utils.e("", today + "--------DATE------ " + Ddate);
            Calendar cal = Calendar.getInstance();
            // Stepping the calendar back one day gives yesterday's text for the second comparison.
            cal.add(Calendar.DATE, -1);
            Date yestdate = cal.getTime();
            String yesterday = dateFormat.format(yestdate);

            Utils.e("", yesterday + "-------YESTer-DATE------ " + Ddate);
            String tempDate = null;
            if (today.equalsIgnoreCase(Ddate)) {
                tempDate = mcontext.getString(R.string.today);
                Utils.e("", today + "--------DATE------1 " + tempDate);
            } else if (yesterday.equalsIgnoreCase(Ddate)) {
                tempDate = mcontext.getString(R.string.yesterday);
                Utils.e("", yesterday + "-------YESTer-DATE------1 " + tempDate);
            } else {
                tempDate = Ddate;
            }

            // Show a date header only on the first row of each day
            if (Datelist != null) {
                // The header goes to whichever position of a day is bound first. For example, with
                // rows 0 and 1 from today and row 2 from yesterday, row 0 records "today" and
                // shows it, row 1 finds "today" taken and hides its header, and row 2 records
                // "yesterday". When row 0 is scrolled back into view it matches the containsKey
                // branch and shows its header again.
                if (!Datelist.containsValue(tempDate)) {
                    Datelist.put(position, tempDate);

                    headerview.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);

                    if (!tempDate.equalsIgnoreCase(mcontext.getString(R.string.today))
                            && !tempDate.equalsIgnoreCase(mcontext.getString(R.string.yesterday))) {

                        // The English date text is converted to the language chosen in the app,
                        // using the same pattern.
                        tempDate = Utils.localizeDate(tempDate, new Locale(Utils.getSelectLanguage(mcontext)), "EEE MMM dd  yyyy");
                    }
                    headerview.setText(tempDate);
                } else if (Datelist.containsKey(position)) {

                    headerview.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);

                    if (!tempDate.equalsIgnoreCase(mcontext.getString(R.string.today))
                            && !tempDate.equalsIgnoreCase(mcontext.getString(R.string.yesterday))) {

                        tempDate = Utils.localizeDate(tempDate, new Locale(Utils.getSelectLanguage(mcontext)), "EEE MMM dd  yyyy");
                    }
                    headerview.setText(tempDate);
                }

                else {

                    headerview.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                }

            }

            Date dateObj = null;
            try {
                // _time is "HH:mm:ss", and parsing with the "HH:mm" pattern keeps the hours and
                // minutes; both the java.text and android.net ParseException are caught.
                dateObj = sdf3.parse(_time);
            } catch (final ParseException e) {
                e.printStackTrace();
            } catch (android.net.ParseException e1) {
                e1.printStackTrace();
            }

            String formattedTime = sdf3.format(dateObj);
            // The view with id dataUsage shows the call time in hours and minutes.
            dataUsageView.setText(formattedTime);
            if (_cost.equalsIgnoreCase("FREE CALL")) {
                String freecall = mcontext.getString(R.string.free_call);
                chargeView.setText(freecall);
            } else {
                chargeView.setText(_cost);
            }
            timeView.setText(_duraton);

            // Spaces are removed before the contact lookup; when a contact is found, its display
            // name is shown and the raw number goes on the second line.
            final NgnContact contact = NGNContacts.getContactbyNumber(_number.replaceAll("\\s", ""));

            if (contact != null) {
                nameView.setText(contact.getmDisplayName());
                numberView.setText(_number);
                _PhotoId = String.valueOf(contact.getmId());
            } else {
                Utils.e("", "Else conditon of contact -----------");
                nameView.setText(_number);
                numberView.setText("");
            }

            // For incoming calls the caller lookup overrides the display. With no caller found,
            // the number is shown in the form given by Utils.getNumberwithPlus.
            if (_status.contains("I-MISSED") || _status.equalsIgnoreCase("I-ANSWERED")) {
                Utils.e("", _number + "inside conditon" + _status);

                final CallerInfo caller = NGNContacts.getContactName(_number, mcontext);
                String _name;
                if (caller != null) {
                    Utils.e("", _number + "inside conditon" + caller.name);
                    _name = caller.name;
                    if (_name != null) {
                        _PhotoId = String.valueOf(caller.personId);
                        Utils.e("", "inside conditon" + caller.phoneNumber);
                        nameView.setText(_name);
                        String num = Utils.getNormalizedNumber(caller.phoneNumber);
                        numberView.setText(num);
                        // Stores the normalized number back into the shared row map, so later
                        // clicks and lookups in every tab use it.
                        _lhmap.put(NUMBER, num);

                    } else {
                        _name = _number.replaceAll("-", "");
                        Utils.e(_number, _name + "else ---caller-------inside conditon" + _status);
                        nameView.setText(_name);
                        numberView.setText("");
                    }
                } else {
                    Utils.e(_number, "else ----------inside conditon" + _status);
                    _name = Utils.getNumberwithPlus(_number);
                    Utils.e(_number, _name + "else ----------inside conditon" + _status);
                    nameView.setText(_name);
                    numberView.setText("");
                }
            }

            imageView.setVisibility(View.VISIBLE);
            if (_PhotoId != null) {
                ContactQuery.getUserPhoto(String.valueOf(_PhotoId), mcontext);
            }

            // A contact image hides the title view and loads the thumbnail. When a reused row has
            // no image and its title view is still invisible from an earlier image, the default
            // avatar is put back.
            if (contact != null && contact.getImageUrl() != null && !contact.getImageUrl().equalsIgnoreCase("")) {

                if (titleview.getVisibility() == View.VISIBLE) {
                    titleview.setVisibility(View.INVISIBLE);
                }
                String path = Utils.getthumbnailpath(contact.getImageUrl());
                Utils.displayImage(path, imageView, mcontext);

            } else if (titleview.getVisibility() == View.INVISIBLE) {

                imageView.setImageResource(R.drawable.avatar_1_old);
            }

            // The same status-to-icon mapping as in callLogDetailView.
            if (_status.contains("I-MISSED") || _status.contains("O-MISSED")) {
                statusImageView.setImageResource(R.drawable.ic_call_missed_holo_dark);
            } else if (_status.equalsIgnoreCase("O-DIALED") || _status.equalsIgnoreCase("I-DIALED")
                    || _status.equalsIgnoreCase("O-ANSWERED")) {
                statusImageView.setImageResource(R.drawable.ic_call_outgoing_holo_dark);
            } else if (_status.equalsIgnoreCase("I-ANSWERED")) {
                statusImageView.setImageResource(R.drawable.ic_call_incoming_holo_dark);

            }

            return convertView;
        }

    }

}
