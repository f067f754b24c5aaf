/*
 * First-run setup screen where the user picks a display language, can set a profile picture, and
 * then continues. When a stored profile picture exists at creation, it also pulls recent calls and
 * groups from the server once each and writes them to local providers and the group database. A
 * picture moves through these steps: a dialog choice, the camera or gallery, a temporary file, the
 * crop screen, a multipart upload, and then a download of the full-size and thumbnail copies the
 * server reports. Settings.Profile_PIC is shared static state along that path. It starts as a
 * local file path, may become a URL after the upload reply, and ends as a bare file name once the
 * full-size copy is saved. Network work runs in AsyncTasks that are parked in the shared
 * Settings.mAsynTask slot and cleared when they finish.
 */
package com.velnenia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenia.R;
import com.velnenia.api.SipManager;
import com.velnenia.api.SipMessage;
import com.velnenia.db.query.GroupDBQuery;
import com.velnenia.models.CallerInfo;
import com.velnenia.screens.Changelanguage;
import com.velnenia.screens.UpdateProfileActivity;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Global;
import com.velnenia.utils.InternalStorageContentProvider;
import com.velnenia.utils.MD5;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.JsonHelper;
import com.velnenia.utils.json.MyArray;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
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

public class InformationPage extends Activity implements View.OnClickListener {

	ProgressBar progressBar;
	Context context;
	Button continebtn;
	private ImageView imageButon, imageButon_cam;
	/**
	 * Language code as stored in preferences, replaced by the code picked in the language dialog;
	 * while it is null, the continue button sends nothing.
	 */
	String lang = null;
	Button fblogin;
	TextView headerview;
	String photo = null;

	/**
	 * Request codes that let onActivityResult tell the gallery, camera and crop results apart.
	 */
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
	/**
	 * Reassigned by forImageInitial on every camera or gallery pick, so each pick writes to a
	 * newly named file.
	 */
	public static String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * Single working file shared by capture, gallery copy, crop and upload; forImageInitial must
	 * set it before any of them runs.
	 */
	private File mFileTemp;

	TextView txtviewdialog;
	File f;
	DownloadTask downloadTask;
	File myImage;
	Uri targetUri;
	String TAG = "Loginclass";
	/**
	 * Created in onStart and used by storeGroup, so group storage depends on onStart having run
	 * first.
	 */
	GroupDBQuery dbQuery = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_startup);

		context = this;
		init();
		// A stored value containing "null" or equal to "NO" counts as no picture; in that case the
		// picture is not shown and neither history download starts.
		Settings.Profile_PIC = Utils.getProfilePic(context);
		if (!Settings.Profile_PIC.contains("null")
				&& !Settings.Profile_PIC.equalsIgnoreCase("NO")) {
			UpdateProfileActivity.setImage(imageButon, this);

			// Each download runs only until its saved flag is set, and the flag is set only after
			// a parsed response, so a failed load is retried on a later launch.
			if (!Utils.getcallogload(this)) {
				getCallHistory();
			}

			if (!Utils.getgroupload(this)) {
				getgroupHistory();
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		dbQuery = new GroupDBQuery(Global.getAppContext());
		// With the "ismore" extra set to true, the header shows the change-language title instead
		// of the default one.
		isMore = getIntent().getBooleanExtra("ismore", false);
		if (headerview != null && isMore)
			headerview.setText(R.string.change_language);
	}

	// Binding the views
	void init() {
		progressBar = (ProgressBar) findViewById(R.id.Progress);

		headerview = (TextView) findViewById(R.id.header_text);
		txtviewdialog = (TextView) findViewById(R.id.languageview);

		continebtn = (Button) findViewById(R.id.done_app);
		imageButon = (ImageView) findViewById(R.id.imageButtonView);
		imageButon_cam = (ImageView) findViewById(R.id.imageButton);

		Utils.setFontStyle(this, txtviewdialog);
		Utils.setFontStyle(this, continebtn);

		txtviewdialog.setOnClickListener(this);
		imageButon_cam.setOnClickListener(this);
		findViewById(R.id.done_app).setOnClickListener(this);

		lang = Utils.getSelectLanguage(context);
		String language = "";

		// The raw code is shown first and then replaced by a display name; codes with no match
		// fall through to English, and a null code leaves the raw null text in place.
		txtviewdialog.setText(lang);
		if (lang != null) {
			if (lang.equalsIgnoreCase("en")) {
				language = "English";
			} else if (lang.equalsIgnoreCase("ar")) {
				language = "\u00d8\u00a7\u00d9\u201e\u00d8\u00b9\u00d8\u00b1\u00d8\u00a8\u00d9\u0160\u00d8\u00a9";
			} else if (lang.equalsIgnoreCase("zh_cn")) {
				language = "\u00e4\u00b8\u00ad\u00e6\u2013\u2021";
			} else if (lang.equalsIgnoreCase("fr")) {
				language = "Fran\u00c3\u00a7ais";
			} else if (lang.equalsIgnoreCase("es")) {
				language = "Espa\u00c3\u00b1ol";
			} else if (lang.equalsIgnoreCase("nl")) {
				language = "Nederlands";
			} else if (lang.equalsIgnoreCase("pt")) {
				language = "Portugu\u00c3\u00aas";
			} else if (lang.equalsIgnoreCase("de")) {
				language = "Deutsch";
			} else if (lang.equalsIgnoreCase("el")) {
				language = "E\u00ce\u00bb\u00ce\u00bb\u00ce\u00b7\u00ce\u00bd\u00ce\u00b9\u00ce\u00ba\u00ce\u00ac";
			} else if (lang.equalsIgnoreCase("ja")) {
				language = "\u00e6\u2014\u00a5\u00e6\u0153\u00ac\u00e8\u00aa\u017e";
			} else if (lang.equalsIgnoreCase("ko")) {
				language = "\u00ed\u2022\u0153\u00ea\u00b5\u00ad\u00ec\u2013\u00b4 [\u00e9\u0178\u201c\u00e5\u0153\u2039\u00e8\u00aa\u017e]";
			} else if (lang.equalsIgnoreCase("ro")) {
				language = "Rom\u00c3\u00a2n\u00c4\u0192";
			} else if (lang.equalsIgnoreCase("it")) {
				language = "Italiano";
			} else if (lang.equalsIgnoreCase("ru")) {
				language = "P\u00d1\u0192\u00d1\ufffd\u00d1\ufffd\u00d0\u00ba\u00d0\u00b8\u00d0\u00b9";
			} else if (lang.equalsIgnoreCase("tr")) {
				language = "T\u00c3\u00bcrk\u00c3\u00a7e";
			} else if (lang.equalsIgnoreCase("uk")) {
				language = "Y\u00d0\u00ba\u00d1\u20ac\u00d0\u00b0\u00d1\u2014\u00d0\u00bd\u00d1\ufffd\u00d1\u0152\u00d0\u00ba\u00d0\u00b0";
			} else if (language.equalsIgnoreCase("english")) {
				language = "English";
			} else {
				language = "English";
			}
			txtviewdialog.setText(language);
		}
	}

	/**
	 * Builds a fresh temp name from the MD5 of a 12-character random string plus ".jpg", creates
	 * the app folder if it is missing, and points mFileTemp at external storage when it is mounted
	 * or at "ChatApp" under the internal files directory otherwise.
	 */
	void forImageInitial() {
		Utils.getLoginCredentials(this);
		String profilepic = SipChatManage.generateRandom(12);
		TEMP_PHOTO_FILE_NAME = MD5.MD5Hash(profilepic) + ".jpg";

		File f = new File(Utils.getFolderPath());

		if (!f.exists()) {
			f.mkdirs();
		}
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {

			mFileTemp = new File(Utils.getFolderPath(), TEMP_PHOTO_FILE_NAME);

		} else {
			mFileTemp = new File(getFilesDir() + File.separator + "ChatApp"
					+ File.separator, TEMP_PHOTO_FILE_NAME);

		}
		Utils.e("", "My Profile path -- beg --> " + mFileTemp.getPath());
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		switch (viewID) {

		case R.id.languageview:
			alertlanguageDialog();
			break;
		case R.id.done_app:
			if (Utils.isNetworkAvailable(this)) {
				// The selection goes through Changelanguage.UpdateProfile only when a network is
				// available; with no language code nothing happens, and with no network an error
				// message is shown.
				if (lang != null)
					Changelanguage.UpdateProfile(this, lang, true, progressBar);
			} else
				Utils.showInternetErrorMessage(this);
			break;
		case R.id.imageButton:
			ShowDialoglist();
			break;
		default:
			break;
		}

	}

	/**
	 * Left empty, so the back button has no effect on this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	void alertlanguageDialog() {
		// Labels shown in the dialog; the click handler below matches the tapped label against
		// these same literals, so both copies must stay identical character for character.
		final String[] option = {
				"\u00d8\u00a7\u00d9\u201e\u00d8\u00b9\u00d8\u00b1\u00d8\u00a8\u00d9\u0160\u00d8\u00a9",
				"\u00e4\u00b8\u00ad\u00e6\u2013\u2021", "Nederlands", "English",
				"Fran\u00c3\u00a7ais", "Deutsch",
				"E\u00ce\u00bb\u00ce\u00bb\u00ce\u00b7\u00ce\u00bd\u00ce\u00b9\u00ce\u00ba\u00ce\u00ac",
				"Italiano", "\u00e6\u2014\u00a5\u00e6\u0153\u00ac\u00e8\u00aa\u017e",
				"\u00ed\u2022\u0153\u00ea\u00b5\u00ad\u00ec\u2013\u00b4 [\u00e9\u0178\u201c\u00e5\u0153\u2039\u00e8\u00aa\u017e]",
				"Portugu\u00c3\u00aas", "Rom\u00c3\u00a2n\u00c4\u0192",
				"P\u00d1\u0192\u00d1\ufffd\u00d1\ufffd\u00d0\u00ba\u00d0\u00b8\u00d0\u00b9",
				"Espa\u00c3\u00b1ol", "T\u00c3\u00bcrk\u00c3\u00a7e",
				"Y\u00d0\u00ba\u00d1\u20ac\u00d0\u00b0\u00d1\u2014\u00d0\u00bd\u00d1\ufffd\u00d1\u0152\u00d0\u00ba\u00d0\u00b0" };

		final Dialog dialog = new Dialog(context);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.alert_customdialog);

		Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);
		ListView listview = (ListView) dialog.findViewById(R.id.list);

		Utils.setFontStyle(this, cancelbtn);

		listview.setAdapter(new ArrayAdapter<String>(context,
				R.layout.custom_alert_textview, option));

		cancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				try {

					// A label that matches none of the literals leaves lang unchanged.
					if (option[arg2].equalsIgnoreCase("\u00d8\u00a7\u00d9\u201e\u00d8\u00b9\u00d8\u00b1\u00d8\u00a8\u00d9\u0160\u00d8\u00a9")) {
						lang = "ar";
					} else if (option[arg2].equalsIgnoreCase("\u00e4\u00b8\u00ad\u00e6\u2013\u2021")) {
						lang = "zh_cn";
					} else if (option[arg2].equalsIgnoreCase("English")) {
						lang = "en";
					} else if (option[arg2].equalsIgnoreCase("Fran\u00c3\u00a7ais")) {
						lang = "fr";
					} else if (option[arg2].equalsIgnoreCase("Espa\u00c3\u00b1ol")) {
						lang = "es";
					} else if (option[arg2].equalsIgnoreCase("Nederlands")) {
						lang = "nl";
					} else if (option[arg2].equalsIgnoreCase("Portugu\u00c3\u00aas")) {
						lang = "pt";
					} else if (option[arg2].equalsIgnoreCase("Deutsch")) {
						lang = "de";
					} else if (option[arg2].equalsIgnoreCase("E\u00ce\u00bb\u00ce\u00bb\u00ce\u00b7\u00ce\u00bd\u00ce\u00b9\u00ce\u00ba\u00ce\u00ac")) {
						lang = "el";
					} else if (option[arg2].equalsIgnoreCase("Italiano")) {
						lang = "it";
					} else if (option[arg2].equalsIgnoreCase("\u00e6\u2014\u00a5\u00e6\u0153\u00ac\u00e8\u00aa\u017e")) {
						lang = "ja";
					} else if (option[arg2].equalsIgnoreCase("\u00ed\u2022\u0153\u00ea\u00b5\u00ad\u00ec\u2013\u00b4 [\u00e9\u0178\u201c\u00e5\u0153\u2039\u00e8\u00aa\u017e]")) {
						lang = "ko";
					} else if (option[arg2].equalsIgnoreCase("Rom\u00c3\u00a2n\u00c4\u0192")) {
						lang = "ro";
					} else if (option[arg2].equalsIgnoreCase("P\u00d1\u0192\u00d1\ufffd\u00d1\ufffd\u00d0\u00ba\u00d0\u00b8\u00d0\u00b9")) {
						lang = "ru";
					} else if (option[arg2].equalsIgnoreCase("T\u00c3\u00bcrk\u00c3\u00a7e")) {
						lang = "tr";
					} else if (option[arg2].equalsIgnoreCase("Y\u00d0\u00ba\u00d1\u20ac\u00d0\u00b0\u00d1\u2014\u00d0\u00bd\u00d1\ufffd\u00d1\u0152\u00d0\u00ba\u00d0\u00b0")) {
						lang = "uk";
					}
				} catch (Exception e) {
				} finally {
					// The dialog closes and the tapped label is displayed even if no code matched
					// or an exception was thrown.
					dialog.cancel();
					txtviewdialog.setText(option[arg2]);
				}
			}
		});
	}

	/**
	 * Two-item chooser: position 0 opens the camera, position 1 opens the gallery, and each first
	 * calls forImageInitial to prepare mFileTemp; failures are swallowed and the dialog is still
	 * closed.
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
		cancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == 0) {
					try {
						forImageInitial();
						takePicture();
					} catch (Exception e) {
					} finally {
						dialog.cancel();
					}
				}
				if (arg2 == 1) {
					try {
						forImageInitial();
						openGallery();
					} catch (Exception e) {
					} finally {
						dialog.cancel();
					}
				}
			}
		});
	}

	/**
	 * Take the picture
	 */
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			Uri mImageCaptureUri = null;
			String state = Environment.getExternalStorageState();
			// When external storage is mounted, the camera writes straight into mFileTemp;
			// otherwise it writes through the internal content provider URI.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(mFileTemp);
			} else {
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
					mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			// Reached when no app can handle the capture intent; the attempt is only logged.
			Log.d("", "cannot take picture", e);
		}
	}

	/**
	 * Select image from gallery
	 */
	private void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	}

	/**
	 * Opens the crop screen on mFileTemp; equal X and Y aspect values (2 and 2) make the crop
	 * square, and scale-up lets small images fill the output.
	 */
	private void startCropImage() {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra(CropImage.IMAGE_PATH, mFileTemp.getPath());
		intent.putExtra(CropImage.SCALE, true);

		intent.putExtra(CropImage.SCALE_UP_IF_NEEDED, true);
		intent.putExtra(CropImage.ASPECT_X, 2);
		intent.putExtra(CropImage.ASPECT_Y, 2);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	// upload profile pic to server
	void uploadProfilePic() {
		// Upload task stored in the shared Settings.mAsynTask slot and started through
		// Utils.runmAsyncTask; onPostExecute empties the slot again.
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Utils.e("", "on pre ecute ----");
				Utils.startProgressBar(progressBar);

				// Runs on the main thread before the upload starts, with the same path passed as
				// both source and destination.
				SipChatManage.compressImageSmall(Settings.Profile_PIC,
						Settings.Profile_PIC);
			}

			@Override
			protected String doInBackground(String... urls) {
				try {

					Utils.e("", "uploading -- " + Settings.Profile_PIC);
					// Upload failures are only logged, and doInBackground returns null in every
					// case.
					executeMultipartPost(Settings.Profile_PIC,
							Settings.SIP_USER_ID);
				} catch (Exception e) {
					Utils.e("",
							"eXception caugth " + e.getLocalizedMessage());
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				Utils.e("", "stop progrss  bar");

				Utils.stopProgressBar(progressBar);
				progressBar.setVisibility(View.GONE);
				if (result != null) {
					Utils.e("", "UPload succuess -" + result);

				}
				Settings.mAsynTask = null;
			}
		};
		Utils.runmAsyncTask();
	}

	/***
	 * upload the selecteed image to server
	 */
	@SuppressWarnings("deprecation")
	public String executeMultipartPost(String sourceFileUri, String username)
			throws Exception {

		try {
			Utils.e("", "on executeMultipartPost");
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost("https://www.chatapp.example/API-JSON/profile_pic.php");

			Log.i("", "file name12---" + mFileTemp);

			ContentBody cbFile = new FileBody(mFileTemp, "image/jpg");
			MultipartEntity reqEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			reqEntity.isChunked();
			reqEntity.addPart("file", cbFile);

			FormBodyPart bodyPart = new FormBodyPart("username",
					new StringBody(username));
			reqEntity.addPart(bodyPart);
			postRequest.setEntity(reqEntity);

			// Blocking network call, which is why this method is called from doInBackground.
			HttpResponse response = httpClient.execute(postRequest);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			// keep the last line of the response
			String sResponse = null;
			String line;
			try {
				while ((line = reader.readLine()) != null) {
					System.out.println(line);
					sResponse = line;
				}
			} finally {
				reader.close();
			}

			// Example: a last line "success=.../thumbnails/a.jpg" is split on "=", and the text
			// after the first "=" becomes ".../profiles/a.jpg" once "thumbnails" is replaced by
			// "profiles".
			if (sResponse != null && sResponse.contains("success")) {
				Settings.Profile_PIC = sResponse.split("=")[1]
						.replace("thumbnails", "profiles").trim();
			}

		} catch (Exception e) {
			Utils.e("", "on executeMultipartPost Catach"
					+ e.getLocalizedMessage());
			throw e;
		} finally {
			Utils.e("", "on executeMultipartPost finally");

			// A local path holds no "http", so after a failed or unsuccessful upload nothing is
			// downloaded. Otherwise both the profiles copy and its thumbnails twin are fetched.
			if (Settings.Profile_PIC.contains("http")) {

				downloadFile(Settings.Profile_PIC);
				downloadFile(Settings.Profile_PIC.replace("profiles",
						"thumbnails").trim());

			}
		}
		return null;

	}

	/***
	 * On activity result for image capture and galery
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results return early, before super is called.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case REQUEST_CODE_GALLERY:
			try {
				// The picked content is copied into mFileTemp so that the crop screen always works
				// on a local file path.
				InputStream inputStream = getContentResolver().openInputStream(
						data.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(
						mFileTemp);
				UpdateProfileActivity.copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();
				startCropImage();
			} catch (Exception e) {
				Log.e(TAG, "cannot load selected image", e);
				Toast.makeText(context, "Unable to load the selected image",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case REQUEST_CODE_TAKE_PICTURE:
			// The camera has already written to mFileTemp through EXTRA_OUTPUT, so the crop can
			// start directly.
			startCropImage();
			break;
		case REQUEST_CODE_CROP_IMAGE:
			String path = data.getStringExtra(CropImage.IMAGE_PATH);
			// A null path means the crop screen returned no image, so the current picture is left
			// as it is.
			if (path == null)
				return;
			// The cropped image overwrites mFileTemp in place, so its path becomes the new profile
			// picture. It is saved and shown before the upload begins.
			Settings.Profile_PIC = mFileTemp.getPath();

			Utils.e("", "on profile pic path -- " + Settings.Profile_PIC);
			Utils.setProfilePic(this);
			Utils.displayImage("file://" + Settings.Profile_PIC, imageButon, context);

			try {
				uploadProfilePic();

			} catch (Exception e) {
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Starts one DownloadTask per link. The downloadTask field holds only the most recent task and
	 * is overwritten when two downloads are started back to back.
	 */
	void downloadFile(String link) {

		File file = new File(link);

		try {

			downloadTask = new DownloadTask(context);

			// From API 11 the thread-pool executor lets the profile and thumbnail downloads run in
			// parallel instead of one after the other.
			if (Build.VERSION.SDK_INT >= 11)
				downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						link);
			else
				downloadTask.execute(link);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches an image URL, decodes it, and saves it under the file name that follows
	 * "thumbnails/" or "profiles/" in the link.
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
			HttpURLConnection con = null;
			InputStream inputStrem = null;
			Bitmap bitmap = null;
			final String link = params[0];
			HttpPost postRequest = new HttpPost(link);

			try {
				URL url = new URL(link);
				con = (HttpURLConnection) url.openConnection();
				inputStrem = con.getInputStream();
				bitmap = BitmapFactory.decodeStream(inputStrem);
				if (bitmap != null) {
					// Example: ".../thumbnails/a.jpg" is saved as "a.jpg" through saveImage1.
					// Names that fail isPlainFileName are not written.
					if (link.contains("thumbnails/")) {
						String thumbName = link.split("thumbnails/")[1].trim();
						if (isPlainFileName(thumbName)) {
							SipChatManage.saveImage1(bitmap, thumbName);
						}
					}
					if (link.contains("profiles/")) {
						String[] arr = link.split("profiles/");
						String profileName = arr[1].trim();
						if (isPlainFileName(profileName)) {
							SipChatManage.saveImage2(bitmap, profileName);
							// After a full-size save, Settings.Profile_PIC changes from a URL to
							// the bare file name and is persisted.
							Settings.Profile_PIC = profileName;
							Utils.setProfilePic(context);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				Utils.closeQuietly(inputStrem);
				if (con != null)
					con.disconnect();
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
		protected void onPostExecute(Bitmap result) {

		}
	}

	/**
	 * Set in onStart from the launching intent.
	 */
	boolean isMore = false;

	/**
	 * Accepts a single path component only. "a.jpg" passes, while "", ".", "..", "x/y" and "x\\y"
	 * are rejected, so a saved name can never name a parent or a subdirectory.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0 && !name.contains("/")
				&& !name.contains("\\") && !name.equals(".")
				&& !name.equals("..");
	}

	/**
	 * Posts the key and credentials to the recents endpoint in the background, then parses and
	 * stores the reply on the main thread. It shares the Settings.mAsynTask slot, which is started
	 * right after it is assigned.
	 */
	public void getCallHistory() {

		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected String doInBackground(String... urls) {
				String result = null;
				try {

					final Map<String, Object> nameValuePairs = new HashMap<String, Object>();
					nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
					Utils.e("", "name value " + nameValuePairs);
					result = Utils.RunAPI("https://www.chatapp.example/API-JSON/load_recents.php", nameValuePairs);

				} catch (Exception e) {
					// Any request failure becomes a null result, which the parser step then has to
					// handle.
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {

					Utils.e("", "resultt----0---- " + result);
					JSONArray resutls = JsonHelper.getCallHistory(result,
							InformationPage.this);
					if (resutls != null) {

						Utils.e("", "resultt----1---- " + result);

						resultSpiliter(resutls);

						// The loaded flag is set only after a non-null array has been processed,
						// so onCreate skips this download on later launches.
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

	private void resultSpiliter(JSONArray result) {
		if (result != null) {

			Utils.e("", "result -- arr length " + result.length());
			try {
				Utils.e("", "\n result -- ARRAY zero " + (result.length() - 1));
				// The try surrounds the whole loop, so if one entry cannot be read as an object,
				// the entries after it are not processed either.
				for (int k = 0; k < result.length(); k++) {

					Utils.e("", "------ callog modifiy inside zero");
					JSONObject json_data = result.getJSONObject(k);
					Utils.e("", "\n result -- ARRAY " + json_data);
					insertCallLogRow(json_data);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Converts one server call record into a call-log row. Status picks the Android call type and
	 * a SIP-style status code and text; the number, duration and time come from the record. Errors
	 * are swallowed and the row is skipped.
	 */
	public final TreeMap<String, Object> insertCallLogRow(JSONObject object) {
		String acc_id = "1";
		int callcode = 0;
		int call = 0;
		String callstatus = "";
		String date = "";
		TreeMap<String, Object> hmap = null;
		try {

			hmap = new TreeMap<String, Object>();

			ContentValues cv = new ContentValues();
			date = object.getString("CallDate");

			String Status = object.get("Status").toString();
			String calltyp = object.get("CallType").toString();

			// Example: "I-MISSED" maps to type 3 (missed) with 180 and "No Answer", and
			// "I-ANSWERED" maps to type 1 (incoming) with 200.
			if (Status.equalsIgnoreCase("I-MISSED")) {
				call = 3;
				callstatus = "No Answer";
				callcode = 180;
			} else if (Status.equalsIgnoreCase("I-ANSWERED")) {
				call = 1;
				callstatus = "Answer";
				callcode = 200;

			} else if (Status.equalsIgnoreCase("O-DIALED")) {
				call = 2;
				callstatus = "Request Terminated";
				callcode = 487;

			} else if (Status.equalsIgnoreCase("O-ANSWERED")) {
				call = 2;
				callstatus = "Answer";
				callcode = 200;

			} else {
				call = 2;
				callstatus = "Request Terminated";
				callcode = 487;

			}

			// The server sends seconds and the call log expects milliseconds; appending "000"
			// turns "1234" into "1234000".
			cv.put(CallLog.Calls.DATE, date + "000");
			cv.put(CallLog.Calls.NUMBER, object.get("DestNumber").toString());
			cv.put(CallLog.Calls.TYPE, call);
			// Imported rows are marked as already seen.
			cv.put(CallLog.Calls.NEW, false);
			cv.put(CallLog.Calls.DURATION, object.get("Duration").toString());
			// Every imported row is written with account id "1".
			cv.put("account_id", acc_id);
			cv.put("status_code", callcode);
			cv.put("status_text", callstatus);

			// When the number resolves to a contact, its name and label are cached in the row.
			CallerInfo callerInfo = CallerInfo.getCallerInfoFromSipUri(this,
					object.get("DestNumber").toString());
			if (callerInfo != null) {
				cv.put(CallLog.Calls.CACHED_NAME, callerInfo.name);
				cv.put(CallLog.Calls.CACHED_NUMBER_LABEL, callerInfo.numberLabel);
				cv.put(CallLog.Calls.CACHED_NUMBER_TYPE, callerInfo.numberType);
			}

			this.getContentResolver().insert(SipManager.CALLLOG_URI, cv);

		} catch (Exception e) {
		}

		return hmap;

	}

	/**
	 * Same request flow as getCallHistory against the groups endpoint. Each returned group is
	 * handed to storeGroup, and the group-loaded flag is set after a non-null parse.
	 */
	public void getgroupHistory() {

		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected String doInBackground(String... urls) {

				String result = null;
				try {

					final Map<String, Object> nameValuePairs = new HashMap<String, Object>();
					nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);

					Utils.e("", "name value " + nameValuePairs);
					result = Utils.RunAPI("https://www.chatapp.example/API-JSON/load_groups.php",
							nameValuePairs);

				} catch (Exception e) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {

					Utils.e("", "resultt----0---- " + result);

					JSONArray resutls = JsonHelper.getgrouphistory(result,
							InformationPage.this);
					if (resutls != null) {

						Utils.e("", "resultt----1---- " + result);

						resultSpilitergroup(resutls);

						Utils.setgroupload(context, true);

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
	 * Same loop shape as resultSpiliter; a read failure on one entry stops the entries after it.
	 */
	private void resultSpilitergroup(JSONArray result) {
		if (result != null) {

			Utils.e("", "result -- arr length " + result.length());
			try {
				Utils.e("", "\n result -- ARRAY zero " + (result.length() - 1));
				for (int k = 0; k < result.length(); k++) {

					Utils.e("", "------ callog modifiy inside zero");
					JSONObject json_data = result.getJSONObject(k);
					Utils.e("", "\n result -- ARRAY " + json_data);
					storeGroup(json_data);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Replaces the local participant rows for one group and adds a placeholder message row so the
	 * group appears among conversations. A missing key part-way through stops the work, leaving
	 * any earlier inserts in place.
	 */
	public final TreeMap<String, Object> storeGroup(JSONObject object) {
		String participantPhone = "";
		String participantStatus = "";
		String participantImage = "";
		String participantRole = "";

		TreeMap<String, Object> hmap = null;
		try {

			hmap = new TreeMap<String, Object>();

			ContentValues cv = new ContentValues();

			// Shared static map, emptied for each group, so after a sync it holds only the last
			// group's name and code.
			if (MyArray.CHATGROUP_CREATE_DETAIL == null) {
				MyArray.CHATGROUP_CREATE_DETAIL = new HashMap<String, Object>();
			} else {
				MyArray.CHATGROUP_CREATE_DETAIL.clear();
			}
			String gName = object.getString("GroupName");
			String Uniquecode = object.get("Uniquecode").toString();
			String Creationdate = object.get("Creationdate").toString();
			String Mood = object.get("Mood").toString();
			String image = object.get("image").toString();

			MyArray.CHATGROUP_CREATE_DETAIL.put("GroupName", gName);
			MyArray.CHATGROUP_CREATE_DETAIL.put("Uniquecode", Uniquecode);


				JSONArray participant = object.getJSONArray("Participants");
				ArrayList<HashMap<String, Object>> localArr = new ArrayList<HashMap<String, Object>>();

				dbQuery.CreateDataBase();
				dbQuery.open();
				// Existing rows for this code are deleted before the participants are inserted, so
				// syncing again replaces the group instead of duplicating it.
				boolean isuniqueExit = dbQuery.isGroupUniqueexist(Uniquecode);
				if (isuniqueExit)
					dbQuery.deleteUniqueId(Uniquecode);

				// One database row per participant, each repeating the group fields. An empty
				// participant list deletes old rows and inserts none.
				for (int k = 0; k < participant.length(); k++) {
					JSONObject participantobj = participant.getJSONObject(k);
					participantPhone = participantobj
							.getString("ParticipantPhone");
					participantStatus = participantobj
							.getString("ParticipantStatus");
					participantImage = participantobj
							.getString("ParticipantImage");
					participantRole = participantobj
							.getString("ParticipantRole");

					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("ParticipantPhone", participantPhone);
					map.put("ParticipantStatus", participantStatus);
					map.put("ParticipantImage", participantImage);
					map.put("ParticipantRole", participantRole);
					localArr.add(map);
					dbQuery.insertGroupdetail(gName, Uniquecode, Creationdate,
							Mood, image, participantPhone, participantStatus,
							participantImage, participantRole);

				}
			

			// A random 32-character id keeps each placeholder message row distinct.
			String unique_id = SipChatManage.generateRandom(32);
			cv.put("sender", Uniquecode);
			cv.put("receiver", Uniquecode);
			cv.put("contact", gName);

			cv.put("body", "");
			cv.put("translate", "");
			cv.put("translate_type", 0);

			cv.put("mime_type", "text/plain");
			cv.put("type", "");
			// Creation time is stored in milliseconds by appending "000", the same way as the
			// call-log dates.
			cv.put("date", Creationdate + "000");
			cv.put("unique_id", unique_id);
			cv.put("unsentmessage", "");
			// Status and read are both set to 9 for this placeholder row, and the sender, receiver
			// and full_sender fields carry the group code and name.
			cv.put("status", 9);

			cv.put("read", 9);
			cv.put("full_sender", gName);

			this.getContentResolver().insert(SipMessage.MESSAGE_URI,
					cv);
			
		

		} catch (Exception e) {
		}

		return hmap;

	}
	
}
