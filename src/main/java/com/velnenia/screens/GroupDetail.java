/*
 * Shows the details of one chat thread and lets the user change it. The thread is keyed by the
 * "numbers" extra, and an alphanumeric value is treated as a group code. For a group, setUp reads
 * the local group database and then the remote info endpoint, and getDetailUI draws participant
 * rows from MyArray.CHATGROUP_INFO_DETAIL. Renames, participant removal and delete or leave all go
 * through UpdateChatDetailAPI; on "success", getApiResponse updates the database, sends a control
 * message through the SIP service and finishes with "isChange"/"isExist" result extras. Images go
 * from camera or gallery to crop to onActivityResult, which either sets the chat background or
 * uploads a new group image.
 */
package com.velnenia.screens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenia.Contacts.ContactClient;
import com.velnenia.Contacts.ContactQuery;
import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.api.ISipService;
import com.velnenia.api.SipMessage;
import com.velnenia.api.SipProfile;
import com.velnenia.api.SipUri;
import com.velnenia.db.query.GroupDBQuery;
import com.velnenia.db.query.GroupDBQuery.GroupTableinfo;
import com.velnenia.models.CallerInfo;
import com.velnenia.service.SipService;
import com.velnenia.ui.SipHome;
import com.velnenia.ui.messages.MessageFragment;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Global;
import com.velnenia.utils.InternalStorageContentProvider;
import com.velnenia.utils.MD5;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.ConstVariable;
import com.velnenia.utils.json.JsonHelper;
import com.velnenia.utils.json.MyArray;
import com.velnenia.widgets.AccountChooserButton;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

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

@SuppressLint("NewApi")
public class GroupDetail extends Activity implements OnClickListener,
		ConstVariable, GroupTableinfo {

	/**
	 * Request ids passed to UpdateChatDetailAPI. Each id picks the JsonHelper parser for the reply
	 * and the getApiResponse branch that runs when the parsed reply is "success". GROUPDELETE and
	 * PARTICIPANT_LEFT share one parser.
	 */
	final int UPDATE_GROUPNAME = 11;
	final int UPDATE_MOOD = 12;
	final int UPDATE_PARTICIPANT = 13;
	final int UPDATE_GROUPDELETE = 14;
	final int UPDATE_PARTICIPANT_REMOME = 15;
	final int UPDATE_PARTICIPANT_LEFT = 16;
	/**
	 * Request codes that onActivityResult routes on. A gallery pick is copied into mFileTemp and
	 * then cropped, a camera shot is cropped directly, and a crop result is shown and possibly
	 * uploaded.
	 */
	public static final int REQUEST_CODE_GALLERY = 1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 2;
	public static final int REQUEST_CODE_CROP_IMAGE = 3;
	public boolean isActivated = false;
	/**
	 * Static, so each new instance's init replaces it with that instance's name field.
	 */
	public static EditText groupEdit;
	public static String removeParticipantString = " remove from group by ";
	/**
	 * Thread key read from the "numbers" extra in setUp. An alphanumeric value is handled as a
	 * group unique code, anything else as a single contact number. It is static, so every setUp
	 * overwrites the value other code reads.
	 */
	public static String numberlist = null;
	/**
	 * Set from the ContactClient.ClientContact size in setUp, and reset to 0 when the user adds
	 * participants or confirms a rename.
	 */
	public static int totalClient = 0;
	/**
	 * Attachment URIs for the email action. copyChat creates or clears the list, then fills it
	 * with the thread's media files, and onClick adds the transcript file.
	 */
	static ArrayList<Uri> attachfile = null;
	ImageView contactImage;
	String finalString = "";
	View insertPoint;
	TextView mynumberview, particitpant, headerview, contactImageTxt,
			creationDate, creationContact;
	LinearLayout creatnView;
	TextView deleteGroup;
	TextView addparticipant;
	TextView doneImage;
	Boolean add = false;
	/**
	 * Recomputed by insertPoint on every redraw. It picks the delete or leave endpoint and decides
	 * whether participant rows offer removal.
	 */
	Boolean isGroupAdmin = false;
	Handler handler;
	ProgressDialog loginProgDlg;
	LinearLayout pLabel;
	private Context context = this;
	GroupDBQuery dbQuery;
	private AccountChooserButton accountChooserButton;
	ImageView BGimage;
	ProgressBar progressBar;
	/**
	 * Starts as the "Image" extra. It becomes the local crop path after cropping and the server
	 * URL after a successful upload; setImage loads it from disk or the network depending on
	 * whether it contains "http".
	 */
	String Imageurl = null;
	public static String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * File the camera writes into, the gallery copy lands in and the crop works on. A path
	 * containing "_bg" marks a chat background rather than a group image.
	 */
	private File mFileTemp;
	String headerText = null;
	private ArrayList<HashMap<String, Object>> participantlist = null;
	/**
	 * Request parameters the caller fills before calling UpdateChatDetailAPI. The background task
	 * posts them and then nulls the field, so each request needs a fresh map.
	 */
	Map<String, Object> nameValuePairs = null;
	/**
	 * Participant chosen for removal. getApiResponse reads it only after the server confirms the
	 * removal.
	 */
	String selectedPhone = null;
	String imagelocalPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.group_detail);
		init();

		headerText = getIntent().getStringExtra("groupname");
		// Group names are escaped before the update request (see showNameDialog), so the stored
		// form is unescaped before display.
		headerText = Utils.unescapeJavaString(headerText);
		groupEdit.setText(headerText);

		// The binding fills service asynchronously through connection.
		bindService(new Intent(this, SipService.class), connection,
				Context.BIND_AUTO_CREATE);

		mFileTemp = UpdateProfileActivity.forImageInitial(this);
		Settings.OLD_GROUP_NAME = groupEdit.getText().toString().trim();
		setUp();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// connection is assigned where it is declared and never reassigned here, so the unbind
		// runs on every destroy.
		if (connection != null) {
			unbindService(connection);
		}
		service = null;

	}

	/**
	 * Looks up the views and applies the font. This activity is the click listener for the toolbar
	 * buttons, and onClick dispatches on the view id. The name field's own click listener is added
	 * only for groups, in setUp.
	 */
	public void init() {

		progressBar = (ProgressBar) findViewById(R.id.Progress);
		BGimage = (ImageView) findViewById(R.id.background_imageView);
		insertPoint = findViewById(R.id.insert_point);
		addparticipant = (TextView) findViewById(R.id.add_participants);
		headerview = (TextView) findViewById(R.id.info);
		mynumberview = (TextView) findViewById(R.id.Username);
		particitpant = (TextView) findViewById(R.id.participants_num);

		groupEdit = (EditText) findViewById(R.id.groupEdit);
		pLabel = (LinearLayout) findViewById(R.id.part_label);
		creatnView = (LinearLayout) findViewById(R.id.create_grp_view);
		deleteGroup = (TextView) findViewById(R.id.Delete_group);
		contactImage = (ImageView) findViewById(R.id.imageGroup);
		contactImageTxt = (TextView) findViewById(R.id.header);
		creationDate = (TextView) findViewById(R.id.group_creation);
		creationContact = (TextView) findViewById(R.id.group_createdby);
		doneImage = (TextView) findViewById(R.id.done_app);

		Utils.setFontStyle(context, groupEdit);
		Utils.setFontStyle(context, mynumberview);
		Utils.setFontStyle(context, particitpant);
		Utils.setFontStyle(context, deleteGroup);
		Utils.setFontStyle(context, headerview);
		Utils.setFontStyle(context, creationDate);
		Utils.setFontStyle(context, creationContact);

		accountChooserButton = (AccountChooserButton) findViewById(R.id.accountChooserButton);

		findViewById(R.id.add_participants).setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.clear_all).setOnClickListener(this);
		findViewById(R.id.email_chat).setOnClickListener(this);
		findViewById(R.id.done_app).setOnClickListener(this);
		findViewById(R.id.imageGroup).setOnClickListener(this);
		findViewById(R.id.background_image).setOnClickListener(this);
		findViewById(R.id.view_media).setOnClickListener(this);
		deleteGroup.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void setUp() {

		numberlist = getIntent().getStringExtra("numbers");
		// Long-pressing the group image previews the stored group picture. A non-group thread or a
		// missing path opens nothing, but the press still counts as handled.
		contactImage.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				String path = null;
				if (Utils.isAlphaNumeric(numberlist)) {
					path = Utils.getschedulepath(Utils
							.getGroupimagelink(numberlist));
				}
				if (path != null) {
					Intent firstpage = new Intent(context, imagepreview3.class);
					firstpage.putExtra("file", path);
					startActivity(firstpage);
				}
				return true;
			}
		});

		Utils.getProfilePrf(context);
		// Shows the first name when it is not blank, otherwise "You(" plus the user name plus ")".
		mynumberview.setText(Settings.FIRST_NAME.trim().length() > 0 ? Settings.FIRST_NAME
				: ("You(" + Settings.USER_NAME + ")"));

		Imageurl = getIntent().getStringExtra("Image");

		// Each thread's background lives in the app folder as "<numberlist>_bg.jpg". changeChatBG
		// and the crop result use the same naming.
		if (SipChatManage.checkFilexist(numberlist + "_bg.jpg")) {
			BGimage.setImageBitmap(SipChatManage.ImageRescale(Utils
					.getFolderPath() + numberlist + "_bg.jpg"));
		} else {
			BGimage.setImageResource(R.drawable.chat_background);
		}

		if (SipHome.imageLoader != null) {
			Utils.setConPhoto(numberlist, contactImage);
		}

		if (ContactClient.ClientContact != null) {
			Utils.e("**WG*", "add m e " + ContactClient.ClientContact.size());

			totalClient = ContactClient.ClientContact.size();
		}

		// Group branch. Local data is drawn first so the screen fills without a network. The
		// finally block closes the database and draws the UI even when the query throws; the
		// remote refresh then redraws when it succeeds.
		if (numberlist != null && Utils.isAlphaNumeric(numberlist)) {

			groupEdit.setOnClickListener(this);
			headerview.setText(R.string.group_info);
			pLabel.setVisibility(View.VISIBLE);
			deleteGroup.setVisibility(View.VISIBLE);
			creatnView.setVisibility(View.VISIBLE);
			initializeGroupDb();
			try {

				dbQuery.getGroupdetail(numberlist);

			} catch (Exception e) {

				Utils.le("", "database exception" + e.getMessage());

			} finally {

				deinitializeGroupDb();

				getDetailUI();
			}

			if (Utils.isNetworkAvailable(context)) {

				getGroupChatDetailAPI(numberlist);
			}

			doneImage.setVisibility(View.VISIBLE);
		} else {

			// Single-chat branch: group controls are hidden, and the name can't be focused or
			// edited.
			groupEdit.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
			headerview.setText(R.string.chat_info);
			doneImage.setVisibility(View.INVISIBLE);
			addparticipant.setVisibility(View.GONE);
			pLabel.setVisibility(View.GONE);
			groupEdit.setFocusable(false);
		}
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

		// The back key goes through onBackPressed so the result extras are always set before
		// finishing.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			return true;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		int ViewId = v.getId();

		switch (ViewId) {
		case R.id.back_btn:
			onBackPressed();
			break;
		// For a group, the image click offers camera or gallery to change the group picture. For a
		// single contact, it opens the contact's detail page when the contact cache has an entry,
		// and otherwise does nothing.
		case R.id.imageGroup:

			if (Utils.isAlphaNumeric(numberlist)) {

				ShowDialoglist();

			} else {

				NgnContact BigCache = NGNContacts
						.getfromALLNgnContact(numberlist);

				if (BigCache != null) {

					addContactAt(BigCache);
				}
			}
			break;

		case R.id.groupEdit:
			showNameDialog();
			break;
		// Returns to the caller in "add participants" mode. The result carries the trimmed name,
		// add=true and isExist=false. The finally block finishes the activity even if building the
		// result throws.
		case R.id.add_participants:
			add = true;
			totalClient = 0;

			boolean isChange = false;
			try {
				String g_name = groupEdit.getText().toString();
				// isChange is true when the name differs, ignoring case, from Settings.GROUP_NAME.
				// It is forced back to false when numberlist has no comma: a renamed thread
				// "111,222" reports a change, while "abc123" never does.
				if (!g_name.equalsIgnoreCase(Settings.GROUP_NAME)) {
					isChange = true;
				}

				if (numberlist != null && !numberlist.contains(",")) {
					isChange = false;
				}

				Settings.GROUP_NAME = g_name;

				Settings.NUMBER_LIST = numberlist;

				Intent data = getIntent();
				data.putExtra("groupname", groupEdit.getText().toString()
						.trim());
				data.putExtra("isChange", isChange);
				data.putExtra("add", true);
				data.putExtra("isExist", false);

				setResult(Activity.RESULT_OK, data);

			} catch (Exception e) {
			} finally {
				finish();
			}
			break;

		case R.id.view_media:
			startActivity(new Intent(context, ImageGridScreen.class));

			break;
		// The "remove" option is offered only when a background file already exists, giving four
		// options instead of three.
		case R.id.background_image:

			if (!SipChatManage.checkFilexist(numberlist + "_bg.jpg")) {

				String[] option = {
						getResources().getString(
								R.string.background_gallery),
						getResources().getString(
								R.string.message_capture),
						getResources().getString(
								R.string.message_gallery) };

				changeChatBG(numberlist + "_bg", option);
			} else {

				String[] option = {
						getResources().getString(
								R.string.background_gallery),
						getResources().getString(
								R.string.message_capture),
						getResources()
								.getString(R.string.message_gallery),
						getResources().getString(R.string.remove) };
				changeChatBG(numberlist + "_bg", option);

			}

			break;

		case R.id.email_chat:

			// The copyChat() argument runs first, so attachfile already holds the thread's media
			// URIs when the transcript file URI is added. Everything goes out in one
			// ACTION_SEND_MULTIPLE chooser.
			String fname = SipChatManage.generateNoteOnSD(groupEdit.getText()
					.toString().trim(), copyChat());

			try {

				Intent sharingIntent = new Intent(
						android.content.Intent.ACTION_SEND_MULTIPLE);
				sharingIntent.setType("plain/text");

				Uri uri = Uri.parse("file://" + Utils.getFolderPath() + fname);

				if (attachfile != null) {
					attachfile.add(uri);
				}

				Utils.le("", " Uri : " + uri);

				String subject = getString(R.string.email_subject);

				sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
						attachfile);

				sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						subject);
				startActivity(Intent.createChooser(sharingIntent, "Send email"));

			} catch (Exception e) {
				Log.e("GroupDetail", "email chat failed", e);
				Toast.makeText(context, "Unable to send email", Toast.LENGTH_SHORT).show();
			}
			break;

		// Confirmation dialog. OK deletes every message when numberlist is empty, or only this
		// thread otherwise; for a group it then calls Utils.newGroupMsgInsert with the group code.
		// The dialog closes in every case.
		case R.id.clear_all:

			final Dialog dialog = new Dialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.alert_dialog);
			TextView textView = (TextView) dialog.findViewById(R.id.desc);
			Button buttonok = (Button) dialog.findViewById(R.id.buttonOk);
			Button buttoncancel = (Button) dialog.findViewById(R.id.buttonCancel);
			ImageView iconimage = ((ImageView) dialog.findViewById(R.id.imageView));
			iconimage.setVisibility(View.VISIBLE);
			iconimage.setImageResource(android.R.drawable.ic_menu_delete);
			textView.setText(R.string.clear_conversation);
			buttoncancel.setVisibility(View.VISIBLE);

			Utils.setFontStyle(context, buttonok);
			Utils.setFontStyle(context, buttoncancel);
			buttonok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {

						if (TextUtils.isEmpty(numberlist)) {
							getContentResolver().delete(
									SipMessage.MESSAGE_URI, null, null);
						} else {

							deleteThread();

							if (Utils.isAlphaNumeric(numberlist)) {
								Utils.newGroupMsgInsert(context, numberlist,
										numberlist);
							}
						}
					} catch (Exception e) {

						return;
					} finally {

						dialog.cancel();
					}
				}
			});

			buttoncancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});

			dialog.show();
			break;

		case R.id.Delete_group:

			// Network is checked before the dialog opens and again when the user confirms.
			if (Utils.isNetworkAvailable(context)) {
				deleteGroupAlert();
			} else {
				Utils.showInternetErrorMessage(context);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {

		// Keeps a name edited in the field by saving it into Settings.GROUP_NAME. The result still
		// reports isChange=false and isExist=false.
		String g_name = groupEdit.getText().toString();
		if (!g_name.equalsIgnoreCase(Settings.GROUP_NAME)) {

			Settings.GROUP_NAME = g_name;
		}

		Intent intent1 = getIntent();
		intent1 = getIntent();
		intent1.putExtra("isChange", false);
		intent1.putExtra("isExist", false);
		setResult(Activity.RESULT_OK, intent1);
		super.onBackPressed();
		finish();
	}

	/**
	 * content is "<numberlist>_bg". Options are matched by their text rather than their position,
	 * because the list holds three or four entries. Camera and gallery pass content to
	 * forImageInitialnew before starting; "remove" deletes content+".jpg" and restores the default
	 * background; the background-gallery option opens ImageGridScreenBG.
	 */
	void changeChatBG(final String content, final String[] option) {

		final Dialog dialog = new Dialog(context);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_customdialog);
		Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);
		ListView listview = (ListView) dialog.findViewById(R.id.list);

		Utils.setFontStyle(context, cancelbtn);

		listview.setAdapter(new ArrayAdapter<String>(context,
				R.layout.custom_alert_textview, option));

		cancelbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (option[position].equalsIgnoreCase(context
						.getString(R.string.message_capture))) {
					try {
						mFileTemp = UpdateProfileActivity
								.forImageInitialnew(GroupDetail.this, content);
						takePicture();
					} catch (Exception e) {

						return;
					} finally {

						dialog.cancel();
					}
				} else if (option[position].equalsIgnoreCase(context
						.getString(R.string.message_gallery))) {
					try {
						mFileTemp = UpdateProfileActivity
								.forImageInitialnew(GroupDetail.this, content);
						openGallery();
					} catch (Exception e) {

						return;
					} finally {

						dialog.cancel();
					}
				}

				else if (option[position].equalsIgnoreCase(context
						.getString(R.string.remove))) {

					try {
						if (SipChatManage.deleteImageFiles(content + ".jpg")) {
							BGimage.setImageResource(R.drawable.chat_background);
						}

					} catch (Exception e) {

						return;
					} finally {

						dialog.cancel();
					}

				} else if (option[position].equalsIgnoreCase(context
						.getString(R.string.background_gallery))) {

					try {
						startActivity(new Intent(context,
								ImageGridScreenBG.class));

					} catch (Exception e) {

						return;
					} finally {

						dialog.cancel();
					}
				}

			}

		});
	}

	/**
	 * The confirm button sends the group code, credentials and an encrypted key. Admins hit the
	 * delete endpoint and other members the leave endpoint; getApiResponse finishes either one.
	 */
	void deleteGroupAlert() {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		TextView textView = (TextView) dialog.findViewById(R.id.desc);
		Button buttonok = (Button) dialog.findViewById(R.id.buttonOk);
		Button buttoncancel = (Button) dialog.findViewById(R.id.buttonCancel);
		ImageView iconimage = ((ImageView) dialog.findViewById(R.id.imageView));

		title.setText(getIntent().getStringExtra("groupname"));
		textView.setText(R.string.delete_and_exit);
		iconimage.setVisibility(View.GONE);
		buttoncancel.setVisibility(View.VISIBLE);

		Utils.setFontStyle(this, buttonok);
		Utils.setFontStyle(this, buttoncancel);
		buttonok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Utils.getLoginCredentials(context);
					if (Utils.isNetworkAvailable(GroupDetail.this)) {

						nameValuePairs = new HashMap<String, Object>();
						nameValuePairs.put("key",
								Encrypkey.Status_EncryKey(numberlist.trim()));
						nameValuePairs.put("username", Settings.SIP_USER_ID);
						nameValuePairs.put("passwd",
								Settings.SIP_USER_PASSWORD);
						nameValuePairs.put("uniquecode", numberlist);

						if (isGroupAdmin) {

							UpdateChatDetailAPI(UPDATE_GROUPDELETE,
									"https://www.talkwave.example/API-JSON/public_group_delete.php");

						} else {
							UpdateChatDetailAPI(UPDATE_PARTICIPANT_LEFT,
									"https://www.talkwave.example/API-JSON/public_group_leave.php");
						}

					} else {
						Utils.showInternetErrorMessage(GroupDetail.this);
					}

				} catch (Exception e) {

					return;
				} finally {

					dialog.cancel();

				}
			}
		});

		buttoncancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
	}

	/**
	 * Builds a plain-text transcript of the thread in ascending date order, one line per message:
	 * "[ timestamp ] ", a tab and the sender, then a tab and the body or a media label. For
	 * example, an own message "hi" with no first name set gives "[ … ]\tYou\thi". An exception
	 * stops the loop but still returns the text collected so far and closes the cursor.
	 */
	private String copyChat() {
		if (attachfile == null) {
			attachfile = new ArrayList<Uri>();
		} else {
			attachfile.clear();
		}

		Uri.Builder toLoadUriBuilder = SipMessage.THREAD_ID_URI_BASE
				.buildUpon().appendEncodedPath(numberlist);

		Cursor cursor = null;

		cursor = context.getContentResolver().query(
				toLoadUriBuilder.build(), null, null, null, "date ASC");

		String text = "";

		if (cursor != null) {
			cursor.moveToFirst();

			Utils.e("copyChat", " numberlist " + numberlist);

			if (cursor.moveToFirst()) {

				SimpleDateFormat dateFormatter = new SimpleDateFormat(
						"dd/MM/yy, hh:mm:ss aa");

				try {

					do {

						SipMessage msg = new SipMessage(cursor);

						String[] arr = null;
						String fcontent = null;
						String numberfull = msg.getFullFrom();

						long date = msg.getDate();

						String timeStamp = dateFormatter.format(new Date(date));

						text = text.concat("[ " + timeStamp + " ] ");

						String subject = msg.getBodyContent();

						// Sender "SELF" marks the user's own messages. Other senders are shown by
						// contact name when known, or else by number with dashes removed and a
						// plus added.
						if (!numberfull.equalsIgnoreCase("SELF")) {

							CallerInfo info = NGNContacts.getContactName(
									numberfull, context);

							if (info != null && info.contactExists) {

								text = text.concat("	" + info.name);

							} else {

								text = text
										.concat("	"
												+ Utils.getNumberwithPlus(SipUri
														.getDisplayedSimpleContact(
																numberfull)
														.replace("-", "")));
							}
						} else {

							Utils.getProfilePrf(context);
							if (Settings.FIRST_NAME != null
									&& Settings.FIRST_NAME.toString().trim()
											.length() > 0) {

								text = text.concat("	" + Settings.FIRST_NAME);
							} else {

								text = text.concat("	You");
							}

						}

						// Checks run in order, so the first match wins. For example, a body ending
						// in ".mp4" is labelled VideoFile even when it does not start with
						// "VideoFile".
						if (subject.startsWith("ImageFile")) {

							text = text.concat("	ImageFile");

						} else if (subject.startsWith("VideoFile")
								|| subject.endsWith(".mp4")) {

							text = text.concat("	VideoFile");

						} else if (subject.startsWith("AudioFile")
								|| subject.endsWith(".3gp")) {

							text = text.concat("	AudioFile");

						} else if (subject.startsWith("LOCATION")) {

							text = text.concat("	Location");

						} else if (subject.startsWith("STICKER##S!@!T!@!I!@!C!@!K!@!E!@!R##")) {

							text = text.concat("	Sticker");

						} else {

							text = text.concat("	" + subject);

						}

						text = text.concat("\n");

						// Media bodies whose file exists are split on the separator. The fourth
						// field is the file name inside the app folder, and that file is attached
						// to the email.
						if (subject != null
								&& (subject.startsWith("ImageFile")
										|| subject.startsWith("VideoFile") || subject
											.startsWith("AudioFile"))) {

							if (SipChatManage.checkFilexist(subject)) {

								arr = subject.split("@@!@!!@!@@");
								fcontent = Utils.getFolderPath() + arr[3].trim();
								Utils.le("sub " + subject, "contenct " + fcontent);
							}
						}

						if (arr != null && fcontent != null) {

							File fileIn = null;
							fileIn = new File(fcontent.trim());

							Uri u = null;
							u = Uri.fromFile(fileIn);

							attachfile.add(u);

							Utils.le("", " Uri : " + u);
						}

					} while (cursor.moveToNext());

				} catch (Exception e) {

				} finally {
					cursor.close();
				}
			} else {
				cursor.close();
			}
		}

		Utils.e("text", "" + text);
		return text;

	}

	/**
	 * Deletes every message of this thread through the thread-id URI with numberlist appended.
	 * Group clearing, deletion and leaving use this method.
	 */
	void deleteThread() {

		Uri.Builder threadUriBuilder = SipMessage.THREAD_ID_URI_BASE
				.buildUpon();

		threadUriBuilder.appendEncodedPath(numberlist);

		getContentResolver().delete(threadUriBuilder.build(), null, null);

	}

	void deleteThreadNew() {

		Uri.Builder threadUriBuilder = SipMessage.THREAD_URI.buildUpon();

		threadUriBuilder.appendEncodedPath(numberlist);

		getContentResolver().delete(threadUriBuilder.build(), null, null);
	}

	/**
	 * Whitespace is stripped from numberlist only when there is a message. Nothing is sent when no
	 * account is selected or the account id is -1, and any failure, including an unbound service,
	 * is swallowed.
	 */
	void broadcastChatUpdate(String tempStr) {

		final SipProfile acc = accountChooserButton.getSelectedAccount();
		try {
			if (tempStr != null) {
				numberlist = numberlist.replaceAll("\\s", "");
			}
			if (acc != null && acc.id != -1) {

				service.sendMessage(tempStr, numberlist, (int) acc.id);
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Shows the option list. A click hands the chosen text to onItemClickOption, and the finally
	 * block closes the dialog even if the action throws.
	 */
	void dialogOption(final String[] option, final String number) {

		final Dialog dialog = new Dialog(context);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_customdialog);
		Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);
		ListView listview = (ListView) dialog.findViewById(R.id.list);

		Utils.setFontStyle(this, cancelbtn);

		listview.setAdapter(new ArrayAdapter<String>(context,
				R.layout.custom_alert_textview, option));

		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				try {
					onItemClickOption(option, GroupDetail.this, number,
							position);
				} catch (Exception e) {

					return;
				} finally {

					dialog.cancel();

				}

			}
		});

		cancelbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();

	}

	/**
	 * Matches the chosen option against localized strings. The two add-contact checks are separate
	 * ifs; the rest form one else-if chain, so at most one of those actions runs. Every action
	 * swallows its own exceptions.
	 */
	public void onItemClickOption(final String[] option, Activity context,
			final String number, int which) {

		if (option[which].equalsIgnoreCase(context
				.getString(R.string.add_to_contacts))) {
			try {
				// Creates a new Intent to insert a contact
				Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
				// Sets the MIME type to match the Contacts Provider
				intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

				// Inserts the phone number
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);

				startActivity(intent);
			} catch (Exception e) {
			}
		}

		if (option[which].equalsIgnoreCase(context
				.getString(R.string.add_to_existing_contact))) {
			try {
				// Creates a new Intent to insert or edit a contact
				Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
				// Sets the MIME type to match the Contacts Provider
				intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
				startActivity(intent);
			} catch (Exception e) {
			}
		}

		// The text must equal the free-call string plus the same suffix insertPoint adds when it
		// builds the list.
		if (option[which].equalsIgnoreCase(context
				.getString(R.string.free_call_to) + " Talkwave")) {
			try {

				String calltxt = "call";

				if (calltxt.equalsIgnoreCase("call")) {
					// do call
					Utils.CallSet(number, context, 0);

				} else {

					Utils.showOkDialog(calltxt, context);
				}

			} catch (Exception e) {
			}
		} else if (option[which].equalsIgnoreCase(context
				.getString(R.string.utils_copy_to_dialing_screen))) {

			try {

				CallLogModifyFragment.CallingNumberDialer = Utils.getNormalizedNumber(number);
				Utils.GotoSipHome(context);

			} catch (Exception e) {
			}
		} else if (option[which].equalsIgnoreCase(context
				.getString(R.string.credits))) {
			try {
				// The call goes ahead only when CheckCallSettings returns "call"; any other text
				// is shown in a dialog. The dialled number gets a "*" prefix.
				String calltxt = Utils.CheckCallSettings(context);

				if (calltxt.equalsIgnoreCase("call")) {
					// do call
					Utils.CallSet("*" + number, context, 0);

				} else {

					Utils.showOkDialog(calltxt, context);
				}

			} catch (Exception e) {
			}
		} else if (option[which].equalsIgnoreCase(context
				.getString(R.string.utils_remove_participant))) {

			try {

				if (Utils.isNetworkAvailable(this)) {

					// Remembered so getApiResponse can remove this participant locally once the
					// server agrees.
					selectedPhone = number;

					nameValuePairs = new HashMap<>();
					nameValuePairs.put("key",
							Encrypkey.Status_EncryKey(numberlist.trim()));
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
					nameValuePairs.put("phone", number);
					nameValuePairs.put("uniquecode", numberlist);

					UpdateChatDetailAPI(UPDATE_PARTICIPANT_REMOME,
							"https://www.talkwave.example/API-JSON/public_group_participant_delete.php");
				} else {
					Utils.showInternetErrorMessage(this);
				}

			} catch (Exception e) {
			}
		} else if (option[which].equalsIgnoreCase(context
				.getString(R.string.gsm_call_via_iphone_dialpad))) {
			try {

				String temp = Utils.getNormalizedNumber(number);

				temp = "tel:" + temp.trim();
				// ACTION_CALL dials at once and needs the platform's call-phone permission.
				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(temp));
				context.startActivity(callIntent);

			} catch (Exception e) {
			}
		} else if (option[which].equalsIgnoreCase(context
				.getString(R.string.Message))) {
			try {

				CallerInfo caller = NGNContacts.getContactName(number,
						context);
				String num;

				if (caller != null) {
					num = caller.phoneNumber;
				} else {
					num = Utils.getNormalizedNumber(number);

				}
				Utils.expertChatPage(num, context);

			} catch (Exception e) {
			}

		} else if (option[which].equalsIgnoreCase(context
				.getString(R.string.send_text))) {
			try {

				NgnContact caller = NGNContacts.getNgnContact(number);
				String num;

				if (caller != null) {
					num = caller.getmFirstnumber();
				} else {
					num = Utils.getNormalizedNumber(number);

				}
				Utils.expertChatPage(num, context);

			} catch (Exception e) {
			}

		} else if (option[which].equalsIgnoreCase(context
				.getString(R.string.cancel))) {

		} else if (option[which].equalsIgnoreCase(context
				.getString(R.string.option_invite))) {
			try {
				String num;

				num = Utils.getNormalizedNumber(number);

				Intent intentsms = new Intent(Intent.ACTION_VIEW,
						Uri.parse("sms:" + num));
				intentsms.putExtra("sms_body",
						getString(R.string.share_app_message));
				context.startActivity(intentsms);

			} catch (Exception e) {
			}
		} else if (option[which].equalsIgnoreCase(context
				.getString(R.string.contactdetail_invite))) {
			try {
				String num;

				num = Utils.getNormalizedNumber(number);

				Intent intentsms = new Intent(Intent.ACTION_VIEW,
						Uri.parse("sms:" + num));
				// Same SMS invite as option_invite, but with the referral code appended to the
				// body.
				intentsms.putExtra("sms_body",
						getString(R.string.share_app_message)
								+ Settings.Referral_Code);
				context.startActivity(intentsms);

			} catch (Exception e) {
			}
		}

	}

	/**
	 * Sets service when the bind completes and clears it on disconnect. onDestroy clears it too.
	 */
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

	private ISipService service;

	public void UpdateChatDetailAPI(final int ID, final String API) {
		// The task is kept in the shared Settings.mAsynTask, which replaces any earlier reference,
		// and it is started through Utils.runonAsynTask only when the network is up. The
		// background step posts nameValuePairs and nulls the field even if the call throws.
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Utils.startProgressBar(progressBar);
			}

			@Override
			protected String doInBackground(String... params) {
				try {
					return Utils.RunAPI(API, nameValuePairs);

				} catch (Exception e) {
				} finally {
					nameValuePairs = null;
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {

					if (result != null) {
						// The reply is parsed according to ID. For any other ID, the raw reply is
						// compared to "success".
						if (ID == UPDATE_GROUPNAME) {
							result = JsonHelper.chatGroup_Update(result);
						} else if (ID == UPDATE_GROUPDELETE
								|| ID == UPDATE_PARTICIPANT_LEFT) {
							result = JsonHelper.chatGroup_Delete(result);
						} else if (ID == UPDATE_PARTICIPANT_REMOME) {
							result = JsonHelper
									.chatGroup_Delete_participants(result);
						}

						// Only "success" reaches getApiResponse. Any other parsed text is shown to
						// the user, and a null reply shows nothing.
						if (result.equalsIgnoreCase("success")) {

							getApiResponse(ID);
							Utils.closeProgress(progressBar);
						} else {
							Utils.showOkDialog(result, GroupDetail.this);

						}

					}
				} catch (Exception e) {

				}
			}
		};
		if (Utils.isNetworkAvailable(this)) {
			Utils.runonAsynTask();
		} else {
			Utils.showInternetErrorMessage(this);

		}
	}

	public void getGroupChatDetailAPI(final String unique) {
		// Fetches fresh group info. The progress dialog is created only when none exists, and it
		// is dismissed on every path: success, failure text, parse exception or null reply.
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				if (loginProgDlg == null) {
					loginProgDlg = new ProgressDialog(GroupDetail.this);
					loginProgDlg.setIndeterminate(true);

					Drawable d = getResources()
							.getDrawable(R.xml.progress01);
					loginProgDlg.setIndeterminateDrawable(d);

					loginProgDlg.show();
				}
			}

			@Override
			protected String doInBackground(String... params) {
				String s = null;
				try {

					Map<String, Object> nameValuePairs = new HashMap<String, Object>();
					nameValuePairs.put("key",
							Encrypkey.Status_EncryKey(unique));
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
					nameValuePairs.put("uniquecode", unique);

					s = Utils.RunAPI("https://www.talkwave.example/API-JSON/public_group_info.php",
							nameValuePairs);
					return s;
				} catch (Exception e) {
				} finally {
				}
				return s;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null) {
					try {

						String s = JsonHelper.chatGroup_info(result);
						// A "success" parse redraws the screen from MyArray.CHATGROUP_INFO_DETAIL.
						if (s.equalsIgnoreCase("success")) {

							getDetailUI();

						} else {
							Utils.showOkDialog(s, GroupDetail.this);

						}
					} catch (Exception e) {
						if (loginProgDlg != null && loginProgDlg.isShowing()) {
							loginProgDlg.cancel();
							loginProgDlg = null;
						}
					} finally {
						if (loginProgDlg != null && loginProgDlg.isShowing()) {
							loginProgDlg.cancel();
							loginProgDlg = null;
						}
					}
				} else {
					if (loginProgDlg != null && loginProgDlg.isShowing()) {
						loginProgDlg.cancel();
						loginProgDlg = null;
					}
				}
			}
		};
		Utils.runonAsynTask();
	}

	/**
	 * Draws group details from the shared map. The keys GroupName, Uniquecode, Creationdate, Mood
	 * and image must be present and non-null, or toString throws before anything is drawn.
	 */
	void getDetailUI() {

		if (MyArray.CHATGROUP_INFO_DETAIL != null) {
			Map<String, Object> map = MyArray.CHATGROUP_INFO_DETAIL;
			String gname = map.get("GroupName").toString();

			map.get("Uniquecode").toString();
			String creationdate = map.get("Creationdate").toString();
			map.get("Mood").toString();

			map.get("image").toString();

			// Reformats the creation time from "yyyy-MM-dd HH:mm:ss" to "dd-MMM-yyyy HH:mm",
			// dropping the seconds. A value that does not parse leaves the old text in place.
			if (map.get("Creationdate") != null) {
				DateFormat dateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date;
				try {
					date = dateFormat.parse(creationdate);
					long milliseconds = date.getTime();
					DateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
					String newdate = df.format(new Date(milliseconds));
					creationDate.setText(newdate);

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			participantlist = (ArrayList<HashMap<String, Object>>) map
					.get("Participants");

			if (participantlist != null) {

				insertPoint();
			}

			gname = Utils.unescapeJavaString(gname);
			groupEdit.setText(gname);

		}

	}

	/**
	 * Applies a server-confirmed change locally. The branches are rename, delete, remove
	 * participant and leave.
	 */
	void getApiResponse(int Id) {
		ContentValues cv;
		switch (Id) {
		case UPDATE_GROUPNAME:

			// Rename: updates the chat store and the group row, sends a "NAME" control message,
			// and finishes with isChange=true. The return in catch still runs the finally block,
			// so the activity finishes even when a step fails.
			try {

				SipChatManage.updateGroupName(groupEdit.getText().toString()
						.trim(), numberlist, this);
				// initializeGroupDb opens a connection only when none is held. Repeated calls
				// before deinitializeGroupDb reuse the same connection.
				initializeGroupDb();
				cv = new ContentValues();
				cv.put("group_name", Settings.GROUP_NAME);
				dbQuery.Updatetable(cv, numberlist.trim());

				String messagetxt = Utils.createGroupDelimeterString("NAME",
						Settings.GROUP_NAME, numberlist);

				sendMessage(messagetxt);

			} catch (Exception e) {

				return;
			} finally {
				deinitializeGroupDb();
				Utils.closeProgress(progressBar);
				Intent intent = getIntent();
				Settings.GROUP_NAME = Utils
						.unescapeJavaString(Settings.GROUP_NAME);
				intent.putExtra("isChange", true);
				intent.putExtra("isExist", false);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}

			break;

		case UPDATE_GROUPDELETE:

			// Delete: when the group is stored locally, the name is saved and a
			// "DELETEPARTICIPANT" message carrying the user's own name is sent. The finally block
			// then removes the group row and the thread's messages, even when an earlier step
			// threw.
			try {
				initializeGroupDb();
				boolean isuniqueExit = dbQuery.isGroupUniqueexist(numberlist);

				if (isuniqueExit) {

					Settings.GROUP_NAME = groupEdit.getText().toString().trim();
					SipChatManage.updateGroupName(groupEdit.getText()
							.toString().trim(), numberlist, this);
					initializeGroupDb();
					cv = new ContentValues();
					cv.put("group_name", Settings.GROUP_NAME);
					dbQuery.Updatetable(cv, numberlist.trim());
					String messagetxt = Utils.createGroupDelimeterString(
							"DELETEPARTICIPANT", Settings.USER_NAME, numberlist);
					sendMessage(messagetxt);
				}

				Intent intent = getIntent();
				intent.putExtra("isChange", false);
				intent.putExtra("isExist", true);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} catch (Exception e) {
			} finally {

				if (Id == UPDATE_GROUPDELETE) {
					dbQuery.deleteUniqueId(numberlist);
				}
				deleteThread();
				deinitializeGroupDb();
			}

			break;
		case UPDATE_PARTICIPANT_REMOME:
			// Removal: deletes the participant row, reloads the details, and sends
			// "REMOVEPARTICIPANT" with the removed number. The finally block redraws the rows from
			// the reloaded details.
			try {

				if (selectedPhone != null) {

					initializeGroupDb();
					dbQuery.deleteGroupParticipant(numberlist, selectedPhone);
					dbQuery.getGroupdetail(numberlist);
				}

				Settings.GROUP_NAME = groupEdit.getText().toString().trim();
				SipChatManage.updateGroupName(groupEdit.getText().toString()
						.trim(), numberlist, this);
				initializeGroupDb();
				cv = new ContentValues();
				cv.put("group_name", Settings.GROUP_NAME);
				dbQuery.Updatetable(cv, numberlist.trim());
				String messagetxt = Utils.createGroupDelimeterString(
						"REMOVEPARTICIPANT", selectedPhone, numberlist);

				sendMessage(messagetxt);
			} catch (Exception e) {

				return;
			} finally {
				deinitializeGroupDb();
				getDetailUI();
			}

			break;

		case UPDATE_PARTICIPANT_LEFT:
			// Leave follows the delete steps, but messages are deleted after the database is
			// closed.
			try {

				initializeGroupDb();
				boolean isuniqueExit = dbQuery.isGroupUniqueexist(numberlist);

				if (isuniqueExit) {

					Settings.GROUP_NAME = groupEdit.getText().toString().trim();
					SipChatManage.updateGroupName(groupEdit.getText()
							.toString().trim(), numberlist, this);
					initializeGroupDb();
					cv = new ContentValues();
					cv.put("group_name", Settings.GROUP_NAME);
					dbQuery.Updatetable(cv, numberlist.trim());
					String messagetxt = Utils.createGroupDelimeterString(
							"DELETEPARTICIPANT", Settings.USER_NAME, numberlist);
					sendMessage(messagetxt);
				}

				Intent intent = getIntent();
				intent.putExtra("isChange", false);
				intent.putExtra("isExist", true);
				setResult(Activity.RESULT_OK, intent);
				finish();
			} catch (Exception e) {
			} finally {

				if (Id == UPDATE_PARTICIPANT_LEFT) {
					dbQuery.deleteUniqueId(numberlist);
				}

				deinitializeGroupDb();
				deleteThread();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Rebuilds the participant rows and shows the count against a fixed 100, e.g. "(3 OF 100)".
	 * Items are visited from last to first and each row is inserted at index 0, so [A,B,C] ends up
	 * on screen as A, B, C.
	 */
	void insertPoint() {

		isGroupAdmin = false;
		if (participantlist != null) {

			((ViewGroup) insertPoint).removeAllViews();
			particitpant.setText("(" + String.valueOf(participantlist.size())
					+ " OF 100)");
			StringBuilder sbNew1 = new StringBuilder();
			for (int i = participantlist.size() - 1; i >= 0; i--) {
				HashMap<String, Object> map = participantlist.get(i);
				final String phone = map.get("ParticipantPhone").toString();
				// Numbers are collected in reverse, with a trailing comma, e.g. "C,B,A,".
				// Whitespace is stripped when the result is stored in OLD_NUMBER_LIST.
				sbNew1.append(phone);
				sbNew1.append(",");// appending numbers
				String status = map.get("ParticipantStatus").toString();
				status = Utils.unescapeJavaString(status);
				String pimage = map.get("ParticipantImage").toString();
				String role = map.get("ParticipantRole").toString();

				View more = ((LayoutInflater) this
						.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.group_item, null);

				final ImageView ivAvatar = (ImageView) more
						.findViewById(R.id.screen_tab_contacts_item_imageView_avatar);

				final ImageView arrow = (ImageView) more
						.findViewById(R.id.image_arrow);

				final TextView tvDisplayName = (TextView) more
						.findViewById(R.id.screen_tab_contacts_item_textView_displayname);

				final TextView tvNumber = (TextView) more
						.findViewById(R.id.screen_tab_contacts_item_number);

				final TextView tvAdminName = (TextView) more
						.findViewById(R.id.status_text);

				LinearLayout layoutView = (LinearLayout) more
						.findViewById(R.id.Linearout11);

				arrow.setVisibility(View.GONE);
				tvNumber.setVisibility(View.VISIBLE);
				tvDisplayName.setTextSize(15);
				tvNumber.setTextSize(12);

				CallerInfo info = NGNContacts.getContactName(phone, context);

				if (info != null && info.contactExists) {

					tvDisplayName.setText(info.name);

				} else {
					tvDisplayName.setText(Utils.getNumberwithPlus(SipUri
							.getDisplayedSimpleContact(phone).replace("-", "")));

				}

				tvNumber.setText(status);
				tvNumber.setTextColor(Color.WHITE);

				// Any role other than "User" is marked as admin and fills the creator line. It
				// also hides "add participants", which is shown again only for the user's own
				// admin row.
				if (!role.equalsIgnoreCase("User")) {

					addparticipant.setVisibility(View.GONE);

					tvAdminName.setVisibility(View.VISIBLE);
					tvAdminName.setText(R.string.admin);
					creationContact.setText(tvDisplayName.getText().toString());
				}

				// The user's own row is matched through NGNContacts.islast8digitSame. It sets
				// isGroupAdmin when that row is an admin and replaces the label with "You" and a
				// name.
				if (NGNContacts.islast8digitSame(Settings.USER_NAME, phone)) {
					if (!role.equalsIgnoreCase("User")) {
						isGroupAdmin = true;
						addparticipant.setVisibility(View.VISIBLE);
					}
					String name;
					if (Settings.FIRST_NAME != null
							&& Settings.FIRST_NAME.trim().length() > 0) {

						name = getString(R.string.you) + " ("
								+ Settings.FIRST_NAME + ")";
					} else {
						name = getString(R.string.you) + " ("
								+ Settings.SIP_USER_ID + ")";
					}

					tvDisplayName.setText(name);
				}

				final NgnContact contact1 = NGNContacts
						.getContactbyNumber(phone.replaceAll("\\s", ""));

				// An avatar is loaded only when the local contact has an image URL and the server
				// value is not "NO". Otherwise the default avatar is shown.
				if (contact1 != null && contact1.getImageUrl() != null
						&& !contact1.getImageUrl().equalsIgnoreCase("")) {

					if (pimage != null && !pimage.equalsIgnoreCase("NO")) {

						String path = Utils.getthumbnailpath(pimage);
						Utils.displayImage(path, ivAvatar, this);

					} else {
						ivAvatar.setImageResource(R.drawable.avatar_1_old);
					}

				} else {

					ivAvatar.setImageResource(R.drawable.avatar_1_old);
				}

				((ViewGroup) insertPoint).addView(more, 0,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
				// The listener is left off the user's own row once the user is known to be admin.
				// Inside the listener, isGroupAdmin is read at click time, so it reflects all
				// rows.
				if (!isGroupAdmin
						|| !NGNContacts.islast8digitSame(Settings.USER_NAME, phone)) {
					layoutView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							NgnContact BigCache = NGNContacts
									.getfromALLNgnContact(phone);

							// A known contact tapped by a non-admin opens its detail page. In
							// every other case an option list is built: add-contact entries for
							// unknown numbers, call, message or invite entries for known ones, and
							// a removal entry for admins.
							if (BigCache != null && !isGroupAdmin) {

								addContactAt(BigCache);
							} else {

								// Poplist is a shared static list. It is cleared before filling
								// and again after being copied to an array.
								Settings.clearPoplist();
								if (BigCache == null) {
									Settings.Poplist.add(
											getString(R.string.add_to_contacts));
									Settings.Poplist.add(
											getString(R.string.add_to_existing_contact));
								} else {
									if (BigCache.isAppUser()) {
										Settings.Poplist.add(getString(R.string.free_call_to) + " Talkwave");
									}
									Settings.Poplist.add(getString(R.string.credits));
									Settings.Poplist.add(getString(R.string.gsm_call_via_iphone_dialpad));
									Settings.Poplist.add(getString(BigCache.isAppUser() ? R.string.send_text : R.string.option_invite));
								}
								if (isGroupAdmin) {
									Settings.Poplist.add(getString(R.string.utils_remove_participant));
								}

								String[] option = Settings.Poplist.toArray(new String[Settings.Poplist
										.size()]);
								Settings.clearPoplist();

								if (option != null && option.length > 0) {
									dialogOption(
											option,
											PhoneNumberUtils
													.stripSeparators(phone));
								}
							}
						}
					});
				}

			}

			Settings.OLD_NUMBER_LIST = sbNew1.toString().replaceAll("\\s", "");
		}
	}

	/**
	 * Group-picture picker. Entry 0 takes a photo and entry 1 opens the gallery, both into a file
	 * from forImageInitial whose random name lets the crop result be uploaded as the group image.
	 */
	private void ShowDialoglist() {

		String[] Option = { context.getString(R.string.message_capture),
				context.getString(R.string.message_gallery) };

		final Dialog dialog = new Dialog(this);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_customdialog);
		Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);
		ListView listview = (ListView) dialog.findViewById(R.id.list);
		listview.setAdapter(new ArrayAdapter<String>(this,
				R.layout.custom_alert_textview, Option));

		cancelbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (position == 0) {
					try {
						mFileTemp = forImageInitial(GroupDetail.this);
						takePicture();
					} catch (Exception e) {
					} finally {

						dialog.cancel();
					}
				}
				if (position == 1) {
					try {
						mFileTemp = forImageInitial(GroupDetail.this);
						openGallery();
					} catch (Exception e) {

						return;
					} finally {

						dialog.cancel();
					}
				}

			}

		});

	}

	/**
	 * Builds a temp image file named from the MD5 hash of a 12-character random string and stores
	 * the name in TEMP_PHOTO_FILE_NAME. It uses the app folder (created if missing) when external
	 * storage is mounted, otherwise a subfolder of the internal files directory. A null context
	 * falls back to the application context.
	 */
	public static final File forImageInitial(Context context) {

		if (context == null) {

			context = Global.getAppContext();
		}

		Utils.getLoginCredentials(context);

		/* getting unique code */
		String pic = SipChatManage.generateRandom(12);
		TEMP_PHOTO_FILE_NAME = MD5.MD5Hash(pic) + ".jpg";

		// to create folder and set image path
		File storagePath = new File(Utils.getFolderPath());
		if (!storagePath.exists()) {
			storagePath.mkdirs();
		}

		String state = Environment.getExternalStorageState();

		File file = null;

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			file = new File(Utils.getFolderPath(), TEMP_PHOTO_FILE_NAME);
		} else {

			file = new File(context.getFilesDir() + File.separator + "Talkwave"
					+ File.separator, TEMP_PHOTO_FILE_NAME);
		}

		return file;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks, captures and crops are ignored.
		if (resultCode != RESULT_OK)
			return;

		boolean copyPicked = false;

		switch (requestCode) {

		case REQUEST_CODE_GALLERY:

			copyPicked = true;
			break;

		case REQUEST_CODE_TAKE_PICTURE:

			startCropImage();
			break;

		case REQUEST_CODE_CROP_IMAGE:

			// A null "image-path" aborts. The work is posted to a handler only when none is
			// pending, so a second crop result arriving before the first runs is dropped.
			try {
				String path = data.getStringExtra("image-path");
				if (path == null) {

					return;
				}

				if (handler == null) {

					handler = new Handler();
					handler.post(new Runnable() {
						@Override
						public void run() {
							Imageurl = mFileTemp.getPath();
							Utils.le("", "on profile pic path -- " + Imageurl);

							// Rescales for display, then recompresses the file in place. A "_bg"
							// path becomes the chat background; any other path becomes the group
							// image and is uploaded.
							Bitmap bitmap = SipChatManage
									.ImageRescale(mFileTemp.getPath());

							try {

								SipChatManage.compressImageSmall(
										mFileTemp.getPath(), mFileTemp.getPath());

							} catch (Exception e) {

							} finally {
								if (bitmap != null) {

									if (mFileTemp
											.getPath()
											.contains("_bg")) {
										BGimage.setImageBitmap(bitmap);
										BGimage.setBackgroundResource(R.drawable.transparent);
									} else {
										contactImage.setImageBitmap(bitmap);
									}
								}

								Utils.le("", "on profile pic path -- "
										+ mFileTemp.getPath());

								if (!mFileTemp.getPath().contains("_bg")) {
									uploadProfilePic();
								}
							}

							handler = null;
						}
					});
				}
			} catch (Exception e) {

			}

			// the crop result skips the copy step below
			break;

		default:
			break;
		}

		// Copies the picked content into mFileTemp before cropping, because the crop screen works
		// on a file path. Both streams are closed on success and quietly on failure.
		if (copyPicked) {

			InputStream inputStream = null;
			FileOutputStream fileOutputStream = null;
			try {

				inputStream = context.getContentResolver().openInputStream(
						data.getData());
				fileOutputStream = new FileOutputStream(
						mFileTemp);
				copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();

				startCropImage();

			} catch (Exception e) {
				Utils.closeQuietly(fileOutputStream);
				Utils.closeQuietly(inputStream);
				Log.e("GroupDetail", "cannot copy picked image", e);
				Toast.makeText(context, "Unable to load the selected image", Toast.LENGTH_SHORT).show();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows Imageurl in the group image. A local path is decoded directly, an "http" URL goes
	 * through the image loader when one exists, and a null value or text containing "null" falls
	 * back to the default avatar.
	 */
	void setImage() {

		if (handler == null) {

			handler = new Handler();
			handler.post(new Runnable() {
				@Override
				public void run() {

					try {
						if (contactImage != null && Imageurl != null
								&& !Imageurl.contains("null")) {

							Utils.e("", Imageurl.contains("http")
									+ "---- profile pic path : "
									+ Imageurl);

							if (!Imageurl.contains("http")) {
								Bitmap bitmap = Utils
										.ImageRescale(Imageurl);
								contactImage.refreshDrawableState();
								contactImage.setImageBitmap(bitmap);
								contactImage.setScaleType(ScaleType.FIT_XY);
							} else {
								contactImage.refreshDrawableState();

								if (SipHome.imageLoader != null) {

									Utils.displayImage(Imageurl, contactImage,
											context);
								}

								contactImage.setScaleType(ScaleType.FIT_XY);
							}
						} else {
							Bitmap bitmap = BitmapFactory.decodeResource(
									context.getResources(),
									R.drawable.avatar_1_old);

							contactImage.setImageBitmap(bitmap);
							contactImage.setScaleType(ScaleType.FIT_CENTER);
						}
					} catch (Exception e) {

						return;
					} finally {

						if (handler != null) {
							handler = null;
						}
					}
				}
			});
		}
	}

	private void takePicture() {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		try {

			String state = Environment.getExternalStorageState();

			Uri mImageCaptureUri = null;

			// With storage mounted, the camera writes into mFileTemp; otherwise it writes through
			// the internal content provider URI.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(mFileTemp);
			} else {

				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}

			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);

			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);

		} catch (ActivityNotFoundException e) {
			Log.d("", "cannot take picture", e);
		}
	}

	private void openGallery() {

		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);

	}

	/**
	 * Crops mFileTemp with a 2:2 aspect ratio, so the result is square, and scale-up is allowed.
	 * The result returns with REQUEST_CODE_CROP_IMAGE.
	 */
	private synchronized void startCropImage() {

		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 2);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Copies in 1 KB chunks until read returns -1. Neither stream is closed here; the caller owns
	 * them.
	 */
	public static final void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	void uploadProfilePic() {
		// Runs executeMultipartPost off the UI thread. When the reply contains "SUCCESS", setImage
		// runs inline, because the Runnable is called directly rather than posted. The finally
		// block stops the progress indicators and clears Settings.mAsynTask.
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				Utils.e("", "on pre ecute ----");

			}

			@Override
			protected String doInBackground(String... params) {

				String s = null;
				try {
					s = executeMultipartPost(Imageurl, numberlist);
				} catch (Exception e) {

				}
				return s;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				try {

					if (result != null) {

						Utils.le("", "result im age " + result);

						if (result.contains("SUCCESS")) {

							new Runnable() {
								@Override
								public void run() {
									setImage();
								}
							}.run();
						}
					}

				} catch (Exception e) {

				} finally {

					Utils.closeProgress(progressBar);

					if (loginProgDlg != null && loginProgDlg.isShowing()) {
						loginProgDlg.cancel();
						loginProgDlg = null;
					}

					if (result != null) {

						Utils.e("", "UPload succuess -" + result);
					}

					Settings.mAsynTask = null;

				}

				if (loginProgDlg != null && loginProgDlg.isShowing()) {
					loginProgDlg.cancel();
					loginProgDlg = null;
				}

			}
		};

		Utils.runmAsyncTask();
	}

	/**
	 * Posts mFileTemp as "file", together with "uniquecode" and the file size in bytes as
	 * "image_size". Only the last line of the response is kept. The second argument is the
	 * database key for the group row. This runs on the calling background thread, including the
	 * database update, message send and downloads.
	 */
	public String executeMultipartPost(String sourceFileUri, String username)
			throws Exception {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost(
					"https://www.talkwave.example/API-JSON/public_group_image.php");
			ContentBody cbFile = new FileBody(mFileTemp, "image/jpg");
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			reqEntity.isChunked();
			reqEntity.addPart("file", cbFile);

			FormBodyPart bodyPart = new FormBodyPart("uniquecode",
					new StringBody(numberlist));
			reqEntity.addPart(bodyPart);

			FormBodyPart imageSizePart = new FormBodyPart("image_size",
					new StringBody(String.valueOf(mFileTemp.length())));
			reqEntity.addPart(imageSizePart);

			postRequest.setEntity(reqEntity);
			HttpResponse response = httpClient.execute(postRequest);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			String line = "";
			String s = null;

			try {
				while ((line = in.readLine()) != null) {
					System.out.println(line);
					s = line;
				}
			} finally {
				in.close();
				httpClient.getConnectionManager().shutdown();
			}
			if (s != null && s.contains("SUCCESS")) {
				// Keeps the text between the first and second "=". For example,
				// "SUCCESS=X/uploads/a.jpg" gives "X/uploads/a.jpg".
				Imageurl = s.split("=")[1].trim();
				initializeGroupDb();
				ContentValues cv;

				try {
					Utils.e("first======?", "first======?");
					MessageFragment.contactImageUrl = Imageurl;
					cv = new ContentValues();
					cv.put("group_image_url", Imageurl);
					dbQuery.Updatetable(cv, username);

					Utils.e("sec======?", "sec======?");

				} catch (Exception e) {
					Utils.e("", "exceptiong " + e.getMessage());
				} finally {
					deinitializeGroupDb();
					Utils.e("first======?", "first======?");
					// Other members learn the new image through an "IMAGE" control message. Both
					// the full image and its thumbnail are downloaded, and every "uploads" in the
					// URL is replaced to form the thumbnail URL.
					String imagetxt = Utils.createGroupDelimeterString("IMAGE",
							Imageurl, numberlist);
					Utils.e("second======?", "first======?");
					sendMessage(imagetxt);
					Utils.e("third======?", "first======?");
					downloadFile(Imageurl);
					downloadFile(Imageurl.replace("uploads", "thumbnails").trim());

					Utils.closeProgress(progressBar);
				}
			}
			return s;
		} catch (Exception e) {
			Utils.e("", "on executeMultipartPost Catach"
					+ e.getLocalizedMessage());
			throw e;
		} finally {
			Utils.e("", "on executeMultipartPost finally");
		}
	}

	/**
	 * Lazily opens the group database. deinitializeGroupDb closes it and nulls the field, so the
	 * next call opens a new connection; callers pair the two around each use.
	 */
	void initializeGroupDb() {

		if (dbQuery == null) {

			dbQuery = new GroupDBQuery(this);
			dbQuery.CreateDataBase();
			dbQuery.open();

		}
	}

	void deinitializeGroupDb() {

		if (dbQuery != null) {

			dbQuery.close();
			dbQuery = null;
		}
	}

	/**
	 * Appends a marker and a 32-character random id to every message. Group messages also get a
	 * second marker and OLD_GROUP_NAME. The service is taken from MessageFragment and replaces
	 * this activity's field, and nothing is sent when it is null.
	 */
	void sendMessage(String textToSend) {

		try {

			String unique_id = SipChatManage.generateRandom(32);

			if (Utils.isAlphaNumeric(numberlist)) {

				textToSend += "@@I#@@#N#@@#F#@@#O@@"
						+ unique_id
						+ "@#9#@@#9#@"
						+ Settings.OLD_GROUP_NAME;

			} else {
				textToSend += "@@I#@@#N#@@#F#@@#O@@" + unique_id;
			}

			final long id = SipChatManage.getActiveAccountId(this);

			service = MessageFragment.service;
			if (service != null) {
				service.sendMessage(textToSend, numberlist, (int) id);
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Rename dialog with the keyboard forced open. OK copies the text into the name field and
	 * deletes the text file. A group name that differs ignoring case (so "Team" vs "team" is no
	 * change) is escaped, stored in GROUP_NAME and sent to the update endpoint; otherwise the
	 * activity finishes with isChange=false.
	 */
	public void showNameDialog() {
		final Dialog dialog = new Dialog(context);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog_text);
		TextView textView = (TextView) dialog.findViewById(R.id.desc);
		final EditText nametext = (EditText) dialog
				.findViewById(R.id.nametext);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		Button buttonok = (Button) dialog.findViewById(R.id.buttonOk);
		Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);

		textView.setVisibility(View.GONE);
		title.setText(R.string.group_name);
		buttonCancel.setVisibility(View.VISIBLE);
		nametext.setVisibility(View.VISIBLE);
		nametext.setText(groupEdit.getText().toString().trim());
		Utils.setFontStyle(context, buttonok);

		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);

		buttonok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				groupEdit.setText(nametext.getText().toString().trim());

				try {

					try {
						SipChatManage.deleteTextFile();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {

						totalClient = 0;

						boolean isChange = false;
						try {
							if (Utils.isAlphaNumeric(numberlist)) {
								String g_name = nametext.getText().toString()
										.trim();
								if (!g_name
										.equalsIgnoreCase(Settings.GROUP_NAME)) {
									isChange = true;
									Settings.GROUP_NAME = g_name;
								}

								if (isChange) {
									g_name = Utils.escapeJavaString(g_name);
									nameValuePairs = new HashMap<>();
									nameValuePairs.put("key", Encrypkey.Status_EncryKey(numberlist.trim()));
									nameValuePairs.put("username",Settings.SIP_USER_ID);
									nameValuePairs.put("passwd",Settings.SIP_USER_PASSWORD);
									nameValuePairs.put("name", g_name);
									// GROUP_NAME holds the escaped form until getApiResponse
									// unescapes it after success.
									Settings.GROUP_NAME = g_name;
									nameValuePairs.put("uniquecode",numberlist);

									UpdateChatDetailAPI(UPDATE_GROUPNAME, "https://www.talkwave.example/API-JSON/public_group_update.php");

								} else {
									Intent intent = getIntent();
									intent.putExtra("isChange", false);
									intent.putExtra("isExist", false);
									setResult(Activity.RESULT_OK, intent);
									finish();
								}

							} else {
								getIntent();
								Intent intent1 = getIntent();
								intent1.putExtra("isChange", false);
								intent1.putExtra("isExist", false);
								setResult(Activity.RESULT_OK, intent1);
								finish();
							}
						} catch (Exception e) {
						}

					}

				} catch (Exception e) {

				} finally {

					dialog.dismiss();
				}
			}
		});

		buttonCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Downloads one image and saves it by the name after "thumbnails/" (saveImage1) or after
	 * "uploads/" (saveImage2). For example, "X/uploads/a.jpg" is saved as "a.jpg". An IOException
	 * returns null; the finally block clears downloadTask and calls SipChatManage.loadFolder on
	 * every path.
	 */
	private class DownloadTask extends AsyncTask<String, Void, Bitmap> {

		Context mContext = null;

		public DownloadTask(Context context) {

			this.mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			String link = params[0];

			Bitmap bitmap = null;

			HttpPost httpPost = new HttpPost(link);

			HttpURLConnection con = null;
			InputStream inputStrem = null;

			try {

				URL url = new URL(link);

				con = (HttpURLConnection) url
						.openConnection();

				inputStrem = con.getInputStream();

				bitmap = BitmapFactory.decodeStream(inputStrem);

				if (bitmap != null) {

					if (link.contains("thumbnails/")) {

						String name = link.split("thumbnails/")[1].trim();
						// The name comes from the server URL, so it is saved only when
						// isRelativeFileName accepts it.
						if (isRelativeFileName(name)) {
							SipChatManage.saveImage1(bitmap, name);
						}
					}

					if (link.contains("uploads/")) {
						String name = link.split("uploads/")[1].trim();
						if (isRelativeFileName(name)) {
							SipChatManage.saveImage2(bitmap, name);
						}
					}

				}

			} catch (IOException e) {
				e.printStackTrace();

				return null;
			} finally {

				Utils.closeQuietly(inputStrem);
				if (con != null) {
					con.disconnect();
				}

				downloadTask = null;

				SipChatManage.loadFolder();

			}

			return bitmap;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
		}
	}

	DownloadTask downloadTask;

	/**
	 * Rejects null, empty, a leading "/" or "\", a NUL character, or any ".." segment split on
	 * either separator. For example, "sub/../a.jpg" is rejected and "sub/a.jpg" accepted.
	 */
	private static boolean isRelativeFileName(String name) {
		if (name == null || name.length() == 0 || name.startsWith("/")
				|| name.startsWith("\\") || name.indexOf('\0') >= 0) {
			return false;
		}
		for (String segment : name.split("[/\\\\]")) {
			if (segment.equals("..")) {
				return false;
			}
		}
		return true;
	}

	@SuppressLint("NewApi")
	public void downloadFile(String fileUrl) {

		File directory = null;

		directory = new File(fileUrl);

		try {

			downloadTask = new DownloadTask(context);

			// From API 11 on, the thread-pool executor lets the full image and the thumbnail
			// download in parallel instead of one after another. Each call replaces the
			// downloadTask reference.
			if (Build.VERSION.SDK_INT >= 11) {
				downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileUrl);

			} else {
				downloadTask.execute(fileUrl);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens the contact detail screen. It passes all of the contact's numbers and emails, the
	 * contact id as "position", and "check" as 1 for app users and 0 otherwise; app users get
	 * their normalized SIP number as "Number". The contact is also handed over through the static
	 * ContactDetailFragment.contact_obj.
	 */
	private synchronized void addContactAt(final NgnContact cache) {

		try {

			ArrayList<String> arr = ContactQuery.getUserAllnumber(
					String.valueOf(cache.getmId()), context);

			ArrayList<String> email = ContactQuery.getUserAllemail(
					String.valueOf(cache.getmId()), context);

			final String name = cache.getmDisplayName();
			String number = cache.getmFirstnumber();

			boolean check = cache.isAppUser();

			final int checkvalue;
			if (check) {

				checkvalue = 1;
			} else {

				checkvalue = 0;

			}

			Utils.e("","line 482 screentabcontact : " + name + "\n number"+ number + " \n check value" + checkvalue);

			if (cache.isAppUser()) {
				number = Utils.getNormalizedNumber(cache.getMsipNumber());
			}

			String Pos = String.valueOf(cache.getmId());

			Utils.e("","line 485 screentabcontact : " + name + "\n number"+ number + " \n check value" + checkvalue);

			ContactDetailFragment.contact_obj = cache;

			Intent intent = new Intent(context, ContactDetailFragActivity.class);
			intent.putExtra("Name", name);
			intent.putExtra("Number", number);
			intent.putExtra("position", Pos);
			intent.putExtra("check", checkvalue);
			intent.putStringArrayListExtra("othernumber", arr);
			intent.putStringArrayListExtra("otheremail", email);
			context.startActivity(intent);

		} catch (Exception e) {

		}

	}

}
