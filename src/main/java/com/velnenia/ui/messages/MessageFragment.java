package com.velnenia.ui.messages;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.api.ISipService;
import com.velnenia.api.SipMessage;
import com.velnenia.db.DBAdapter;
import com.velnenia.screens.GroupDetail;
import com.velnenia.service.SipNotifications;
import com.velnenia.utils.CustomEmojis;
import com.velnenia.utils.Global;
import com.velnenia.utils.Ringer;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.StickerGrid;
import com.velnenia.utils.Utils;
import com.velnenia.utils.clipboard.ClipboardWrapper;
import com.velnenia.utils.json.MyArray;
import com.velnenia.widgets.AccountChooserButton;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")

@TargetApi(11)
public class MessageFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
    View.OnClickListener {
  private static final String THIS_FILE = "ComposeMessage";
  boolean showtypemessage = false;
  String typingmessageold1 = "";
  public static ISipService service;
  private SipNotifications notifications;
  public interface OnQuitListener {
    public void onQuit();
  }

  public static final String Default_GroupName = "Velnenia Group";

  private static ProgressBar progressBar;
  public static EditText bodyInput;
  private Button mBtoption;
  private ImageButton AttachmentsButton, chatOptionbtn, Emojitab, Stickertab;
  private ImageView backButton;
  private ImageButton EmoticanButton;
  private ImageButton sendButton;
  private SlidingDrawer slider;
  private SlidingDrawer sliderChat;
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
  public static String remoteFrom;
  public static UploadToNetworkVideo uploadToNetworkVideo;
  UploadToNetwork uploadToNetwork;
  private AccountChooserButton accountChooserButton;
  public static List<String> a;
  public static TextView mFab;

  /**
   * Request codes. Each must differ from the others so activity results can be told apart.
   */
  private static final int MAP_LOCATION_REQUEST = 436;

  LinearLayout layout_location, layout_gallery, layouttake_photo, layout_share_contact, layout_doodle, layout_pushtotalk;

  private MediaRecorder myAudioRecorder;
  private ImageView mimageView;

  private final static int DOODLE_ACTION_CALL = 3637;

  private final static int PICKUP_SIP_URI = 0;
  private final static int PICKUP_SIP_PARTICIPANT = 432;
  private final static int SELECT_PICTURE = 2;
  private final static int SELECT_VIDEO = 4444;
  private static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 2503;
  private static final int Emotion_Result = 11;
  private static String Gen_Filename = "";
  private static String Gen_Filepath = "";
  private static String fwd = null;
  private static String[] fwdarr = null;
  public static boolean AddChatParticipant = false;

  public static String contactImageUrl = null;
  static ListView lviewhelp = null;
  private OnQuitListener quitListener;
  private ClipboardWrapper clipboardManager;
  /**
   * The receiver matches this action with equalsIgnoreCase, so broadcasts must use exactly this
   * text apart from case.
   */
  public static final String UPDATE_PARTICIPANTBroadcast = "com.velnenia.UPDATE_PARTICIPANT$$$";

  public static final String UPDATE_GROUPBroadcast = "com.velnenia.UPDATE_GROUPBroadcast####";
  public static final String TYPING_Broadcast = "com.velnenia.TYPING_Broadcast####";
  public static final String READ_MESSAGE_ACKNOWLEDE = "com.velnenia.READ_@@_ACKNOWLEDE_@@_MESSAGE";
  private String selectedImagePath;
  private String selectedVideoPath;
  private GridView gridView;
  public ViewGroup viewGroup;
  public static LinearLayout load_more_block, progress_more_block;
  public static TextView load_more;
  private static final SimpleDateFormat date1 = new SimpleDateFormat("dd/MM/yy");
  public static String unreadmsg = "";
  private static final int ALERT_DIALOG = 1;
  public static Activity checkactivity = null;
  /**
   * SQL ORDER BY clause: oldest messages first.
   */
  public static String sortordermessage = "date ASC";
  public static Long curtime;
  private CheckedTextView editChecktxt;
  private CheckedTextView editChecktxt1;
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
  public static int c;
  int b;
  public static String curLen = "50";
  public static int curfullLength = 0;
  public static int curLength = 0;
  public static int curstart = 0;
  public static int curend = 0;
  public static Boolean visi = true;
  String abcd;

  public static final String INSERT_GROUPINTABLE = "com.velnenia.UPDATE@@INSERT_GROUPINTABLE";
  private DBAdapter.DatabaseHelper databaseHelper;

  public static int lviewhelpabc = 0;

  private static final int GET_GROUP_INFO = 777;
  public static MessageAdapter mAdapter;
  private String mUsername = "", mUnicode = "", mfilename = "";
  private String[] option = null;
  private String outputFile = null;

  int xyz;
  int check_time;
  long timerEnd;
  Global global;
  Ringer ringer;
  SipMessage mesg;
  ProgressDialog dialog;
  private ProgressDialog progDlg = null;
  ProgressBar voiceprogressbar;
  File f;
  File video;
  String time = "";
  String uid = "";
  Boolean play = false;
  Boolean pause = false;
  boolean isStickerClick = false;
  /**
   * Dispatches on the action string. Typing, group-name and message actions are matched with
   * contains, so any action that merely includes those strings also lands here. Presence and
   * participant actions must match exactly, ignoring case.
   */
  final BroadcastReceiver receiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().contains(TYPING_Broadcast)) {

        if (remoteFrom != null) {
          String typingmessageold = fromText.getText().toString();
          // Kept in a field so a later MESSAGE_RECEIVED broadcast can restore the status line if
          // the typing notice is still showing.
          typingmessageold1 = typingmessageold;
          if (MyArray.Typinglist != null && MyArray.Typinglist.size() > 0) {
            String abc = "";

            for (int i = 0; i < MyArray.Typinglist.size(); i++) {

              String num = MyArray.Typinglist.get(i).get("number");
              String mno;
              // A typing entry counts for this chat when remoteFrom contains the last 8 digits of
              // the entry's "number". The name shown comes from "number1".
              if (remoteFrom.contains(NGNContacts.getlast8digitNumber(num))) {
                showtypemessage = true;
                String num1 = MyArray.Typinglist.get(i).get("number1");
                NgnContact contact2 = NGNContacts.getNgnContact(Utils.getNormalizedNumber(num1).replace(
                    "+", ""));
                if (contact2 != null) {
                  mno = contact2.getmDisplayName();
                } else {
                  mno = num1;
                }
                // Joins several typers with ", ", for example "Ann, Bob" when two entries match.
                if (abc.equals("")) {
                  abc = mno;
                } else {
                  abc = abc + ", " + mno;
                }
              }
            }

            if (showtypemessage) {
              // Reset before use so the next broadcast starts from false again.
              showtypemessage = false;
              String xyz;

              // Names are shown only when remoteFrom passes Utils.isAlphaNumeric. Otherwise the
              // text is just "typing...".
              if (Utils.isAlphaNumeric(remoteFrom)) {
                xyz = abc + " is typing...";
              }

              else {
                xyz = "typing...";
              }

              fromText.setText(xyz);

              // Restore the previous status text after the typing notice expires
              CountDownTimer cTimer = new CountDownTimer(8000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                  // Restores the text captured when this broadcast arrived, not the text current
                  // at expiry.
                  fromText.setText(typingmessageold);
                  if (MyArray.Typinglist != null) {

                    // Clears all typing entries, including those for other chats, so stale typers
                    // are not shown again.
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

        // Applies only while a conversation is open and the header view exists.
        if (fullFromText != null && remoteFrom != null && remoteFrom.length() > 0) {

          String temp = SipChatManage.getGroupName(context, remoteFrom);

          if (temp != null && temp.length() > 0) {

            String name = intent.getStringExtra("sender");

            NgnContact contact = NGNContacts.getfromALLNgnContact(name);
            if (contact != null) {
              name = contact.getmDisplayName();
            }
            // Settings.GROUP_NAME is static and shared, so the escaped name is what every later
            // reader sees.
            Settings.GROUP_NAME = temp;
            Settings.GROUP_NAME = Utils.getescapeJavaString(Settings.GROUP_NAME);
            fullFromText.setText(Settings.GROUP_NAME);
            if (isVisible() && name != null) {

              // A duration of 1 is Toast.LENGTH_LONG.
              Toast.makeText(context, name + " change group name as " + Settings.GROUP_NAME, 1).show();

              getPhoto(contactImageUrl);

            }
          }
        }
      }

      else if (intent.getAction().equalsIgnoreCase("com.velneniaAPP.REFRESH_PRESENCE")
          || intent.getAction().equalsIgnoreCase("com.velneniaAPP.update_contacts")) {

        // Presence is shown only for remoteFrom values that fail Utils.isAlphaNumeric.
        if (remoteFrom != null && !Utils.isAlphaNumeric(remoteFrom) && fromText != null) {
          NgnContact contact = NGNContacts.getNgnContact(remoteFrom);
          if (contact != null) {
            if (contact.getImageUrl() != null) {
              getPhoto(contact.getImageUrl());
            }
            String mobile = String.valueOf(contact.getmId());
            if (contact.isAppUser()) {
              // Without network, the status line is hidden rather than showing a stale online or
              // last-seen value.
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

            // Refetches only when both URLs are known and differ. A first URL is already loaded by
            // the call above.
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
        // Whitespace is removed before oldNumber is compared with remoteFrom.
        String oldNumber = intent.getStringExtra("old").replaceAll("\\s", "");
        String newNumber = intent.getStringExtra("new").replaceAll("\\s", "");
        String state = intent.getStringExtra("state");
        String removeNumber = null;
        // removeNumber is read only for the remove-participant state, so it stays null otherwise.
        if (state.equalsIgnoreCase(GroupDetail.removeParticipantString)) {
          removeNumber = intent.getStringExtra("removeNumber");
        }
        try {
          if (remoteFrom != null && remoteFrom.length() > 0 && fullFromText != null
              && fromText != null) {

            if (oldNumber != null && oldNumber.length() > 0) {
              // Acts only when the change concerns the conversation currently open.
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

                // When oldNumber holds no comma, the header is reset to the group name and the
                // status and photo are cleared.
                if (!oldNumber.contains(",")) {
                  Settings.GROUP_NAME = Utils.getescapeJavaString(Settings.GROUP_NAME);
                  fullFromText.setText(Settings.GROUP_NAME);
                  fromText.setText("");
                  fromText.setVisibility(View.GONE);
                  contactImageUrl = null;
                  getPhoto(contactImageUrl);
                }
                String toastStr = null;
                if (removeNumber != null) {
                  // The state string itself forms the toast text between the two names.
                  toastStr = removeNumber + state + name;
                } else {
                  toastStr = name + state;
                }
                Toast.makeText(context, toastStr, 1).show();
                try {

                  getArguments(remoteFrom, remoteFrom, Settings.GROUP_NAME);
                  setupFrom(remoteFrom, remoteFrom, Settings.GROUP_NAME);
                  // Exceptions here are swallowed. loadMessageContent in finally still reloads the
                  // list.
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
        MessageFragment.this.Checklimit(0);
        // Undoes a typing notice still on screen, using the text saved by the last typing
        // broadcast.
        if (fromText.getText().toString().contains("typing")) {

          fromText.setText(typingmessageold1);
        }

        String number = intent.getStringExtra("sender");
        String body = intent.getStringExtra("body");
        Utils.e("", "body == >" + body);
        // Read handling applies only to messages from the open conversation.
        if (number != null && remoteFrom != null && number.equalsIgnoreCase(remoteFrom)) {

          long acc_id = SipChatManage.getActiveAccountId(context);
          boolean isSeen = NGNContacts.getPrivacySetting(context, "seen_status");

          // Seen acknowledgements are sent only when the "seen_status" privacy setting is on and
          // remoteFrom fails Utils.isAlphaNumeric. Otherwise messages are only marked read
          // locally.
          if (isSeen && !Utils.isAlphaNumeric(remoteFrom)) {
            List<String> list = SipChatManage.getunReadcount(context, remoteFrom);
            for (String uni : list) {

              // One acknowledgement per unread id: the id between two copies of the same marker,
              // followed by "3".
              String sendAcknwlde = "@@ACK##@@##NOL##@@##EDG@@" + uni + "@@ACK##@@##NOL##@@##EDG@@3";
              if (service != null && isSeen) {
                try {

                  service.sendMessage(sendAcknwlde, remoteFrom, (int) acc_id);
                } catch (RemoteException e) {
                  e.printStackTrace();
                } finally {

                  // unreadmsg records the id only when the foreground activity is not
                  // checkactivity.
                  Activity currActivity = global.getCurrentActivity();
                  if (checkactivity != currActivity) {

                    unreadmsg = uni;
                  }

                  // In finally, so the message is marked read locally even if sending throws
                  // RemoteException. This happens only when service is non-null.
                  SipChatManage.setReadMessage(context, remoteFrom, uni);
                }
              }
            }

          } else {

            ContentValues args = new ContentValues();

            args.put("read", true);
            Utils.e("", "SipMessage.MESSAGE_URI == >" + SipMessage.MESSAGE_URI.toString());
            // Marks every message from this sender read in the provider, not just the new one.
            getActivity().getContentResolver().update(SipMessage.MESSAGE_URI, args, "sender=?",
                new String[] {
                  remoteFrom
                });
          }

          // Sent on both paths so other listeners refresh their read state.
          Intent broadcast = new Intent();
          broadcast.setAction("@@ACK##RE@@##AD##EDG@@");
          context.sendBroadcast(broadcast);
        }
      }
    }

  };
  CustomEmojis customEmojis;
  List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
  byte[] byteImage1 = null;
  byte[] byteImage2 = null;

  StickerGrid stickerGrid;

  /**
   * service is static and shared by all instances. It becomes null on disconnect, so every use
   * must check it first.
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

  int index = -1;
  int downloadedSize = 0;
  int totalSize = 0;

  // Opens the option dialog matching the type of the long-pressed message
  AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      MessageAdapter.MessageListItemViews tagView = (MessageAdapter.MessageListItemViews) view.getTag();
      Utils.e("", "postion :" + position);
      // If the cursor is null, mesg keeps the previously long-pressed message.
      Cursor c = (Cursor) mAdapter.getItem(position);
      if (c != null) {
        mesg = new SipMessage(c);
      }
      // Order matters. The image prefix is checked first, then video (prefix or ".mp4" suffix),
      // then audio (marker or ".3gp" suffix), then location and contact. Anything else is plain
      // text.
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
      // Returning true consumes the long press, so no normal click follows.
      return true;
    }
  };

  Intent i;

  InputMethodManager imm;

  DownloadTask downloadTask;

  DownloadTaskVideo downloadTaskV;

  boolean isstillTyping = false;
  int secondsLeft = 0;

}
