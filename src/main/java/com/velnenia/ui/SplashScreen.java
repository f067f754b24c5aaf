/*
 * Launcher screen that shows the welcome layout, waits briefly on a background task, then either
 * forwards content shared into the app to the message screen or routes the user to the SIP home, a
 * PIN screen or the welcome screen. The routing depends on stored login, registration and PIN
 * state. It also downloads call history and chat groups from a JSON API and writes each record
 * into the app's call-log and message content providers. Static GCM helpers cache the registration
 * ID in shared preferences, tied to the app version code. Downloads are parked in the static
 * Settings.mAsynTask slot and cleared there when done, and dbQuery exists only after
 * LongOperation.onPostExecute has run.
 */
package com.velnenia.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.CallLog;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;

import com.velnenia.Contacts.Contacttask;
import com.velnenia.Contacts.NGNContacts;
import com.velnenia.R;
import com.velnenia.api.ISipService;
import com.velnenia.api.SipManager;
import com.velnenia.api.SipMessage;
import com.velnenia.db.query.GroupDBQuery;
import com.velnenia.models.CallerInfo;
import com.velnenia.ui.messages.ConversationsListFragment;
import com.velnenia.ui.messages.MessageActivity;
import com.velnenia.ui.messages.MessageFragment;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Global;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.JsonHelper;
import com.velnenia.utils.json.MyArray;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * In onCreate the activity either closes at once or starts LongOperation, and every later screen
 * change comes from that task's onPostExecute.
 */
public class SplashScreen extends Activity {
    /**
     * Preference file read only for the "dialogShown" flag, which decides whether routing waits
     * 2200 ms or happens at once.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * Same activity instance as this, kept in a field so the anonymous tasks and handlers below
     * can reach the activity instead of themselves.
     */
    final Context context = this;
    private final static int PICKUP_SIP_URI = 0;
    private ISipService service;
    /**
     * Key for the registration ID; storeRegistrationId writes it in the same commit as
     * APP_VERSION, and getRegistrationId reads both.
     */
    public static final String REG_ID = "regId";
    private static final String APP_VERSION = "appVersion";
    /**
     * Static so registerGCM and the background registration task share one client;
     * registerInBackground creates it when it is still null.
     */
    static GoogleCloudMessaging gcm;
    /**
     * Written both by registerGCM and by the background registration thread, so its value can
     * change after registerGCM has returned.
     */
    static String regId;
    /**
     * Stays null until LongOperation.onPostExecute creates it, so storeGroup only succeeds after
     * that point.
     */
    GroupDBQuery dbQuery = null;
    /**
     * Keeps service in step with the bound SIP service: the binder is wrapped on connect and
     * cleared on disconnect, so any user must check it for null.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.welcomescreen);
        printKeyHash(this);
        // When the launcher brings an existing task forward this flag is set, and finishing here
        // shows that task without running the splash routing a second time.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            startHeavyProcessing();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is consumed, so the splash cannot be dismissed while routing
        // is pending; repeated key events still reach the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hashes each signing certificate with "SHA" (SHA-1) and Base64-encodes the digest with flag
     * 0, so a 20-byte digest becomes 28 characters plus a trailing newline. With several
     * signatures only the last hash is returned, and it returns null if lookup or hashing throws.
     */
    public static String printKeyHash(Activity context) {
        PackageInfo packageInfo;
        String key = null;
        try {
            String packageName = context.getApplicationContext().getPackageName();
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                MessageDigest messageDigest;
                messageDigest = MessageDigest.getInstance("SHA");
                messageDigest.update(signature.toByteArray());
                key = new String(Base64.encode(messageDigest.digest(), 0));
            }
        } catch (PackageManager.NameNotFoundException e1) {
        } catch (NoSuchAlgorithmException e) {
        } catch (Exception e) {
        }
        return key;
    }

    //....Get group History...................//
    public void getgroupHistory() {
        // The task is parked in the shared static slot rather than executed here;
        // Utils.runonAsynTask is called after the assignment, and onPostExecute empties the slot
        // in its finally block.
        Settings.mAsynTask = new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... paras) {
                try {
                    String url = "https://api.backend.example/API-JSON/load_groups.php";
                    Map<String, Object> nameValuePairs = new HashMap<String, Object>();
                    nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
                    nameValuePairs.put("username", Settings.SIP_USER_ID);
                    nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
                    Utils.e("", "name value " + nameValuePairs.keySet());
                    // Any exception, including one from key creation, becomes a null result that
                    // is still handed to the parser in onPostExecute.
                    return Utils.RunAPI(url, nameValuePairs);
                } catch (final Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    Utils.e("", "resultt----0---- " + result);
                    JSONArray jsonarr = JsonHelper.getgrouphistory(result, SplashScreen.this);
                    // A null array stores nothing and leaves the group-loaded flag unset.
                    if (jsonarr != null) {
                        Utils.e("", "resultt----1---- " + result);
                        resultSpilitergroup(jsonarr);
                        // The flag is set after the loop even if some records failed, because
                        // resultSpilitergroup and storeGroup swallow their own exceptions.
                        Utils.setgroupload(context, true);
                    }
                } catch (Exception e) {

                } finally {
                    // Cleared on every path, so the slot is free again whether or not parsing
                    // succeeded.
                    Settings.mAsynTask = null;
                }
            }
        };
        Utils.runonAsynTask();
    }

    //....Get Call History...................//
    public void getCallHistory() {
        Settings.mAsynTask = new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... paras) {
                try {
                    String url = "https://api.backend.example/API-JSON/load_recents.php";
                    Map<String, Object> nameValuePairs = new HashMap<String, Object>();
                    nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
                    nameValuePairs.put("username", Settings.SIP_USER_ID);
                    nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
                    Utils.e("", "name value " + nameValuePairs.keySet());
                    return Utils.RunAPI(url, nameValuePairs);
                } catch (final Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                try {
                    Utils.e("", "resultt----0---- " + result);
                    JSONArray jsonarr = JsonHelper.getCallHistory(result, SplashScreen.this);
                    if (jsonarr != null) {
                        Utils.e("", "resultt----1---- " + result);
                        resultSpiliter(jsonarr);
                        // Set only once an array was parsed, after every record has been tried.
                        Utils.setcallogload(context, true);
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
     * Each element is handed to insertCallLogRow, which catches its own failures. An exception
     * raised here ends the loop, and none of the remaining records are inserted.
     */
    private void resultSpiliter(JSONArray jsonarr) {
        if (jsonarr != null) {
            Utils.e("", "result -- arr length " + jsonarr.length());
            try {
                Utils.e("", "\n result -- ARRAY zero " + (jsonarr.length() - 1));
                for (int i = 0; i < jsonarr.length(); i++) {
                    Utils.e("", "------ callog modifiy inside zero");
                    JSONObject callRecord = jsonarr.getJSONObject(i);
                    Utils.e("", "\n result -- ARRAY " + callRecord);
                    insertCallLogRow(callRecord);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Maps one server record onto a row of SipManager.CALLLOG_URI; a missing CallDate, Status,
     * CallType, DestNumber or Duration throws inside the try, so only this row is skipped. The
     * returned TreeMap is new and empty in every case.
     */
    public final TreeMap<String, Object> insertCallLogRow(JSONObject callRecord) {
        TreeMap<String, Object> hmap = new TreeMap<String, Object>();
        try {
            int callt, callcode;
            String callstatus, Date;
            ContentValues cv = new ContentValues();
            Date = callRecord.getString("CallDate");
            String status = callRecord.get("Status").toString();
            String calltype = callRecord.get("CallType").toString();
            // Status strings are matched ignoring case and paired with the SIP response code and
            // text stored on the row: I-MISSED gives missed/180, I-ANSWERED gives incoming/200,
            // O-DIALED gives outgoing/487 and O-ANSWERED gives outgoing/200.
            if (status.equalsIgnoreCase("I-MISSED")) {
                callt = CallLog.Calls.MISSED_TYPE;
                callstatus = "No Answer";
                callcode = 180;
            } else if (status.equalsIgnoreCase("I-ANSWERED")) {
                callt = CallLog.Calls.INCOMING_TYPE;
                callstatus = "Answer";
                callcode = 200;
            } else if (status.equalsIgnoreCase("O-DIALED")) {
                callt = CallLog.Calls.OUTGOING_TYPE;
                callstatus = "Request Terminated";
                callcode = 487;
            } else if (status.equalsIgnoreCase("O-ANSWERED")) {
                callt = CallLog.Calls.OUTGOING_TYPE;
                callstatus = "Answer";
                callcode = 200;
            } else {
                callt = CallLog.Calls.OUTGOING_TYPE;
                callstatus = "Request Terminated";
                callcode = 487;
            }
            // Every imported row is assigned to account "1".
            String acc_id = "1";
            // Call-log dates are milliseconds, so three zeros are appended to the server's seconds
            // value as text, for example "1234567890" becomes "1234567890000".
            cv.put(CallLog.Calls.DATE, Date + "000");
            cv.put(CallLog.Calls.NUMBER, callRecord.get("DestNumber").toString());
            cv.put(CallLog.Calls.TYPE, callt);
            // Marked as already seen so imported history does not count as new calls.
            cv.put(CallLog.Calls.NEW, false);
            cv.put(CallLog.Calls.DURATION, callRecord.get("Duration").toString());
            cv.put("account_id", acc_id);
            cv.put("status_code", callcode);
            cv.put("status_text", callstatus);
            // Contact details are looked up by the destination number; when no match is found the
            // cached name, label and type columns are left out of the row.
            CallerInfo cInfo = CallerInfo.getCallerInfoFromSipUri(SplashScreen.this, callRecord.get("DestNumber").toString());
            if (cInfo != null) {
                cv.put(CallLog.Calls.CACHED_NAME, cInfo.name);
                cv.put(CallLog.Calls.CACHED_NUMBER_LABEL, cInfo.numberLabel);
                cv.put(CallLog.Calls.CACHED_NUMBER_TYPE, cInfo.numberType);
            }
            getContentResolver().insert(SipManager.CALLLOG_URI, cv);
        } catch (Exception e) {
        }
        return hmap;
    }

    //....Group Spilter................//
    private void resultSpilitergroup(JSONArray jsonarr) {
        if (jsonarr != null) {
            Utils.e("", "result -- arr length " + jsonarr.length());
            try {
                Utils.e("", "\n result -- ARRAY zero " + (jsonarr.length() - 1));
                for (int i = 0; i < jsonarr.length(); i++) {
                    Utils.e("", "------ callog modifiy inside zero");
                    JSONObject groupRecord = jsonarr.getJSONObject(i);
                    Utils.e("", "\n result -- ARRAY " + groupRecord);
                    storeGroup(groupRecord);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Replaces the stored participant rows for one group and adds an empty-bodied message row for
     * it. Needs dbQuery to exist; if it is still null, the exception is caught and the group is
     * skipped. Returns a new empty TreeMap in every case.
     */
    public final TreeMap<String, Object> storeGroup(JSONObject groupRecord) {
        TreeMap<String, Object> hmap = new TreeMap<String, Object>();
        try {
            String GroupName, uniquecode, CreationDate, mood, Image, participant_phone, participant_status, participant_Image, particpant_role;
            ContentValues cv1 = new ContentValues();
            // One static map is reused for all groups and cleared on each call, so after a batch
            // it holds only the last group's name and code.
            if (MyArray.CHATGROUP_CREATE_DETAIL == null) {
                MyArray.CHATGROUP_CREATE_DETAIL = new HashMap<String, Object>();
            } else {
                MyArray.CHATGROUP_CREATE_DETAIL.clear();
            }
            GroupName = groupRecord.getString("GroupName");
            uniquecode = groupRecord.get("Uniquecode").toString();
            CreationDate = groupRecord.get("Creationdate").toString();
            mood = groupRecord.get("Mood").toString();
            Image = groupRecord.get("image").toString();
            MyArray.CHATGROUP_CREATE_DETAIL.put("GroupName", GroupName);
            MyArray.CHATGROUP_CREATE_DETAIL.put("Uniquecode", uniquecode);
            // Reading Participants happens before any database change, so a record without that
            // array leaves the existing rows for its code untouched.
            JSONArray participantarry = groupRecord.getJSONArray("Participants");
            ArrayList<HashMap<String, Object>> listparticpant = new ArrayList<>();
            dbQuery.CreateDataBase();
            dbQuery.open();
            boolean isuniqueExit = dbQuery.isGroupUniqueexist(uniquecode);
            // Existing rows for the code are deleted first, so importing the same group twice
            // replaces its participants instead of duplicating them.
            if (isuniqueExit) {
                dbQuery.deleteUniqueId(uniquecode);
            }
            // Each participant becomes one row that repeats all group fields. If a participant
            // lacks a field, the participants before it stay inserted, the rest are skipped and no
            // message row is written.
            for (int j = 0; j < participantarry.length(); j++) {
                JSONObject particpant = participantarry.getJSONObject(j);
                participant_phone = particpant.getString("ParticipantPhone");
                participant_status = particpant.getString("ParticipantStatus");
                participant_Image = particpant.getString("ParticipantImage");
                particpant_role = particpant.getString("ParticipantRole");
                HashMap<String, Object> particpantsHash = new HashMap<>();
                particpantsHash.put("ParticipantPhone", participant_phone);
                particpantsHash.put("ParticipantStatus", participant_status);
                particpantsHash.put("ParticipantImage", participant_Image);
                particpantsHash.put("ParticipantRole", particpant_role);
                listparticpant.add(particpantsHash);
                dbQuery.insertGroupdetail(GroupName, uniquecode, CreationDate, mood, Image, participant_phone, participant_status, participant_Image, particpant_role);
            }
            String unique_id = SipChatManage.generateRandom(32);
            // Sender and receiver are both the group's unique code and the contact is its name;
            // the date gets the same seconds-to-milliseconds "000" suffix as call-log rows, and
            // unique_id comes from SipChatManage.generateRandom(32).
            cv1.put("sender", uniquecode);
            cv1.put("receiver", uniquecode);
            cv1.put("contact", GroupName);
            cv1.put("body", "");
            cv1.put("translate", "");
            cv1.put("translate_type", 0);
            cv1.put("mime_type", "text/plain");
            cv1.put("type", "");
            cv1.put("date", CreationDate + "000");
            cv1.put("unique_id", unique_id);
            cv1.put("unsentmessage", "");
            cv1.put("status", 9);
            cv1.put("read", 9);
            cv1.put("full_sender", GroupName);
            getContentResolver().insert(SipMessage.MESSAGE_URI, cv1);
        } catch (Exception e) {
        }
        return hmap;
    }

    /**
     * All routing happens in LongOperation.onPostExecute, which runs on the main thread once the
     * short background pause ends.
     */
    private void startHeavyProcessing() {
        new LongOperation().execute("");
    }

    /**
     * Background work is only two 100 ms sleeps, about 200 ms in all; an interrupt cuts a sleep
     * short and the loop goes on. The result string is not read.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            for (int i = 0; i < 2; i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Thread.interrupted();
                }
            }
            return "whatever result you have";
        }

        @Override
        protected void onPostExecute(String result) {

            // Action and MIME type of the launching intent decide whether this launch is a share
            // or a normal start.
            Intent extintent = getIntent();
            String action = extintent.getAction();
            String type = extintent.getType();
            // On the first run with no stored choice, the device's default language code is saved
            // as the selected language.
            if (Utils.getSelectLanguage(context) == null) {
                Utils.setSelectLanguage(Locale.getDefault().getLanguage(), context);
            }
            new Utils(SplashScreen.this);
            // Created before any routing or download, so storeGroup calls made later find a
            // database helper.
            dbQuery = new GroupDBQuery(Global.getAppContext());
            Utils.userCountry(SplashScreen.this);
            // A non-null MIME type means the app was opened from a share. A signed-in user's
            // shared content is forwarded, after the contact list is loaded if it still has to
            // be, and this branch never reaches the login routing below; anyone else is routed.
            if (type != null && Utils.isGetApiContact(SplashScreen.this)) {
                Utils.le("landing screen contact", "in side contacts run");
                try {
                    // The contact task is started only when the static contact list is null or
                    // empty, and ClientContactMgt runs in the finally block even if starting it
                    // threw.
                    try {
                        if (NGNContacts.AllNGNContact == null || NGNContacts.AllNGNContact.size() == 0)
                            Contacttask.startpoint(context);
                    } catch (Exception e) {

                    } finally {
                        NGNContacts.ClientContactMgt();
                    }
                } catch (Exception e) {

                } finally {
                    // Shared content is handed to the message screen
                    if (Intent.ACTION_SEND.equals(action) && type != null) {
                        // Plain text goes into Settings.SHAREtext, and the message screen opens
                        // with arguments that name no recipient and with remoteFrom cleared.
                        // Without an EXTRA_TEXT value nothing is started and the splash stays
                        // open.
                        if ("text/plain".equals(type)) {
                            String sharedText = extintent.getStringExtra(Intent.EXTRA_TEXT);
                            if (sharedText != null) {
                                Settings.SHAREtext = sharedText;
                                Bundle b2 = null;
                                b2 = MessageFragment.getArguments(null, null, null);
                                MessageFragment.remoteFrom = null;
                                Intent intent = new Intent(context, MessageActivity.class);
                                intent.putExtras(b2);
                                startActivity(intent);
                                finish();
                            }
                        } else if (type.startsWith("image/") || type.startsWith("message/rfc822")) {
                            Uri sharedImageUri = extintent.getParcelableExtra(Intent.EXTRA_STREAM);
                            if (sharedImageUri != null) {
                                Settings.SHAREURI = sharedImageUri;
                                Bundle b2 = null;
                                b2 = MessageFragment.getArguments(null, null, null);
                                MessageFragment.remoteFrom = null;
                                Intent intent = new Intent(context, MessageActivity.class);
                                intent.putExtras(b2);
                                startActivity(intent);
                                finish();
                            }
                        } else if (type.startsWith("video/")) {
                            Uri sharedImageUri = extintent.getParcelableExtra(Intent.EXTRA_STREAM);
                            if (sharedImageUri != null) {
                                Settings.SHAREVIDEOURI = sharedImageUri;
                                Bundle b2 = null;
                                b2 = MessageFragment.getArguments(null, null, null);
                                MessageFragment.remoteFrom = null;
                                Intent intent = new Intent(context, MessageActivity.class);
                                intent.putExtras(b2);
                                startActivity(intent);
                                finish();
                            }
                        }
                    } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                        // Multiple-item shares are handled only for image types; other types fall
                        // through with no screen started.
                        if (type.startsWith("image/")) {
                            ArrayList<Uri> imageUris = extintent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                            if (imageUris != null) {
                                // Handed on as screens/SelectImage hands picked pictures:
                                // MessageFragment sends MyArray.Imagelist once SHAREMULIMAGE is set.
                                MyArray.Imagelist = new ArrayList<HashMap<String, String>>();
                                for (Uri uri : imageUris) {
                                    HashMap<String, String> image = new HashMap<String, String>();
                                    // The id is the list position, so three shared images get "0",
                                    // "1" and "2", and the name is the URI's last path segment,
                                    // for example "42" for ".../media/42".
                                    image.put("id", String.valueOf(MyArray.Imagelist.size()));
                                    image.put("name", uri.getLastPathSegment());
                                    image.put("path", uri.toString());
                                    MyArray.Imagelist.add(image);
                                }
                                Settings.SHAREMULIMAGE = "yes";
                                Bundle b2 = null;
                                b2 = MessageFragment.getArguments(null, null, null);
                                MessageFragment.remoteFrom = null;
                                Intent intent = new Intent(context, MessageActivity.class);
                                intent.putExtras(b2);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                }
            } else {
                // Reached for normal launches and for shares when Utils.isGetApiContact is false.
                // Contacts are loaded first only when the check passes and the list is null or
                // empty.
                if (Utils.isGetApiContact(SplashScreen.this)) {
                    if (NGNContacts.AllNGNContact == null || NGNContacts.AllNGNContact.size() == 0) {
                        Utils.le("landing screen contact", "in side contacts run");
                        try {
                            Contacttask.startpoint(context);
                        } catch (Exception e) {

                        } finally {
                            NGNContacts.ClientContactMgt();
                        }

                    }
                }
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                // A missing key reads as false, and false is the case that delays routing by 2200
                // ms.
                boolean dialogShown = settings.getBoolean("dialogShown", false);
                if (dialogShown == false) {
                    // Built inside onPostExecute on the main thread, so handleMessage also runs on
                    // the main thread.
                    Handler handler = new Handler() {
                        public void handleMessage(Message msg) {
                            // Stored credentials plus SIP registration lead to the SIP home.
                            // Credentials without registration but with a PIN lead to
                            // ScreenHomeDemo, and every other case leads to WelcomeScreen.
                            // NEW_TASK with CLEAR_TASK removes this splash from the back stack
                            // without an explicit finish.
                            if (Utils.getLoginCredentials(SplashScreen.this) == true && Utils.isSIPREGISTER(SplashScreen.this) == true) {
                                if (!Utils.getcallogload(context)) {
                                    getCallHistory();
                                }
                                // The thread cursor is queried into a static field before leaving,
                                // and a call-history download started just above may still be
                                // running when the home screen opens.
                                ConversationsListFragment.cursorconvrsation = getContentResolver().query(SipMessage.THREAD_URI, null, null, null, null);
                                final Timer timer = new Timer();
                                // java.util.Timer runs the task on its own background thread after
                                // 500 ms, so GotoSipHomeNewTask is called off the main thread.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        Utils.GotoSipHomeNewTask(SplashScreen.this);
                                    }
                                }, 500);
                            } else if (Utils.getLoginCredentials(SplashScreen.this) == true && Utils.isSIPREGISTER(SplashScreen.this) == false && Utils.isHasPin(SplashScreen.this) == true) {
                                Intent i = new Intent(SplashScreen.this, ScreenHomeDemo.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                            } else {
                                Intent i = new Intent(SplashScreen.this, WelcomeScreen.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(i);
                            }
                        }
                    };
                    // The handler ignores the message's contents; any message delivered after the
                    // 2200 ms delay starts routing.
                    handler.sendMessageDelayed(new Message(), 2200);
                } else {
                    // Same three-way routing as the delayed handler, run at once when dialogShown
                    // is true.
                    if (Utils.getLoginCredentials(SplashScreen.this) == true && Utils.isSIPREGISTER(SplashScreen.this) == true) {
                        if (!Utils.getcallogload(context)) {
                            getCallHistory();
                        }
                        ConversationsListFragment.cursorconvrsation = getContentResolver().query(SipMessage.THREAD_URI, null, null, null, null);
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Utils.GotoSipHomeNewTask(SplashScreen.this);
                            }
                        }, 500);
                    } else if (Utils.getLoginCredentials(SplashScreen.this) == true && Utils.isSIPREGISTER(SplashScreen.this) == false && Utils.isHasPin(SplashScreen.this) == true) {
                        Intent i = new Intent(SplashScreen.this, ScreenHomeDemo.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    } else {
                        Intent i = new Intent(SplashScreen.this, WelcomeScreen.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                }
            }
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected void onProgressUpdate(Void... values) {
        }
    }
    /**
     * Returns the cached ID when one is stored for the current app version. Otherwise it starts
     * background registration and returns without waiting, normally with the empty string from
     * getRegistrationId; the new ID is stored later by registerInBackground.
     */
    public static String registerGCM(Context context) {
        gcm = GoogleCloudMessaging.getInstance(context);
        regId = getRegistrationId(context);
        if (regId == null || regId.length() == 0) {
            Utils.e("", "-- regid inside ==");
            registerInBackground(context);
            Log.e("RegisterActivity", "registerGCM - successfully registered with GCM server - regId: " + regId);
        }
        return regId;
    }
    /**
     * Gets the current registration ID for application on GCM service, if there
     * is one.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID.
     */
    private static String getRegistrationId(Context context) {
        // The file name must match the one in storeRegistrationId, since that method writes the
        // keys read here.
        final SharedPreferences prefs = context.getSharedPreferences("com.velnenia.123GCM_REGISTRATION", Context.MODE_PRIVATE);
        String registrationId = prefs.getString(REG_ID, "");
        if (registrationId.isEmpty()) {
            Utils.i("Dialerfrage", "Registration not found.");
            return "";
        }
        // A stored registration ID is discarded when the app version changed.
        int registeredVersion = prefs.getInt(APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("Dialerfrage", "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("RegisterActivity", "I never expected this! Going down, going down!" + e);
            // A missing package record is rethrown unchecked, so getRegistrationId and
            // storeRegistrationId fail instead of comparing or storing a bogus version.
            throw new RuntimeException(e);
        }
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private static void registerInBackground(final Context context) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    // registerInBackground can run with gcm still null, so the client is created
                    // here if needed.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    String SENDER_ID = "YOUR_GCM_SENDER_ID";
                    // register blocks on the network, which is why it runs in doInBackground; it
                    // also overwrites the static regId.
                    regId = gcm.register(SENDER_ID);
                    Log.e("RegisterActivity", "registerInBackground - regId: ---");
                    Log.e("RegisterActivity", "registerInBackground - regId: " + regId);
                    msg = regId;
                } catch (IOException ex) {
                    // Failures are returned as text starting with "Error :", and onPostExecute
                    // relies on that prefix to filter them out.
                    msg = "Error :" + ex.getMessage();
                    Log.d("RegisterActivity", "Error: " + msg);
                }
                Log.d("RegisterActivity", "AsyncTask completed: " + msg);
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                // Blank results and errors leave the stored registration unchanged.
                if (msg != null && msg.trim().length() > 0 && !msg.startsWith("Error :")) {
                    Settings.GCM_REGISTRATION = msg;
                    // On success regId equals msg, so the stored ID matches
                    // Settings.GCM_REGISTRATION before getDevicetoken is started.
                    storeRegistrationId(context, regId);
                    getDevicetoken(context);
                }
            }
        }.execute(null, null, null);
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId   registration ID
     */
    private static void storeRegistrationId(Context context, String regId) {
        // A null context is replaced by the application context so preferences and the version
        // lookup still work.
        if (context == null)
            context = Global.getAppContext();
        final SharedPreferences prefs = context.getSharedPreferences("com.velnenia.123GCM_REGISTRATION", Context.MODE_PRIVATE);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(REG_ID, regId);
        editor.putInt(APP_VERSION, appVersion);
        // commit writes synchronously, so the next getRegistrationId call sees both the ID and the
        // version it was stored under.
        editor.commit();
    }

    /**
     * Uses the same static Settings.mAsynTask slot as the history downloads, so whichever task was
     * assigned last occupies it. onPreExecute loads login credentials on the main thread, and
     * onPostExecute empties the slot on every path.
     */
    static void getDevicetoken(final Context context) {
        Settings.mAsynTask = new AsyncTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Utils.getLoginCredentials(context);
            }

            @Override
            protected String doInBackground(String... paras) {
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (result != null) {
                    try {
                        Log.e("", "credit.. paras resultt..." + result);
                        if (Utils.isSipRegisterWithServer(context)) {
                            Settings.NETWORK_STATUS = "Online";
                        }
                    } catch (Exception e) {
                        Settings.mAsynTask = null;
                    } finally {
                        Settings.mAsynTask = null;
                    }
                }
                Settings.mAsynTask = null;
            }
        };
        Utils.runonAsynTask();

    }
}
