/*
 * Lets the user pick a conversation or a contact and hands its number back to the launching screen
 * as an activity result. Two tab toggles switch between a conversation panel, filled from a cursor
 * over SipMessage.THREAD_URI, and a contact panel built from ContactClient.ClientContact; each
 * panel has its own search box and text watcher. init runs in both onStart and onResume, so it
 * removes listeners before adding them again. A broadcast receiver is registered in onResume and
 * dropped in onPause, and it reloads the conversations when a message arrives. Picking an item
 * puts the number and group into the launching intent, sets RESULT_OK and finishes.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velnenia.Contacts.ContactClient;
import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.api.SipMessage;
import com.velnenia.ui.messages.ConversationsAdapter;
import com.velnenia.utils.Global;
import com.velnenia.utils.PreferencesProviderWrapper;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;
import com.google.android.gms.maps.MapView;

import java.util.ArrayList;
import java.util.List;

public class SipChatUserNew extends Activity implements View.OnClickListener {
    String TAG = "MapScreen";

    /*-------------------------- LAYOUT INITIALIZATION ---------------------*/
    private EditText SipEdit;

    /* Shows the logged in user's name */
    TextView userName;
    LinearLayout chat, recent;
    IntentFilter filter;
    private boolean receiverRegistered = false;

    ConversationsAdapter conversationsAdapter;

    Cursor cursorconvrsation = null;


    CallLogModifyFragment.HistoryAdapter historyAdapter;
    ContactPageFragment.MySeparatedListAdapter separatedListAdapter;


    SimpleAdapter simpleAdapter;
    Intent intent;
    Handler handlerlocation;
    ListView listviewChatlog;
    ListView listviewSchedule;
    MapView mapView;
    Handler handlerApi;

    static CheckedTextView clientAll;
    CheckedTextView contactAll;

    public static boolean isConversationReload = false;

    public static final String NUMBER = "Number";


    private PreferencesProviderWrapper prefProviderWrapper;


    /**
     * Reacts only to MESSAGE_RECEIVED by rebuilding the conversation list; the location action in
     * the filter reaches it but is ignored.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.velnenia.service.MESSAGE_RECEIVED")) {
                chatAdapter();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sipchatusernew);
    }

    /* Initialize the layout */
    void init() {


        // Looks up every view and wires listeners; it can run twice per start, once from onStart
        // and once from onResume.
        userName = (TextView) findViewById(R.id.username);
        chat = (LinearLayout) findViewById(R.id.chat);
        recent = (LinearLayout) findViewById(R.id.schedule);
        SipEdit = (EditText) findViewById(R.id.sip_search);
        AutoEdit = (EditText) findViewById(R.id.edit_Auto);
        findViewById(R.id.chat).setOnClickListener(this);
        findViewById(R.id.schedule).setOnClickListener(this);

        filter = new IntentFilter();
        filter.addAction("com.velneniaAPP.UPDATE_LOCATION");
        filter.addAction("com.velnenia.service.MESSAGE_RECEIVED");


        listviewChatlog = (ListView) findViewById(R.id.listviewchat);

        listviewSchedule = (ListView) findViewById(R.id.listviewSchedule);

        clientAll = (CheckedTextView) findViewById(R.id.ClientAll);
        contactAll = (CheckedTextView) findViewById(R.id.contactAll);


        listviewChatlog.setOnItemClickListener(chatlistener);
        listviewSchedule.setOnItemClickListener(schedulelistener);
        clientAll.setOnClickListener(this);
        contactAll.setOnClickListener(this);
        // Removing before adding keeps each watcher attached once even though init runs
        // repeatedly, so one keystroke never filters twice.
        SipEdit.removeTextChangedListener(watcher);
        AutoEdit.removeTextChangedListener(watcher1);
        SipEdit.addTextChangedListener(watcher);
        AutoEdit.addTextChangedListener(watcher1);



    }
    /**
     * Views exist only after init, so init must run before both list loaders.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Utils.le("", "onStart");
        init();
        chatAdapter();
        ScheduleAdapter();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Utils.le("", "onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The finally block still shows the profile and registers the receiver if init throws; the
        // flag lets onPause and onDestroy unregister at most once.
        try {
            init();
        } finally {
            onStartmethod();
            registerReceiver(receiver, filter);
            receiverRegistered = true;
        }


    }

    /**
     * Unregisters only when onResume registered, because unregistering an unregistered receiver
     * throws IllegalArgumentException.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (receiverRegistered) {
            unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.le("", "onStop");
        onStoplocationfind();
    }

    void onStoplocationfind() {

        Utils.removelistener(this);
    }

    /* Loads the locally saved profile and shows the user's first name */
    void onStartmethod() {


        // The Utils instance is created before the profile is read from local preferences into
        // Settings.FIRST_NAME.
        new Utils(this);
        Utils.getProfilePrf(this);//get profile locally
        // The null check covers the case where init failed before the name view was found.
        if (userName != null)
            userName.setText(Settings.FIRST_NAME);

    }


    /* Chat Adapter to update listview */
    void chatAdapter() {

        // Without the list view, which only init sets, nothing is queried.
        if (listviewChatlog != null) {
            // The previous cursor is kept so it can be closed only after the new adapter replaces
            // it, so the list never shows a closed cursor.
            Cursor oldCursor = cursorconvrsation;
            cursorconvrsation = getContentResolver().query(SipMessage.THREAD_URI,
                    null, null,
                    null, null);


            // A null or empty result hides the conversation list instead of showing an empty one.
            if (cursorconvrsation != null && cursorconvrsation.getCount() > 0) {

                if (listviewChatlog.getVisibility() == View.GONE) {
                    listviewChatlog.setVisibility(View.VISIBLE);
                }

                Utils.e("", "conversation size " + cursorconvrsation.getCount());
                conversationsAdapter = new ConversationsAdapter(this, cursorconvrsation, false);
                listviewChatlog.setAdapter(conversationsAdapter);
                listviewChatlog.setClickable(true);
                listviewChatlog.setLongClickable(true);
                listviewChatlog.setOnItemClickListener(chatlistener);
            } else {
                listviewChatlog.setVisibility(View.GONE);
            }
            // Closes the old cursor after the swap; the identity check avoids closing the cursor
            // just installed.
            if (oldCursor != null && oldCursor != cursorconvrsation) oldCursor.close();
        }
    }


    /*Contact Adapter to update listview */

    void ScheduleAdapter() {
        // Copies the client contacts into the shared SipChatUser.locList: an existing list is
        // refilled only when there are contacts, otherwise it keeps its old entries; a missing
        // list is created.
        if (ContactClient.ClientContact != null) {
            if (SipChatUser.locList != null && ContactClient.ClientContact.size() > 0) {
                SipChatUser.locList.clear();
                SipChatUser.locList.addAll(ContactClient.ClientContact);
            }
            if (SipChatUser.locList == null) {
                SipChatUser.locList = new ArrayList<>();
                SipChatUser.locList.addAll(ContactClient.ClientContact);
            }
            // Clears every contact's check flag so the list opens with nothing selected.
            for (NgnContact gsc : SipChatUser.locList) {
                gsc.setCheck(false);
            }


            separatedListAdapter = new ContactPageFragment.MySeparatedListAdapter(this, SipChatUser.locList, "");
            listviewSchedule.setAdapter(separatedListAdapter);
            listviewSchedule.setClickable(true);
            listviewSchedule.setLongClickable(true);
            listviewSchedule.setOnItemClickListener(schedulelistener);

        }

    }


    /*Search Contact Client filter text change */
    public static List<NgnContact> contactsTemp = null;

    /**
     * Filters the contact panel by the text in SipEdit, matching a lowercase substring of the
     * display name or first number; for example "and" matches both "Andrea" and "Sandy".
     */
    private TextWatcher watcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {

            // The lowercase text is matched untrimmed, while the trimmed original goes to the
            // adapter.
            String name = SipEdit.getText().toString().toLowerCase();
            String boldname = SipEdit.getText().toString().trim();


            // contactsTemp is reused between keystrokes and emptied first, so results never pile
            // up.
            if (contactsTemp == null) {
                contactsTemp = new ArrayList<NgnContact>();

            } else {
                contactsTemp.clear();
            }

            // With no client contacts the adapter is left untouched.
            if (ContactClient.ClientContact != null && ContactClient.ClientContact.size() > 0) {
                // Whitespace-only text counts as empty and shows the whole client list.
                if (name.toString().trim().length() > 0) {

                    for (NgnContact gc : ContactClient.ClientContact) {

                        String temp_name = gc.getmDisplayName() != null ? gc.getmDisplayName().toLowerCase() : "";
                        String temp_num = gc.getmFirstnumber() != null ? gc.getmFirstnumber().toLowerCase() : "";
                        if (temp_name.contains(name) || temp_num.contains(name)) {
                            contactsTemp.add(gc);
                        }


                        contactsTemp.size();
                    }
                    separatedListAdapter = new ContactPageFragment.MySeparatedListAdapter(SipChatUserNew.this, contactsTemp, boldname);
                } else {
                    // Setting the shared list to null marks that no filter is active.
                    contactsTemp = null;
                    separatedListAdapter = new ContactPageFragment.MySeparatedListAdapter(SipChatUserNew.this, ContactClient.ClientContact, boldname);
                }
                listviewSchedule.setAdapter(separatedListAdapter);
                separatedListAdapter.notifyDataSetChanged();

            }


        }
    };


    /**
     * Sends the user to the home screen instead of finishing, so this activity stays in its task
     * and no result is set.
     */
    @Override
    public void onBackPressed() {

        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);

    }


    /* Set selected style of left top tabs */
    void setCheckedEvents(CheckedTextView view1) {

        // contactAll is tested first, so if both toggles were checked the contact panel wins.
        if (view1 != null) {
            view1.setChecked(true);

        }

        if (contactAll != null && contactAll.isChecked()) {
            Utils.setCheckedStyle(contactAll, 1);
            Utils.setCheckedStyle(clientAll, 0);
            chat.setVisibility(View.GONE);
            recent.setVisibility(View.VISIBLE);
            // Clearing the box fires the contact watcher, which resets the list to all clients
            // before ScheduleAdapter reloads it.
            SipEdit.setText("");
            SipEdit.setHint(R.string.type_name_to_search);
            SipEdit.setVisibility(View.VISIBLE);
            AutoEdit.setVisibility(View.GONE);
            ScheduleAdapter();
        } else if (clientAll != null && clientAll.isChecked()) {
            Utils.setCheckedStyle(clientAll, 1);
            Utils.setCheckedStyle(contactAll, 0);

            SipEdit.setVisibility(View.GONE);
            AutoEdit.setVisibility(View.VISIBLE);
            // Clearing this box fires watcher1 with empty text, which reloads all conversations;
            // chatAdapter then queries again.
            AutoEdit.setText("");
            AutoEdit.setHint(R.string.type_name_to_search);
            chat.setVisibility(View.VISIBLE);
            recent.setVisibility(View.GONE);
            chatAdapter();
        }

    }

    /* onClick Events of views */

    @Override
    public void onClick(View v) {
        // Each toggle unchecks the other before the shared handler, so exactly one tab is checked
        // after a click.
        int id = v.getId();
        switch (id) {
            case R.id.ClientAll:
                contactAll.setChecked(false);
                clientAll.setChecked(true);
                setCheckedEvents(clientAll);

                break;
            case R.id.contactAll:
                contactAll.setChecked(true);
                clientAll.setChecked(false);
                setCheckedEvents(contactAll);
                break;
            default:
                break;
        }
    }


    /**
     * receiver is nulled only if it was still registered; after onPause the flag is already false
     * and nothing is unregistered twice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (receiver != null && receiverRegistered) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        Utils.removelistener(this);
    }


    /**
     * Search box for the conversation panel, handled by watcher1.
     */
    private EditText AutoEdit;


    /**
     * Trimmed text of the conversation search, or null once that box is cleared.
     */
    public static String Search_text = null;


    /* Chat list click listener. Returns the selected conversation's number and group name to the caller.
     * */
    AdapterView.OnItemClickListener chatlistener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // Each row's tag holds its views, and the remote number is read from there rather than
            // from the cursor.
            ConversationsAdapter.ConversationListItemViews views = (ConversationsAdapter.ConversationListItemViews) view
                    .getTag();
            if (views != null) {
                String sipid = views.getRemoteNumber();
                String group = null;
                try {
                    Intent intent = getIntent();
                    // A number containing a comma gets a null group; any other number takes the
                    // row's contactTo as its group.
                    if (sipid != null) {
                        if (!sipid.contains(",")) {
                            group = views.contactTo;
                        }
                    }
                    // The number is resolved through the message database, then all whitespace is
                    // stripped for both extras, so "100 200" is returned as "100200".
                    sipid = SipChatManage.getDatabaseRemoteNumber1(sipid, Global.getAppContext());
                    intent.putExtra(Intent.EXTRA_PHONE_NUMBER, sipid.replaceAll("\\s", ""));
                    intent.putExtra("sipID", sipid.replaceAll("\\s", ""));
                    intent.putExtra("groupname", group);
                    Settings.GROUP_NAME = group;
                    // The launching intent itself carries the result back; if anything above
                    // throws, nothing is returned and the screen stays open.
                    setResult(Activity.RESULT_OK, intent);
                    SipChatUserNew.this.finish();
                } catch (Exception e) {

                }
            }

        }
    };


    /* Text change listener.
     * Filters the conversation list by the numbers of the contacts matching the search text.
     * */
    private List<String> CONVERSATION_SEARCHLIST = null;
    String selectionArgs = null;
    /**
     * Builds CONVERSATION_SEARCHLIST from every known contact whose name or first number contains
     * the text, adding the contact's number and then the search text, two entries per match.
     * Typing "an" with one match "Dan" at "1001" gives ["1001", "an"]; with no match the list is
     * just ["an"].
     */
    private TextWatcher watcher1 = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {

            String name = AutoEdit.getText().toString()
                    .toLowerCase();

            Search_text = AutoEdit.getText().toString().trim();
            try {


                if (NGNContacts.AllNGNContact != null) {

                    // Whitespace-only text goes to the clearing branch, but since its raw length
                    // is not zero, the finally block does not reload the list.
                    if (name.toString().trim().length() > 0) {

                        // A single character changes nothing and leaves the current list and
                        // search state as they were.
                        if (name.length() > 1) {
                            if (CONVERSATION_SEARCHLIST == null)
                                CONVERSATION_SEARCHLIST = new ArrayList<String>();
                            else
                                CONVERSATION_SEARCHLIST.clear();
                            for (NgnContact gc : NGNContacts.AllNGNContact) {
                                String temp_name = gc.getmDisplayName() != null ? gc.getmDisplayName()
                                        .toLowerCase() : "";
                                String temp_num = gc.getmFirstnumber() != null ? gc.getmFirstnumber().toLowerCase() : "";

                                if (temp_name.contains(name) || temp_num.contains(name)) {
                                    CONVERSATION_SEARCHLIST.add(temp_num.trim());
                                    CONVERSATION_SEARCHLIST.add(name.trim());
                                }
                            }

                            // With no matching contact the raw search text is still passed, so the
                            // query gets at least one argument.
                            if (CONVERSATION_SEARCHLIST.size() == 0) {
                                CONVERSATION_SEARCHLIST.add(name.trim());
                            }
                            searchLoader();
                        }
                    } else {
                        // Empty text resets every piece of search state so the next load is
                        // unfiltered.
                        if (CONVERSATION_SEARCHLIST != null) {
                            CONVERSATION_SEARCHLIST.clear();
                        }
                        CONVERSATION_SEARCHLIST = null;
                        selectionArgs = null;
                        Search_text = null;
                    }

                }

            } catch (Exception e) {

            } finally {

                // Runs for empty text even after an exception or when there is no contact list, so
                // clearing the box reloads conversations.
                if (name.length() == 0) {
                    searchLoader();
                }
            }

        }
    };

    /* Contact list click listener. Returns the selected contact to the caller.
     * */

    AdapterView.OnItemClickListener schedulelistener = new AdapterView.OnItemClickListener() {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The clicked contact is parked in BigCache only for this call and cleared afterwards.
            BigCache = (NgnContact) parent.getItemAtPosition(position);

            if (BigCache != null) {

                addContactAt(BigCache);

            }
            BigCache = null;
        }
    };


    /* Whether the API level is 14 or higher
     * */
    boolean isApiLevelgearter14() {
        // Returns true for API level 14 and above, false otherwise.
        if (Build.VERSION.SDK_INT >= 14) {
            return true;
        }
        return false;
    }


    /* Contact picked from the contact list */

    private NgnContact BigCache = null;

    /* Returns the selected contact's number and group name to the caller */
    private synchronized void addContactAt(NgnContact cache) {

        // Unlike the conversation path, a number without a comma gets the fixed group "none", and
        // one with a comma gets null.
        String group = null;
        try {
            String sipid = cache.getmFirstnumber();
            Intent intent = getIntent();
            if (sipid != null) {
                if (!sipid.contains(",")) {
                    group = "none";
                }
            }

            // The first number is resolved and stripped of whitespace exactly as for a picked
            // conversation.
            sipid = SipChatManage.getDatabaseRemoteNumber1(sipid, Global.getAppContext());
            intent.putExtra(Intent.EXTRA_PHONE_NUMBER, sipid.replaceAll("\\s", ""));
            intent.putExtra("sipID", sipid.replaceAll("\\s", ""));
            intent.putExtra("groupname", group);
            Settings.GROUP_NAME = group;
            // Returns the launching intent with the extras; a failure above leaves the screen open
            // with no result.
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception e) {

        }

    }

    /* Reloads the conversation list, filtered by the search list when it has entries
     * */
    void searchLoader() {
        // Same swap-then-close cursor handling as chatAdapter, but the list view is never hidden
        // here, even when the result is empty.
        Cursor oldCursor = cursorconvrsation;
        // The search list becomes the query's selection arguments with no selection clause; for
        // ["1001", "an"] two arguments are passed.
        if (CONVERSATION_SEARCHLIST != null && CONVERSATION_SEARCHLIST.size() > 0) {
            String[] searcharray = CONVERSATION_SEARCHLIST.toArray(new String[CONVERSATION_SEARCHLIST.size()]);

            try {
                cursorconvrsation = getContentResolver().query(SipMessage.THREAD_URI, null, null, searcharray, null);
            } catch (Exception e) {
                // If the filtered query throws, it falls back to loading every conversation.
                cursorconvrsation = getContentResolver().query(SipMessage.THREAD_URI, null, null, null, null);
            }
        } else {
            cursorconvrsation = getContentResolver().query(SipMessage.THREAD_URI,
                    null, null,
                    null, null);

        }
        Utils.e("", "conversation size " + cursorconvrsation.getCount());
        conversationsAdapter = new ConversationsAdapter(SipChatUserNew.this, cursorconvrsation, false);
        listviewChatlog.setAdapter(conversationsAdapter);
        if (oldCursor != null && oldCursor != cursorconvrsation) oldCursor.close();
    }

}
