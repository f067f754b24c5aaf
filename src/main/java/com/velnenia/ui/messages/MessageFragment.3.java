package com.velnenia.ui.messages;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.velnenia.R;
import com.velnenia.api.ISipService;
import com.velnenia.service.SipNotifications;
import com.velnenia.service.SipService;
import com.velnenia.utils.Global;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.StickerGrid;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.MyArray;
import java.util.List;

@TargetApi(11)
@SuppressLint("NewApi")
public class MessageFragment extends SherlockListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

	Global global;
	String abcd;
	int xyz;
	private ImageButton sendButton;
	private ImageButton EmoticanButton;
	private ImageButton Stickertab;
	private ImageButton Emojitab;
	private ImageButton AttachmentsButton;
	public static List<String> a;
	int b;
	Intent i;
	LinearLayout layout_gallery, layouttake_photo, layout_doodle,
			layout_location, layout_pushtotalk, layout_share_contact;
	public static Button Delete, Cancel_del, forward_del, forward_cancel;
	public ViewGroup viewGroup;
	public static Button addbutton, blockbutton;
	public static TextView newGroup;

	private CheckedTextView editChecktxt, infoChecktxt, editChecktxt1;
	CheckedTextView setting, chatcall_Image;
	public static Activity checkactivity = null;
	public static ISipService service;
	public static String remoteFrom,
			unreadmsg = "";
	boolean isStickerClick = false;
	private GridView gridView;
	private SlidingDrawer slider, sliderChat;
	public static Boolean visi = true;
	static ListView lviewhelp = null;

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

	private ImageView backButton;
	ImageView bgChat;
	public static int curLength = 0, curend = 0;

	public static TextView fullFromText;

	public static TextView load_more;

	public static MessageAdapter mAdapter;
	public static EditText bodyInput;
	private SipNotifications notifications;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Intent serviceIntent = new Intent(getActivity(), SipService.class);
		// BIND_AUTO_CREATE creates the service if needed. This binding is undone in onDetach.
		getActivity().bindService(serviceIntent, connection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setDivider(null);

		// These static views must already be assigned before this method runs. A null one throws
		// here.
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
					// Sticker ids run across all tabs, so each tab adds its own fixed offset to
					// the 1-based grid position. For example, position 0 on tab 3 gives 1 +
					// STICKER_COUNT_SIZE2. Tab 1 and any unlisted tab keep the bare position + 1.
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
					
					// The message body is the fixed marker prefix followed directly by the numeric
					// sticker id. Changing the prefix changes the text that is sent.
					String info = "STICKER##S!@!T!@!I!@!C!@!K!@!E!@!R##" + pos;
					sendMessage(info);

				} else {
					EmotionSolution(position);
				}
			}
		});

		sendButton.setOnClickListener(this);

		loadMessageContent();
		lviewhelp = getListView();
		// The adapter starts with no cursor.
		mAdapter = new MessageAdapter(getActivity(), null);
		getListView().setAdapter(mAdapter);
		getListView().setOnItemClickListener(onItemClickListener);
		getListView().setOnItemLongClickListener(itemLongClickListener);
		a = SipChatManage.getunReadcount(getActivity(), remoteFrom);
		b = SipChatManage.getcountallmsg(getActivity(),
				remoteFrom);
		// c is the number of already-read messages. For example, 50 messages with 3 unread gives c
		// = 47. These are static fields, so the counts are shared by every instance.
		c = b - a.size();

		String sender = getArguments().getString("sender");
		String fullSender = getArguments().getString("full_sender");
		String displayName = getArguments().getString("contact");
		if (displayName != null)
			Settings.GROUP_NAME = displayName;
		// Falls back to the short sender when no full sender was passed.
		if (fullSender == null)
			fullSender = sender;
		setupFrom(sender, fullSender, displayName);

		// Runs after setupFrom, and only if no remote address is set yet.
		if (remoteFrom == null)
			chooseSipUri();

	}

	public static int c;

	/**
	 * Returns true only when neither drawer is shown. Otherwise it closes the open drawer and
	 * returns false.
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

		// Marks this conversation as being viewed and clears its notifications. onPause resets the
		// viewed conversation to null.
		notifications.setViewingMessageFrom(remoteFrom);
		notifications.cancelMessages();

		if (remoteFrom != null
				&& SipChatManage.checkFilexist(remoteFrom + "_bg.jpg"))
			bgChat.setImageBitmap(SipChatManage.ImageRescale(Utils
					.getFolderPath() + remoteFrom + "_bg.jpg"));
		else {
			bgChat.setImageResource(R.drawable.bg_14);
		}

		// An alphanumeric remote is shown by the escaped group name.
		if (Utils.isAlphaNumeric(remoteFrom)) {
			Settings.GROUP_NAME = Utils.getescapeJavaString(Settings.GROUP_NAME);
			fullFromText.setText(Settings.GROUP_NAME);
		}

		// Each pending share is sent and then cleared, so a later resume does not send it again.
		// While remoteFrom is null, the share stays pending until a resume where a recipient is
		// known.
		if (Settings.SHAREURI != null && remoteFrom != null) {
			sendimage(Settings.SHAREURI);
			Settings.SHAREURI = null;
		}
		if (Settings.SHARECONTACT != null && remoteFrom != null) {
			sendMessage(Settings.contactdata);
			Settings.SHARECONTACT = null;
		}
		if (Settings.SHAREMULIMAGE != null && remoteFrom != null) {
			if (MyArray.Imagelist.size() > 0) {
				// Images are sent one by one with a 250 ms pause after each, on the calling
				// thread, so 4 images hold onResume for about a second. abcd and xyz are set to
				// the current image's name and index before its send.
				for (int i = 0; i < MyArray.Imagelist.size(); i++) {
					String getsrtFilePath = MyArray.Imagelist.get(i).get("path");
					abcd = MyArray.Imagelist.get(i).get("name");
					xyz = i;
					try {
						sendimage(Uri.parse(getsrtFilePath));
						Thread.sleep(250);
					} catch (InterruptedException ex) {
						// An interrupt restores the interrupt flag and the loop moves on to the
						// next image.
						Thread.currentThread().interrupt();
					}
				}
			}
			// Cleared even when the list was empty, so the batch is never resent.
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
		notifications.setViewingMessageFrom(null);

	}

	private void clearReferences() {
		visi = true;
		if (global != null) {
			Activity currActivity = global.getCurrentActivity();
			// Clears the global current activity only if it is this fragment's activity, so
			// another screen's entry is left alone.
			if (currActivity != null && currActivity.equals(getActivity()))
				global.setCurrentActivity(null);
		}
	}

	@Override
	public void onDetach() {
		// Unbind failures are ignored, and the static service is cleared regardless.
		try {
			getActivity().unbindService(connection);
		} catch (Exception e) {
		}
		service = null;
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null)
			getActivity().unregisterReceiver(receiver);
		// Resets the shared static state so the next conversation starts from zero.
		unreadmsg = "";
		clearReferences();
		checkactivity = null;
		curLength = 0;
		curend = 0;
	}

}
