package com.velnenia.ui.messages;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import com.actionbarsherlock.app.SherlockListFragment;
import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.api.SipMessage;
import com.velnenia.screens.Contact_View;
import com.velnenia.screens.MapScreen1;
import com.velnenia.screens.imagepreview2;
import com.velnenia.service.SipNotifications;
import com.velnenia.utils.Global;
import com.velnenia.utils.Ringer;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.SmileyParser;
import com.velnenia.utils.Utils;
import com.velnenia.utils.clipboard.ClipboardWrapper;
import com.velnenia.widgets.AccountChooserButton;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Chat screen for a single conversation: message list, composer, attachment drawers, and taps on
 * media, location and contact messages.
 */
@SuppressLint("NewApi")
@TargetApi(11)
public class MessageFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener
{
    int b;
    private static String Gen_Filename = "";
    static ListView lviewhelp = null;
    private SipNotifications notifications;
    public static String remoteFrom;
    Intent i;
    Global global;
    private ImageButton sendButton, chatOptionbtn, AttachmentsButton, Emojitab, Stickertab, EmoticanButton;
    private CheckedTextView editChecktxt, editChecktxt1;
    private Button slideBtn, slideChatbtn;
    private TextView fromText;
    public static TextView phoneText;
    public static EditText bodyInput;
    private RelativeLayout bottemlayout;
    private ClipboardWrapper clipboardManager;
    private AccountChooserButton accountChooserButton;
    public static TextView fullFromText, mFab;
    public static TextView newGroup;
    private FrameLayout frameLayout;
    CheckedTextView chatcall_Image;
    ImageView bgChat, Contact_Image;
    private TextView Contact_ImageTxt;
    Ringer ringer;
    public static List<String> a;
    int xyz;
    private ImageView backButton;
    public ViewGroup viewGroup;
    private SlidingDrawer slider;
    private SlidingDrawer sliderChat;
    CheckedTextView setting;
    LinearLayout block;
    public static LinearLayout progress_more_block;
    public static LinearLayout load_more_block;
    LinearLayout layout_pushtotalk, layout_share_contact, layout_location, layouttake_photo, layout_doodle, layout_gallery;
    public static Button Delete;
    public static Button Cancel_del, forward_cancel, forward_del;
    private FrameLayout frameChatLayout;
    private GridView gridView;
    Boolean play = false, pause = false;
    boolean isstillTyping = false;
    DownloadTaskVideo downloadTaskV;
    private static ProgressBar progressBar;
    /**
     * Static, so the most recently created view replaces the adapter and widgets for every
     * instance of this fragment.
     */
    public static MessageAdapter mAdapter;


    private OnQuitListener quitListener;
    private CheckedTextView infoChecktxt;
    public static TextView load_more;
    SipMessage mesg;

    public static int c;
    public static Button addbutton;
    public static Button blockbutton;
    InputMethodManager imm;

    /**
     * Callback the host registers to be told when the conversation screen should close.
     */
    public interface OnQuitListener
    {
        public void onQuit();
    }

    public void setOnQuitListener(OnQuitListener listener)
    {
        this.quitListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // A static copy of the list view is kept for code outside this instance.
        ListView lv = getListView();
        lviewhelp = getListView();

        lv.setOnCreateContextMenuListener(this);

    }




    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ringer = new Ringer(getActivity());
        SmileyParser.init(getActivity());
        notifications = new SipNotifications(getActivity());
        clipboardManager = ClipboardWrapper.getInstance(getActivity());
        global = new Global();
        // Global's date list is emptied each time the fragment is created.
        global.getDateList().clear();
        global.setCurrentActivity(getActivity());

        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.velnenia.UPDATE_GROUPBroadcast####");
        filter.addAction("com.velnenia.TYPING_Broadcast####");
        filter.addAction("com.velneniaAPP.REFRESH_PRESENCE");
        filter.addAction("com.velneniaAPP.update_contacts");
        filter.addAction("com.velnenia.UPDATE_PARTICIPANT$$$");
        filter.addAction("com.velnenia.service.MESSAGE_RECEIVED");
        // Registered on the hosting activity for group, typing, presence, contact, participant and
        // incoming-message broadcasts.
        getActivity().registerReceiver(receiver, filter);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.compose_message_activity, container, false);
        // The Utils instance is created only for its constructor and is then discarded. It is
        // created before the views are bound.
        new Utils(getActivity());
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
        // The add/block bar starts hidden.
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
        bodyInput.addTextChangedListener(fieldValidatorTextWatcher);

        mFab = (TextView) v.findViewById(R.id.fabbutton);

        // Gives the composer a context menu as well as the list.
        registerForContextMenu(bodyInput);

        load_more_block.setVisibility(View.VISIBLE);

        EmojiInitialize();


    }


    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapter, final View view, int position, long id)
        {
            final MessageAdapter.MessageListItemViews tagView = (MessageAdapter.MessageListItemViews) view.getTag();
            Utils.e("", "postion :" + position);

            // The row's cursor is wrapped in a SipMessage, and everything below reads from mesg.
            Cursor c = (Cursor) mAdapter.getItem(position);

            if (c != null)
                mesg = new SipMessage(c);

            Utils.e("ONclick", "mesg bock click--" + mesg.getBodyContent());
            // Hides the keyboard before any preview or player is opened.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);


            if (mesg.getBodyContent().startsWith("ImageFile") || mesg.getBodyContent().startsWith("VideoFile") || mesg.getBodyContent().startsWith("AudioFile"))
            {
                // Media bodies are fields joined by "@@!@!!@!@@", and at least four fields are
                // needed here. For example, with fields "VideoFile", "a", "b" and " c.mp4",
                // Gen_Filename becomes "a@@!@!!@!@@b@@!@!!@!@@c.mp4" and fcontent becomes the
                // folder path plus "c.mp4".
                final String[] arr = mesg.getBodyContent().split("@@!@!!@!@@");
                Gen_Filename = arr[1] + "@@!@!!@!@@" + arr[2] + "@@!@!!@!@@" + arr[3].trim();
                final String fcontent = Utils.getFolderPath() + arr[3].trim();
                // arr[3] comes from the message body. A name that resolves outside the media
                // folder is ignored, so no upload, preview, playback or download starts for it.
                if (!isInsideFolder(Utils.getFolderPath(), fcontent))
                {
                    return;
                }
                // Status 2 on an outgoing media message re-sends the file, but only when the
                // network is reachable. In that case the viewer is not opened.
                if (mesg.getStatus() == 2)
                {
                    if (Utils.isNetworkAvailable(getActivity()) && mesg.isOutgoing())
                    {
                        Utils.e("ONclick", "mesg bock click--11111" + mesg.getBodyContent());
                        tagView.upDownProgress.setVisibility(View.VISIBLE);
                        Utils.uploadinMsgCode(fcontent, remoteFrom, arr[2], arr[3].trim(), false, getActivity());

                        // Adapter reload is flagged 300 ms after the upload starts, and
                        // targetPosition is reset to -1 at the same time.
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
                    // A local copy is opened directly. Otherwise a download is started.
                    if (SipChatManage.checkFilexist(mesg.getBodyContent()))
                    {
                        if (mesg.getBodyContent().startsWith("ImageFile"))
                        {
                            try
                            {

                                String[] abc = mesg.getBodyContent().split("@@!@!!@!@@"); // Image Display Code
                                final String textCaption;
                                // The caption is optional field 6. A missing field, the literal
                                // "null" or "NOCAPTIONTODISPLAY" all give an empty caption.
                                if (abc.length > 6)
                                {
                                    if (abc[6].equals("null") || abc[6].equals("NOCAPTIONTODISPLAY"))
                                    {
                                        textCaption = "";
                                    } else
                                    {
                                        textCaption = abc[6];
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
                            // A new MediaPlayer is created on every row click, and it replaces the
                            // tap listener on chatImageview. The play and pause flags are fields
                            // of the fragment, so every audio row shares them.
                            final MediaPlayer mp = MediaPlayer.create(getActivity(), Uri.parse(fcontent));

                            // Only .3gp and .mp3 files (in three spellings of the mp3 extension)
                            // get a tap handler. Other audio files do nothing.
                            if (fcontent.endsWith((".3gp")) || fcontent.endsWith(".mp3") || fcontent.endsWith(".Mp3") || fcontent.endsWith(".MP3"))
                            {
                                Utils.i("", "hello click audio");
                                Log.e("", "play----->>>" + play);

                                tagView.chatImageview.setOnClickListener(new View.OnClickListener()
                                {
                                    public void onClick(View v)
                                    {
                                        // A first tap starts playback only when play is false. A
                                        // later tap while pause is true pauses playback. onFinish
                                        // resets play but leaves pause as it is.
                                        if (v.getId() == R.id.Chat_Image && !play)
                                        {
                                            play = true;
                                            pause = true;
                                            mp.start();
                                            tagView.imglength.setText("0:00");
                                            mp.getDuration();
                                            tagView.chatImageview.setImageResource(R.drawable.push);
                                            // Ticks once a second for the clip's length and shows
                                            // the position as m:ss. For example, 75 s gives "1:15"
                                            // and 7 s gives "0:07".
                                            new CountDownTimer(mp.getDuration(), 1000)
                                            {
                                                String timer;

                                                public void onTick(long millisUntilFinished)
                                                {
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

                                                public void onFinish()
                                                {
                                                    tagView.chatImageview.setImageResource(R.drawable.play_audio);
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
                                // Only .mp4 files are handed to an external ACTION_VIEW activity
                                // as a file Uri.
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
                        // Only one download runs at a time. While downloadTaskV is set, a dialog
                        // is shown instead.
                        if (downloadTaskV == null)
                        {
                            // The id and path are stored in Settings before downloadFileV is
                            // called, presumably for use by the download.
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

                // Uses contains rather than startsWith, so the marker may appear anywhere in the
                // body.
                if (mesg.getBodyContent().contains("LOCATION@@!@!!@!@@"))
                {
                    if (mesg.getStatus() == 2 && Utils.isNetworkAvailable(getActivity()) && mesg.isOutgoing())
                    {
                        // Resending appends a fixed marker and the message's unique id to the
                        // original body. The adapter reload then follows after 100 ms.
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

                        // "SELF" is passed through unchanged. Otherwise the contact's display name
                        // is used, falling back to the raw fullFrom.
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


                    // The map reads fields 1 and 2 through static Settings, so the body needs at
                    // least three fields.
                    Settings.Latitude1 = arr[1];
                    Settings.Longitude1 = arr[2];
                    Intent intent = new Intent(getActivity(), MapScreen1.class);
                    startActivity(intent);

                } else if (mesg.getBodyContent().contains("ContactFile@@!@!!@!@@"))
                {


                    if (mesg.getStatus() == 2 && Utils.isNetworkAvailable(getActivity()) && mesg.isOutgoing())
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


                    // The whole body is handed to Contact_View through a static field, not an
                    // Intent extra.
                    Settings.contactdata = mesg.getBodyContent();
                    Intent intent = new Intent(getActivity(), Contact_View.class);
                    startActivity(intent);


                } else
                {
                    if (mesg.getStatus() == 2 && Utils.isNetworkAvailable(getActivity()) && mesg.isOutgoing())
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

    /**
     * Sends the typing body once the text is longer than 3 characters. isstillTyping is set before
     * the send so that later keystrokes do not repeat it.
     */
    TextWatcher fieldValidatorTextWatcher = new TextWatcher()
    {
        int keyCode;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

            filterLongEnough();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // The check is repeated after a change only when keyCode equals KEYCODE_DEL.
            if (keyCode == KeyEvent.KEYCODE_DEL)
            {
                filterLongEnough();
            }
        }

        private void filterLongEnough()
        {
            if (bodyInput.getText().length() > 3 && !isstillTyping)
            {
                isstillTyping = true;
                Log.e("", "isstillTyping-------->>>");
                sendMessage("TYPING!@!@!H5D4B21!@ZX0");
                checksmsg2();
            }
        }
    };

    /**
     * Resolves both paths to canonical form, which removes ".." parts and follows symlinks, and
     * only then compares prefixes. The separator is appended to the base so that a folder
     * "/data/media" does not match a sibling such as "/data/media2/x". If canonicalisation throws
     * an IOException, the result is false, so the caller does nothing.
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
     * The photo is applied to Contact_Image on the UI thread. The returned value is the local
     * null.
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

}
