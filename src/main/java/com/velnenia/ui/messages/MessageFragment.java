/*
 * Shows one chat conversation and sends text, stickers, locations, contacts and media through the
 * bound ISipService. Message rows come from the provider through a CursorLoader, whose sort order
 * also carries a LIMIT window that Checklimit recomputes. A broadcast receiver registered in
 * onCreate and unregistered in onDestroy handles typing, group rename, presence, participant and
 * message-received intents; it updates the header and sends read acknowledgements. Much state
 * lives in static fields (remoteFrom, the paging counters, service, the adapter) and in Settings,
 * so it is shared with other classes and outlives any one instance. Media goes out through
 * Utils.uploadinMsgCode or the upload tasks and comes in through the download tasks; its message
 * bodies are fields joined by "@@!@!!@!@@".
 */
package com.velnenia.ui.messages;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.velnenia.Contacts.ContactQuery;
import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.api.ISipService;
import com.velnenia.api.SipMessage;
import com.velnenia.api.SipProfile;
import com.velnenia.api.SipUri;
import com.velnenia.db.DBAdapter;
import com.velnenia.doodle.MainActivity;
import com.velnenia.models.CallerInfo;
import com.velnenia.screens.ContactDetailFragActivity;
import com.velnenia.screens.ContactDetailFragment;
import com.velnenia.screens.Contact_View1;
import com.velnenia.screens.Contact_View;
import com.velnenia.screens.GroupDetail;
import com.velnenia.screens.MapScreen1;
import com.velnenia.screens.MapScreen;
import com.velnenia.screens.SelectImage;
import com.velnenia.screens.SipChatUser;
import com.velnenia.screens.SipChatUserNew;
import com.velnenia.screens.VoiceCallDetailFragActivity;
import com.velnenia.screens.imagepreview2;
import com.velnenia.service.SipNotifications;
import com.velnenia.service.SipService;
import com.velnenia.utils.CustomEmojis;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Global;
import com.velnenia.utils.Ringer;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.SmileyParser;
import com.velnenia.utils.StickerGrid;
import com.velnenia.utils.Utils;
import com.velnenia.utils.clipboard.ClipboardWrapper;
import com.velnenia.utils.json.JsonHelper;
import com.velnenia.utils.json.MyArray;
import com.velnenia.widgets.AccountChooserButton;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chat screen for a single conversation: message list, composer, attachment drawers, and taps on
 * media, location and contact messages.
 * Chat screen list fragment that builds a pick-list dialog for audio, text, contact and location
 * messages. Each dialog fills the shared Settings.Poplist, copies it into option, and then matches
 * the tapped label back to an action.
 */
@SuppressLint("NewApi")

@TargetApi(11)
public class MessageFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
    View.OnClickListener {
  private static final String THIS_FILE = "ComposeMessage";
  /**
   * Set by the receiver when at least one typing entry matches this chat, and reset as soon as the
   * notice has been shown or skipped.
   */
  boolean showtypemessage = false;
  /**
   * Header text captured before a typing notice replaced it; a MESSAGE_RECEIVED broadcast puts it
   * back when the header still says "typing".
   */
  String statusBeforeTyping = "";
  /**
   * Static, so it is shared by every instance: set in onServiceConnected and cleared in
   * onServiceDisconnected and onDetach. sendMessage and sendMessage1 do nothing while it is null.
   */
  public static ISipService service;
  private SipNotifications notifications;
  /**
   * Called when the recipient picker returns without leaving an address in remoteFrom, so the host
   * can close the chat.
   */
  public interface OnQuitListener {
    public void onQuit();
  }

  public static final String Default_GroupName = "Velnenia Group";

  /**
   * Static so hideprogressbar and the upload, download and block-list tasks can toggle it without
   * holding the fragment.
   */
  private static ProgressBar progressBar;
  /**
   * Static composer field; photovideoOption reaches it as MessageFragment.bodyInput to move the
   * cursor to the end after a choice.
   */
  public static EditText bodyInput;
  private Button mBtoption;
  private ImageButton AttachmentsButton, chatOptionbtn, Emojitab, Stickertab;
  private ImageView backButton;
  private ImageButton EmoticanButton;
  private ImageButton sendButton;
  /**
   * Emoji and sticker drawer; frameLayout tracks whether it is meant to be open, and performClick
   * on slideBtn toggles the drawer itself.
   */
  private SlidingDrawer slider;
  /**
   * Attachment drawer, paired with frameChatLayout and slideChatbtn in the same way as the emoji
   * drawer.
   */
  private SlidingDrawer sliderChat;
  /**
   * Title of the chat: contact name, number with plus, or group name.
   */
  public static TextView fullFromText;
  public static TextView phoneText;
  private Button slideBtn;
  private Button slideChatbtn;
  public static TextView newGroup;
  private TextView fromText, Contact_ImageTxt;
  ImageView Contact_Image;
  ImageView bgChat;
  Bitmap bmp;

  private FrameLayout frameLayout;
  private FrameLayout frameChatLayout;

  private RelativeLayout bottemlayout;
  /**
   * Current conversation address with whitespace removed by setupFrom. Addresses that pass
   * Utils.isAlphaNumeric take the group paths throughout this class. Static, so it survives the
   * instance.
   */
  public static String remoteFrom;
  /**
   * executeMultipartPostVideo cancels it when the file is over 60 MiB; its own onPostExecute sets
   * it back to null.
   */
  public static UploadToNetworkVideo uploadToNetworkVideo;
  /**
   * While non-null, photovideoOption refuses a new camera photo and shows the upload-in-progress
   * dialog instead.
   */
  UploadToNetwork uploadToNetwork;
  private AccountChooserButton accountChooserButton;
  /**
   * Unread ids of this chat, read once in onViewCreated to work out where the list should scroll.
   */
  public static List<String> unreadMessageIds;
  /**
   * Label that hideDateLabelLater hides six seconds after it is started.
   */
  public static TextView mFab;

  private static final int MAP_LOCATION_REQUEST = 436;

  LinearLayout layout_location, layout_gallery, layouttake_photo, layout_share_contact, layout_doodle, layout_pushtotalk;

  /**
   * Non-null exactly while a voice note is being recorded; the touch handler checks it so a second
   * press does not start another recorder.
   */
  private MediaRecorder myAudioRecorder;
  private ImageView mimageView;

  /**
   * Request codes for onActivityResult. The camera photo uses the literal 3 and the contact picker
   * uses 1001, set where those activities are started.
   */
  private final static int DOODLE_ACTION_CALL = 3637;

  private final static int PICKUP_SIP_URI = 0;
  private final static int PICKUP_SIP_PARTICIPANT = 432;
  private final static int SELECT_PICTURE = 2;
  private final static int SELECT_VIDEO = 4444;
  private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 2503;
  private static final int Emotion_Result = 11;
  private static String Gen_Filename = "";
  /**
   * Full path of the latest generated image or voice file, used as the upload source.
   */
  private static String Gen_Filepath = "";
  /**
   * Being static, this value outlives the fragment instance and keeps steering chooseSipUri
   * until it is changed.
   * Holds the body of a contact message being forwarded, set just before chooseSipUri is called.
   */
  private static String fwd = null;
  private static String[] fwdarr = null;
  /**
   * Set after GroupDetail reports an add; the next participant-picker result reopens GroupDetail
   * and clears it.
   */
  public static boolean AddChatParticipant = false;

  /**
   * Image link of the current chat's photo, set from the group link or the contact, and passed to
   * GroupDetail as "Image".
   */
  public static String contactImageUrl = null;
  /**
   * Static list reference used by updateCell, hideDateLabelLater and the scroll post in
   * onLoadFinished.
   */
  static ListView messageListView = null;
  private OnQuitListener quitListener;
  private ClipboardWrapper clipboardManager;
  /**
   * The receiver matches this action exactly with equalsIgnoreCase, while the typing and group
   * actions below are matched with contains.
   */
  public static final String UPDATE_PARTICIPANTBroadcast = "com.velnenia.UPDATE_PARTICIPANT$$$";

  public static final String UPDATE_GROUPBroadcast = "com.velnenia.UPDATE_GROUPBroadcast####";
  public static final String TYPING_Broadcast = "com.velnenia.TYPING_Broadcast####";
  public static final String READ_MESSAGE_ACKNOWLEDE = "com.velnenia.READ_@@_ACKNOWLEDE_@@_MESSAGE";
  private String selectedImagePath;
  private String selectedVideoPath;
  private GridView gridView;
  public ViewGroup viewGroup;
  /**
   * Toggled around a server history fetch: the progress block shows while the request runs, and
   * the load-more block comes back after reloadMessagesLater or an empty reply.
   */
  public static LinearLayout load_more_block, progress_more_block;
  public static TextView load_more;
  private static final SimpleDateFormat date1 = new SimpleDateFormat("dd/MM/yy");
  /**
   * Id of the last acknowledged message when another activity was current; cleared on send, in
   * onDestroy, and ten seconds after checksmsg.
   */
  public static String unreadmsg = "";
  private static final int ALERT_DIALOG = 1;
  public static Activity checkactivity = null;
  /**
   * Sort clause handed to the loader; Checklimit appends "LIMIT start,count" to it, and
   * loadInBackground reads it again on every load.
   */
  public static String sortordermessage = "date ASC";
  public static Long curtime;
  /**
   * Delete-selection toggle; while checked, the Delete and Cancel buttons are visible.
   */
  private CheckedTextView editChecktxt;
  /**
   * Forward-selection toggle; while checked, the forward buttons are visible.
   */
  private CheckedTextView editChecktxt1;
  /**
   * Info toggle; every path that leaves a selection mode sets it checked again.
   */
  private CheckedTextView infoChecktxt;
  CheckedTextView chatcall_Image;
  public static Button Delete;
  public static Button Cancel_del;
  public static Button forward_cancel;
  public static Button forward_del;
  public static Button blockbutton;
  LinearLayout block;
  public static Button addbutton;
  CheckedTextView setting;
  private String filemanagerstring;
  // list position to scroll to once the next load has finished
  public static int pendingScrollPosition;
  int messageCount;
  public static String curLen = "50";
  /**
   * Row count of the latest loaded cursor; the load-more handler overwrites it with the full
   * stored count before comparing with curend.
   */
  public static int curfullLength = 0;
  /**
   * Total stored rows, counted once when onCreateLoader runs with it at 0 and again by Checklimit
   * mode 2; onDestroy resets it to 0.
   */
  public static int curLength = 0;
  /**
   * Offset and count of the SQL LIMIT window. For example, curstart 70 and curend 50 load rows 71
   * to 120 of the ascending list.
   */
  public static int curstart = 0;
  public static int curend = 0;
  /**
   * False after onStart and true again after clearReferences; static, so other classes can read
   * it.
   */
  public static Boolean visi = true;
  /**
   * Name and index of the shared image being sent, written by onResume before each sendimage call.
   */
  String sharedImageName;

  public static final String INSERT_GROUPINTABLE = "com.velnenia.UPDATE@@INSERT_GROUPINTABLE";
  /**
   * Created in onStart; getdateid reads through it, so onStart creates it before calling
   * getdateid.
   */
  private DBAdapter.DatabaseHelper databaseHelper;

  public static int firstVisiblePosition = 0;

  private static final int GET_GROUP_INFO = 777;
  /**
   * Static adapter; it also holds the checkBody and checkDate selection lists that the delete and
   * forward buttons read.
   */
  public static MessageAdapter mAdapter;
  /**
   * mUnicode is the random id of the current upload or recording; executeMultipartPost later
   * overwrites it with the server's last response line.
   */
  private String mUsername = "", mUnicode = "", mfilename = "";
  /**
   * Labels of the dialog currently open. Each dialog's item handler indexes into this field, so
   * opening another dialog replaces what an older handler would read.
   */
  private String[] option = null;
  private String outputFile = null;

  int sharedImageIndex;
  /**
   * Whole seconds elapsed in the current recording, computed by the recording thread and shown as
   * 00:ss.
   */
  int check_time;
  /**
   * Recording deadline in milliseconds; setting it to 0 ends the thread's wait loop early.
   */
  long timerEnd;
  Global global;
  Ringer ringer;
  /**
   * Last tapped or long-pressed message. The copy and share handlers of the dialogs read this
   * field, not their own parameter.
   */
  SipMessage mesg;
  ProgressDialog dialog;
  private ProgressDialog progDlg = null;
  ProgressBar voiceprogressbar;
  File f;
  File video;
  /**
   * Timestamp and message id of the oldest loaded row, sent as the starting point of a history
   * request.
   */
  String time = "";
  String uid = "";
  /**
   * Playback flags shared by every audio row: play is true while a clip runs, pause is true while
   * a tap would pause it.
   */
  Boolean play = false;
  Boolean pause = false;
  private MediaPlayer audioPlayer;
  /**
   * Tells the grid click handler whether it currently shows stickers (send a sticker) or emojis
   * (append to the composer).
   */
  boolean isStickerClick = false;
  /**
   * Handles the broadcasts registered in onCreate; each branch reads the static remoteFrom and
   * views, so it relies on onCreateview having run.
   */
  final BroadcastReceiver receiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Typing notices arrive as entries in the shared MyArray.Typinglist, not as intent extras.
      if (intent.getAction().contains(TYPING_Broadcast)) {

        if (remoteFrom != null) {
          // Captured before the notice overwrites the header, so the timer below restores this
          // exact text.
          String typingmessageold = fromText.getText().toString();
          statusBeforeTyping = typingmessageold;
          if (MyArray.Typinglist != null && MyArray.Typinglist.size() > 0) {
            String typingNames = "";

            for (int i = 0; i < MyArray.Typinglist.size(); i++) {

              String num = MyArray.Typinglist.get(i).get("number");
              String typerName;
              // An entry belongs to this chat when remoteFrom contains the last eight digits of
              // its "number". The shown name comes from "number1", looked up in contacts with "+"
              // removed, or the raw value when there is no contact.
              if (remoteFrom.contains(NGNContacts.getlast8digitNumber(num))) {
                showtypemessage = true;
                String typerNumber = MyArray.Typinglist.get(i).get("number1");
                NgnContact contact2 = NGNContacts.getNgnContact(Utils.getNormalizedNumber(typerNumber).replace(
                    "+", ""));
                if (contact2 != null) {
                  typerName = contact2.getmDisplayName();
                } else {
                  typerName = typerNumber;
                }
                // Names are joined with ", ", so two matching typers A and B give "A, B".
                if (typingNames.equals("")) {
                  typingNames = typerName;
                } else {
                  typingNames = typingNames + ", " + typerName;
                }
              }
            }

            if (showtypemessage) {
              showtypemessage = false;
              String typingText;

              // Group chats show who is typing, for example "A, B is typing..."; one-to-one chats
              // show only "typing...".
              if (Utils.isAlphaNumeric(remoteFrom)) {
                typingText = typingNames + " is typing...";
              }

              else {
                typingText = "typing...";
              }

              fromText.setText(typingText);

              // Restore the previous status text after the typing notice expires
              CountDownTimer cTimer = new CountDownTimer(8000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                  // Restores the text captured when this broadcast arrived and empties the whole
                  // typing list, so each entry counts for one eight-second window only.
                  fromText.setText(typingmessageold);
                  if (MyArray.Typinglist != null) {

                    MyArray.Typinglist.clear();
                  }
                }
              };
              cTimer.start();
            } else {
              showtypemessage = false;

            }
          }
        }
      } else if (intent.getAction().contains(UPDATE_GROUPBroadcast)) {

        // Runs only once the header view exists and a chat is open; otherwise the rename is
        // ignored.
        if (fullFromText != null && remoteFrom != null && remoteFrom.length() > 0) {

          // The new name is read from storage for remoteFrom; an empty or null result leaves the
          // header as it is.
          String temp = SipChatManage.getGroupName(context, remoteFrom);

          if (temp != null && temp.length() > 0) {

            String name = intent.getStringExtra("sender");

            // The sender's number becomes a display name when a contact exists for it.
            NgnContact contact = NGNContacts.getfromALLNgnContact(name);
            if (contact != null) {
              name = contact.getmDisplayName();
            }
            Settings.GROUP_NAME = temp;
            Settings.GROUP_NAME = Utils.unescapeJavaString(Settings.GROUP_NAME);
            fullFromText.setText(Settings.GROUP_NAME);
            // The toast and photo refresh happen only while the fragment is visible, but the
            // header text is updated in any case.
            if (isVisible() && name != null) {

              Toast.makeText(context, name + " change group name as " + Settings.GROUP_NAME, Toast.LENGTH_LONG).show();

              getPhoto(contactImageUrl);

            }
          }
        }
      }

      else if (intent.getAction().equalsIgnoreCase("com.velneniaAPP.REFRESH_PRESENCE")
          || intent.getAction().equalsIgnoreCase("com.velneniaAPP.update_contacts")) {

        // Presence is shown only for one-to-one chats; group addresses skip this branch.
        if (remoteFrom != null && !Utils.isAlphaNumeric(remoteFrom) && fromText != null) {
          NgnContact contact = NGNContacts.getNgnContact(remoteFrom);
          if (contact != null) {
            if (contact.getImageUrl() != null) {
              getPhoto(contact.getImageUrl());
            }
            String mobile = String.valueOf(contact.getmId());
            // App users show "online" or their last-seen time while the network is up. The line is
            // hidden when offline, for contacts that are not app users, and when no contact is
            // found.
            if (contact.isAppUser()) {
              if (Utils.isNetworkAvailable(getActivity())) {
                if (contact.getStatusCurrent()) {
                  fromText.setText(R.string.online);
                } else {
                  fromText.setText(contact.getOfftime());
                }
              } else {
                Utils.e("isNetworkAvailable===", "isNetworkAvailable===" + contact.getStatusCurrent());
                fromText.setText("");
                fromText.setVisibility(View.GONE);
              }

            } else {
              Utils.e("contact.isAppUsere===", "isNetworkAvailable===" + contact.getStatusCurrent());
              fromText.setText("");
              fromText.setVisibility(View.GONE);
            }

            String imageUl = contact.getImageUrl();

            // The photo is reloaded only when both links are known and differ, for example after
            // the contact changes their picture.
            if (imageUl != null && contactImageUrl != null
                && !contactImageUrl.equalsIgnoreCase(imageUl)) {
              contactImageUrl = contact.getImageUrl();
              getPhoto(contactImageUrl);

            }
          }

          else {
            Utils.e("contactnull===", "" + contact);
            fromText.setText("");
            fromText.setVisibility(View.GONE);
          }

        }

      } else if (intent.getAction().equalsIgnoreCase(UPDATE_PARTICIPANTBroadcast)) {

        String name = intent.getStringExtra("sender");
        // The old, new and state extras are dereferenced here, before the try block, so the sender
        // must supply them.
        String oldNumber = intent.getStringExtra("old").replaceAll("\\s", "");
        String newNumber = intent.getStringExtra("new").replaceAll("\\s", "");
        String state = intent.getStringExtra("state");
        String removeNumber = null;
        // removeNumber is read only for the removal state; every other state leaves it null and
        // gives a shorter toast.
        if (state.equalsIgnoreCase(GroupDetail.removeParticipantString)) {
          removeNumber = intent.getStringExtra("removeNumber");
        }
        try {
          if (remoteFrom != null && remoteFrom.length() > 0 && fullFromText != null
              && fromText != null) {

            if (oldNumber != null && oldNumber.length() > 0) {
              // Reacts only when the changed group is the one on screen.
              if (oldNumber.trim().equalsIgnoreCase(remoteFrom.trim())) {

                NgnContact contact = NGNContacts.getNgnContact(name);
                if (contact != null) {
                  String savename = contact.getmDisplayName();
                  name = savename;
                }

                if (removeNumber != null) {
                  NgnContact rcontact = NGNContacts.getNgnContact(removeNumber);
                  if (rcontact != null) {
                    String rname = rcontact.getmDisplayName();
                    removeNumber = rname;
                  }

                }

                // When the old address has no comma, the header falls back to the group name and
                // the photo is cleared.
                if (!oldNumber.contains(",")) {
                  Settings.GROUP_NAME = Utils.unescapeJavaString(Settings.GROUP_NAME);
                  fullFromText.setText(Settings.GROUP_NAME);
                  fromText.setText("");
                  fromText.setVisibility(View.GONE);
                  contactImageUrl = null;
                  getPhoto(contactImageUrl);
                }
                String toastStr = null;
                if (removeNumber != null) {
                  // Parts are concatenated with no separator, so any spacing has to come from the
                  // state text.
                  toastStr = removeNumber + state + name;
                } else {
                  toastStr = name + state;
                }
                Toast.makeText(context, toastStr, Toast.LENGTH_LONG).show();
                try {

                  getArguments(remoteFrom, remoteFrom, Settings.GROUP_NAME);
                  // remoteFrom is passed as the same String object, so setupFrom's reference check
                  // fails and only the background is refreshed; the finally block then restarts
                  // the loader.
                  setupFrom(remoteFrom, remoteFrom, Settings.GROUP_NAME);
                  onCreateLoader(0,
                      MessageFragment.getArguments(remoteFrom, remoteFrom, Settings.GROUP_NAME));
                } catch (Exception e) {

                } finally {
                  loadMessageContent();
                }
              }
            }

          }
        } catch (Exception e) {

        }
      }
      else if (intent.getAction().contains("com.velnenia.service.MESSAGE_RECEIVED")) {
        // Grows the LIMIT window by one row so the new message fits without dropping the oldest
        // loaded one.
        MessageFragment.this.Checklimit(0);
        if (fromText.getText().toString().contains("typing")) {

          fromText.setText(statusBeforeTyping);
        }

        String number = intent.getStringExtra("sender");
        String body = intent.getStringExtra("body");
        Utils.e("", "body == >" + body);
        // Read handling applies only to messages from the chat on screen.
        if (number != null && remoteFrom != null && number.equalsIgnoreCase(remoteFrom)) {

          long acc_id = SipChatManage.getActiveAccountId(context);
          // Read receipts are sent only when the user's seen_status privacy setting allows it.
          boolean isSeen = NGNContacts.getPrivacySetting(context, "seen_status");

          // One-to-one chats with receipts on send one acknowledgement per unread id, built in the
          // fixed marker format, and mark each id read locally.
          if (isSeen && !Utils.isAlphaNumeric(remoteFrom)) {
            List<String> list = SipChatManage.getUnreadIds(context, remoteFrom);
            for (String uni : list) {

              String sendAcknwlde = "@@ACK##@@##NOL##@@##EDG@@" + uni + "@@ACK##@@##NOL##@@##EDG@@3";
              if (service != null && isSeen) {
                try {

                  service.sendMessage(sendAcknwlde, remoteFrom, (int) acc_id);
                } catch (RemoteException e) {
                  e.printStackTrace();
                } finally {

                  Activity currActivity = global.getCurrentActivity();
                  // When a different activity is current, the id is kept in unreadmsg instead of
                  // being dropped.
                  if (checkactivity != currActivity) {

                    unreadmsg = uni;
                  }

                  SipChatManage.setReadMessage(context, remoteFrom, uni);
                }
              }
            }

          } else {

            // Groups, or chats with receipts off, mark every row from this sender read in the
            // provider directly, without sending anything.
            ContentValues args = new ContentValues();

            args.put("read", true);
            Utils.e("", "SipMessage.MESSAGE_URI == >" + SipMessage.MESSAGE_URI.toString());
            getActivity().getContentResolver().update(SipMessage.MESSAGE_URI, args, "sender=?",
                new String[] {
                  remoteFrom
                });
          }

          // Sent after either branch so that listeners refresh their read state.
          Intent broadcast = new Intent();
          broadcast.setAction("@@ACK##RE@@##AD##EDG@@");
          context.sendBroadcast(broadcast);
        }
      }
    }

  };
  CustomEmojis customEmojis;
  /**
   * Queue of messages to forward: each map holds the body under "name" and the sort key under
   * "time". The picker result sends it and then clears it.
   */
  List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
  byte[] byteImage1 = null;
  byte[] byteImage2 = null;

  StickerGrid stickerGrid;

  private ServiceConnection connection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName arg0, IBinder arg1) {
      // The binder becomes usable only here, after onAttach's bindService completes, so sends
      // attempted before this point are skipped.
      service = ISipService.Stub.asInterface(arg1);
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
      service = null;
    }
  };

  /**
   * Last emoji grid position inserted, written by EmotionSolution.
   */
  int index = -1;
  /**
   * Byte counters of the current video download, used to compute Settings.jumpTimeD as a
   * percentage.
   */
  int downloadedSize = 0;
  int totalSize = 0;

  // Opens the option dialog matching the type of the long-pressed message
  AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      MessageAdapter.MessageListItemViews tagView = (MessageAdapter.MessageListItemViews) view.getTag();
      Utils.e("", "postion :" + position);
      // When the adapter returns no cursor, mesg keeps the previously tapped message.
      Cursor c = (Cursor) mAdapter.getItem(position);
      if (c != null) {
        mesg = new SipMessage(c);
      }
      // The type is checked in this order: image prefix, video prefix or .mp4 ending, audio marker
      // or .3gp ending, location marker, contact marker, then plain text.
      if (mesg.getBodyContent().startsWith("ImageFile@@!@!!@!@@")) {
        ImageClickDialog(mesg, tagView);
      } else if (!mesg.getBodyContent().startsWith("VideoFile@@!@!!@!@@")
          && !mesg.getBodyContent().endsWith(".mp4")) {
        if (!mesg.getBodyContent().contains("AudioFile@@!@!!@!@@")
            && !mesg.getBodyContent().endsWith(".3gp")) {
          if (mesg.getBodyContent().contains("LOCATION@@!@!!@!@@")) {
            locationclickdialog(mesg);
          } else if (mesg.getBodyContent().contains("ContactFile@@!@!!@!@@")) {
            contactClickDialog(mesg);
          } else {
            msgClickDialog(mesg);
          }
        } else {
          AudioClickDialog(mesg, tagView);
        }
      } else {
        VideoClickDialog(mesg, tagView);
      }
      // Returning true consumes the long press, so the normal item click does not fire as well.
      return true;
    }
  };

  /**
   * Intent field reused by the video branches of photovideoOption and nulled after each launch.
   */
  Intent i;

  InputMethodManager imm;

  /**
   * Non-null while an image download runs; the task clears it in doInBackground's finally, and the
   * download menu checks it to allow one download at a time.
   */
  DownloadTask downloadTask;

  /**
   * Non-null while a video or audio download runs; cleared by the task's onPostExecute or
   * onCancelled.
   */
  DownloadTaskVideo downloadTaskV;

  /**
   * Limits typing notices to one per eight-second window; clearTypingFlagLater resets it.
   */
  boolean isstillTyping = false;
  int secondsLeft = 0;

    public void setOnQuitListener(OnQuitListener listener)
    {
        this.quitListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // The list exists only from here on, so the static reference and the context-menu hookup
        // are set up now rather than in onCreate.
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        ListView lv = getListView();
        messageListView = getListView();

        lv.setOnCreateContextMenuListener(this);

    }




    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The Ringer plays the short send sound in playsound.
        ringer = new Ringer(getActivity());
        SmileyParser.init(getActivity());
        notifications = new SipNotifications(getActivity());
        clipboardManager = ClipboardWrapper.getInstance(getActivity());
        // Records this activity as current; clearReferences clears it only if it is still this
        // activity.
        global = new Global();
        global.getDateList().clear();
        global.setCurrentActivity(getActivity());

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.velnenia.UPDATE_GROUPBroadcast####");
        filter.addAction("com.velnenia.TYPING_Broadcast####");
        filter.addAction("com.velneniaAPP.REFRESH_PRESENCE");
        filter.addAction("com.velneniaAPP.update_contacts");
        filter.addAction("com.velnenia.UPDATE_PARTICIPANT$$$");
        filter.addAction("com.velnenia.service.MESSAGE_RECEIVED");
        // Registered against the activity and matched by the unregister call in onDestroy; the
        // receiver touches views that onCreateView creates later.
        getActivity().registerReceiver(receiver, filter);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.compose_message_activity, container, false);
        new Utils(getActivity());
        // Looks up every view once and keeps it in fields, several of them static, for the
        // listeners and broadcast handlers.
        onCreateview(v);

        return v;
    }

    void onCreateview(View v)
    {

        progress_more_block = (LinearLayout) v.findViewById(R.id.progress_more_block);
        load_more_block = (LinearLayout) v.findViewById(R.id.load_more_block);
        load_more = (TextView) v.findViewById(R.id.load_more);
        fullFromText = (TextView) v.findViewById(R.id.subject);
        Contact_Image = (ImageView) v.findViewById(R.id.person);
        Contact_ImageTxt = (TextView) v.findViewById(R.id.header);
        chatcall_Image = (CheckedTextView) v.findViewById(R.id.calltxt);
        setting = (CheckedTextView) v.findViewById(R.id.setting);
        phoneText = (TextView) v.findViewById(R.id.user_phone);
        backButton = (ImageView) v.findViewById(R.id.back);
        viewGroup = (ViewGroup) v.findViewById(R.id.relSubject);

        EmoticanButton = (ImageButton) v.findViewById(R.id.emotionButton);
        AttachmentsButton = (ImageButton) v.findViewById(R.id.attachments);
        chatOptionbtn = (ImageButton) v.findViewById(R.id.Chat_option);
        newGroup = (TextView) v.findViewById(R.id.new_group);
        bgChat = (ImageView) v.findViewById(R.id.backgroundID);

        gridView = (GridView) v.findViewById(R.id.gridview1);

        Emojitab = (ImageButton) v.findViewById(R.id.Slideremoticon);
        Stickertab = (ImageButton) v.findViewById(R.id.SliderSticker1);

        progressBar = (ProgressBar) v.findViewById(R.id.Progress);

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        frameChatLayout = (FrameLayout) v.findViewById(R.id.frameChat);
        slider = (SlidingDrawer) v.findViewById(R.id.slideDrawer);
        sliderChat = (SlidingDrawer) v.findViewById(R.id.slideDrawerChatoption);
        slideBtn = (Button) v.findViewById(R.id.handle);
        slideChatbtn = (Button) v.findViewById(R.id.handleChatoption);

        layouttake_photo = (LinearLayout) v.findViewById(R.id.takephoto_video);
        layout_gallery = (LinearLayout) v.findViewById(R.id.take_gallery);
        layout_doodle = (LinearLayout) v.findViewById(R.id.send_doodle);
        layout_pushtotalk = (LinearLayout) v.findViewById(R.id.pushto_talk);
        layout_share_contact = (LinearLayout) v.findViewById(R.id.share_contact);
        layout_location = (LinearLayout) v.findViewById(R.id.send_location);
        Delete = (Button) v.findViewById(R.id.del);
        Cancel_del = (Button) v.findViewById(R.id.cancel);
        forward_del = (Button) v.findViewById(R.id.forward_del);
        forward_cancel = (Button) v.findViewById(R.id.forward_cancel);
        addbutton = (Button) v.findViewById(R.id.addbutton);
        blockbutton = (Button) v.findViewById(R.id.blockbutton);
        block = (LinearLayout) v.findViewById(R.id.block);
        // Hidden by default; setupFrom shows it for numbers that are not saved contacts.
        block.setVisibility(View.GONE);
        Utils.setFontStyle(getActivity(), Delete);
        Utils.setFontStyle(getActivity(), Cancel_del);


        frameLayout = (FrameLayout) v.findViewById(R.id.frame);

        fromText = (TextView) v.findViewById(R.id.subjectLabel);
        bodyInput = (EditText) v.findViewById(R.id.embedded_text_editor);

        accountChooserButton = (AccountChooserButton) v.findViewById(R.id.accountChooserButton);

        sendButton = (ImageButton) v.findViewById(R.id.send_button);

        accountChooserButton.setShowExternals(false);
        editChecktxt = (CheckedTextView) v.findViewById(R.id.delete);
        editChecktxt1 = (CheckedTextView) v.findViewById(R.id.forwarddelete);
        infoChecktxt = (CheckedTextView) v.findViewById(R.id.info);
        bottemlayout = (RelativeLayout) v.findViewById(R.id.bottom_panel);
        fromText.setVisibility(View.VISIBLE);
        // Watches the composer to send typing notices once the text is long enough.
        bodyInput.addTextChangedListener(fieldValidatorTextWatcher);

        mFab = (TextView) v.findViewById(R.id.fabbutton);

        registerForContextMenu(bodyInput);

        load_more_block.setVisibility(View.VISIBLE);

        // The drawer grid starts with emojis until a sticker tab is chosen.
        EmojiInitialize();


    }


    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapter, final View view, int position, long id)
        {
            final MessageAdapter.MessageListItemViews tagView = (MessageAdapter.MessageListItemViews) view.getTag();
            Utils.e("", "postion :" + position);

            Cursor c = (Cursor) mAdapter.getItem(position);

            // When the cursor is null, mesg stays as the previous message and the checks below act
            // on it.
            if (c != null)
                mesg = new SipMessage(c);

            Utils.e("ONclick", "mesg bock click--" + mesg.getBodyContent());
            // Hides the keyboard before any viewer or download starts.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);


            if (mesg.getBodyContent().startsWith("ImageFile") || mesg.getBodyContent().startsWith("VideoFile") || mesg.getBodyContent().startsWith("AudioFile"))
            {
                // Media bodies are fields joined by "@@!@!!@!@@", and at least four fields are
                // needed here; a shorter body opens nothing. For example, with fields "VideoFile", "a", "b" and " c.mp4",
                // Gen_Filename becomes "a@@!@!!@!@@b@@!@!!@!@@c.mp4" and fcontent becomes the
                // folder path plus "c.mp4".
                final String[] arr = mesg.getBodyContent().split("@@!@!!@!@@");
                if (arr.length < 4) return;
                Gen_Filename = arr[1] + "@@!@!!@!@@" + arr[2] + "@@!@!!@!@@" + arr[3].trim();
                final String fcontent = Utils.getFolderPath() + arr[3].trim();
                // The resolved path must lie inside the media folder; a name such as "../x.mp4"
                // resolves outside it, and the tap then does nothing.
                if (!isInsideFolder(Utils.getFolderPath(), fcontent))
                {
                    return;
                }
                // A failed outgoing media row is uploaded again under its original id and file
                // name, but only while online.
                if (mesg.getStatus() == SipMessage.STATUS_FAILED)
                {
                    if (Utils.isNetworkAvailable(getActivity()) && mesg.isOutgoing())
                    {
                        Utils.e("ONclick", "mesg bock click--11111" + mesg.getBodyContent());
                        tagView.upDownProgress.setVisibility(View.VISIBLE);
                        Utils.uploadinMsgCode(fcontent, remoteFrom, arr[2], arr[3].trim(), false, getActivity());

                        // After 300 ms the adapter is told to swap the whole cursor on the next
                        // load, so the row's new status shows.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                MessageAdapter.isAdapterReload = true;
                                MessageAdapter.targetPosition = -1;

                            }
                        }, 300);
                        Settings.video_sucess = mesg.getUnique_id().trim();

                    }
                } else if (Utils.isMediaMessage(mesg.getBodyContent()))
                {
                    // The local file decides between opening the media and downloading it first.
                    if (SipChatManage.checkFilexist(mesg.getBodyContent()))
                    {
                        if (mesg.getBodyContent().startsWith("ImageFile"))
                        {
                            try
                            {

                                String[] parts = mesg.getBodyContent().split("@@!@!!@!@@"); // Image Display Code
                                final String textCaption;
                                // The caption is field 6; a body with fewer than seven fields, or
                                // the values "null" or "NOCAPTIONTODISPLAY", gives an empty
                                // caption.
                                if (parts.length > 6)
                                {
                                    if (parts[6].equals("null") || parts[6].equals("NOCAPTIONTODISPLAY"))
                                    {
                                        textCaption = "";
                                    } else
                                    {
                                        textCaption = parts[6];
                                    }
                                } else
                                {
                                    textCaption = "";
                                }

                                Intent firstpage = new Intent(getActivity(), imagepreview2.class);
                                firstpage.putExtra("file", fcontent);
                                firstpage.putExtra("text", textCaption);
                                startActivity(firstpage);

                            } catch (Exception h)
                            {
                            }
                        } else if (mesg.getBodyContent().startsWith("AudioFile"))
                        {
                            // Only one player exists at a time; the previous clip is released and
                            // both flags reset before a new player is created.
                            if (audioPlayer != null)
                            {
                                audioPlayer.release();
                                play = false;
                                pause = false;
                            }
                            final MediaPlayer mp = MediaPlayer.create(getActivity(), Uri.parse(fcontent));
                            audioPlayer = mp;

                            if (fcontent.endsWith((".3gp")) || fcontent.endsWith(".mp3") || fcontent.endsWith(".Mp3") || fcontent.endsWith(".MP3"))
                            {
                                Utils.i("", "hello click audio");
                                Log.e("", "play----->>>" + play);

                                // This tap only arms a listener on the row's play icon; playback
                                // starts with the next tap on that icon.
                                tagView.chatImageview.setOnClickListener(new View.OnClickListener()
                                {
                                    public void onClick(View v)
                                    {
                                        // A listener left on an older row is ignored once another
                                        // audio message has replaced audioPlayer.
                                        if (mp != audioPlayer)
                                        {
                                            return;
                                        }
                                        if (v.getId() == R.id.Chat_Image && !play)
                                        {
                                            play = true;
                                            pause = true;
                                            mp.start();
                                            tagView.imglength.setText("0:00");
                                            mp.getDuration();
                                            tagView.chatImageview.setImageResource(R.drawable.push);
                                            // Ticks once a second over the clip length. Position
                                            // 75000 ms gives time 75, sec 15, min 1 and the label
                                            // "1:15"; 65000 ms gives "1:05".
                                            new CountDownTimer(mp.getDuration(), 1000)
                                            {
                                                String timer;

                                                public void onTick(long millisUntilFinished)
                                                {
                                                    if (mp != audioPlayer)
                                                    {
                                                        cancel();
                                                        return;
                                                    }
                                                    int time = mp.getCurrentPosition() / 1000;
                                                    int sec = time % 60;
                                                    if (sec < 10)
                                                    {
                                                        timer = "0" + sec;
                                                    } else
                                                    {
                                                        timer = "" + sec;
                                                    }
                                                    int min = time / 60;
                                                    tagView.imglength.setText(min + ":" + timer);
                                                }

                                                // Resets the icon and the play flag when the clip
                                                // ends, so the next tap starts it again.
                                                public void onFinish()
                                                {
                                                    tagView.chatImageview.setImageResource(R.drawable.play_audio);
                                                    if (mp != audioPlayer)
                                                    {
                                                        return;
                                                    }
                                                    int time = mp.getCurrentPosition() / 1000;
                                                    int sec = time % 60;
                                                    if (sec < 10)
                                                    {
                                                        timer = "0" + sec;
                                                    } else
                                                    {
                                                        timer = "" + sec;
                                                    }

                                                    int min = time / 60;
                                                    tagView.imglength.setText(min + ":" + timer);

                                                    play = false;
                                                }
                                            }.start();

                                        } else if (v.getId() == R.id.Chat_Image && pause)
                                        {
                                            tagView.chatImageview.setImageResource(R.drawable.play_audio);
                                            play = false;
                                            pause = false;
                                            mp.pause();
                                        }
                                    }
                                });

                            }

                        } else
                        {
                            if (mesg.getBodyContent().startsWith("VideoFile"))
                            {
                                // Videos open in an external viewer through ACTION_VIEW with the
                                // video/mp4 type; other endings do nothing.
                                if (fcontent.endsWith(".mp4"))
                                {
                                    Utils.i("", "hello click Video");
                                    File videoFile2Play = new File(fcontent);
                                    Intent i = new Intent();
                                    i.setAction(android.content.Intent.ACTION_VIEW);
                                    i.setDataAndType(Uri.fromFile(videoFile2Play), "video/mp4");
                                    startActivity(i);
                                }


                            }
                        }
                    } else
                    {
                        // Only one video or audio download may run. The row's id and file name go
                        // into Settings, where the adapter can match the row.
                        if (downloadTaskV == null)
                        {
                            Settings.unique_id32D = mesg.getUnique_id();
                            Settings.currentDownPath = arr[3];
                            downloadFileV(Gen_Filename);
                        } else
                        {
                            Utils.showOkDialogwithID(R.string.downloading_in_progress,R.string.ok, getActivity());
                        }
                    }
                }
            } else
            {

                if (mesg.getBodyContent().contains("LOCATION@@!@!!@!@@"))
                {
                    if (mesg.getStatus() == SipMessage.STATUS_FAILED && Utils.isNetworkAvailable(getActivity()) && mesg.isOutgoing())
                    {
                        // Resending a failed row appends the id separator and the row's original
                        // unique id, instead of letting sendMessage create a new one.
                        sendMessage1(mesg.getBodyContent() + "@@I#@@#N#@@#F#@@#O@@" + mesg.getUnique_id());
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                MessageAdapter.isAdapterReload = true;
                                MessageAdapter.targetPosition = -1;
                            }
                        }, 100);
                    }
                    final String[] arr = mesg.getBodyContent().split("@@!@!!@!@@");
                    if (mesg.getFullFrom() != null)
                    {

                        // MAP_NUMBER labels the pin on the map screen: "SELF" for own messages,
                        // otherwise the contact's name or the raw address.
                        if (mesg.getFullFrom().equalsIgnoreCase("SELF"))
                        {
                            Settings.MAP_NUMBER = "SELF";
                        } else
                        {
                            NgnContact mapnum = NGNContacts.getNgnContact(mesg.getFullFrom());
                            if (mapnum != null && mapnum.getmDisplayName() != null)
                            {
                                Settings.MAP_NUMBER = "" + mapnum.getmDisplayName();
                            } else
                            {
                                Settings.MAP_NUMBER = "" + mesg.getFullFrom();
                            }
                        }
                    }


                    // Fields 1 and 2 are latitude and longitude, in the order the map result
                    // builds them in onActivityResult.
                    Settings.Latitude1 = arr[1];
                    Settings.Longitude1 = arr[2];
                    Intent intent = new Intent(getActivity(), MapScreen1.class);
                    startActivity(intent);

                } else if (mesg.getBodyContent().contains("ContactFile@@!@!!@!@@"))
                {


                    if (mesg.getStatus() == SipMessage.STATUS_FAILED && Utils.isNetworkAvailable(getActivity()) && mesg.isOutgoing())
                    {
                        sendMessage1(mesg.getBodyContent() + "@@I#@@#N#@@#F#@@#O@@" + mesg.getUnique_id());
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                MessageAdapter.isAdapterReload = true;
                                MessageAdapter.targetPosition = -1;
                            }
                        }, 100);
                    }


                    // The contact screen reads the whole body from Settings.contactdata.
                    Settings.contactdata = mesg.getBodyContent();
                    Intent intent = new Intent(getActivity(), Contact_View.class);
                    startActivity(intent);


                } else
                {
                    // Plain text rows react to a tap only when they are failed outgoing messages
                    // and the device is online.
                    if (mesg.getStatus() == SipMessage.STATUS_FAILED && Utils.isNetworkAvailable(getActivity()) && mesg.isOutgoing())
                    {
                        sendMessage1(mesg.getBodyContent() + "@@I#@@#N#@@#F#@@#O@@" + mesg.getUnique_id());
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                MessageAdapter.isAdapterReload = true;
                                MessageAdapter.targetPosition = -1;
                            }
                        }, 100);
                    }

                }
            }

        }//onItemClick
    };

    TextWatcher fieldValidatorTextWatcher = new TextWatcher()
    {
        int keyCode;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

            // Runs on every edit; filterLongEnough decides whether a notice is due.
            filterLongEnough();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            if (keyCode == KeyEvent.KEYCODE_DEL)
            {
                filterLongEnough();
            }
        }

        private void filterLongEnough()
        {
            // Once the composer holds more than three characters and no notice was sent in the
            // last eight seconds, a typing marker goes out. Typing "hello" sends it at the fourth
            // character.
            if (bodyInput.getText().length() > 3 && !isstillTyping)
            {
                isstillTyping = true;
                Log.e("", "isstillTyping-------->>>");
                // The marker goes through sendMessage, so it gets a message id like any body, but
                // no send sound.
                sendMessage("TYPING!@!@!H5D4B21!@ZX0");
                clearTypingFlagLater();
            }
        }
    };

    /**
     * Compares canonical paths and adds a separator to the base, so "/a/bc" is not inside "/a/b".
     * An IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path)
    {
        try
        {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e)
        {
            return false;
        }
    }

    /**
     * The picture comes from Utils.setConPhoto for remoteFrom, run on the UI thread so background
     * callers can use it; the returned Bitmap is always null.
     */
    private Bitmap getPhoto(String imageUrl)
    {
        Bitmap photo = null;
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Utils.setConPhoto(remoteFrom, Contact_Image);
            }
        });
        return photo;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Binding with BIND_AUTO_CREATE starts SipService when needed; onDetach unbinds it.
		Intent serviceIntent = new Intent(getActivity(), SipService.class);
		getActivity().bindService(serviceIntent, connection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setDivider(null);

		// Every one of these views routes to onClick, which tells them apart by id.
		load_more.setOnClickListener(this);
		addbutton.setOnClickListener(this);
		blockbutton.setOnClickListener(this);
		bodyInput.setOnClickListener(this);

		EmoticanButton.setOnClickListener(this);
		AttachmentsButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		editChecktxt.setOnClickListener(this);
		infoChecktxt.setOnClickListener(this);

		fullFromText.setOnClickListener(this);
		chatcall_Image.setOnClickListener(this);

		setting.setOnClickListener(this);
		viewGroup.setOnClickListener(this);

		newGroup.setOnClickListener(this);
		Delete.setOnClickListener(this);
		Cancel_del.setOnClickListener(this);

		layouttake_photo.setOnClickListener(this);
		layout_gallery.setOnClickListener(this);
		layout_doodle.setOnClickListener(this);
		layout_pushtotalk.setOnClickListener(this);
		layout_share_contact.setOnClickListener(this);
		layout_location.setOnClickListener(this);

		Emojitab.setOnClickListener(this);
		Stickertab.setOnClickListener(this);

		editChecktxt1.setOnClickListener(this);
		forward_del.setOnClickListener(this);
		forward_cancel.setOnClickListener(this);

		view.findViewById(R.id.SliderSticker2).setOnClickListener(this);
		view.findViewById(R.id.SliderSticker3).setOnClickListener(this);
		view.findViewById(R.id.SliderSticker4).setOnClickListener(this);
		view.findViewById(R.id.SliderSticker5).setOnClickListener(this);
		view.findViewById(R.id.SliderSticker6).setOnClickListener(this);
		view.findViewById(R.id.SliderSticker7).setOnClickListener(this);
		view.findViewById(R.id.SliderSticker8).setOnClickListener(this);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {

				if (isStickerClick) {

					Utils.e("", "position for sticker" + position);
					// Sticker ids are numbered across tabs; offset by the preceding tab's size
					int pos = position + 1;
					// For example, on tab 3 position 4 gives pos = 5 +
					// Settings.STICKER_COUNT_SIZE2; tab 1 keeps pos = position + 1.
					if (StickerGrid.tabType == 2) {
						pos = pos + Settings.STICKER_COUNT_SIZE1; 
					} else if (StickerGrid.tabType == 3) {
						pos = pos + Settings.STICKER_COUNT_SIZE2; 
					}else if (StickerGrid.tabType == 4) {
						pos = pos + Settings.STICKER_COUNT_SIZE3; 
					}else if (StickerGrid.tabType == 5) {
						pos = pos + Settings.STICKER_COUNT_SIZE4; 
					}else if (StickerGrid.tabType == 6) {
						pos = pos + Settings.STICKER_COUNT_SIZE5; 
					}else if (StickerGrid.tabType == 7) {
						pos = pos + Settings.STICKER_COUNT_SIZE6; 
					}else if (StickerGrid.tabType == 8) {
						pos = pos + Settings.STICKER_COUNT_SIZE7; 
					}
					
					// A sticker is sent as its marker string followed by that global number.
					String info = "STICKER##S!@!T!@!I!@!C!@!K!@!E!@!R##" + pos;
					sendMessage(info);

				} else {
					EmotionSolution(position);
				}
			}
		});

		sendButton.setOnClickListener(this);

		// The loader is started before the adapter exists; the adapter starts with a null cursor
		// and receives rows in onLoadFinished.
		loadMessageContent();
		messageListView = getListView();
		mAdapter = new MessageAdapter(getActivity(), null);
		getListView().setAdapter(mAdapter);
		getListView().setOnItemClickListener(onItemClickListener);
		getListView().setOnItemLongClickListener(itemLongClickListener);
		unreadMessageIds = SipChatManage.getUnreadIds(getActivity(), remoteFrom);
		messageCount = SipChatManage.getcountallmsg(getActivity(),
				remoteFrom);
		// pendingScrollPosition is the number of already-read messages. For example, 50 messages
		// with 3 unread gives pendingScrollPosition = 47. These are static fields, so the counts
		// are shared by every instance.
		pendingScrollPosition = messageCount - unreadMessageIds.size();

		// Arguments follow the keys built by getArguments: "sender", "full_sender" and the display
		// name under "contact".
		String sender = getArguments().getString("sender");
		String fullSender = getArguments().getString("full_sender");
		String displayName = getArguments().getString("contact");
		if (displayName != null)
			Settings.GROUP_NAME = displayName;
		// A missing full sender falls back to the plain sender.
		if (fullSender == null)
			fullSender = sender;
		setupFrom(sender, fullSender, displayName);

		// With no address at all, the recipient picker opens; because remoteFrom is static, a
		// value left by an earlier instance also counts here.
		if (remoteFrom == null)
			chooseSipUri();

	}

	/**
	 * Returns true when the host may handle back; otherwise it closes the open drawer and returns
	 * false.
	 */
	public boolean onBackcheck() {
		boolean back = false;

		if (slider.isShown()) {
			onOptionEventclose();
		} else if (sliderChat.isShown()) {
			onOptionEventclose();
		} else {
			back = true;
		}
		return back;
	}

	@Override
	public void onResume() {
		Log.d("ComposeMessage", "Resume compose message act");

		super.onResume();

		// Tells SipNotifications which chat is on screen and cancels pending message
		// notifications.
		notifications.setViewingMessageFrom(remoteFrom);
		notifications.cancelMessages();

		// A per-chat background file named remoteFrom plus "_bg.jpg" in the media folder wins over
		// the default drawable.
		if (remoteFrom != null
				&& SipChatManage.checkFilexist(remoteFrom + "_bg.jpg"))
			bgChat.setImageBitmap(SipChatManage.ImageRescale(Utils
					.getFolderPath() + remoteFrom + "_bg.jpg"));
		else {
			bgChat.setImageResource(R.drawable.bg_14);
		}

		if (Utils.isAlphaNumeric(remoteFrom)) {
			Settings.GROUP_NAME = Utils.unescapeJavaString(Settings.GROUP_NAME);
			fullFromText.setText(Settings.GROUP_NAME);
		}

		// Shares left in Settings by other screens are sent once a chat is known, and each is
		// nulled afterwards so it is sent only once.
		if (Settings.SHAREURI != null && remoteFrom != null) {
			sendimage(Settings.SHAREURI);
			Settings.SHAREURI = null;
		}
		if (Settings.SHARECONTACT != null && remoteFrom != null) {
			// SHARECONTACT only signals a pending share; the body itself comes from
			// Settings.contactdata.
			sendMessage(Settings.contactdata);
			Settings.SHARECONTACT = null;
		}
		if (Settings.SHAREMULIMAGE != null && remoteFrom != null) {
			if (MyArray.Imagelist.size() > 0) {
				// Images are sent one by one with a 250 ms pause after each, on the calling
				// thread, so 4 images hold onResume for about a second. sharedImageName and
				// sharedImageIndex are set to the current image's name and index before its send.
				for (int i = 0; i < MyArray.Imagelist.size(); i++) {
					String getsrtFilePath = MyArray.Imagelist.get(i).get("path");
					sharedImageName = MyArray.Imagelist.get(i).get("name");
					sharedImageIndex = i;
					try {
						sendimage(Uri.parse(getsrtFilePath));
						Thread.sleep(250);
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
					}
				}
			}
			// Cleared even when the image list was empty.
			Settings.SHAREMULIMAGE = null;
		}

		if (Settings.SHAREVIDEOURI != null && remoteFrom != null) {
			sendvideo(Settings.SHAREVIDEOURI);
			Settings.SHAREVIDEOURI = null;
		}
		if (Settings.SHAREtext != null && remoteFrom != null) {
			sendMessage(Settings.SHAREtext);
			Settings.SHAREtext = null;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears the viewing chat so notifications show again while the chat is not in front.
		notifications.setViewingMessageFrom(null);

	}

	/**
	 * Resets visi and the current-activity record, the latter only when it still points at this
	 * fragment's activity.
	 */
	private void clearReferences() {
		visi = true;
		if (global != null) {
			Activity currActivity = global.getCurrentActivity();
			if (currActivity != null && currActivity.equals(getActivity()))
				global.setCurrentActivity(null);
		}
	}

	@Override
	public void onDetach() {
		try {
			getActivity().unbindService(connection);
		} catch (Exception e) {
		}
		// service is static, so this also clears it for any other instance.
		service = null;
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		if (receiver != null)
			getActivity().unregisterReceiver(receiver);
		unreadmsg = "";
		clearReferences();
		checkactivity = null;
		// Resets the paging counters so that the next chat recounts its rows in onCreateLoader.
		curLength = 0;
		curend = 0;
		if (audioPlayer != null) {
			audioPlayer.release();
			audioPlayer = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SipMessage msg;
        String from;
		// Contact picker result: the picked row's id is the last path segment, and the Phone table
		// is queried by that _id.
		if (requestCode == 1001) {
			Cursor contacts = null;
			if (resultCode == Activity.RESULT_OK) {
				try {
					Uri result = data.getData();
					String id = result.getLastPathSegment();
					Utils.e("", "pickedcontact ******" + id);
					contacts = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null, "_id=?", new String[]{id.trim()}, null);
					Utils.e("", "pickedcontact ******" + contacts.getCount());
					// "data1" is the phone number column of the Phone data rows.
					int phoneIdx = contacts.getColumnIndex("data1");
					if (contacts.moveToFirst()) {
						String phone = Utils.getNormalizedNumber(contacts.getString(phoneIdx));
						NgnContact con = NGNContacts.getContactbyNumber(phone);
						String contactname;
						String imageurl;
						if (con != null) {
							contactname = con.getmDisplayName();
							if (con.getImageUrl() != null) {
								imageurl = con.getImageUrl();
							} else {
								imageurl = "NOIMAGEFOUND";
							}
						} else {
							contactname = contacts.getString(contacts.getColumnIndexOrThrow("display_name"));
							imageurl = "NOIMAGEFOUND";
						}
						// Builds a contact body of four fields: marker, number, name, and image
						// link or "NOIMAGEFOUND". Contact_View1 then reads it, with the target
						// chat, from Settings.
						Settings.contactdata = "ContactFile@@!@!!@!@@" + phone + "@@!@!!@!@@" + contactname
								+ "@@!@!!@!@@" + imageurl;
						Settings.mulnum = remoteFrom;
						Settings.mulname = fullFromText.getText().toString();
						Intent intent = new Intent(getActivity(), Contact_View1.class);
						startActivity(intent);
						Utils.e("**WG**", "val at dialer" + phone + "------" + contactname + "-----" + imageurl);
					}
				} catch (Exception e) {
					// Any failure hands the result to the superclass and stops; the finally block
					// still closes the cursor.
					super.onActivityResult(requestCode, resultCode, data);
					return;
				} finally {
					if (contacts != null) {
						contacts.close();
					}
				}
			}
		} else if (requestCode == PICKUP_SIP_URI) {

			if (resultCode == Activity.RESULT_OK) {
				

				from = data.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

				// A chosen group address also loads the group's image link.
				if (Utils.isAlphaNumeric(from)) {
					contactImageUrl = Utils.getGroupimagelink(from);
					getPhoto(contactImageUrl);
				}

				setupFrom(from, from,Settings.GROUP_NAME);

				// Forward the queued messages in time order
				if(list!=null && list.size()>0){

					// Sorts by the "time" strings with String.compareTo, so the order is numeric
					// only for equal-length strings: "1000" sorts before "999".
					Collections.sort(list, new Comparator<HashMap<String, String>>() {
						@Override
						public int compare(HashMap<String, String> mapping1,
								HashMap<String, String> mapping2) {
							return (mapping1.get("time")).compareTo(mapping2.get("time"));
						}});


					for (int i = 0; i < list.size(); i++) {
						fwd = list.get(i).get("name");
						// Empty bodies are skipped, but the 250 ms pause still follows.
						if(fwd!=null && fwd.trim().length()>0)
						if(fwd.startsWith("ImageFile@@!@!!@!@@"))
						{

							// Builds the outgoing row with an empty label, then replaces it with
							// the "Velnenia Group" label when the whitespace-free address passes
							// Utils.isAlphaNumeric, which this class treats as a group address.
							msg=new SipMessage(remoteFrom.replaceAll("\\s",""), remoteFrom.replaceAll("\\s",""), "", fwd,
									"text/plain", System.currentTimeMillis(),
									SipMessage.MESSAGE_TYPE_CHAT, SipMessage.SELF, mUnicode, SipMessage.STATUS_FAILED, fwd,"", 0);

							if(Utils.isAlphaNumeric(remoteFrom.replaceAll("\\s",""))){
								msg=new SipMessage(remoteFrom.replaceAll("\\s",""), remoteFrom.replaceAll("\\s",""), "Velnenia Group", fwd,
										"text/plain", System.currentTimeMillis(),
										SipMessage.MESSAGE_TYPE_CHAT, SipMessage.SELF, mUnicode, SipMessage.STATUS_FAILED, fwd,"", 0);

							}
							// Image rows are inserted locally as failed, switched to sent by
							// mUnicode, and then the body goes out through sendMessage.
							msg.setRead(true);
							getActivity().getContentResolver().insert(SipMessage.MESSAGE_URI, msg.getContentValues());			
							SipChatManage.updateStatusByUniqueId(getActivity(), SipMessage.STATUS_SENT,mUnicode);	
							sendMessage(fwd);


						}else if(fwd.startsWith("VideoFile@@!@!!@!@@") || fwd.startsWith("AudioFile@@!@!!@!@@")){

							// Video and audio bodies follow the same insert, status and send steps
							// as images.
							msg=new SipMessage(remoteFrom.replaceAll("\\s",""), remoteFrom.replaceAll("\\s",""),"", fwd,
									"text/plain", System.currentTimeMillis(),
									SipMessage.MESSAGE_TYPE_CHAT, SipMessage.SELF, mUnicode, SipMessage.STATUS_FAILED, fwd,"", 0);

							if(Utils.isAlphaNumeric(remoteFrom.replaceAll("\\s",""))){
								msg=new SipMessage(remoteFrom.replaceAll("\\s",""), remoteFrom.replaceAll("\\s",""), "Velnenia Group", fwd,
										"text/plain", System.currentTimeMillis(),
										SipMessage.MESSAGE_TYPE_CHAT, SipMessage.SELF, mUnicode, SipMessage.STATUS_FAILED, fwd,"", 0);

							}
							msg.setRead(true);
							getActivity().getContentResolver().insert(SipMessage.MESSAGE_URI, msg.getContentValues());			
							SipChatManage.updateStatusByUniqueId(getActivity(), SipMessage.STATUS_SENT,mUnicode);	
							sendMessage(fwd);


						} else{
							// All other bodies are sent as they are, and sendMessage appends a
							// fresh id.
							sendMessage(fwd);
						}
						try {
							// Spaces the sends 250 ms apart; the loop runs on the calling thread.
							Thread.sleep(250);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}

					}
					// Emptying fwd stops chooseSipUri from picking the share picker for a later
					// choice.
					fwd= "";
					list.clear();
				}
			}

			// Leaving the picker without a chat tells the host to quit; otherwise the chosen chat
			// is loaded.
			if (TextUtils.isEmpty(remoteFrom)) {
				if (quitListener != null) {
					quitListener.onQuit();
				}
			} else {
				loadMessageContent();
			}
			return;
			
		} else if (requestCode == PICKUP_SIP_PARTICIPANT){
			// Runs whenever data is present, whatever the result code.
			if (data != null) {
				

				from = data.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				if (from != null) {
					if (Utils.isAlphaNumeric(from)) {
						Utils.le("", "on condition PICKUP_SIP_PARTICIPANT");
						contactImageUrl = Utils.getGroupimagelink(from);
						
					}else{
					contactImageUrl=null;		
					}
					
					getPhoto(contactImageUrl);
					
					try {
						String newnumber = data.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
						String name = data.getStringExtra("groupname");
					    // A missing "groupname" extra throws at trim, and the catch below skips
					    // the rest of this block.
					    Settings.GROUP_NAME = name.trim();
						// The value "none" means no name, so the title is left empty.
						if(name != null && name.trim().equalsIgnoreCase("none")) {
							Settings.GROUP_NAME = "";
						}
						if(data.getBooleanExtra("isChange", false)){
							Settings.GROUP_NAME = Utils.unescapeJavaString(Settings.GROUP_NAME);
							fullFromText.setText(Settings.GROUP_NAME);
						    getArguments(newnumber, newnumber,name);
							fromText.setText("");
							fromText.setVisibility(View.GONE);
						}
						
						// After an add from GroupDetail, the group screen opens again, with
						// selection lists cleared first.
						if(AddChatParticipant){
							AddChatParticipant=false;
							if(chatcall_Image !=null && chatcall_Image.getVisibility()==View.VISIBLE){
								chatcall_Image.setVisibility(View.GONE);
							}
							Intent i=new Intent(getActivity(),GroupDetail.class);
							try{
								if(mAdapter!= null && mAdapter.checkDate!=null && mAdapter.checkDate.size()>0){
									mAdapter.checkDate =null;
									mAdapter.checkBody=null;
						    	}

								i.putExtra("numbers",remoteFrom);
								i.putExtra("groupname",fullFromText.getText().toString());
								startActivityForResult(i,GET_GROUP_INFO);
							}catch(Exception e){
							}
						}
						// For "none", setupFrom receives the same remoteFrom object and only
						// refreshes the background; otherwise the title shows the unescaped group
						// name.
						if (name!= null && name.equalsIgnoreCase("none")) {
							setupFrom(remoteFrom, remoteFrom, Settings.GROUP_NAME);
						}else{
							viewGroup.invalidate();
                        Settings.GROUP_NAME=Utils.unescapeJavaString(Settings.GROUP_NAME);
						fullFromText.setText(Settings.GROUP_NAME);
						}
					} catch (Exception e) {
					
					
					}
				}

				if (TextUtils.isEmpty(remoteFrom)) {
					if (quitListener != null) {
						quitListener.onQuit();
					}
				} else {
					loadMessageContent();
				}

			}
			return;
		}	
		
		else if (resultCode == Activity.RESULT_OK && requestCode == GET_GROUP_INFO) {
			// Only groups act on this result: the title is refreshed, "add" opens the participant
			// picker, and "isExist" finishes the activity.
			if (Utils.isAlphaNumeric(remoteFrom)) {
				viewGroup.invalidate();
                Settings.GROUP_NAME=Utils.unescapeJavaString(Settings.GROUP_NAME);
                    fullFromText.setText(Settings.GROUP_NAME);
                data.getBooleanExtra("isChange", false);
                boolean add = data.getBooleanExtra("add", false);
                boolean isExitGroup = data.getBooleanExtra("isExist", false);

                if(add){
                	addParticipant();
                	AddChatParticipant=true;
                }
                if(isExitGroup){
                    getActivity().finish();
                }
            }

			
			}else if (requestCode == SELECT_PICTURE && data != null) {
				Uri selectedImageUri = data.getData();
				filemanagerstring = selectedImageUri.getPath();
				selectedImagePath=getPath(selectedImageUri);
				
				if (selectedImagePath != null) {
					BufferedInputStream buf=null;
				try {
					System.out.println("1.................."+buf);
					
					mUnicode=String.format("%s", SipChatManage.generateRandom(12));
					
					mfilename=String.format("%s", System.currentTimeMillis());
					Gen_Filename= mfilename.concat(".jpg");
					Gen_Filepath = Utils.getFolderPath() + Gen_Filename;
			    if (SipChatManage.compressImage(selectedImagePath, Gen_Filepath) == null) {
					super.onActivityResult(requestCode, resultCode, data);
					return;
			    }

				}
				catch(Exception e){
					super.onActivityResult(requestCode, resultCode, data);
					return;

				}

					Utils.uploadinMsgCode(Gen_Filepath, remoteFrom.replaceAll("\\s",""),mUnicode, Gen_Filename,true,getActivity());	
					playsound("");	
				}									
		} else if (resultCode == Activity.RESULT_OK	&& requestCode == 3) {
			
			
			
			// Camera photo: selectedImagePath was set before the camera was launched, and the
			// capture was written there.
			if (selectedImagePath != null) {	
				
				mUnicode=String.format("%s", SipChatManage.generateRandom(12));
				mfilename=String.format("%s", System.currentTimeMillis());
				Gen_Filename= mfilename.concat(".jpg");
				Gen_Filepath = Utils.getFolderPath() + Gen_Filename;
		    	SipChatManage.compressImage(selectedImagePath, Gen_Filepath);

				
				Utils.uploadinMsgCode(Gen_Filepath, remoteFrom.replaceAll("\\s",""),mUnicode, Gen_Filename,true,getActivity());	
				playsound("");
			}		
		}

		else if (resultCode == Activity.RESULT_OK && requestCode == CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE) {
			
			
			// Gen_Filename was set by getVideopath before the camera started; because it is
			// static, it is still valid when the result arrives.
			mUnicode=String.format("%s", SipChatManage.generateRandom(12));
			
			Utils.uploadinMsgCode(Utils.getFolderPath()+Gen_Filename, remoteFrom.replaceAll("\\s",""),mUnicode, Gen_Filename,true,getActivity());
			playsound("");
		}

		else if (requestCode == SELECT_VIDEO && data != null) {
			
			
			Uri selectedImageUri = data.getData();
			filemanagerstring = selectedImageUri.getPath();
			selectedVideoPath=getPath(selectedImageUri);
			if(selectedVideoPath!=null){
				
				Utils.e("","selectedVideoPath="+selectedVideoPath);
				
			}else{
				System.out.println("selectedVideoPath is null");
			}
			if(filemanagerstring!=null){
				
				Utils.e("","filemanagerstring");
				
			}else{
				Utils.e("","filemanagerstring is null");
			}	
			
			if (selectedVideoPath != null) {

				Utils.e("","selectedVideoPath is the right one for you!");
                try {

                    mUnicode = String.format("%s", SipChatManage.generateRandom(12));
                    Utils.e("line 440", "Gen unicode :: " + mUnicode);

                    mfilename = String.format("%s", System.currentTimeMillis());
                    Gen_Filename = mfilename.concat(".mp4");
                    Settings.VRan = mfilename.concat(".mp4");
                    Utils.e("line 440", mfilename + "Gen file name :: " + Gen_Filename);

                    SipChatManage.copyFile(selectedVideoPath, Gen_Filename);

                } catch (Exception e) {
                    Utils.e("Error reading file", e.toString());
                }
                Utils.e("**WG**", "val in  ny Video other z " + selectedVideoPath);
                Utils.e("**WG**", "val in  ny Video other z " + Gen_Filename);
				
				Utils.uploadinMsgCode(Utils.getFolderPath()+Gen_Filename, remoteFrom.replaceAll("\\s",""),mUnicode, Gen_Filename,true,getActivity());	
				playsound("");


			}

		}  else if (requestCode == MAP_LOCATION_REQUEST && data != null) {
			
			mUnicode=String.format("%s", SipChatManage.generateRandom(12));	
			String lat = data.getStringExtra("lati");
			String lng = data.getStringExtra("long");
			// For latitude "12.5" and longitude "77.1" the body is
			// LOCATION@@!@!!@!@@12.5@@!@!!@!@@77.1; sendMessage appends its own id.
			String result="LOCATION@@!@!!@!@@"+lat+"@@!@!!@!@@"+lng;
			sendMessage(result);




		} else if (requestCode == DOODLE_ACTION_CALL && data != null) {


			// The doodle comes back as encoded image bytes; they are decoded, saved under a new
			// .jpg name and uploaded.
			byte[] byteArray = data.getByteArrayExtra("bitmap");
			Bitmap bMap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);


            mUnicode = String.format("%s", SipChatManage.generateRandom(12));

            mfilename = String.format("%s", System.currentTimeMillis());
            Gen_Filename = mfilename.concat(".jpg");

            Gen_Filepath = SipChatManage.saveImage(bMap, Gen_Filename);
            Utils.uploadinMsgCode(Gen_Filepath, remoteFrom.replaceAll("\\s", ""), mUnicode, Gen_Filename, true, getActivity());
            playsound("");
		}
		

		// The picker branches return earlier; every other path passes the result on here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Splits on commas and keeps the first occurrence of each item, in order: "a,b,a" becomes
	 * "a,b". The set's "[a, b]" text loses its brackets and the ", " joins.
	 */
	public static final String deDup(final String commaSeparated){
		return new LinkedHashSet<String>( Arrays.asList(commaSeparated.split(","))).toString().replaceAll("(^\\[|\\]$)", "").replace(", ", ",");
	}


	/**
	 * Sends the text as it is, with no id appended, through the selected account; it does nothing
	 * without an account with a valid id, and any exception is swallowed.
	 */
	void broadcastChatUpdate(String tempStr) {
		final SipProfile acc = accountChooserButton.getSelectedAccount();
		
		try {
			if (tempStr != null&&acc!=null &&acc.id!=-1)
			{
			    service.sendMessage(tempStr,remoteFrom, (int) acc.id);
			}
		}catch (Exception e){
		}
	}


	/**
	 * Builds the Bundle that onViewCreated reads; a null from gives an empty bundle.
	 */
	public static Bundle getArguments(String from, String fullFrom,String gname) {
		Bundle bundle = new Bundle();
		if (from != null) {
			bundle.putString("contact", gname);
			bundle.putString("sender", from);
			bundle.putString("full_sender", fullFrom);
		}
		return bundle;
	}

	private void setupFrom(String from,String fullFrom,String contact) {
		
		// The check compares references: an equal string from elsewhere still runs the setup, but
		// passing remoteFrom itself skips it.
		if (from != null  && remoteFrom != from) {

			remoteFrom = from;
			// Spaces are removed, so "12 34" is stored as "1234".
			remoteFrom = remoteFrom.replaceAll("\\s","");

			String num = Utils.getNormalizedNumber(SipUri.getDisplayedSimpleContact(remoteFrom)).replace("-", "");
			getPhoto(contactImageUrl);
            chatcall_Image.setVisibility(View.VISIBLE);
            // A saved contact shows its name. Otherwise the number is shown with a plus, and the
            // block bar appears unless the off-network block list already holds the number's last
            // eight digits.
            if(!Utils.isAlphaNumeric(from)){
			CallerInfo n=NGNContacts.getContactName(num,getActivity());
			if(n!=null && n.contactExists){

				fullFromText.setText(getfirstName(n.name));
				
			}else{
				fullFromText.setText(Utils.getNumberwithPlus(num));
				fromText.setText("");
				fromText.setVisibility(View.GONE);
				if(Utils.getOffnetworkBlock(getActivity())!=null&&!Utils.getOffnetworkBlock(getActivity()).contains(NGNContacts.getlast8digitNumber(num))){
					
					block.setVisibility(View.VISIBLE);
				}if(Utils.getOffnetworkBlock(getActivity())==null){
					block.setVisibility(View.VISIBLE);
				}
			}
           }else{
        	   
        	   fullFromText.setText(contact);
			   fromText.setText("");
			   fromText.setVisibility(View.GONE);
			  // Groups take the title from the contact argument and load the group image.
			  contactImageUrl = Utils.getGroupimagelink(from);
				getPhoto(contactImageUrl);
			}
            if(!Utils.isAlphaNumeric(remoteFrom)) {
                NgnContact contact1 = NGNContacts.getNgnContact(remoteFrom);
                if (contact1 != null) {
                    if (contact1.isAppUser()) {

                        if (Utils.isNetworkAvailable(getActivity())) {
                            if (!contact1.getStatusCurrent()) {
                                fromText.setText(contact1.getOfftime());
                            } else {

                                fromText.setText(R.string.online);
                            }
                        } else {
                            fromText.setText("");
                            fromText.setVisibility(View.GONE);

                        }

                    }
                    // String.valueOf turns a missing link into the text "null", which is what
                    // contactImageUrl then holds.
                    String imageUrl = String.valueOf(contact1.getImageUrl());
                    contactImageUrl = imageUrl;
                    getPhoto(contactImageUrl);
                }

            }


			// The new chat's messages load, and notifications for it are treated as viewed.
			loadMessageContent();

			notifications.setViewingMessageFrom(remoteFrom);
		}
		// The background is refreshed on every call, even when the address did not change.
		if(remoteFrom!=null && SipChatManage.checkFilexist(remoteFrom+"_bg.jpg")){
			bgChat.setImageBitmap(SipChatManage.ImageRescale(Utils.getFolderPath()+remoteFrom+"_bg.jpg"));
		}else
			bgChat.setImageResource(R.drawable.chat_background);
	}


	/**
	 * Same address switch as the other overload, without photo, block bar or background handling;
	 * messages load only when isload is true.
	 */
	private void setupFrom(String from,String fullFrom,String contact,boolean isload) {

		if (from != null  && remoteFrom != from) {

			remoteFrom = from;
			remoteFrom = remoteFrom.replaceAll("\\s","");

			String num = Utils.getNormalizedNumber(SipUri.getDisplayedSimpleContact(remoteFrom)).replace("-", "");

            if(Utils.isAlphaNumeric(from)){
                fromText.setText(contact);
            }else{
                fromText.setText(num);
            }

            if(!Utils.isAlphaNumeric(from)){
            	CallerInfo n=NGNContacts.getContactName(num,getActivity());
            	if(n!=null && n.contactExists){
            		
            		fullFromText.setText(getfirstName(n.name));
            		
            	}else{
            		fullFromText.setText(Utils.getNumberwithPlus(num));
					fromText.setText("");
					fromText.setVisibility(View.GONE);
                }
             }else{
                fullFromText.setText(contact);
				 fromText.setText("");
				 fromText.setVisibility(View.GONE);

            }

			if(remoteFrom!= null && !Utils.isAlphaNumeric(remoteFrom)){
				NgnContact contact1=NGNContacts.getNgnContact(remoteFrom);
				if(contact1!=null && contact1.isAppUser()){

					if(!contact1.getStatusCurrent()){
						fromText.setText(contact1.getOfftime());
					}else{
						
						fromText.setText(R.string.online);
					}
				}
			}else{
				fromText.setText("");
				fromText.setVisibility(View.GONE);
			}
			if(isload)
			loadMessageContent();
			notifications.setViewingMessageFrom(remoteFrom);
		}


	}

	private void loadMessageContent() {
		// Uses the fragment's own arguments, not the static getArguments helper, so the loader
		// restarts with the bundle the fragment was created with.
		getLoaderManager().restartLoader(0, getArguments(), this);
		String from = getArguments().getString("sender");
		// The broadcast readUpdate sends also reaches this fragment's receiver, which raises
		// curend by one and marks this chat's messages read.
		readUpdate(from);
	}

	void readUpdate(String readmsg) {
		if (readmsg != null && readmsg.length() > 0) {
			String from = null;
			if (readmsg != null && readmsg.length() > 0) {
				from = readmsg;
			}
			if (from != null && from.length() > 0) {
				// A MESSAGE_RECEIVED broadcast with only a sender extra; null or empty input sends
				// nothing.
				Intent badgebroadcast = new Intent("com.velnenia.service.MESSAGE_RECEIVED");
				badgebroadcast.putExtra("sender", from);
				getActivity().sendBroadcast(badgebroadcast);

			}
		}

	}

	private void chooseSipUri() {
		// Pending shares or a queued forward open the share picker; otherwise the normal recipient
		// picker opens. Both report back under PICKUP_SIP_URI.
		if (!(Settings.SHAREtext == null && Settings.SHAREURI == null && Settings.SHAREVIDEOURI == null)
				|| (fwd != null && !fwd.equals(""))) {
			openShareTargetPicker();
		} else {
			Intent i = new Intent(getActivity(), SipChatUser.class);
			i.putExtra("type", false);
			i.putExtra("remoteNumber", "none");
			i.putExtra("groupname", "none");

			startActivityForResult(i, PICKUP_SIP_URI);

		}
	}

	private void openShareTargetPicker() {

		Intent i = new Intent(getActivity(), SipChatUserNew.class);
		i.putExtra("type", false);
		i.putExtra("remoteNumber", "none");
		i.putExtra("groupname", "none");

		startActivityForResult(i, PICKUP_SIP_URI);

	}

	public void addParticipant() {
		// Adding to a one-to-one chat starts with the default group label; GROUP_NAME must not be
		// null because it is trimmed.
		if (remoteFrom != null && !Utils.isAlphaNumeric(remoteFrom)) {
			Settings.GROUP_NAME = "Velnenia Group";
		}
		Intent i = new Intent(getActivity(), SipChatUser.class);
		i.putExtra("type", true);
		i.putExtra("remoteNumber", remoteFrom);
		i.putExtra("groupname", Settings.GROUP_NAME.trim());
		startActivityForResult(i, PICKUP_SIP_PARTICIPANT);
	}

	/**
	 * Used for resends: the body already carries its id. No Checklimit, trimming or empty check
	 * happens, and nothing is sent without a service and an account.
	 */
	private void sendMessage1(String txt) {

		if (service != null) {
			if (!(txt.contains("TYPING!@!@!H5D4B21!@ZX0"))) {
				playsound(txt);
			}
			remoteFrom = remoteFrom.replaceAll("\\s", "");
			SipProfile acc = accountChooserButton.getSelectedAccount();
			if (acc != null) {
				try {
					service.sendMessage(txt, remoteFrom, (int) acc.id);
				} catch (RemoteException e) {
					// Nothing special to do here
				}
			}
		}
	}

	private void sendMessage(String txt) {

		if (service != null) {
			// The window grows and the sound plays before the empty check, so an empty body still
			// changes curend.
			Checklimit(0);
			if (!(txt.contains("TYPING!@!@!H5D4B21!@ZX0"))) {

				playsound(txt);
			}
			remoteFrom = remoteFrom.replaceAll("\\s", "");
			Log.e("***WG**", "remoteFrom....\t" + remoteFrom);
			SipProfile acc = accountChooserButton.getSelectedAccount();
			Log.e("***WG**", "acc....\t" + acc);
			try {
				if (acc != null) {
					txt = txt.trim();
					if (TextUtils.isEmpty(txt)) {
						return;
					}
					Log.e("***WG**", "textToSend....\t" + txt);
					viewGroup.invalidate();
					String displayedTmp = SipUri.getDisplayedSimpleContact(remoteFrom);
					displayedTmp = displayedTmp.replace("-", "");
					if (!Utils.isAlphaNumeric(remoteFrom)) {
						Log.e("***WG**", "remoteFrom.isAlphaNumeric...\t" + remoteFrom);
						CallerInfo callerInfo = NGNContacts.getContactName(remoteFrom, getActivity());

						if (callerInfo != null && callerInfo.contactExists) {
							fullFromText.setText(getfirstName(callerInfo.name));
						} else {
							fullFromText.setText(displayedTmp);
						}
					} else if (fromText.getText().toString().equalsIgnoreCase("Velnenia Group")) {
						fullFromText.setText(Settings.GROUP_NAME);
					}

					Log.e("***WG**", "isAlphaNumeric...\t" + remoteFrom);

					// The message id is appended to the body; group messages also carry the group name
					String unique_id = SipChatManage.generateRandom(32);
					Utils.le("", "unique_id : " + unique_id);
					// For group ids the body becomes text, separator, message id, a second
					// separator, then the group name shown in fullFromText.
					if (Utils.isAlphaNumeric(remoteFrom)) {
						// For example, a one-to-one "hi" goes out as "hi", the id separator and a
						// 32-character id; a group adds the second separator and the title.
						txt = txt + "@@I#@@#N#@@#F#@@#O@@" + unique_id + "@#9#@@#9#@"
								+ fullFromText.getText().toString();
					} else {

						txt = txt + "@@I#@@#N#@@#F#@@#O@@" + unique_id;

					}
					Log.e("", "--- Service --- Message txt " + txt);
					Log.e("", "--- Service ---" + service);
					service.sendMessage(txt, remoteFrom, (int) acc.id);
				}
			} catch (RemoteException e) {
				// Nothing special to do here
			}
		}
	}

	/**
	 * Hides each visible panel and clicks its drawer handle, so the drawer follows the panel's
	 * visibility.
	 */
	void onOptionEventclose() {
		if (frameLayout.getVisibility() == View.VISIBLE) {
			frameLayout.setVisibility(View.GONE);
			slideBtn.performClick();
		}
		if (frameChatLayout.getVisibility() == View.VISIBLE) {
			frameChatLayout.setVisibility(View.GONE);
			slideChatbtn.performClick();
		}
	}

	@Override
	public void onClick(View v) {
		// Taps on the composer or send button close the drawers; any other tap hides the keyboard
		// first.
		switch (v.getId()) {
		case R.id.embedded_text_editor:
		case R.id.send_button:
			onOptionEventclose();
			break;
		default:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		}
		int id = v.getId();
		if (id == R.id.calltxt) {
			Settings.clearPoplist();
			// Calls only one-to-one chats (no comma in the address) while online; the button stays
			// disabled for four seconds.
			if (remoteFrom != null && !remoteFrom.trim().contains(",") && fromText != null) {
				if (Utils.isNetworkAvailable(getActivity())) {
					chatcall_Image.setClickable(false);
					callbuttondisable();
					Utils.CallSet(remoteFrom, getActivity(), 0);
				}
			}

		} else if (id == R.id.send_button) {
			try {
				unreadmsg = "";
				// The composer is cleared in finally even when the send fails.
				String escapedBody = Utils.escapeJavaString(bodyInput.getText().toString());
				sendMessage(escapedBody);

			} catch (Exception e) {

			} finally {
				if (slider.isShown()) {
					onOptionEventclose();
				}
				bodyInput.getText().clear();

			}

		} else if (id == R.id.back) {
			getActivity().finish();
		} else if (id == R.id.new_group) {
			addParticipant();
		} else if (id == layouttake_photo.getId()) {
			onOptionEventclose();
			photovideoOption(false);
		} else if (id == layout_gallery.getId()) {
			onOptionEventclose();
			photovideoOption(true);
		} else if (id == layout_share_contact.getId()) {
			onOptionEventclose();
			// Contact picker limited to phone entries; the result arrives as request 1001.
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
			startActivityForResult(intent, 1001);
		} else if (id == layout_pushtotalk.getId()) {
			onOptionEventclose();
			recordDialog();
		} else if (id == layout_location.getId()) {
			onOptionEventclose();
			Settings.MAP_NUMBER = "";
			Intent i = new Intent(getActivity(), MapScreen.class);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(i, MAP_LOCATION_REQUEST);

		} else if (id == layout_doodle.getId()) {
			Intent i = new Intent(getActivity(), MainActivity.class);
			startActivityForResult(i, DOODLE_ACTION_CALL);
		} else if (id == R.id.emotionButton) {
			// Reloads the emoji grid, closes the attachment panel, then toggles the emoji panel
			// and its drawer together.
			EmojiInitialize();
			if (slider.isShown()) {
				imm.showSoftInputFromInputMethod(v.getWindowToken(), 0);
			} else {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			if (frameChatLayout.getVisibility() == View.VISIBLE) {
				frameChatLayout.setVisibility(View.GONE);
				slideChatbtn.performClick();

			}
			if (frameLayout.getVisibility() == View.VISIBLE) {
				frameLayout.setVisibility(View.GONE);
			} else {
				frameLayout.setVisibility(View.VISIBLE);
			}
			slideBtn.performClick();
		} else if (id == R.id.attachments) {

			// Mirror of the emoji case: closes the emoji panel, then toggles the attachment panel
			// and its drawer.
			if (sliderChat.isShown()) {
				imm.showSoftInputFromInputMethod(v.getWindowToken(), 0);
			} else {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			if (frameLayout.getVisibility() == View.VISIBLE) {
				frameLayout.setVisibility(View.GONE);

				slideBtn.performClick();
			}
			if (frameChatLayout.getVisibility() == View.VISIBLE) {
				frameChatLayout.setVisibility(View.GONE);

			} else {
				frameChatLayout.setVisibility(View.VISIBLE);
			}
			slideChatbtn.performClick();
		} else if (id == R.id.del) {
			Delete.setText(getString(R.string.delete));
			try {
				if (mAdapter != null) {
					Utils.e("", " Delete button Adapter not null");
					// Deletes only when the body and date lists are parallel and non-empty; each
					// pair removes the rows matching both date and body, plus any image files
					// named by the body.
					if (mAdapter.checkBody != null && mAdapter.checkDate != null && mAdapter.checkBody.size() > 0
							&& mAdapter.checkBody.size() == mAdapter.checkDate.size()) {

						for (int j = 0; j < mAdapter.checkBody.size(); j++) {
							try {
								SipChatManage.deleteImageFiles(String.valueOf(mAdapter.checkBody.get(j)));
							} catch (Exception e) {
							}
							getActivity().getContentResolver().delete(
									SipMessage.MESSAGE_ID_URI_BASE,
									"date=?  AND body=?",
									new String[] { String.valueOf(mAdapter.checkDate.get(j)),
											String.valueOf(mAdapter.checkBody.get(j)) });
						}

					}
				}
			} catch (Exception e) {

			} finally {
				// Selection mode ends in every case, and the adapter redraws without checkboxes.
				editChecktxt.setChecked(false);
				infoChecktxt.setChecked(true);
				mAdapter.checkBody = null;
				mAdapter.checkDate = null;
				Delete.setVisibility(View.GONE);
				Cancel_del.setVisibility(View.GONE);
				if (mAdapter.checkDate != null) {
					Utils.e("", "----- Check Date not NUll---------");
				}
				mAdapter.notifyDataSetChanged();
			}

		} else if (id == R.id.cancel) {
			Delete.setText(getString(R.string.delete));

			try {

				if (mAdapter != null) {
					Utils.e("", " Delete button Adapter not null");
					if (mAdapter.checkBody != null && mAdapter.checkDate != null) {

					}

				}
			} catch (Exception e) {

			} finally {
				editChecktxt.setChecked(false);
				infoChecktxt.setChecked(true);
				mAdapter.checkBody = null;
				mAdapter.checkDate = null;
				Delete.setVisibility(View.GONE);
				Cancel_del.setVisibility(View.GONE);
				if (mAdapter.checkDate != null) {
					Utils.e("", "----- Check Date not NUll---------");
				}
				mAdapter.notifyDataSetChanged();
			}
		} else if (id == R.id.delete) {

			// Toggles delete selection mode; the adapter reads the selection lists while the mode
			// is on.
			if (editChecktxt.isChecked()) {

				editChecktxt.setChecked(false);
				Delete.setVisibility(View.GONE);
				Cancel_del.setVisibility(View.GONE);

			} else {
				editChecktxt.setChecked(true);
				infoChecktxt.setChecked(false);
				Delete.setVisibility(View.VISIBLE);
				Cancel_del.setVisibility(View.VISIBLE);

			}
		}

		else if (id == R.id.forwarddelete) {

			// Toggles forward selection mode and redraws so that rows show their selection state.
			if (editChecktxt1.isChecked()) {

				editChecktxt1.setChecked(false);
				forward_del.setVisibility(View.GONE);
				forward_cancel.setVisibility(View.GONE);

			} else {
				editChecktxt1.setChecked(true);
				infoChecktxt.setChecked(false);
				forward_del.setVisibility(View.VISIBLE);
				forward_cancel.setVisibility(View.VISIBLE);

			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}

		} else if (id == R.id.forward_cancel) {

			forward_del.setText(getString(R.string.forward));

			try {

				if (mAdapter != null) {
					Utils.e("", " Delete button Adapter not null");
					if (mAdapter.checkBody != null && mAdapter.checkDate != null) {

					}

				}
			} catch (Exception e) {

			} finally {
				editChecktxt1.setChecked(false);
				infoChecktxt.setChecked(true);
				mAdapter.checkBody = null;
				mAdapter.checkDate = null;
				forward_del.setVisibility(View.GONE);
				forward_cancel.setVisibility(View.GONE);
				if (mAdapter.checkDate != null) {
					Utils.e("", "----- Check Date not NUll---------");
				}
				mAdapter.notifyDataSetChanged();
			}
		} else if (id == R.id.forward_del) {
			forward_del.setText(getString(R.string.forward));

			try {
				if (mAdapter != null) {
					Utils.e("", " Delete button Adapter not null");
					if (mAdapter.checkBody != null && mAdapter.checkDate != null && mAdapter.checkBody.size() > 0
							&& mAdapter.checkBody.size() == mAdapter.checkDate.size()) {

						// Each selected body is queued with its date as the sort key, and the
						// picker then chooses where to send them.
						if (list == null) {
							list = new ArrayList<HashMap<String, String>>();
						} else {
							list.clear();
						}
						for (int j = 0; j < mAdapter.checkBody.size(); j++) {
							fwd = String.valueOf(mAdapter.checkBody.get(j));
							HashMap<String, String> hmap = new HashMap<String, String>();
							hmap.put("name", fwd);
							hmap.put("time", String.valueOf(mAdapter.checkDate.get(j)));
							list.add(hmap);

						}
						chooseSipUri();
					}
				}
			} catch (Exception e) {

			} finally {
				editChecktxt1.setChecked(false);
				infoChecktxt.setChecked(true);
				mAdapter.checkBody = null;
				mAdapter.checkDate = null;
				forward_del.setVisibility(View.GONE);
				forward_cancel.setVisibility(View.GONE);
				if (mAdapter.checkDate != null) {
					Utils.e("", "----- Check Date not NUll---------");
				}
				mAdapter.notifyDataSetChanged();
			}
		}

		else if (id == R.id.setting) {
			Intent i = new Intent(getActivity(), GroupDetail.class);

			try {
				// Selections are dropped before GroupDetail opens; the result arrives as
				// GET_GROUP_INFO.
				if (mAdapter != null && mAdapter.checkDate != null && mAdapter.checkDate.size() > 0) {
					mAdapter.checkDate = null;
					mAdapter.checkBody = null;
				}

				i.putExtra("numbers", remoteFrom);
				i.putExtra("groupname", fullFromText.getText().toString());
				i.putExtra("Image", contactImageUrl);
				startActivityForResult(i, GET_GROUP_INFO);

			} catch (Exception e) {

			} finally {

				editChecktxt.setChecked(false);
				infoChecktxt.setChecked(true);
				Delete.setVisibility(View.GONE);
				Cancel_del.setVisibility(View.GONE);

				mAdapter.notifyDataSetChanged();
			}

		} else if (id == R.id.Slideremoticon) {
			EmojiInitialize();

		} else if (id == R.id.relSubject) {
			// A tap on the header acts like a tap on the info toggle.
			infoChecktxt.performClick();
		} else if (id == R.id.SliderSticker1) {
			StickerInitialize(1);
		} else if (id == R.id.SliderSticker2) {
			StickerInitialize(2);

		} else if (id == R.id.SliderSticker3) {
			StickerInitialize(3);
		} else if (id == R.id.SliderSticker4) {
			StickerInitialize(4);
		} else if (id == R.id.SliderSticker5) {
			StickerInitialize(5);
		} else if (id == R.id.SliderSticker6) {
			StickerInitialize(6);
		} else if (id == R.id.SliderSticker7) {
			StickerInitialize(7);
		} else if (id == R.id.SliderSticker8) {
			StickerInitialize(8);

		} else if (id == R.id.addbutton) {
			contactaddexist();
		} else if (id == R.id.blockbutton) {
			sendBlocklist("Block", remoteFrom, "");
		}

		else if (id == R.id.load_more) {
			// When curend has reached the local message count (each MESSAGE_RECEIVED broadcast, this
			// chat's own read update too, adds one), everything stored is already loaded, so older
			// history is requested. Otherwise the limit is raised and the loader restarts.
			curfullLength = SipChatManage.getcountallmsg(getActivity(), remoteFrom);
			// For example, with 120 stored rows and curend 120, history comes from the server;
			// with curend 50 the window grows locally instead.
			if (curfullLength <= curend) {
				if (Utils.isAlphaNumeric(remoteFrom)) {
					getgroupchathistory();
				} else {
					getsinglechathistory();
				}
			} else {
				Checklimit(2);
				loadMessageContent();
			}

		}

	}

	private synchronized void EmotionSolution(int position) {
		// Appends the emoji at index position to the trimmed text, so "hi " becomes "hi" plus the
		// emoji, and puts the cursor at the end.
		index = position;
		if (index != -1) {
			int pos = bodyInput.getText().length();
			String str = bodyInput.getText().toString().trim();
			str += CustomEmojis.emojis[index];
			bodyInput.setText(SipChatManage.getChatSimpletext(getActivity(), str));
			pos = bodyInput.getText().length();
			Editable etext = bodyInput.getText();
			Selection.setSelection(etext, pos);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
 

    /**
     * Sets Settings.VRan and Gen_Filename to a new "<millis>.mp4" name, creates the media folder
     * if missing, and returns the file the camera will write to.
     */
    File getVideopath() {

        mUnicode = String.format("%s",SipChatManage.generateRandom(12));
        mfilename = String.format("%s",System.currentTimeMillis());

        Settings.VRan = mfilename.concat(".mp4");

        Gen_Filename = mfilename.concat(".mp4");


        File mFolder = new File(Utils.getFolderPath());

        if (!mFolder.exists()) {
            mFolder.mkdirs();
        }


        File mediaFile = new File(mFolder , Settings.VRan );


        return mediaFile;

    }



    private void photovideoOption(boolean isfromGallery) {

        // The shared Poplist is copied into option and cleared at once, so other screens find it
        // empty.
        Settings.clearPoplist();
        Settings.Poplist.add(getString(R.string.image));
        Settings.Poplist.add(getString(R.string.video));

        option = Settings.Poplist
                .toArray(new String[Settings.Poplist.size()]);

        Settings.clearPoplist();

        final Dialog dialog_recipt = new Dialog(getActivity());

        dialog_recipt.setCancelable(true);

        dialog_recipt.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog_recipt.setContentView(R.layout.alert_customdialog);

        Button cancelbtn = (Button) dialog_recipt
                .findViewById(R.id.btn_cancel);

        ListView lv = (ListView) dialog_recipt.findViewById(R.id.list);

        Utils.setFontStyle(getActivity(), cancelbtn);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getActivity(), R.layout.custom_alert_textview,
                option);
        lv.setAdapter(adapter);

        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog_recipt.cancel();

            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {

                try {


                    // Position 0 means image and 1 means video; isfromGallery picks between picker
                    // and camera.
                    switch (arg2) {
                        case 0:

                            if(isfromGallery) {
                                Settings.mulnum = remoteFrom;
                                Settings.mulname = fullFromText.getText().toString();
                                Intent SelectImageintent = new Intent(
                                        getActivity(),
                                        SelectImage.class);
                                startActivity(SelectImageintent);

                            }else{
                                // A new photo is refused while an image upload is still running.
                                if(uploadToNetwork!=null){

                                    Utils.showOkDialogwithID(R.string.uploading_in_progress, R.string.ok,getActivity());

                                }else{
                                    Intent intent = new Intent(
                                            MediaStore.ACTION_IMAGE_CAPTURE);

                                    mfilename = String.format("%s",System.currentTimeMillis());
                                    // The path is fixed before launch, because the camera result
                                    // (request 3) reads selectedImagePath.
                                    selectedImagePath = Utils.getFolderPath() +  mfilename.concat(".jpg");
                                    intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile( new File(selectedImagePath) ));

                                    startActivityForResult(intent, 3);

                                }
                            }

                            break;
                        case 1:

                            if(isfromGallery) {
                                i = new Intent();
                                i.setType("video/*");
                                i.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(
                                        Intent.createChooser(i, "Select Video"),
                                        SELECT_VIDEO);

                                i = null;

                            }else{

                                i = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                // Caps the recording at 90 seconds and 54915200 bytes, about 52.4
                                // MiB, in high quality.
                                i.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 90);
                                i.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 54915200L);
                                i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                                Uri videoUri = Uri.fromFile(getVideopath());
                                i.putExtra(MediaStore.EXTRA_OUTPUT, videoUri );
                                //Fire cam
                                startActivityForResult(i, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);

                                i = null;

                            }

                            break;

                    }
                } catch (Exception e) {
                    // ignored; the cursor is reset and the dialog closed below
                } finally {
                    // Runs after any choice, or after an exception, so the cursor ends up at the
                    // end and the dialog closes.
                    MessageFragment.bodyInput.setSelection(
                            (MessageFragment.bodyInput.getText().toString())
                                    .length(),
                            MessageFragment.bodyInput.getText().toString()
                                    .length()
                    );
                    dialog_recipt.cancel();
                }
            }
        });

        dialog_recipt.show();

    }

    @Override
    public void onStart() {
        super.onStart();

        // Marks the chat screen as started; clearReferences sets it back to true.
        visi = false;


        if(Utils.isAlphaNumeric(remoteFrom)){
            // Groups fetch their details on each start, and the result fills the subtitle.
            getGroupChatDetailAPI(remoteFrom);
        }

        databaseHelper = new DBAdapter.DatabaseHelper(getActivity());




        if(remoteFrom!=null) getPhoto(Utils.getGroupimagelink(remoteFrom));


        if(remoteFrom!=null) {
            // Needs databaseHelper, created just above.
            getdateid(getActivity(),remoteFrom);
        }

        Utils.startServ();


    }


    /**
     * Reads the MediaStore DATA column of the first row; a null cursor gives null.
     */
    public String getPath(Uri uri) {
        Cursor cursor = null;
        String filePath = null;
        String[] projection = { MediaStore.Images.Media.DATA };
        cursor =  getActivity().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                filePath = cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }
        return filePath;
    }


    public String executeMultipartPost(String filePath, String uname, String unicode) throws Exception {
        HttpClient httpClient = null;
        BufferedReader reader = null;
        try {
            httpClient = new DefaultHttpClient();

            HttpPost postRequest = new HttpPost("https://media.example/API-JSON/uploads_new.php");

            String mediaPath = filePath;

            File file= new File(mediaPath);
            long length = file.length();
            // Two integer divisions give whole MiB. A file over 60 MiB, meaning at least 63963136
            // bytes, cancels the upload task, which then shows the size warning.
            length = length/1024;
            length = length/1024;

            if(length > 60){
                uploadToNetwork.cancel(true);

                return null;
            }

            ContentBody cbFile = new FileBody(file, "image/jpg");

            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE );

            reqEntity.isChunked();

            // The multipart form carries the file as image/jpg plus "username" and "unicode" text
            // fields.
            reqEntity.addPart("file", cbFile);
            FormBodyPart fbp  = new FormBodyPart("username",new StringBody(
                    uname));
            reqEntity.addPart(fbp);
            FormBodyPart fbp1  = new FormBodyPart("unicode",new StringBody(
                    unicode));
            reqEntity.addPart(fbp1);

            postRequest.setEntity(reqEntity);


            HttpResponse response = httpClient.execute(postRequest);

            reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            String line = null;

            while ((line = reader.readLine()) != null) {

                System.out.println(line);
                // mUnicode ends up as the last response line, which is what JsonHelper parses
                // below.
                mUnicode = line;


            }


            if(JsonHelper.getchatpic(mUnicode , Global.getAppContext() ).contains("success")){

                // A successful reply is followed by an ImageFile body with uname, unicode,
                // Gen_Filename, size and duration, sent on the UI thread.
                final String result= "ImageFile@@!@!!@!@@"+uname+"@@!@!!@!@@"+unicode+"@@!@!!@!@@"+Gen_Filename+"@@!@!!@!@@"+Settings.FILESIZE +"@@!@!!@!@@"+Settings.FILEEDURATION;

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        sendMessage(result);
                    }
                });


            }

            return line;

        } catch (Exception e) {


            throw e;
        }finally{

            // The client shuts down and the folder list reloads whether or not the post succeeded.
            Utils.closeQuietly(reader);
            if(httpClient!=null){
                httpClient.getConnectionManager().shutdown();
            }
            System.gc();

            SipChatManage.loadFolder();

        }

    }


    public String executeMultipartPostVideo(String sourceFileUri, String uname, String unicode) throws Exception {

        BufferedReader reader =  null;

        try {

            HttpClient httpClient = new DefaultHttpClient();

        	HttpPost postRequest = new HttpPost("https://media.example/API-JSON/uploads_new.php");

            // The file comes from Settings.VRan in the media folder, not from sourceFileUri.
            File file= new File(Utils.getFolderPath() + Settings.VRan);

            long length = file.length();

            length = length/1024;

            length = length/1024;

            if(length > 60){

                uploadToNetworkVideo.cancel(true) ;

                return null;

            }

            ContentBody cbFile = null;

			
			// The MIME type follows the extension in Settings.VRan: .mp4 as video/mp4 and .3gp as
			// audio/3gp.
			if(Settings.VRan.contains(".mp4"))
			{

                cbFile =	new FileBody(file, "video/mp4");

			}
			else if(Settings.VRan.contains(".3gp"))
			{

				 cbFile =	new FileBody(file, "audio/3gp");
			}

            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE );

            reqEntity.isChunked();

            reqEntity.addPart("file", cbFile);

            FormBodyPart fbp  = new FormBodyPart("username",new StringBody(uname));

            reqEntity.addPart(fbp);

            FormBodyPart fbp1  = new FormBodyPart("unicode",new StringBody(
                    unicode));

            reqEntity.addPart(fbp1);



            Utils.e("***DFDF","request enity" + reqEntity) ;
            postRequest.setEntity(reqEntity);

            HttpResponse response = httpClient.execute(postRequest);

            reader = new BufferedReader(new InputStreamReader(response .getEntity().getContent()));

            String line = null;



            while ((line = reader.readLine()) != null) {
                System.out.println(line);
                mUnicode = line;
            }

            Utils.e("","result line "+mUnicode) ;

            String responseJson =  JsonHelper.getchatpic(mUnicode , Global.getAppContext());


            if(responseJson.contains("success")){

            	// The body's first field is VideoFile or AudioFile; when the name has neither
            	// extension the body starts with "null", and the UI-thread send skips it.
            	final String result=(Settings.VRan.contains(".mp4") ? "VideoFile" : (Settings.VRan.contains(".3gp") ? "AudioFile":null))+"@@!@!!@!@@"+uname+"@@!@!!@!@@"+unicode+"@@!@!!@!@@"+Gen_Filename+"@@!@!!@!@@"+Settings.FILESIZE +"@@!@!!@!@@"+Settings.FILEEDURATION;

                Utils.e("","result line "+result) ;


            	// Clears the shared name fields so a later upload cannot reuse them.
            	Settings.VRan = "";
            	Gen_Filename = "";

                // When the fragment is no longer attached, the service is bound through Utils and
                // the body is sent through Utils.sendMessage instead.
                if(getActivity() == null) {
                    Utils.e("","Video app context") ;
                    // No activity: bind the SIP service and send through Utils
                    try {
                        Utils.context.bindService(new Intent(Utils.context, SipService.class),
                                Utils.connection, Context.BIND_AUTO_CREATE);
                    } catch (Exception ex) {
                        Utils.e("", "Video Exception--" + ex);
                    } finally {
                        Utils.sendMessage(result, uname);
                    }
                }
                else{
                    Utils.e("","Video getActivity()") ;

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if(result!=null && result.startsWith("null")==false){
                                sendMessage(result);
                            }
                        }
                    });
                }



            }
            
            return line;

        } catch (Exception e){

            throw e;

        } finally {

            if(reader!=null){
                reader.close();
            }
            System.gc();

            SipChatManage.loadFolder();

        }

    }






    void downloadFile(String path) {

        // The name is the last path segment of the given string, fetched on the pool executor from
        // API 11 on.
        File file = new File(path);
        String fileURL ="https://media.example/API-JSON/uploads/"+file.getName();
        try {
            downloadTask = new MessageFragment.DownloadTask(getActivity());
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
                downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileURL);
            else
                downloadTask.execute(fileURL);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
	
	
	void downloadVideoFile(String fileUrl, String fileName) {
		String filek = null;
		FileOutputStream fileOutput = null;
		InputStream inputStream = null;
		try {
			File file = new File(fileUrl);
			filek = "https://www.chat-service.example/API-JSON/uploads/" + file.getName();
			Utils.e("", "file url --" + filek);
			URL url = new URL(filek);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);
			urlConnection.connect();
			File FolderPath = new File(Utils.getFolderPath());
			if (!FolderPath.exists()) {
				FolderPath.mkdirs();
			}
			// The saved file is named by field 2 of the joined string, and an IOException aborts
			// the download if that name resolves outside the folder.
			String get[]=fileName.split("@@!@!!@!@@");
			File outputFile = new File(FolderPath, get[2].trim());
			if (!isInsideFolder(FolderPath, outputFile)) {
				throw new IOException("Invalid file name: " + get[2].trim());
			}
			fileOutput = new FileOutputStream(outputFile);
			inputStream = urlConnection.getInputStream();
			totalSize = urlConnection.getContentLength();
			downloadedSize = 0;
			byte[] buffer = new byte[1024];
			int bufferLength = 0;
			while ((bufferLength = inputStream.read(buffer)) > 0) {
				fileOutput.write(buffer, 0, bufferLength);
				downloadedSize += bufferLength;
				// Progress as a whole percentage for the adapter: 512 of 2048 bytes gives 25.
				Settings.jumpTimeD = (int) ((downloadedSize / (float)totalSize) * 100);
			}
			fileOutput.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {

		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fileOutput != null) {
				try {
					fileOutput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Same containment rule as the String overload, but an IOException reaches the caller.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}

	void downloadFileV(String fileUrl) {
		URL url = null;
		File file = null;
		String filek = null;

		file = new File(fileUrl);
		// Settings.VideoFile and Settings.V record the remote address and name that the adapter
		// compares with rows.
		filek = "https://www.chat-service.example/API-JSON/uploads/" + file.getName();
		Settings.VideoFile = "https://www.chat-service.example/API-JSON/uploads/"+file.getName();
		Settings.V = file.getName();
		Utils.e("", "file url --" + filek);

		/** switch listview to adapter */
		mAdapter.notifyDataSetChanged();
		// Re-setting the adapter redraws every row so the download progress can show.
		getListView().setAdapter(mAdapter);
		editText();

		try {
			url = new URL(filek);

			downloadTaskV = new DownloadTaskVideo(getActivity());
			if (Build.VERSION.SDK_INT >= 11)
			{
				downloadTaskV.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filek);
			} else {
				downloadTaskV.execute(filek);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}
	
	private void editText()
	{
		// Moves the composer cursor to the end of its text.
		Editable etext = bodyInput.getText();
		Selection.setSelection(etext, bodyInput.getText().toString().length());
		int position = bodyInput.getSelectionStart();
		bodyInput.setSelection(position);
	}

	private synchronized void ImageClickDialog(final SipMessage sms,final MessageAdapter.MessageListItemViews tagView)
	{
		Settings.clearPoplist();
		// An existing local file offers view, forward, delete, share and possibly resend;
		// otherwise the dialog offers download, forward and delete.
		boolean is_imgexist = SipChatManage.checkFilexist(sms.getBodyContent().trim());
		if (is_imgexist) {
			Settings.Poplist.add(getString(R.string.view_contact));
			Settings.Poplist.add(getString(R.string.forward));
			Settings.Poplist.add(getString(R.string.delete));
			Settings.Poplist.add(getResources().getString(R.string.share_txt));
			if (sms.getStatus() == SipMessage.STATUS_FAILED && sms.isOutgoing()) {
				Settings.Poplist.add(getString(R.string.resend));
			}
			String get_imgname[]=sms.getBodyContent().split("@@!@!!@!@@");
			Gen_Filename=Utils.getFolderPath()+get_imgname[3];
			f = new File(Gen_Filepath);

		}
		else
		{
			Settings.Poplist.add(getString(R.string.message_download));
			Settings.Poplist.add(getString(R.string.forward));
			Settings.Poplist.add(getString(R.string.delete));
			fwd="";
		}

		option = Settings.Poplist
				.toArray(new String[Settings.Poplist.size()]);

		final Dialog dialog = new Dialog(getActivity());
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_customdialog);

		Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);
		ListView listview = (ListView) dialog.findViewById(R.id.list);
		Utils.setFontStyle(getActivity(), cancelbtn);
		listview.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.custom_alert_textview, option));
		cancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});
		dialog.show();

		// Choices are matched by label with contains, not by position, so the order of the checks
		// decides between labels that contain one another.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int pos, long arg3) {
				// The first entry is labelled with R.string.view_contact but matched with
				// R.string.view, so it is taken only when the first text contains the second.
				if (option[pos]
						.contains(getActivity().getString(
								R.string.view))) {
					String get_imgname[]=sms.getBodyContent().split("@@!@!!@!@@");
					String fcontent=Utils.getFolderPath()+get_imgname[3].trim();
					if (fcontent.endsWith(".jpg")||fcontent.endsWith(".JPG")) {
						try {
							File img = new File(fcontent);
							Intent i = new Intent();
							i.setAction(Intent.ACTION_VIEW);
							Utils.le("","image patjh :: "+ Uri.fromFile(img));
							i.setDataAndType(Uri.fromFile(img),"image/jpeg");
							startActivity(i);
						} catch (Exception e) {
						} finally {
							dialog.cancel();
						}
					}
				} else if (option[pos].contains(getActivity().getString(R.string.share_txt))) {
					String get_imgname[] = sms.getBodyContent().split("@@!@!!@!@@");
					String fcontent = Utils.getFolderPath() + get_imgname[3].trim();
					if (fcontent.endsWith(".jpg") || fcontent.endsWith(".JPG")) {
						try {
							File img = new File(fcontent);
							Utils.le("", "image patjh :: " + Uri.fromFile(img));
							final Intent share = new Intent(Intent.ACTION_SEND);
							share.setType("image/jpeg");
							share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(img));
							startActivity(Intent.createChooser(share, "Share Image"));
						} catch (Exception e) {
						} finally {
							dialog.cancel();
						}
					}
				}
				else if (option[pos]
						.contains(getActivity().getString(
								R.string.message_download))) {
					try {
						// Only one image download at a time; the task clears downloadTask when it
						// finishes.
						if (downloadTask == null) {
							String get_imgname[]=sms.getBodyContent().split("@@!@!!@!@@");
							Gen_Filename=get_imgname[1]+"@@!@!!@!@@"+get_imgname[2]+"@@!@!!@!@@"+get_imgname[3].trim();
							downloadFile(Gen_Filename);
						} else {
							Utils.showOkDialogwithID(R.string.downloading_in_progress,R.string.ok,getActivity());
						}
					} catch (Exception e) {

					}finally {
						dialog.cancel();
					}
				}
				else if (option[pos].contains(getResources().getString(R.string.delete))) {
					// Delete and forward open the matching selection mode instead of acting on
					// this row directly.
					editChecktxt.performClick();
					dialog.cancel();
				}
				else if (option[pos]
						.contains(getActivity().getString(
								R.string.cancel))) {
					dialog.cancel();
				}
				else if (option[pos]
						.contains(getActivity().getString(R.string.forward))) {
					try {
						editChecktxt1.performClick();
						dialog.cancel();
					} catch (Exception e) {
					}
				}
				else if (option[pos].contains(getActivity().getString(R.string.resend))) {
					dialog.cancel();
					String get_imgname[]=sms.getBodyContent().split("@@!@!!@!@@");
					Gen_Filename=get_imgname[1]+"@@!@!!@!@@"+get_imgname[2]+"@@!@!!@!@@"+get_imgname[3].trim();
					String fcontent=Utils.getFolderPath()+get_imgname[3].trim();
					if(sms.getStatus() == SipMessage.STATUS_FAILED && Utils.isNetworkAvailable(getActivity()) && sms.isOutgoing())
					{
						Utils.e("ONclick", "mesg bock click--11111" + sms.getBodyContent());
						tagView.upDownProgress.setVisibility(View.VISIBLE);
						Utils.uploadinMsgCode(fcontent,remoteFrom,get_imgname[2],get_imgname[3].trim(),false,getActivity());
						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								MessageAdapter.isAdapterReload=true;
								MessageAdapter.targetPosition=-1;
							}
						}, 300);
						// The id for the resend comes from the mesg field, which onItemLongClick
						// set to this same row.
						Settings.video_sucess=mesg.getUnique_id().trim();
					}
				}
			}
		});
	}
	
	
	private synchronized void VideoClickDialog(final SipMessage sms,final MessageAdapter.MessageListItemViews tagView)
	{
		Settings.clearPoplist();
		// Same menu rules as images, without share; the first entry is R.string.view.
		boolean is_imgexist = SipChatManage.checkFilexist(sms.getBodyContent().trim());
		if (is_imgexist) {
			Settings.Poplist.add(getString(R.string.view));
			Settings.Poplist.add(getResources().getString(R.string.forward));
			Settings.Poplist.add(getString(R.string.delete));
			if (sms.getStatus() == SipMessage.STATUS_FAILED && sms.isOutgoing()) {
				Settings.Poplist.add(getString(R.string.resend));
			}
			 String get_imgname[]=sms.getBodyContent().split("@@!@!!@!@@");
			 Gen_Filename=Utils.getFolderPath()+get_imgname[3];
			 Utils.e("", "gen file "+Gen_Filename);
			 f = new File(Gen_Filepath);

		}
		else
		{
			Settings.Poplist.add(getString(R.string.message_download));
			Settings.Poplist.add(getString(R.string.forward));
			Settings.Poplist.add(getString(R.string.delete));

		}

		option = Settings.Poplist
				.toArray(new String[Settings.Poplist.size()]);

		final Dialog dialog = new Dialog(getActivity());
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_customdialog);

		Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);
		ListView listview = (ListView) dialog.findViewById(R.id.list);
		Utils.setFontStyle(getActivity(), cancelbtn);
		listview.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.custom_alert_textview, option));
		cancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});
		dialog.show();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
									int pos, long arg3) {
				// Opens .mp4 files in an external viewer; other endings only close the dialog.
				if (option[pos]
						.contains(getActivity().getString(
								R.string.view))) {
					try {
						String get_imgname[]=sms.getBodyContent().split("@@!@!!@!@@");
						String fcontent=Utils.getFolderPath()+get_imgname[3].trim();
						Utils.e("", "inside more Video field  "+fcontent);
						if (fcontent.endsWith(".mp4")) {
							Utils.i("", "hello click Video");
							File videoFile2Play = new File(fcontent);

							Intent i = new Intent();
							i.setAction(Intent.ACTION_VIEW);
							i.setDataAndType(Uri.fromFile(videoFile2Play),"video/mp4");

							startActivity(i);
						}
					} catch (Exception e) {
					} finally {
						dialog.cancel();
					}
				}
				else if (option[pos]
						.contains(getActivity().getString(
								R.string.download))) {
					try {
						String get_imgname[]=sms.getBodyContent().split("@@!@!!@!@@");
						Gen_Filename=get_imgname[1]+"@@!@!!@!@@"+get_imgname[2]+"@@!@!!@!@@"+get_imgname[3].trim();
						dialog.cancel();

						Settings.currentDownPath = get_imgname[3];
						Settings.unique_id32D = sms.getUnique_id();
						downloadFileV(Gen_Filename);
					} catch (Exception e) {
					}
					finally {
						dialog.cancel();
					}
				}
				else if (option[pos].contains(getResources().getString(R.string.forward))) {
					editChecktxt1.performClick();
					dialog.cancel();
				}
				else if (option[pos]
						.contains(getResources().getString(
								R.string.delete))) {
					editChecktxt.performClick();
					dialog.cancel();
				}
				else if (option[pos]
						.contains(getActivity().getString(
								R.string.cancel))) {
					dialog.cancel();
				}
				else if (option[pos].contains(getActivity().getString(R.string.resend))) {
					dialog.cancel();
					String get_imgname[]=sms.getBodyContent().split("@@!@!!@!@@");
					Gen_Filename=get_imgname[1]+"@@!@!!@!@@"+get_imgname[2]+"@@!@!!@!@@"+get_imgname[3].trim();
					String fcontent=Utils.getFolderPath()+get_imgname[3].trim();
					if(sms.getStatus() == SipMessage.STATUS_FAILED && Utils.isNetworkAvailable(getActivity()) && sms.isOutgoing())
					{
						Utils.e("ONclick", "mesg bock click--11111" + sms.getBodyContent());
						tagView.upDownProgress.setVisibility(View.VISIBLE);
						Utils.uploadinMsgCode(fcontent,remoteFrom,get_imgname[2],get_imgname[3].trim(),false,getActivity());
						new Handler().postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								MessageAdapter.isAdapterReload=true;
								MessageAdapter.targetPosition=-1;
							}
						}, 300);
						Settings.video_sucess=mesg.getUnique_id().trim();
					}
				}
			}
		});
	}

	/**
	 * Resolves the name under the media folder and requires the result to stay inside it:
	 * "x/../../y" is rejected.
	 */
	private static boolean isInFolder(String name) {
		try {
			File base = new File(Utils.getFolderPath()).getCanonicalFile();
			File target = new File(Utils.getFolderPath() + name).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	private synchronized void AudioClickDialog(final SipMessage sms,final MessageAdapter.MessageListItemViews tagView) {
		Settings.clearPoplist();
		// Same menu rules as video, with play as the first entry.
		if (SipChatManage.checkFilexist(sms.getBodyContent().trim())) {

			Settings.Poplist.add(getResources().getString(R.string.play));
			Settings.Poplist.add(getResources().getString(R.string.forward));
			Settings.Poplist.add(getResources().getString(R.string.delete));
			if (sms.getStatus() == SipMessage.STATUS_FAILED && sms.isOutgoing()) {
				Settings.Poplist.add(getString(R.string.resend));
			}

			String[] arr = sms.getBodyContent().split("@@!@!!@!@@");
			Gen_Filename = Utils.getFolderPath()+arr[3];

			Utils.e("", "gen file " + Gen_Filename);
			f = new File(Gen_Filepath);
		} else {

			Settings.Poplist.add(getString(R.string.message_download));
			Settings.Poplist.add(getString(R.string.forward));
			Settings.Poplist.add(getResources().getString(R.string.delete));

		}

		option = Settings.Poplist.toArray(new String[Settings.Poplist.size()]);

		final Dialog dialog = new Dialog(getActivity());

		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_customdialog);

		Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);

		ListView listview = (ListView) dialog.findViewById(R.id.list);
		Utils.setFontStyle(getActivity(), cancelbtn);

		listview.setAdapter(new ArrayAdapter(getActivity(),
				R.layout.custom_alert_textview, option));

		cancelbtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				dialog.cancel();
			}
		});

		dialog.show();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
                //arg2 = index for play,download, view, forward.....
				if (option[arg2].contains(getResources().getString(R.string.play))) {

					try {
						String[] arr = sms.getBodyContent().split(
								"@@!@!!@!@@");

						String fcontent = Utils.getFolderPath()+arr[3].trim();
						Utils.e("", "inside more audio field  " + fcontent);
						// Only .3gp files inside the media folder are handed to a viewer, with the
						// type "audio/.3gp".
						if (fcontent.endsWith(".3gp") && isInFolder(arr[3].trim())) {
							File videoFile2Play = new File(fcontent);

							Intent i = new Intent();
							i.setAction(android.content.Intent.ACTION_VIEW);
							i.setDataAndType(Uri.fromFile(videoFile2Play),"audio/.3gp");
							startActivity(i);
						}

					} catch (Exception e) {

					} finally {
						dialog.cancel();
					}

				} else if (option[arg2].contains(getResources().getString(
						R.string.message_download))) {

					try {

						String[] arr = sms.getBodyContent().split(
								"@@!@!!@!@@");
						Gen_Filename = arr[1] + "@@!@!!@!@@" + arr[2]
								+ "@@!@!!@!@@" + arr[3].trim();

						dialog.cancel();

						// Both the raw and the trimmed name must stay inside the folder before the
						// download starts.
						if (!isInFolder(arr[3]) || !isInFolder(arr[3].trim())) {
							return;
						}

						Settings.currentDownPath = arr[3];
						Settings.unique_id32D=sms.getUnique_id();
						downloadFileV(Gen_Filename);

					} catch (Exception e) {

					} finally {
						dialog.cancel();
					}

				} else if (option[arg2].contains(getResources().getString(
						R.string.forward))) {

					try {
						editChecktxt1.performClick();
						dialog.cancel();
					} catch (Exception e) {

					} finally {
						dialog.cancel();
					}

				} else if (option[arg2].contains(getResources().getString(
						R.string.delete))) {
					editChecktxt.performClick();
					dialog.cancel();

				} else if (option[arg2].contains(getResources().getString(
						R.string.cancel))) {

					dialog.cancel();
				}

				else if (option[arg2].contains(getActivity().getString(R.string.resend))) {
					dialog.cancel();
					String[] arr = sms.getBodyContent().split(
							"@@!@!!@!@@");

					Gen_Filename = arr[1] + "@@!@!!@!@@" + arr[2]
							+ "@@!@!!@!@@" + arr[3].trim();

					String fcontent = Utils.getFolderPath()+arr[3].trim();
					if (sms.getStatus() == SipMessage.STATUS_FAILED && Utils.isNetworkAvailable(getActivity()) && sms.isOutgoing()) {
						Utils.e("ONclick", "mesg bock click--11111"
								+ sms.getBodyContent());

						tagView.upDownProgress.setVisibility(View.VISIBLE);
						Utils.uploadinMsgCode(fcontent, remoteFrom, arr[2],
								arr[3].trim(), false, getActivity());

						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {

								MessageAdapter.isAdapterReload = true;
								MessageAdapter.targetPosition = -1;

							}
						}, 300);

						Settings.video_sucess = mesg.getUnique_id().trim();

					}
				}

			}
		});
	}

	

	
	
@SuppressWarnings("unchecked")
private synchronized void msgClickDialog(final SipMessage sms) {
	Settings.clearPoplist();

	// Stickers get no copy or share entries, since their body is only a marker and a number.
	if (!sms.getBodyContent().startsWith("STICKER##S!@!T!@!I!@!C!@!K!@!E!@!R##")) {

		Settings.Poplist.add(getResources().getString(
				R.string.copy_message_text));

	}

	Settings.Poplist.add(getResources().getString(R.string.view_contact));
	Settings.Poplist.add(getResources().getString(R.string.forward));
	Settings.Poplist.add(getResources().getString(R.string.delete));

	if (sms.getStatus() == SipMessage.STATUS_FAILED && sms.isOutgoing()) {
		Settings.Poplist.add(getResources().getString(R.string.resend));
    }

	if (!sms.getBodyContent().startsWith("STICKER##S!@!T!@!I!@!C!@!K!@!E!@!R##")) {

		Settings.Poplist.add(getResources().getString(R.string.share_txt));
	}

	option = Settings.Poplist.toArray(new String[Settings.Poplist.size()]);

	final Dialog dialog = new Dialog(getActivity());

	dialog.setCancelable(true);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.alert_customdialog);

	Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);

	Utils.setFontStyle(getActivity(), cancelbtn);

	ListView listview = (ListView) dialog.findViewById(R.id.list);
	listview.setAdapter(new ArrayAdapter(getActivity(),
			R.layout.custom_alert_textview, option));

	cancelbtn.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			dialog.cancel();

		}
	});

	dialog.show();

	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {

			if (option[arg2].contains(getResources().getString(R.string.delete))) {
				editChecktxt.performClick();
				dialog.cancel();
			} else if (option[arg2].contains(getResources().getString(R.string.copy_message_text))) {
				try {
					// Copies the translated text when the row's translate state is 1, otherwise
					// the original body.
					if (mesg.getTranslate_state() == 1) {
						clipboardManager.setText(mesg.getDisplayName(),
								mesg.getTranslate());
					} else {
						clipboardManager.setText(mesg.getDisplayName(),
								mesg.getBody());
					}

				} catch (Exception e) {
				} finally {
					dialog.cancel();
				}
			} else if (option[arg2].contains(getResources().getString(R.string.share_txt))) {

				try {

					if (mesg.getBody() != null
							&& mesg.getBody().trim().length() > 0) {
						Intent intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setType("text/plain");
						// Shares the full stored body as plain text, chosen through a system
						// chooser.
						intent.putExtra(android.content.Intent.EXTRA_TEXT, sms.getBodyContent());
						startActivity(Intent.createChooser(intent,getString(R.string.app_name)));
					}

				} catch (Exception e) {
				} finally {
					dialog.cancel();
				}
			} else if (option[arg2].contains(getResources().getString(R.string.forward))) {
				try {
					editChecktxt1.performClick();
					dialog.cancel();
				} catch (Exception e) {
				} finally {
					dialog.cancel();
				}

			} else if (option[arg2].contains(getResources().getString(R.string.view))) {
				try {

					// Own messages look up the user's SIP id and incoming ones look up the sender;
					// a known contact opens its detail screen, anything else the call-detail
					// screen.
					if (sms.isOutgoing()) // outgoing message: show the own number
					{
						String numberval = Settings.SIP_USER_ID;
						NgnContact BigCache = NGNContacts
								.getfromALLNgnContact(numberval);

						if (BigCache != null) {
							addContactAt(BigCache);
						} else {

							Intent intent = new Intent(getActivity(),VoiceCallDetailFragActivity.class);
							intent.putExtra("NumberVal", numberval);
							intent.putExtra("booln", true);
							getActivity().startActivity(intent);

						}

					}

					else

					{

						String numberval = sms.getFullFrom();
						NgnContact BigCache = NGNContacts
								.getfromALLNgnContact(numberval);

						if (BigCache != null) {

							addContactAt(BigCache);
						} else {

							Intent intent = new Intent(getActivity(),VoiceCallDetailFragActivity.class);
							intent.putExtra("NumberVal", numberval);
							intent.putExtra("booln", true);
							getActivity().startActivity(intent);

						}
					}
				} catch (Exception e) {
				} finally {
					dialog.cancel();
				}

			}

			else if (option[arg2].contains(getResources().getString(R.string.cancel))) {

				dialog.cancel();
			}

			else if (option[arg2].contains(getResources().getString(R.string.resend))) {

				dialog.cancel();
				// Resends only failed outgoing rows while online, with the original id appended.
				if (sms.getStatus() == SipMessage.STATUS_FAILED && Utils.isNetworkAvailable(getActivity()) && sms.isOutgoing()) {

					sendMessage1((sms.getBodyContent())+"@@I#@@#N#@@#F#@@#O@@"+sms.getUnique_id());
                    Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							MessageAdapter.isAdapterReload = true;
							MessageAdapter.targetPosition = -1;

						}
					}, 100);

				}
			}

		}
	});

}


private synchronized void contactClickDialog(final SipMessage sms) {

	Settings.clearPoplist();

	// Contact messages offer view, forward, delete and a resend for failed outgoing rows.
	Settings.Poplist.add(getResources().getString(R.string.view_contact));
	Settings.Poplist.add(getResources().getString(R.string.forward));
	Settings.Poplist.add(getResources().getString(R.string.delete));
	if (sms.getStatus() == SipMessage.STATUS_FAILED && sms.isOutgoing()) {
		Settings.Poplist.add(getResources().getString(R.string.resend));
   }

	option = Settings.Poplist.toArray(new String[Settings.Poplist.size()]);

	final Dialog dialog = new Dialog(getActivity());

	dialog.setCancelable(true);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.alert_customdialog);

	Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);
	
	Utils.setFontStyle(getActivity(), cancelbtn);

	ListView listview = (ListView) dialog.findViewById(R.id.list);
	listview.setAdapter(new ArrayAdapter(getActivity(),
			R.layout.custom_alert_textview, option));

	cancelbtn.setOnClickListener(new View.OnClickListener() {

		public void onClick(View v) {

			dialog.cancel();
		}
	});

	dialog.show();

	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {

			if (option[arg2].contains(getResources().getString(R.string.delete))) {

				editChecktxt.performClick();
				dialog.cancel();

			} else if (option[arg2].contains(getResources().getString(R.string.copy_message_text))) {
				try {
					if (mesg.getTranslate_state() == 1) {
						clipboardManager.setText(mesg.getDisplayName(), mesg.getTranslate());
					} else {
						clipboardManager.setText(mesg.getDisplayName(), mesg.getBody());
					}

				} catch (Exception e) {
				} finally {
					dialog.cancel();
				}
			} else if (option[arg2].contains(getResources().getString(R.string.share_txt))) {

				try {

					if (mesg.getBody() != null
							&& mesg.getBody().trim().length() > 0) {
						Intent intent = new Intent(android.content.Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(android.content.Intent.EXTRA_TEXT, sms.getBodyContent());
						startActivity(Intent.createChooser(intent,getString(R.string.app_name)));
					}

				} catch (Exception e) {
				} finally {
					dialog.cancel();
				}
			} else if (option[arg2].contains(getResources().getString(R.string.forward))) {

				try {
					// Forwards just this contact by queueing it alone; since fwd is now non-empty,
					// chooseSipUri opens the share picker.
					fwd = sms.getBodyContent();
					list.clear();
					HashMap<String, String> hmap = new HashMap<String, String>();
					hmap.put("name", fwd);
					hmap.put("time", String.valueOf(System.currentTimeMillis()));
					list.add(hmap);
                    chooseSipUri();
				} catch (Exception e) {
				} finally {
					dialog.cancel();
				}
			} else if (option[arg2].contains(getResources().getString(R.string.view))) {

				// The contact screen reads the body from Settings.contactdata.
				Settings.contactdata = sms.getBodyContent();

				Intent intent1 = new Intent(getActivity(), Contact_View.class);
				startActivity(intent1);
				dialog.cancel();
			} else if (option[arg2].contains(getResources().getString(R.string.cancel))) {

				dialog.cancel();
			} else if (option[arg2].contains(getResources().getString(R.string.resend))) {

				dialog.cancel();
				if (sms.getStatus() == SipMessage.STATUS_FAILED && Utils.isNetworkAvailable(getActivity()) && sms.isOutgoing()) {
                        sendMessage1((sms.getBodyContent())+"@@I#@@#N#@@#F#@@#O@@"+sms.getUnique_id());
					      Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							MessageAdapter.isAdapterReload = true;
							MessageAdapter.targetPosition = -1;

						}
					}, 100);

				}
			}

		}
	});

}



/**
 * The parameter mesg hides the field of the same name, so every branch here uses the long-pressed
 * location.
 */
private synchronized void locationclickdialog(final SipMessage mesg) {
	Settings.clearPoplist();

	Settings.Poplist.add(getResources().getString(R.string.view_contact));
	Settings.Poplist.add(getResources().getString(R.string.delete));
	Settings.Poplist.add(getResources().getString(R.string.forward));

	if (mesg.getStatus() == SipMessage.STATUS_FAILED && mesg.isOutgoing()) {
		Settings.Poplist.add(getResources().getString(R.string.resend));
    }

	option = Settings.Poplist.toArray(new String[Settings.Poplist.size()]);

	final Dialog dialog = new Dialog(getActivity());

	dialog.setCancelable(true);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.alert_customdialog);

	Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);
	
	Utils.setFontStyle(getActivity(), cancelbtn);

	ListView listview = (ListView) dialog.findViewById(R.id.list);
	listview.setAdapter(new ArrayAdapter(getActivity(),
			R.layout.custom_alert_textview, option));

	cancelbtn.setOnClickListener(new View.OnClickListener() {

		public void onClick(View v) {

			dialog.cancel();
		}
	});

	dialog.show();

	listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {

			if (option[arg2].contains(getResources().getString(R.string.delete))) {

				editChecktxt.performClick();
				dialog.cancel();

			} else if (option[arg2].contains(getResources().getString(R.string.view))) {
				String[] arr = mesg.getBodyContent().split("@@!@!!@!@@");
                if(mesg.getFullFrom()!=null)
                {
				      if (mesg.getFullFrom().equalsIgnoreCase("SELF"))

					Settings.MAP_NUMBER = "SELF";
				else {
					NgnContact mapnum = NGNContacts.getNgnContact(mesg.getFullFrom());
          if (mapnum != null && mapnum.getmDisplayName() != null) {
						Settings.MAP_NUMBER = "" + mapnum.getmDisplayName();
					}else {
						Settings.MAP_NUMBER = "" + mesg.getFullFrom();
					}
				   }
				}
				// Fields 1 and 2 are latitude and longitude, read by the map screen from Settings.
				Settings.Latitude1 = arr[1];
				Settings.Longitude1 = arr[2];
				Intent intent = new Intent(getActivity(), MapScreen1.class);
				startActivity(intent);
				dialog.cancel();

			}
			else if (option[arg2].contains(getResources().getString(R.string.forward))) {
				try {
					editChecktxt1.performClick();
					dialog.cancel();
				} catch (Exception e) {
				}
			}

			else if (option[arg2].contains(getResources().getString(R.string.cancel))) {

				dialog.cancel();
			}

			else if (option[arg2].contains(getResources().getString(R.string.resend))) {

				dialog.cancel();

				if (mesg.getStatus() == SipMessage.STATUS_FAILED && Utils.isNetworkAvailable(getActivity()) && mesg.isOutgoing()) {
					sendMessage1((mesg.getBodyContent())+"@@I#@@#N#@@#F#@@#O@@"+mesg.getUnique_id());
                    Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							MessageAdapter.isAdapterReload = true;
							MessageAdapter.targetPosition = -1;

						}
					}, 100);

				}
			}

		}
	});

}


    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle bnd) {
        // On the first load after a reset, counts the stored rows and sets the initial window of
        // the last 50.
        if (curLength == 0) {
            curLength = SipChatManage.getcountallmsg(getActivity(), remoteFrom);
            if (curLength > 0) {
                Checklimit(1);
            }

        }

        // Rows are requested through the thread URI with the address appended as an encoded path
        // segment.
        Uri.Builder toLoadUriBuilder = SipMessage.THREAD_ID_URI_BASE.buildUpon().appendEncodedPath(remoteFrom);
        return new CursorLoader(getActivity(), toLoadUriBuilder.build(), null, null, null, sortordermessage) {
            @Override
            public Cursor loadInBackground() {
                // Each load, also the one a new message causes, takes the window as Checklimit left it.
                setSortOrder(sortordermessage);
                return super.loadInBackground();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor mcursor) {
        // Holds the number of rows in the window, not the total stored.
        curfullLength = mcursor.getCount();
        // A pending full reload swaps the whole cursor; otherwise the custom swap is used and only
        // the target row is redrawn.
        if (MessageAdapter.isAdapterReload) {
            mAdapter.swapCursor(mcursor);
        } else {
            mAdapter.swapCursorCustom(mcursor);
            updateCell(mcursor);
        }

        // Posted to the list so the selection runs after the new rows are laid out.
        // pendingScrollPosition is cleared so it applies once, and a value of 0 means no scroll.
        messageListView.post(new Runnable() {
            @Override
            public void run() {
                if (pendingScrollPosition != 0) {
                    messageListView.setSelectionFromTop(pendingScrollPosition, 0);
                    pendingScrollPosition = 0;
                }
            }
        });
    }


    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Drops the cursor so the adapter holds no reference to a closed one.
        mAdapter.swapCursor(null);
    }

    /* Computes the LIMIT range of messages to load into the conversation */
    public void Checklimit(int set_val) {
        // Nothing is stored, so no LIMIT is applied.
        if (curLength > 0) {
            if (set_val == 1) {
                // Mode 1 shows the last 50 rows: with 120 rows curstart is 70 and curend 50; with
                // 30 rows the window is 0,30.
                if (curLength < 50) {
                    curend = curLength;
                    curstart = 0;
                } else {
                    curend = 50;
                    curstart = curLength - curend;
                }
            } else if (set_val == 3) {
                // Mode 3, after server history was stored, keeps the offset, adds 20 to the count,
                // and scrolls back to curstart.
                pendingScrollPosition = curstart;
                curend = curend + 20;
            } else if (set_val == 2) {
                pendingScrollPosition = curstart;
                // Mode 2 recounts and extends 50 further back. With 120 rows and curend 50 this
                // gives 20,100; the next call gives offset -30, clamped to 0,120.
                curLength = SipChatManage.getcountallmsg(getActivity(), remoteFrom);
                curend = curend + 50;
                curstart = curLength - curend;
                if (curstart < 0) {
                    curend = curend + curstart;
                    curstart = 0;
                }
                mAdapter.notifyDataSetChanged();
            } else {
                // Any other mode, used by every send and receive, adds one row to the count.
                curend = curend + 1;
            }
            sortordermessage = "date ASC LIMIT " + curstart + "," + curend;

        } else {
            sortordermessage = "date ASC ";
        }
    }


/*For Attach MSM COde*/


    void recordDialog() {

        // Press-and-hold voice recorder, at most 30 seconds, uploaded as a .3gp file.
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.record_viewxml);
        dialog.setTitle(R.string.hold_and_talk1);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Button buttoncancel = (Button) dialog.findViewById(R.id.cancel_btn);
        Button buttonOk = (Button) dialog.findViewById(R.id.ok_btn);

        final TextView current_time = (TextView) dialog.findViewById(R.id.current_time);
        ImageButton record = (ImageButton) dialog.findViewById(R.id.record_btn);
        final ImageView image_red = (ImageView) dialog.findViewById(R.id.image_red);
        voiceprogressbar = (ProgressBar) dialog.findViewById(R.id.myprogressbar);


        image_red.setVisibility(View.GONE);
        buttoncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        record.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A press starts recording only when none is running; the name and id are
                    // created first so the upload can use them.
                    if (myAudioRecorder == null) {
                        mUnicode = String.format("%s", SipChatManage.generateRandom(12));
                        Utils.e("", "mUnicode audio :: " + mUnicode);
                        mfilename = String.format("%s", System.currentTimeMillis());
                        Gen_Filename = mfilename.concat(".3gp");
                        Settings.VRan = mfilename.concat(".3gp");
                        outputFile = Gen_Filepath = Utils.getFolderPath() + Gen_Filename;

                        myAudioRecorder = new MediaRecorder();
                        myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                        myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        myAudioRecorder.setOutputFile(outputFile);

                        try {
                            try {
                                myAudioRecorder.prepare();
                                myAudioRecorder.start();
                            } catch (IllegalStateException e1) {
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                            final Handler progressHandler = new Handler();
                            new Thread(new Runnable() {
                                int progress = 0;

                                public void run() {
                                    if (myAudioRecorder != null) {
                                        // recording is limited to 30 seconds
                                        timerEnd = System.currentTimeMillis() + 30000L;
                                        while (timerEnd > System.currentTimeMillis()) {
                                            // Integer seconds: 12300 ms left gives progress 18.
                                            // The loop posts a UI update every 500 ms until
                                            // timerEnd passes or is set to 0.
                                            progress = 30 - ((int) (timerEnd - System.currentTimeMillis()) / 1000);
                                            check_time = 30 - ((int) (timerEnd - System.currentTimeMillis()) / 1000);
                                            Log.e("", "a=-=---->>>" + unreadMessageIds);
                                            progressHandler.post(new Runnable() {
                                                public void run() {
                                                    if (myAudioRecorder != null) {
                                                        if (check_time < 10) {
                                                            current_time.setText("00" + ":0" + check_time);
                                                        } else {
                                                            current_time.setText("00" + ":" + check_time);
                                                        }
                                                        image_red.setVisibility(View.VISIBLE);
                                                        voiceprogressbar.setProgress(progress);
                                                    }
                                                }
                                            });
                                            try {
                                                Thread.sleep(500);
                                            } catch (InterruptedException e) {
                                            }
                                        }

                                    } else {
                                        timerEnd = 0;
                                        progress = 0;
                                    }
                                    // When the loop ends, this runs on the UI thread. If the
                                    // recorder is still set, 30 seconds elapsed, so it stops and
                                    // uploads; after a release it only closes the dialog.
                                    progressHandler.post(
                                            new Runnable() {
                                                public void run() {
                                                    dialog.cancel();
                                                    try {
                                                        // Sleeps 700 ms on the UI thread before stopping the
                                                        // recorder.
                                                        Thread.sleep(700);
                                                    } catch (Exception e) {
                                                    }
                                                    if (myAudioRecorder != null) {
                                                        myAudioRecorder.stop();
                                                        myAudioRecorder.release();
                                                        myAudioRecorder = null;
                                                        timerEnd = 0;
                                                        progress = 0;
                                                        voiceprogressbar.setProgress(0);
                                                        Utils.e("**WG**", "val in  ny Video other z " + selectedVideoPath);
                                                        Utils.e("**WG**", "val in  ny Video other z " + Gen_Filename);
                                                        Utils.uploadinMsgCode(Gen_Filepath, remoteFrom.replaceAll("\\s", ""), mUnicode, Gen_Filename, true, getActivity());

                                                    }
                                                }
                                            });
                                }
                            }).start();

                        } catch (Exception e) {

                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Handler progressHandler = new Handler();
                    progressHandler.post(
                            new Runnable() {
                                public void run() {
                                    int progressint = 0;
                                    if (myAudioRecorder != null) {
                                        try {
                                            // Releasing stops the recorder, and the file is
                                            // uploaded only when the progress bar had moved past
                                            // 0.
                                            progressint = voiceprogressbar.getProgress();
                                            Utils.le("", "voiceprogressbar ::" + voiceprogressbar.getProgress());
                                            myAudioRecorder.stop();
                                            voiceprogressbar.setProgress(0);
                                            timerEnd = 0;

                                        } catch (Exception e) {
                                            Utils.e("Error reading file", e.toString());
                                        } finally {
                                            myAudioRecorder.release();
                                            myAudioRecorder = null;
                                            dialog.cancel();
                                        }
                                        if (progressint > 0) {
                                            Utils.e("**WG**", "val in  ny Video other z " + selectedVideoPath);
                                            Utils.e("**WG**", "val in  ny Video other z " + Gen_Filename);
                                            Utils.uploadinMsgCode(Gen_Filepath, remoteFrom.replaceAll("\\s", ""), mUnicode, Gen_Filename, true, getActivity());
                                        }
                                    }
                                }
                            });
                } else {
                    // For other touch events, a recording whose progress is still below 1 after
                    // 1.2 seconds is stopped and released without upload.
                    if (myAudioRecorder != null) {
                        if (voiceprogressbar.getProgress() < 1) {
                            Handler progressHandler1 = new Handler();
                            progressHandler1.postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            if (myAudioRecorder != null) {
                                                if (voiceprogressbar.getProgress() < 1) {
                                                    try {
                                                        if (myAudioRecorder != null)
                                                            myAudioRecorder.stop();
                                                        voiceprogressbar.setProgress(0);
                                                        timerEnd = 0;
                                                    } catch (Exception e) {
                                                    } finally {
                                                        if (myAudioRecorder != null)
                                                            myAudioRecorder.release();
                                                        myAudioRecorder = null;
                                                        dialog.cancel();
                                                    }
                                                }
                                            }
                                        }
                                    }, 1200);
                        }
                    }

                }
                return true;
            }
        });

        dialog.show();
        dialog.getWindow().setAttributes(lp);

    }


    void EmojiInitialize() {
        // Creates the emoji adapter once and reuses it; the grid switches to seven columns and
        // emoji mode.
        if (customEmojis == null) {
            customEmojis = new CustomEmojis(getActivity());
        }
        if (gridView != null) {
            isStickerClick = false;
            gridView.clearChoices();
            gridView.refreshDrawableState();
            gridView.setNumColumns(GridView.AUTO_FIT);
            gridView.setHorizontalSpacing(Utils.getSizeInPixel(2, Global.getAppContext()));
            gridView.setVerticalSpacing(Utils.getSizeInPixel(2, Global.getAppContext()));
            gridView.setNumColumns(7);
            gridView.setAdapter(customEmojis);
        }
    }

    void StickerInitialize(int type) {
        // Each sticker tab gets a new StickerGrid for its type; StickerGrid.tabType is what the
        // click handler uses to offset ids.
        stickerGrid = new StickerGrid(getActivity(), type);
        stickerGrid.loadStickers();
        if (gridView != null) {
            isStickerClick = true;

            gridView.refreshDrawableState();
            gridView.setHorizontalSpacing(Utils.getSizeInPixel(0, Global.getAppContext()));
            gridView.setVerticalSpacing(Utils.getSizeInPixel(10, Global.getAppContext()));
            gridView.setNumColumns(3);
            gridView.setAdapter(stickerGrid);
        }
    }


    public synchronized void updateCell(final Cursor mCursor) {
        if (messageListView != null) {
            if (mCursor != null && mAdapter != null) {
                // Redraws only the changed row, and only while it is on screen, by passing its
                // existing child view to getView.
                if (MessageAdapter.targetPosition != -1) {
                    int pos = MessageAdapter.targetPosition;
                    int start = messageListView.getFirstVisiblePosition();
                    if (mCursor != null) {
                        for (int i = start, j = messageListView.getLastVisiblePosition(); i <= j; i++)
                            if (pos == i) {
                                View view = messageListView.getChildAt(i - start);
                                messageListView.getAdapter().getView(i, view, messageListView);
                                break;
                            }
                    }
                }
            }
        }
        // After 100 ms the next load swaps the whole cursor again.
        final Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                MessageAdapter.isAdapterReload = true;
                MessageAdapter.targetPosition = -1;
            }
        };
        handler.postDelayed(r, 100);
    }

    private synchronized void addContactAt(NgnContact cache) {
        try {
            /*Retrieve other all secondary number and email for pass to other activity*/
            ArrayList<String> arr = ContactQuery.getUserAllnumber(String.valueOf(cache.getmId()), getActivity());
            ArrayList<String> email = ContactQuery.getUserAllemail(String.valueOf(cache.getmId()), getActivity());
            String name = cache.getmDisplayName();
            String number = cache.getmFirstnumber();
            int checkValue = cache.isAppUser() ? 1 : 0;
            Utils.e("", "line 482 screentabcontact : " + name + "\n number" + number + " \n check value" + checkValue);
            // App users are shown with their normalized SIP number instead of their first number.
            if (cache.isAppUser())
                number = Utils.getNormalizedNumber(cache.getMsipNumber());
            String Pos = String.valueOf(cache.getmId());
            Utils.e("", "line 485 screentabcontact : " + name + "\n number" + number + " \n check value" + checkValue);
            ContactDetailFragment.contact_obj = cache;
            Intent intent = new Intent(getActivity(), ContactDetailFragActivity.class);
            intent.putExtra("Name", name);
            intent.putExtra("Number", number);
            intent.putExtra("position", Pos);
            intent.putExtra("check", checkValue);
            intent.putStringArrayListExtra("othernumber", arr);
            intent.putStringArrayListExtra("otheremail", email);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    String getfirstName(String remotenumber) {
        // Returns its input as it is.
        return remotenumber;
    }

    public static void hideprogressbar() {
        // Needs progressBar to have been set by onCreateview.
        progressBar.setVisibility(View.GONE);
    }

    /*For Attach videocode*/
    public void sendvideo(Uri data) {
        // Sends a shared video: it is copied under a new .mp4 name, the window grows by one, and
        // the copy is uploaded; nothing happens when no path resolves.
        Uri selectedImageUri = data;
        filemanagerstring = selectedImageUri.getPath();
        selectedVideoPath = getPath(selectedImageUri);

        if (selectedVideoPath != null) {
            Utils.e("", "selectedVideoPath=" + selectedVideoPath);
        } else {
            System.out.println("selectedVideoPath is null");
        }
        if (filemanagerstring != null) {
            Utils.e("", "filemanagerstring");
        } else {
            Utils.e("", "filemanagerstring is null");
        }

        if (selectedVideoPath != null) {
            Utils.e("", "selectedVideoPath is the right one for you!");
            try {
                mUnicode = String.format("%s", SipChatManage.generateRandom(12));
                Utils.e("line 440", "Gen unicode :: " + mUnicode);
                mfilename = String.format("%s", System.currentTimeMillis());
                Gen_Filename = mfilename.concat(".mp4");
                Settings.VRan = mfilename.concat(".mp4");
                Utils.e("line 440", mfilename + "Gen file name :: " + Gen_Filename);

                SipChatManage.copyFile(selectedVideoPath, Gen_Filename);

            } catch (Exception e) {
                Utils.e("Error reading file", e.toString());
            }
            Utils.e("**WG**", "val in  ny Video other z " + selectedVideoPath);
            Utils.e("**WG**", "val in  ny Video other z " + Gen_Filename);
            Checklimit(0);
            Utils.uploadinMsgCode(Utils.getFolderPath() + Gen_Filename, remoteFrom.replaceAll("\\s", ""), mUnicode, Gen_Filename, true, getActivity());
            playsound("");
        }
    }

    public void sendimage(Uri data) {
        Uri pathUri = data;
        // The Uri's text is used as the source path for compression.
        selectedImagePath = pathUri + "";

        if (selectedImagePath != null) {
            BufferedInputStream buf = null;
            try {
                System.out.println("1.................." + buf);
                mUnicode = String.format("%s", SipChatManage.generateRandom(12));
                mfilename = String.format("%s", System.currentTimeMillis());
                Gen_Filename = mfilename.concat(".jpg");
                Gen_Filepath = Utils.getFolderPath() + Gen_Filename;
                SipChatManage.compressImage(selectedImagePath, Gen_Filepath);
                // Stores the name and path at index sharedImageIndex of the shared image list (none
                // for a single shared image). A failure here is ignored, and the upload below still runs.
                MyArray.Imagelist.get(sharedImageIndex).put("name", sharedImageName);
                MyArray.Imagelist.get(sharedImageIndex).put("path", Gen_Filename);
            } catch (Exception e) {
            }
            Checklimit(0);
            Utils.uploadinMsgCode(Gen_Filepath, remoteFrom.replaceAll("\\s", ""), mUnicode, Gen_Filename, true, getActivity());

        }
    }

    /**
     * Static form of getPath for callers without a fragment: returns the DATA column of the first
     * row, or null when the query returns no cursor.
     */
    public static String getPath1(Uri uri, Context context) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
        return null;
    }
	
	private void contactaddexist() 
	{
		Settings.clearPoplist();
		Settings.Poplist.add(getString(R.string.add_to_contacts));
		Settings.Poplist.add(getString(R.string.add_to_existing_contact));
		option = Settings.Poplist.toArray(new String[Settings.Poplist.size()]);
		Settings.clearPoplist();
		final Dialog dialog=new Dialog(getActivity());
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_customdialog);
		Button  cancelbtn = (Button)dialog.findViewById(R.id.btn_cancel);
		ListView listview = (ListView) dialog.findViewById(R.id.list);
		Utils.setFontStyle(getActivity(), cancelbtn);
		
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(), R.layout.custom_alert_textview, option);
		listview.setAdapter(adapter);
		cancelbtn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) { dialog.cancel(); }
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,	int arg2, long arg3) 
			{
				
				try {
						// Position 0 opens a new-contact form and position 1 the add-to-existing
						// form, both pre-filled with remoteFrom as "phone".
						switch (arg2) 
						{
							case 0:
								 try {
										Intent intent = new Intent("android.intent.action.INSERT");
										intent.setType("vnd.android.cursor.dir/contact");
										intent.putExtra("phone", remoteFrom);
										startActivity(intent);
										
									} catch(Exception e) {
									}
							break;
						
							case 1:
								try {
										Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
										intent.setType("vnd.android.cursor.item/contact");
										intent.putExtra("phone", remoteFrom);
										startActivity(intent);
										
									} catch(Exception e) {
									}
							break;
							
							default:
							break;
						}
						
					} finally {
						// Whatever the choice, the cursor returns to the end of the composer and
						// the dialog closes.
						Selection.setSelection(bodyInput.getText(), bodyInput.getText().toString().length());
						dialog.cancel();
					}
			}
		});
		dialog.show();
	}

	void sendBlocklist(final String type, final String number, final String name) 
	{
		// The task is stored in Settings.mAsynTask and started by Utils.runonAsynTask only while
		// online.
		Settings.mAsynTask = new AsyncTask<String, Void, String>() 
		{
			protected void onPreExecute() 
			{
				super.onPreExecute();
				Utils.startProgressBar(progressBar);
			}
			protected String doInBackground(String... params) 
			{
				String response = null;
				try {
                    Map<String, Object> nameValuePairs = new HashMap<String, Object>();
                    nameValuePairs.put("key", Encrypkey.myBlockKey(number.toString().trim(),type));
                    nameValuePairs.put("username",Settings.SIP_USER_ID );
                    nameValuePairs.put("passwd",Settings.SIP_USER_PASSWORD );
                    nameValuePairs.put("phone",number.toString().trim());
                    nameValuePairs.put("name",name.toString().trim());
                    nameValuePairs.put("action", type);

                    response = Utils.RunAPI("https://api.service.example/API-JSON/manage_user.php", nameValuePairs);
				} catch (Exception e) {
				}
				return response;
			}
			
			protected void onPostExecute(String result) 
			{
				super.onPostExecute(result);
				Utils.stopProgressBar(progressBar);
				if(result!=null)
				{
				if (dialog != null && dialog.isShowing()) 
				{
					dialog.cancel();
					dialog = null;
				}
				// The reply is split on "@@"; field 1 equal to "1" means success, and field 0 is
				// the text shown to the user.
				String[] responses=JsonHelper.setUpdateProfile(result, getActivity()).split("@@");
				if(responses[1].equalsIgnoreCase("1"))
				{
					// On success the block list is fetched again, and OK hides the block bar.
					getBlockList();
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.alert_dialog);
					TextView  desc = (TextView) dialog.findViewById(R.id.desc);
					Button buttonok = (Button) dialog.findViewById(R.id.buttonOk);
					Button buttoncancel = (Button) dialog.findViewById(R.id.buttonCancel);
					ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
					imageView.setVisibility(View.GONE);
					desc.setText(responses[0]);
					buttoncancel.setVisibility(View.GONE);
					Utils.setFontStyle(getActivity(), buttonok);
					buttonok.setOnClickListener(new View.OnClickListener() 
					{
						public void onClick(View v) { 
							try {
									block.setVisibility(View.GONE);
								} catch (Exception e) {
								} finally {
									dialog.cancel(); }
							}
				   });
				   dialog.show();
				  }
				}
			}
		};
		if(Utils.isNetworkAvailable(getActivity()))
		{
			Utils.runonAsynTask();
		}
		else
		{
			Utils.showInternetErrorMessage(getActivity());
		}
	}
	
	/**
	 * get user block list  . 
	 */
	void getBlockList() {
		Settings.mAsynTask = new AsyncTask<String, Void, String>() 
		{
			protected void onPreExecute() 
			{
				super.onPreExecute();
				Utils.startProgressBar(progressBar);
			}
			protected String doInBackground(String... params) 
			{
				String response = null;
				try {
                    Map<String, Object> nameValuePairs = new HashMap<String, Object>();
                    nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
                    nameValuePairs.put("username",Settings.SIP_USER_ID);
                    nameValuePairs.put("passwd",Settings.SIP_USER_PASSWORD );
                    response = Utils.RunAPI("https://api.service.example/API-JSON/blocked_list.php", nameValuePairs);
				} catch (Exception e) {
				}
				return response;
			}
			
			protected void onPostExecute(String result) 
			{
				super.onPostExecute(result);
				try
				 {
					// The parsed block list is handled inside JsonHelper; this callback only stops
					// the progress bar and clears the task.
					String jresult = JsonHelper.getBlockUserlist(result,getActivity());
			        if(jresult!=null)
			        {
			        	 if(jresult.contains("success"))
						  {
			        	
						  }
			         }
				}catch(Exception ex){} finally{
				Utils.stopProgressBar(progressBar);
				if (dialog != null && dialog.isShowing()) 
				{
					dialog.cancel();
					dialog = null;
				}
				Settings.mAsynTask = null;
			  }
		     }
		};
		if(Utils.isNetworkAvailable(getActivity()))
		{
			Utils.runonAsynTask();
		}
		else
		{
			Utils.showInternetErrorMessage(getActivity());
		}
	}
	
	public void getGroupChatDetailAPI(final String unique)
	{
		// Starts without a network check; on a reply, JsonHelper fills Settings.GROUPNAMELIST,
		// which becomes the subtitle.
		Settings.mAsynTask = new AsyncTask<String, Void, String>() 
		{
			protected void onPreExecute() { super.onPreExecute(); }
			protected String doInBackground(String... params) 
			{
				String response = null;
				try {
                    Map<String, Object> nameValuePairs = new HashMap<String, Object>();
                    nameValuePairs.put("key", Encrypkey.Status_EncryKey(unique));
                    nameValuePairs.put("username",Settings.SIP_USER_ID);
                    nameValuePairs.put("passwd",Settings.SIP_USER_PASSWORD );
                    nameValuePairs.put("uniquecode", unique);
                    response = Utils.RunAPI("https://api.service.example/API-JSON/public_group_info_new.php", nameValuePairs);
				} catch (Exception e) {
				}
				return response;
			}
			
			protected void onPostExecute(String result) 
			{
				super.onPostExecute(result);
				if(result!=null)
				{
				 try
				 {
				     JsonHelper.chatGroup_infoname(result);
				     fromText.setText(Settings.GROUPNAMELIST);
					 fromText.setVisibility(View.VISIBLE);  
				 }
				 catch(Exception ex){}
				}
			 }
		};
		Utils.runonAsynTask();
	}
	
	public void playsound(String msg)
	{
		try
		{
	   	  Uri soundUri=null;
		  String ringtoneUri;
		  // Chooses one of three bundled sounds: one for stickers, one for an empty chat and one
		  // for all other cases.
		  if(msg.contains("STICKER"))
		  {
			  soundUri=Uri.parse("android.resource://"+getActivity().getPackageName()+"/2131099652");
		  }
		  else
		  {
			  int msgcount=SipChatManage.getcountallmsg(getActivity(),remoteFrom);
			  
			  if(msgcount==0)
			  {
				 soundUri=Uri.parse("android.resource://"+getActivity().getPackageName()+"/2131099649");
			  }
			  else
			  {
				 soundUri=Uri.parse("android.resource://"+getActivity().getPackageName()+"/2131099650");
			  }
		  }
		  ringtoneUri = soundUri.toString();
		  if (!ringer.isRinging()) {
				ringer.ring(remoteFrom, ringtoneUri);
			} else {
				Log.d("ComposeMessage", "Already ringing ....");
			}
		}catch(Exception ex){}
		finally 
		{
			// The ring is stopped 100 ms later, so only a short chime plays.
			new CountDownTimer(100, 100) {
				public void onTick(long millisUntilFinished){}
				public void onFinish(){
					if (ringer.isRinging()) {
						ringer.stopRing();
					}
				}
			}.start();
		}
	}
	
		public static void checksmsg(){
			
			// Ten seconds later clears unreadmsg and redraws the list.
			new CountDownTimer(10000, 1000) {
				public void onTick(long millisUntilFinished) {
					
				}

				public void onFinish() {
					unreadmsg="";
					if(mAdapter!=null)
					mAdapter.notifyDataSetChanged();
				}
			}.start();
		}
		
		/**
		 * Records the first visible list position each second and hides mFab after 6 seconds.
		 * messageListView and mFab must be set before this is called.
		 */
		public static void  hideDateLabelLater(){
			new CountDownTimer(6000, 1000) {
				public void onTick(long millisUntilFinished) {
					firstVisiblePosition=messageListView.getFirstVisiblePosition();
				}
				public void onFinish() {
					mFab.setVisibility(View.GONE);
				}
			}.start();
		}
		public final List<String>  getdateid(final Context context, String usercode) 
		{
		     // Builds the id of the first message of each calendar day for this chat, in date
		     // order; the list also goes into Settings.checkvaldate as text such as "[id1, id2]".
		     SQLiteDatabase db = databaseHelper.getReadableDatabase();
			  String selectQuery;
			  String olddate="";
			  String date="";
			  List<String> date_list = null;
			  if (context == null) 
			    {
				   date_list = null;
			    }
			  else
			    {
				    Cursor cursor=null;
				    date_list = new ArrayList<String>();
				    try 
				    {
					     selectQuery = "Select  date,unique_id from messages where sender like ?   ORDER BY date ASC";
					     // Matched with LIKE, so wildcard characters in usercode act as patterns.
					     cursor = db.rawQuery(selectQuery, new String[] { usercode });
					     if ((cursor != null)) 
					     {
						    // With no rows, getString throws and the catch leaves the list empty.
						    cursor.moveToFirst();
						    int cnt = cursor.getCount();
						    do 
						    {
						      String dateval = cursor.getString(cursor.getColumnIndex("date"));
						      Long curtimes = Long.parseLong(dateval);
						      date= getDate(curtimes);
						      // keep the first message id of each new day
						      if (!olddate.equals(date))
						      {
							      String str = cursor.getString(cursor.getColumnIndex("unique_id"));
							      date_list.add(str);
						      }
						      olddate = date;
						    }
						    while (cursor.moveToNext());
						    Utils.le("", "badge count -- " + cnt);
					     }
				    }
				    catch (Exception ex) 
				    {
					    Utils.e("", "On getBadgecount Catch Exception " + ex.getMessage());
				    }
				    finally 
				    {
					    if (cursor != null) 
					    {
						  cursor.close();
					    }
				    }
				      Settings.checkvaldate=        date_list+"";
			    }
			  return date_list;
		}	
		
		/**
		 * Formats a millisecond time as dd-MM-yyyy in the default time zone.
		 */
		private String getDate(long timeStamp){
			Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            cal.setTimeInMillis(timeStamp);
            String date = DateFormat.format("dd-MM-yyyy", cal).toString();
            return date;
		}

		public void clearTypingFlagLater() {
			// Allows the next typing notice eight seconds after the last one.
			new CountDownTimer(8000, 1000) {
				public void onTick(long millisUntilFinished) {}
				
				public void onFinish() {
					isstillTyping=false;
				}
			}.start();
		}
		
		public void reloadMessagesLater() {
			
			// Three seconds after history rows are stored, reloads the list and brings back the
			// load-more block.
			new CountDownTimer(3000, 1000) {
				public void onTick(long millisUntilFinished) {
					
				}

				public void onFinish() {
					loadMessageContent();
					progress_more_block.setVisibility(View.GONE);
					load_more_block.setVisibility(View.VISIBLE);
					
				}
			}.start();
		}
		
		
		
		 public void callbuttondisable(){
	    	  // Makes the call button clickable again after four seconds.
	    	  new CountDownTimer(4000, 1000) {
		          public void onTick(long millisUntilFinished) {}
		          public void onFinish() 
		          {
		        	  chatcall_Image.setClickable(true);
		          }
		       }.start();
		 }
		 /**
		  * Takes the newest curend rows, newest first, and moves to the last, which is the oldest
		  * loaded message; it returns "date###unique_id", or "0###" when there are none.
		  */
		 public static final String gettimestamp(String address, Context context) {
			 long msgtime=0;
			 String uid="";
			 Cursor cursor = null;
			 try {
				    cursor = context.getContentResolver().query(
			        SipMessage.MESSAGE_URI,
			        new String[] { "date", "unique_id" },
			        "sender=?",
			        new String[] { address.trim() },
			        "date DESC LIMIT " + curend);
			 if (cursor != null && cursor.getCount() > 0) 
			 {
				 cursor.moveToLast();
				 msgtime =cursor.getLong(cursor.getColumnIndex("date"));
				 uid=cursor.getString(cursor.getColumnIndex("unique_id"));
			 	}	 
			 } catch(Exception ex) {
					Utils.e("", "exception:  " + ex.getLocalizedMessage()); 
					}
			 finally {if (cursor != null)cursor.close();}
              String valtime=msgtime+"###"+uid;
              return valtime;
		 }
		 
		 
		public void getsinglechathistory() 
		{
			 load_more_block.setVisibility(View.GONE);
			 progress_more_block.setVisibility(View.VISIBLE);
			 // The oldest loaded message marks where the server should continue.
			 String val=gettimestamp(remoteFrom,getActivity());
			 if(val!=null)
			 {
				String[] parts=val.split("###");
				time=parts[0];
				if(parts.length>1)
				{
					uid=parts[1];
				}
			 }
			 
			 Settings.mAsynTask = new AsyncTask<String, Void, String>() 
			 {
			 	protected void onPreExecute() { super.onPreExecute();}
				protected String doInBackground(String... params) 
			 	{
				     String response = null;
				     try {
                        
					 Map<String, Object> nameValuePairs = new HashMap<String, Object>();
					 nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
					 nameValuePairs.put("username",Settings.SIP_USER_ID );
					 nameValuePairs.put("passwd",Settings.SIP_USER_PASSWORD );
					 nameValuePairs.put("timestamp",time);
					 nameValuePairs.put("phone",remoteFrom);
					 nameValuePairs.put("message_id",uid);
					 Utils.e("", "name value load message "+ nameValuePairs.keySet());
					 response = Utils.RunAPI("https://api.service.example/API-JSON/load_more_messages.php", nameValuePairs);
			        } catch (Exception e) { }
			        return response; 
			 	}
			 protected void onPostExecute(String result) 
			 {
				 super.onPostExecute(result);
				 try 
				 {
				      Utils.e("", "resultt----0---- "+result);
				      
					  // Replies are parsed with the same helper for one-to-one and group history;
					  // a null array restores the load-more block.
					  JSONArray jsonArray=JsonHelper.getgrouphistory(result,getActivity());
					 if(jsonArray!=null)
					 {
						 Utils.e("", "resultt----1---- "+result);
						 resultSpilitergroup(jsonArray);
					 }
					 else
					 {
						 load_more_block.setVisibility(View.VISIBLE);
						 progress_more_block.setVisibility(View.GONE);
					 }
					 }
				catch(Exception ex){} finally {
					 Settings.mAsynTask=null;
				   }
				}
			};
			Utils.runonAsynTask();
		}
		private void resultSpilitergroup(JSONArray result) 
		{
		 if(result!=null)
		 {
			  Utils.e("", "result -- arr length "+result.length());
			  try
			  {
				  Utils.e("", "\n result -- ARRAY zero "+(result.length()-1));
				  for (int i = 0; i < result.length(); i++) 
				  {
					{
						    Utils.e("", "------ callog modifiy inside zero");
							JSONObject jObject = result.getJSONObject(i);
							Utils.e("", "\n result -- ARRAY "+(jObject));
							getmessagesingle(jObject);
					}
				 }
			  }catch(Exception ex){ }
			  finally
			  {
				  Checklimit(3);
				  reloadMessagesLater();
			  } 
		 }
		}
	/*=============================================================================*/
	/*  Only for single chat, parse one message received from the server and store it */
	/*===============================================================================*/
	
	public final  TreeMap<String, Object> getmessagesingle(JSONObject jobject) {
		String messageid = "";
		try {

			String msgId = jobject.getString("MessageID");
			String date = jobject.get("Date").toString();
			String name = jobject.get("Name").toString();
			String owner = jobject.get("Owner").toString();
			String from = jobject.get("From").toString();
			String to = jobject.get("To").toString();
			String message = jobject.get("Message").toString();
			String status = jobject.get("Status").toString();
			messageid = msgId;
			

			to = to.replaceAll("-", "");
            String [] tempspilt=message.split("@@I#@@#N#@@#F#@@#O@@");
            String fullSender;
           
		  // A message whose To field holds the user's last eight digits came from the other
		  // person; any other is stored as the user's own.
		  if (to.contains(NGNContacts.getlast8digitNumber(Settings.SIP_USER_ID)))
			{
				
				 fullSender=remoteFrom;
			}
			else
			{
				 fullSender=SipMessage.SELF;
			}
			// Server dates are in seconds, so "000" is appended: "1234" becomes 1234000 ms.
			long smstime= Long.parseLong(date+"000");
           
			// The stored body is the text before the id separator; the full original text is kept
			// alongside it.
			SipMessage msg = new SipMessage(remoteFrom, remoteFrom, name, tempspilt[0], "text/plain", smstime, SipMessage.MESSAGE_TYPE_CHAT, fullSender, msgId,3, message, "", 0);
			getActivity().getContentResolver().insert(SipMessage.MESSAGE_URI,msg.getContentValues());

		} catch (Exception e) {
			return null;
		}
		finally{
			// Marks the id read even when storing failed; an empty id is passed if parsing failed
			// before the id was read.
			SipChatManage.setReadMessage(getActivity(), remoteFrom, messageid);
		}

		return null;
	}
	
	public void getgroupchathistory() {
		load_more_block.setVisibility(View.GONE);
		progress_more_block.setVisibility(View.VISIBLE);
		
			// Same continuation point as one-to-one history, sent with the group's code.
			String val = gettimestamp(remoteFrom, getActivity());
		    if(val!=null){
		    	String[] parts=val.split("###"); time=parts[0];
			    if(parts.length>1){ 
			    	uid = parts[1];
			    }
		    }
		
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {

			protected void onPreExecute() {
				super.onPreExecute();
			}

			protected String doInBackground(String... urls) {
				String response = null;
				try {
						Map<String, Object> nameValuePairs = new HashMap<String, Object>();
						nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
						nameValuePairs.put("username", Settings.SIP_USER_ID);
						nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
						nameValuePairs.put("timestamp", time);
						nameValuePairs.put("uniquecode", remoteFrom);
						nameValuePairs.put("message_id", uid);
						
						Utils.e("","name value load message "+nameValuePairs.keySet());
						response =  Utils.RunAPI("https://api.messenger.example/API-JSON/load_more_group_messages.php", nameValuePairs);
				} catch (Exception e) {

				}

				return response;
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
		        try{
	        	Utils.e("","resultt----0---- "+result);
			    	JSONArray arr = JsonHelper.getgrouphistory(result,getActivity());	
			    	if(arr!=null ){
				    		Utils.e("","resultt----1---- "+result);
				    		resultSpilitergroup1(arr);
				     }else{
				    	 load_more_block.setVisibility(View.VISIBLE);
							progress_more_block.setVisibility(View.GONE);
				     }	    	
			       }catch(Exception e){
					}finally{
						Settings.mAsynTask=null;
			    }
				
				
				
			}
		};
		Utils.runonAsynTask();
	}




	    private void resultSpilitergroup1(JSONArray arr) { 
		
		if (arr != null) {
			Utils.e("","result -- arr length "+arr.length());
					try {
						Utils.e("","\n result -- ARRAY zero "+(arr.length()-1));
						for (int i = 0; i < arr.length(); i++) {
							Utils.e("","------ callog modifiy inside zero");
							JSONObject JSON = arr.getJSONObject(i);
							Utils.e("","\n result -- ARRAY "+JSON);
							getmessagegroup(JSON);
						}
					}catch(Exception e){
					}finally{
						// runs once, whether or not parsing failed
						Checklimit(3);reloadMessagesLater();
					}
		}
	}

	public final  TreeMap<String, Object> getmessagegroup(JSONObject jobject) {

		String messageid = "";

		try {

			String msgId = jobject.getString("MessageID");
			String date = jobject.get("Date").toString();
			String name = jobject.get("Name").toString();
			String owner = jobject.get("Owner").toString();
			String from = jobject.get("From").toString();
			String to = jobject.get("To").toString();
			String message = jobject.get("Message").toString();
			String status = jobject.get("Status").toString();
			messageid = msgId;

			from = from.replaceAll("-", "");
			
			String[] tempspilt= message.split("@@I#@@#N#@@#F#@@#O@@");
			String fullSender;
				
				// In groups the direction comes from the From field: the user's own digits mean an
				// own message, anything else keeps the sender number.
				if(from.contains(NGNContacts.getlast8digitNumber(Settings.SIP_USER_ID)))
				{
				fullSender=SipMessage.SELF;
				
				}
				else
				{
				fullSender=from;
					
				}
				long smstime= Long.parseLong(date+"000");
			
			// Group history rows are stored as delivered.
			SipMessage msg = new SipMessage(remoteFrom, remoteFrom, name, tempspilt[0], "text/plain", smstime, SipMessage.MESSAGE_TYPE_CHAT, fullSender, msgId,SipMessage.STATUS_DELIVERED, message, "", 0);
		    getActivity().getContentResolver().insert(SipMessage.MESSAGE_URI,msg.getContentValues());
		  
		} catch (Exception e) {

			return null;
		}
		finally{
			
			  SipChatManage.setReadMessage(getActivity(), remoteFrom, messageid);
		}

		return null;
	}

	 private class DownloadTask extends AsyncTask<String, Void, Bitmap> {
			Context mContext = null;
			/**
			 * Copies Gen_Filename at construction, so later changes to the static field do not
			 * affect this download.
			 */
			String fileName = Gen_Filename;
			public DownloadTask(Context context) {
				mContext = context;
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressBar.setVisibility(View.VISIBLE);
			}
			@Override
			protected Bitmap doInBackground(String... params) {
		        String link = params[0];
				HttpPost httpPost = new HttpPost(link);
				InputStream inputStrem=null;
				Bitmap bitmap=null;
				HttpURLConnection con=null;
				try {
					URL url = new URL(link);
					con = (HttpURLConnection) url.openConnection();
					inputStrem= con.getInputStream();
					bitmap = BitmapFactory.decodeStream(inputStrem);
					if(bitmap!=null){
						// Saves under the base name of field 2 only, and skips empty, "." and ".."
						// names.
						String name= new File(fileName.split("@@!@!!@!@@")[2].trim()).getName();
						if(name.length() > 0 && !name.equals(".") && !name.equals("..")){
							SipChatManage.saveImage(bitmap,name);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
				finally{
					Utils.closeQuietly(inputStrem);
					if(con!=null){
						con.disconnect();
					}
					// Cleared on the background thread, so another image download may start as
					// soon as this one finishes reading.
					downloadTask = null;
					SipChatManage.loadFolder();
				}
				return bitmap;
			}
			@Override
			protected void onCancelled() {
				super.onCancelled();
				progressBar.setVisibility(View.GONE);
			}
			@Override
			protected void onPostExecute(Bitmap result) {
				  // Re-setting the adapter redraws all rows so that the saved image appears.
				  mAdapter.notifyDataSetChanged();
				  if(getListView() != null){
			    	   getListView().setAdapter(mAdapter);
			       }
				  progressBar.setVisibility(View.GONE);
				  editText();
			}
		  }

	private class DownloadTaskVideo extends AsyncTask<String, Void, File> {
		Context mContext = null;
		/**
		 * Copies Gen_Filename at construction, as DownloadTask does.
		 */
		String fileName = Gen_Filename;
		public DownloadTaskVideo(Context context) {
			mContext = context;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected File doInBackground(String... params) {

			String link = params[0];

			try {
				downloadVideoFile(link, fileName);
				return video;
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				SipChatManage.loadFolder();
			}
			return null;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Cancelling and finishing both reset the progress fields in Settings and free
			// downloadTaskV for the next download.
			Settings.unique_id32D ="";
			Settings.jumpTimeD = 0;
			downloadTaskV = null;
			Settings.currentDownPath="";
		}
		@Override
		protected void onPostExecute(File result) {
			Utils.e("","on postexcute start==="+(result==null?"null":"not null"));
			try {
				Settings.unique_id32D ="";
				Settings.jumpTimeD = 0;
				Settings.currentDownPath="";
				mAdapter.notifyDataSetChanged();
				getListView().setAdapter(mAdapter);
				editText();
				downloadTaskV = null;
				
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Runs executeMultipartPost with the path, username and id given as the three execute
	 * parameters.
	 */
	public class UploadToNetwork extends AsyncTask<String, Void, String> {
		Context mContext = null;
		public UploadToNetwork(Context context) {
			mContext = context;
		}

		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		protected void onCancelled(String result) {
			super.onCancelled(result);
			progressBar.setVisibility(View.GONE);
			Utils.showOkDialog(getActivity().getResources().getString(R.string.file_size_is_too_large), getActivity());
		}

		protected String doInBackground(String... params) {
			String response = null;
			try {
				executeMultipartPost(params[0], params[1], params[2]);
			} catch (Exception ex) {

			}
			return response;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			progressBar.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
					getListView().setAdapter(mAdapter);
				}
				if (progressBar != null) {
					if (progressBar.getVisibility() == View.VISIBLE) {
						progressBar.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
			}
			finally {
				// Frees the field so photovideoOption allows a new camera photo.
				if(uploadToNetwork!=null){
					uploadToNetwork = null;
				}
				editText();
				System.gc();
			 }

		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public class UploadToNetworkVideo extends AsyncTask<String, Void, String> {
		Context mContext = null;
		public UploadToNetworkVideo(Context context) {
			mContext = context;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}
		protected void onCancelled(String result) {
			super.onCancelled(result);
			if (progressBar != null) {
				Utils.closeProgress(progressBar);
			}
		}

		protected String doInBackground(String... params) {
			String result = null;
			try {
				executeMultipartPostVideo(params[0], params[1],params[2]);
			} catch (Exception ex) {
				Utils.e("catch","Exceptei "+ex.getMessage());
			}
			return result;
		}
		/**
		 * Called on cancellation, including through onCancelled(String), so a size cancel closes
		 * the progress and shows the too-large dialog.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (progressBar != null) {
				Utils.closeProgress(progressBar);
			}
		    Utils.showOkDialog(getActivity().getResources().getString(R.string.file_size_is_too_large), getActivity());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (mAdapter != null) {
					if (getListView() != null) {
						mAdapter.notifyDataSetChanged();
						getListView().setAdapter(mAdapter);
					}
				}
				editText();
			} catch (Exception e) {
			} finally {
				Utils.closeProgress(progressBar);
				// Cleared whatever the outcome, so a later video upload can start.
				uploadToNetworkVideo = null;
			}
		}
	}
}
