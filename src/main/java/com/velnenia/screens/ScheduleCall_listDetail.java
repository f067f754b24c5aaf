/*
 * Shows the phone numbers of one scheduled conference call and lets the user reschedule it, rename
 * it, delete its numbers or attach a picture. onCreate reads the schedule's unique code, date and
 * time from the launching intent and fetches the numbers in a background request. The rows are
 * bound through BlockAdapter to the static list MyArray.CONFERENCEnumber_LIST. The date, time and
 * name dialogs write dateStr, timeStr and the name view, which the update request then sends. The
 * picture path runs from camera or gallery into a temp file, through the cropper, then into a
 * multipart upload and downloads of the stored copies. Each request task is stored in
 * Settings.mAsynTask before a Utils runner is called, and is cleared again when the task finishes.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.velnenia.R;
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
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

/**
 * As a ListActivity, getListView() returns the layout's list. Its rows always come from the shared
 * static number list rather than from a copy owned by this activity.
 */
public class ScheduleCall_listDetail extends ListActivity {
	TextView pageheadrview, bckbtn, dateview, timeview, namesch;
	ImageButton addbtn;
	Button scheduleCAll;
	BlockAdapter blockAdapter;
	DatePicker DPic;
	TimePicker TPic;
	Button Set, Cancel, ReSet, reschdulebtn;
	ProgressBar progressBar;
	ImageView date_edit, time_edit, nameedit;
	private ImageView imageButtonView, imageButon;
	private AlertDialog alert;
	List<String> numberlist = null;
	/**
	 * Activity used as the context for dialogs, for the download task and for saving the picture
	 * path after a download.
	 */
	private Activity contextToBindTo = ScheduleCall_listDetail.this;
	/**
	 * Holds the most recently started download. It is reset to null in the task's own finally
	 * block.
	 */
	DownloadTask downloadTask;
	LinearLayout linearLayout;
	Context context = ScheduleCall_listDetail.this;
	/**
	 * One file serves as the camera output, the gallery copy, the cropper's input and the upload
	 * body. It is replaced each time a picture option is picked, because forImageInitial names a
	 * new file on every call.
	 */
	private File mFileTemp;
	/**
	 * UniqueStr identifies the schedule on every request. dateStr and timeStr start from the
	 * intent, are replaced by the picker dialogs and are sent unchanged as startdate and
	 * starttime. allStr is sent as the phone value when every number is to be deleted.
	 */
	String UNIQUE_KEY = "UNIQUE", DATE_KEY = "Date", TIME_KEY = "Time", UniqueStr = null, timeStr = null, dateStr = null,
			namestr = null, allStr = "All";

	/**
	 * Progress dialog field. Each request callback cancels it and resets it to null when it is
	 * showing.
	 */
	ProgressDialog dialog;

	/**
	 * Rewritten by every forImageInitial call with a new hashed name, so the initial value is
	 * replaced in init before any picture is taken.
	 */
	public static String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * The three distinct request codes let onActivityResult tell gallery, camera and crop results
	 * apart.
	 */
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;

	/**
	 * One Calendar is shared by both pickers. The date dialog sets its day and keeps the time of
	 * day, and the time dialog keeps the day and sets hour and minute, so picking a date and then
	 * a time builds one moment. It starts at the current time and also seeds each picker when it
	 * opens.
	 */
	Calendar c = Calendar.getInstance();
	/**
	 * dateFormat turns "now" and the picked day into day strings, so dateDialog can accept a day
	 * equal to today.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"), timeFormat = new SimpleDateFormat("HH:mm:ss"),
			dateFormat1 = new SimpleDateFormat("yyyy-MM-dd hh:mm aa");

	/**
	 * Order matters here. init must bind the views before listener attaches handlers and before
	 * onstartMethod writes the name and date labels. setImage runs last and redraws the picture
	 * button from the stored picture path.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedulecall_listdetail);
		init();
		listener();
		onstartMethod();		
		setImage(imageButtonView, ScheduleCall_listDetail.this);
	}
	

	void init() {
		progressBar = (ProgressBar) findViewById(R.id.Progress);
		pageheadrview = (TextView) findViewById(R.id.info);
        bckbtn = (TextView) findViewById(R.id.bk_button);
		addbtn = (ImageButton) findViewById(R.id.editC_button);
		date_edit = (ImageView) findViewById(R.id.date_edit);
		nameedit = (ImageView) findViewById(R.id.nameedit);
		namesch = (TextView) findViewById(R.id.namesch);
		time_edit = (ImageView) findViewById(R.id.time_edit);
		pageheadrview.setText(R.string.schedule_contact_list);
		reschdulebtn = (Button) findViewById(R.id.schedule_call_btn);
		imageButtonView = (ImageView) findViewById(R.id.imageButton);
		imageButon = (ImageView) findViewById(R.id.imageButtontemp);
		dateview = (TextView) findViewById(R.id.date);
		timeview = (TextView) findViewById(R.id.time);
		addbtn.setVisibility(View.GONE);
		reschdulebtn.setVisibility(View.VISIBLE);

		// An imagePath extra replaces the shared picture path and is handed to Utils.setSchdulePic
		// before the picture button is filled.
		if (getIntent().getStringExtra("imagePath") != null) {
			Settings.Schdule_PIC = getIntent().getStringExtra("imagePath");
			Utils.setSchdulePic(context);
		}
		// Creates the temp file reference early so mFileTemp is non-null before any picture option
		// is chosen. Only the folder is created here, not the file.
		mFileTemp = forImageInitial(this);
		
		imageButtonView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Only a path containing "uploads/" opens the preview. Utils.getschedulepath turns
				// it into the path passed to imagepreview3. Returning false leaves the long press
				// unconsumed.
				if (Settings.Schdule_PIC.contains("uploads/")) {
					String path = Utils.getschedulepath(Settings.Schdule_PIC);
					Intent firstpage = new Intent(context, imagepreview3.class);
					firstpage.putExtra("file", path);
					startActivity(firstpage);
					return true;
					
				}
				return false;
			}
		
		
		});
	}

	void listener() {
		bckbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		date_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// dateDialog creates DPic, so updateDate can only follow it. The picker then shows
				// the day held in c, which may be a day picked earlier rather than today.
				dateDialog();
				DPic.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			}
		});
		time_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// timeDialog creates TPic, so the hour and minute are set only after it returns,
				// from the values held in c.
				timeDialog();
				TPic.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
				TPic.setCurrentMinute(c.get(Calendar.MINUTE));
			}
		});

		reschdulebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// With no numbers loaded there is nothing to reschedule, so only a message is
				// shown.
				if (MyArray.CONFERENCEnumber_LIST == null || MyArray.CONFERENCEnumber_LIST.size() == 0) {
					 Utils.showOkDialogwithID(R.string.no_record_found, R.string.ok, ScheduleCall_listDetail.this);
				} else if (dateStr != null && timeStr != null) {
				String maindate = dateStr + " " + timeStr;

			    // The combined "date time" string is parsed by JsonHelper.getDate1 so it can be
			    // compared with the current instant.
			    Date s1 =JsonHelper.getDate1(maindate);
			    Date d1 = new Date();
			    	    
			    // Only a moment at or after now is sent. A past moment shows the reschedule prompt
			    // instead; the time picker itself never checks for the past.
			    if ( s1.after(d1) || s1.equals(d1)){
				HashMap<String, Object> map = new HashMap<String, Object>();
				try {
					map.put("username", Settings.SIP_USER_ID);
					map.put("passwd", Settings.PASSWORD);
					map.put("key", Encrypkey.myProfileinfoKey());
					map.put("uniquecode", UniqueStr);
					// The "N/A" placeholder is never sent as a name; in that case the name field
					// is left out of the request.
					if (!"N/A".equals(namesch.getText().toString().trim())) {
					map.put("name", namesch.getText().toString().trim());
					}
					map.put("startdate", dateStr);
					map.put("starttime", timeStr);
					map.put("conf_timezone", Schedulecall_page.getlocalTimezone());
					
					Utils.e("Name value pairs", ""+map);
					// The number argument is null because an update doesn't touch a single row.
					getScheduleCallupdate(
							"https://www.callplanner.example/API-JSON/conference_update.php", map, null);
				} catch (Exception e) {
				
				}
				    } else {
			    	Utils.showOkDialog(getResources().getString(R.string.reschedule_prompt),
                            context);
			  }
			  		
			}
			}
		});

		imageButtonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowDialoglist();
			}
		});

		// The picture is shown here only when the shared path contains "jpg".
		if (Settings.Schdule_PIC != null) {
			if (Settings.Schdule_PIC != null && Settings.Schdule_PIC.toString().contains("jpg")) {
				Utils.displayImage(Settings.Schdule_PIC, imageButtonView, context);
			}
		}
		nameedit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNameDialog();
			}
		});

	}

	/**
	 * Adds nothing to the base onStart.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
	}

	/**
	 * Clears the shared number list and the schedule fields before finishing, so a later screen
	 * reading MyArray.CONFERENCEnumber_LIST starts without this schedule's numbers. It is also
	 * called after a successful delete-all response.
	 */
	public void onBackPressed() {
		MyArray.CONFERENCEnumber_LIST = null;
		timeStr = null;
		dateStr = null;
		UniqueStr = null;
		finish();
	}

	/**
	 * The "date" and "time" extras are the values sent to the server. "fdate" and "ftime" are only
	 * the display labels.
	 */
	void onstartMethod() {
		UniqueStr = getIntent().getStringExtra("Unique");
		timeStr = getIntent().getStringExtra("time");
		dateStr = getIntent().getStringExtra("date");
		// The name label is set only when the extra is present and non-empty; otherwise it keeps
		// the layout's text.
		if (getIntent().getStringExtra("namesch") != null && !getIntent().getStringExtra("namesch").equals("")) {
			namestr = getIntent().getStringExtra("namesch");
			namesch.setText(namestr);

		}
		String fdate = null, ftime = null;
		 fdate = getIntent().getStringExtra("fdate");
		 ftime = getIntent().getStringExtra("ftime");
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			map.put("key", Encrypkey.myProfileinfoKey());
			map.put("username", Settings.SIP_USER_ID);
			map.put("passwd", Settings.PASSWORD);
			map.put("uniquecode", UniqueStr);

			// The request runs asynchronously. The finally block sets the date and time labels
			// even when building the request throws.
			getScheduleNumber("https://www.callplanner.example/API-JSON/conference_numbers.php", map, null);

		} catch (Exception e) {
			
		} finally {
			dateview.setText(fdate);
			timeview.setText(ftime);

		}
	}

	/**
	 * The text box is prefilled with the current name, and the soft keyboard is forced open.
	 */
	public void showNameDialog() {
		final Dialog dialog = new Dialog(contextToBindTo);
		dialog.setCancelable(true);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog_text);
		TextView desc = (TextView) dialog.findViewById(R.id.desc);
		final EditText nametext = (EditText) dialog.findViewById(R.id.nametext);
		TextView title = (TextView) dialog.findViewById(R.id.title);
		Button buttonok = (Button) dialog.findViewById(R.id.buttonOk);
		Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
		desc.setVisibility(View.GONE);
		title.setText(R.string.schedule_name);
		buttonCancel.setVisibility(View.VISIBLE);
		nametext.setVisibility(View.VISIBLE);
		nametext.setText(namesch.getText().toString().trim());

		Utils.setFontStyle(context, buttonok);

		InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

		buttonok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The label changes before any check, so the new name is shown even when no
				// request is sent.
				namesch.setText(nametext.getText().toString().trim());
				// When the list is empty, the message is shown and the dialog stays open.
				// Otherwise the same update request as the reschedule button is sent, without its
				// past-time check, provided dateStr and timeStr are set.
				if (MyArray.CONFERENCEnumber_LIST == null || MyArray.CONFERENCEnumber_LIST.size() == 0) {
					 Utils.showOkDialogwithID(R.string.no_record_found, R.string.ok, ScheduleCall_listDetail.this);
				} else {
					if (dateStr != null && timeStr != null) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						try {
							map.put("username", Settings.SIP_USER_ID);
							map.put("passwd", Settings.PASSWORD);
							map.put("key", Encrypkey.myProfileinfoKey());
							map.put("uniquecode", UniqueStr);
							if (!"N/A".equals(namesch.getText().toString().trim())) {
							map.put("name", namesch.getText().toString().trim());
							}
							map.put("startdate", dateStr);
							map.put("starttime", timeStr);
							map.put("conf_timezone", Schedulecall_page.getlocalTimezone());
							Utils.e("Name value pairs", ""+map);
							getScheduleCallupdate("https://www.callplanner.example/API-JSON/conference_update.php", map, null);
						} catch (Exception e) {

						}
					}
					dialog.dismiss();
				}
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * The list positions match the Option array: 0 is the camera and 1 is the gallery.
	 */
	private void ShowDialoglist() {

		String[] Option = { contextToBindTo.getString(R.string.message_capture),
				contextToBindTo.getString(R.string.message_gallery) };

		final Dialog dialog = new Dialog(contextToBindTo);
		dialog.setCancelable(true);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.alert_customdialog);

		Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);

		ListView listview = (ListView) dialog.findViewById(R.id.list);

		listview.setAdapter(new ArrayAdapter<String>(contextToBindTo, R.layout.custom_alert_textview, Option));

		cancelbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.cancel();
			}
		});

		dialog.show();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Each choice first picks a fresh temp file so an earlier picture isn't
				// overwritten. The finally block closes the dialog even if launching throws.
				if (position == 0) {
					try {

						mFileTemp = forImageInitial(ScheduleCall_listDetail.this);
						takePicture();
					} catch (Exception e) {

					} finally {

						dialog.cancel();
					}
				}
				if (position == 1) {
					try {

						mFileTemp = forImageInitial(ScheduleCall_listDetail.this);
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
	 * The picked image comes back in onActivityResult under REQUEST_CODE_GALLERY, where it is
	 * copied into mFileTemp.
	 */
	private void openGallery() {

		Utils.e("File Parh", "" + mFileTemp);

		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		try {
			startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
		} catch (ActivityNotFoundException e) {
			Log.d("", "cannot take picture", e);
		}
	}

	/**
	 * The cropper works on mFileTemp's path. Equal X and Y aspects give a square crop, and after
	 * it finishes onActivityResult takes mFileTemp's path as the picture.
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

	/**
	 * The camera writes its full image to mFileTemp through EXTRA_OUTPUT, so the result intent
	 * carries nothing onActivityResult needs.
	 */
	private void takePicture() {

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			Uri mImageCaptureUri = null;
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(mFileTemp);
			} else {
				// Without external storage the camera writes through the app's own content provider
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			Log.d("", "cannot take picture", e);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Utils.e("RC" + requestCode, "ResC" + resultCode);
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {

		case REQUEST_CODE_GALLERY:

			InputStream inputStream = null;
			FileOutputStream fileOutputStream = null;
			try {
				// The picked content is copied into mFileTemp because the cropper needs a file
				// path. Both streams are closed before cropping starts. On failure they are closed
				// quietly and a toast is shown.
				inputStream = getContentResolver().openInputStream(data.getData());
				fileOutputStream = new FileOutputStream(mFileTemp);
				copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();
				startCropImage();

			} catch (Exception e) {
				Utils.closeQuietly(fileOutputStream);
				Utils.closeQuietly(inputStream);
				Log.e("", "cannot copy picked image", e);
				toast("Unable to load the selected image");
			}

			break;

		case REQUEST_CODE_TAKE_PICTURE:
			// The camera has already written into mFileTemp, so the result goes straight to
			// cropping.
			startCropImage();
			break;

		case REQUEST_CODE_CROP_IMAGE:

			String path = data.getStringExtra(CropImage.IMAGE_PATH);
			// A null path means the cropper returned nothing, so no picture is stored or uploaded.
			if (path == null) {
				return;
			}

			Settings.Schdule_PIC = mFileTemp.getPath();

			Utils.e("", "on profile pic path -- " + Settings.Schdule_PIC);

			Utils.displayImage("file://" + Settings.Schdule_PIC, imageButtonView, context);

			try {
				// The progress bar is stopped here only if starting the upload throws; otherwise
				// the upload task's onPostExecute stops it.
				Utils.startProgressBar(progressBar);
				uploadProfilePic();
			} catch (Exception e) {
				Utils.stopProgressBar(progressBar);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * A null context falls back to the application context.
	 */
	public static final File forImageInitial(Context context) {

		if (context == null)
			context = Global.getAppContext();
		Utils.getLoginCredentials(context);

		// The random value is hashed with MD5 and ".jpg" is appended, so every call names a
		// different file and rewrites the static TEMP_PHOTO_FILE_NAME.
		String pic = SipChatManage.generateRandom(12);
		TEMP_PHOTO_FILE_NAME = MD5.MD5Hash(pic) + ".jpg";
		// This folder is created before the storage check, whatever the storage state is.
		File cacheDir = new File(Utils.getFolderPath());
		if (!cacheDir.exists())
			cacheDir.mkdirs();
		
		File f = null;
		String state = Environment.getExternalStorageState();
		// The folder from Utils.getFolderPath is used when external storage is mounted. Otherwise
		// the file goes under "Velnenia" in the app's files dir.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			f = new File(Utils.getFolderPath(), TEMP_PHOTO_FILE_NAME);
			
		} else {
			f = new File(context.getFilesDir() + File.separator + "Velnenia" + File.separator, TEMP_PHOTO_FILE_NAME);
		}
		return f;

	}

	/**
	 * onPreExecute hands the path to Utils.setSchdulePic on the main thread. doInBackground
	 * compresses the image onto the same path, then posts it. onPostExecute stops the progress bar
	 * that onActivityResult started and clears Settings.mAsynTask.
	 */
	void uploadProfilePic() {
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Utils.e("", "on pre ecute ----");
				Utils.setSchdulePic(Global.getAppContext());
			}

			@Override
			protected String doInBackground(String... params) {
				try {
					Utils.e("", "uploading -- " + Settings.Schdule_PIC);
					SipChatManage.compressImage(Settings.Schdule_PIC, Settings.Schdule_PIC);
					executeMultipartPost(Settings.Schdule_PIC, UniqueStr);
				} catch (Exception ex) {
					Utils.e("", "eXception caugth " + ex.getLocalizedMessage());
				}

				return null;

			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result != null)
					Utils.e("", "UPload succuess -" + result);
				Utils.stopProgressBar(progressBar);
				Settings.mAsynTask = null;

			}

		};
		Utils.runmAsyncTask();
	}

	/**
	 * The file part is built from mFileTemp, and sourceFileUri is only logged. The two match
	 * because onActivityResult set Settings.Schdule_PIC to mFileTemp's path. The form carries
	 * "file", "uniquecode" and "image_size", the byte length of the file after compression.
	 */
	public String executeMultipartPost(String sourceFileUri, String uniquecode) throws Exception {
		HttpResponse response = null;
		String result2 = null;
		String line3;

		try {

			Utils.e("", "on executeMultipartPost" + sourceFileUri + " : " + uniquecode);
			HttpClient httpClient = new DefaultHttpClient();

			HttpPost postRequest = new HttpPost("https://www.callplanner.example/API-JSON/conference_image.php");

			Log.i("", "file name12---" + mFileTemp);
			ContentBody cbFile = new FileBody(mFileTemp, "image/jpg");

			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

			BufferedReader reader;

			reqEntity.isChunked();

			reqEntity.addPart("file", cbFile);

			FormBodyPart bodyPartAge = new FormBodyPart("uniquecode", new StringBody(uniquecode));
			reqEntity.addPart(bodyPartAge);

			FormBodyPart bodyPartsize = new FormBodyPart("image_size", new StringBody(
					String.valueOf(mFileTemp.length())));
			reqEntity.addPart(bodyPartsize);

			postRequest.setEntity(reqEntity);
			response = httpClient.execute(postRequest);
			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			// Every line is parsed, so result2 keeps the value from the last line. With an empty
			// body it stays null, and the picture is not recorded.
			while ((line3 = reader.readLine()) != null) {
				System.out.println(line3);
				result2 = JsonHelper.getSchduleImage(line3);
			}

			// Utils.setSchdulePic is called again only when the parsed result contains "success".
			if (result2 != null && result2.contains("success")) {

				result2.split("=");
				Utils.setSchdulePic(Global.getAppContext());

			}
			return result2;

		} catch (Exception ex) {
			Utils.e("", "on executeMultipartPost Catach" + ex.getLocalizedMessage());
			throw ex;
		} finally {
			Utils.e("", "on executeMultipartPost finally");

			// The finally block runs even when the post throws, before the exception is rethrown.
			// Whenever the shared path is a URL, it downloads both the uploaded copy and the
			// thumbnail, whose URL is the same with "uploads" replaced. For example,
			// ".../uploads/a.jpg" also fetches ".../thumbnails/a.jpg".
			if (Settings.Schdule_PIC.contains("http")) {
				downloadFile(Settings.Schdule_PIC);
				String filepath = Settings.Schdule_PIC.replace("uploads", "thumbnails").trim();
				downloadFile(filepath);

			}

		}
	}

	/**
	 * Reads the stored path from Utils.getSchedulePic. A value containing "null" shows the default
	 * drawable, centred. "NO", in any case, leaves the view unchanged. Any other value is resolved
	 * with Utils.getschedulepath and stretched to fill the view.
	 */
	public static final void setImage(ImageView imageView, Context context) {
		Bitmap bitmap;
		if (imageView == null || context == null)
			return;
		Settings.Schdule_PIC = Utils.getSchedulePic(context);
		if (!Settings.Schdule_PIC.contains("null")) {

			if (!Settings.Schdule_PIC.equalsIgnoreCase("NO")) {

				String Pic = Utils.getschedulepath(Settings.Schdule_PIC);
				Utils.e("", Settings.Schdule_PIC.contains("http") + "---- profile pic path : " + Pic);

				imageView.refreshDrawableState();
				
				Utils.displayImage(Pic, imageView, context);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		} else {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.setup_user);
			imageView.setImageBitmap(bitmap);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}

	/**
	 * Set, ReSet and Cancel are fields shared with timeDialog, and each dialog reassigns them when
	 * it opens.
	 */
	void dateDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.datepicker);

		DPic = (DatePicker) dialog.findViewById(R.id.DatePicker);

		Set = (Button) dialog.findViewById(R.id.SetDateTime);
		Set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Date sdate = new Date();
				String ldate = dateFormat.format(sdate);
				// Only the day changes; c keeps its time of day, and it keeps the picked day even
				// when the check below rejects it.
				c.set(DPic.getYear(), DPic.getMonth(), DPic.getDayOfMonth());

				Date dateupdate = c.getTime();

				Utils.e("", " compare " + sdate.compareTo(dateupdate));
				String cdate = dateFormat.format(c.getTime());

				// A day is accepted when the picked moment is after now, or when its day string
				// equals today's. So today passes even if c's time is already past, and yesterday
				// fails both tests.
				if (sdate.before(dateupdate) || ldate.equalsIgnoreCase(cdate)) {

					// The server form uses Schedulecall_page.dateFormat and the label uses
					// datemonthformat, so the sent value and the shown text can differ in format.
					dateStr = Schedulecall_page.dateFormat.format(c.getTime());
					dateview.setText(Schedulecall_page.datemonthformat.format(c.getTime()));

				} else {
					Utils.showOkDialogwithID(R.string.incorrect_schedule, R.string.ok, ScheduleCall_listDetail.this);
				}

				dialog.cancel();
			}
		});

		ReSet = (Button) dialog.findViewById(R.id.ResetDateTime);
		ReSet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Resets the picker to c's day, which may be a day picked earlier rather than
				// today.
				DPic.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			}
		});

		Cancel = (Button) dialog.findViewById(R.id.CancelDialog);
		Cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.cancel();
			}
		});
		dialog.show();

	}

	void timeDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.timepicker);

		TPic = (TimePicker) dialog.findViewById(R.id.TimePicker);

		Set = (Button) dialog.findViewById(R.id.SetDateTime);
		Set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Keeps c's day and sets hour and minute. Nothing here checks for the past; the
				// reschedule button does that.
				c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE),
						TPic.getCurrentHour().intValue(), TPic.getCurrentMinute().intValue());

				// timeStr uses Schedulecall_page.timeFormat for the request, and the label uses
				// timeDurationFormat.
				timeStr = Schedulecall_page.timeFormat.format(c.getTime());
				timeview.setText(Schedulecall_page.timeDurationFormat.format(c.getTime()));

				dialog.cancel();
			}
		});

		ReSet = (Button) dialog.findViewById(R.id.ResetDateTime);
		ReSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TPic.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
				TPic.setCurrentMinute(c.get(Calendar.MINUTE));
			}
		});

		Cancel = (Button) dialog.findViewById(R.id.CancelDialog);
		Cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.cancel();
			}
		});
		dialog.show();

	}

	/**
	 * Removes every row whose "number" equals the given one, ignoring case, so duplicate entries
	 * all go. The shared list is cleared and refilled rather than replaced, so every holder of
	 * that list object sees the change.
	 */
	void deletelistitem(String number) {
		if (MyArray.CONFERENCEnumber_LIST != null) {
			ArrayList<HashMap<String, String>> local = new ArrayList<HashMap<String, String>>();
			try {
				Iterator<HashMap<String, String>> i = MyArray.CONFERENCEnumber_LIST.iterator();
				while (i.hasNext()) {
					HashMap<String, String> hmap = i.next();
					String num = hmap.get("number");
					if (!number.equalsIgnoreCase(num)) {
						local.add(hmap);
					}
				}
			} catch (Exception e) {

			} finally {
				MyArray.CONFERENCEnumber_LIST.clear();
				MyArray.CONFERENCEnumber_LIST.addAll(local);
				setAdapter();
			}
		}
	}

	/**
	 * A new adapter is built over the shared list on every call, and the long-click listener is
	 * attached again.
	 */
	void setAdapter() {
		if (MyArray.CONFERENCEnumber_LIST != null) {
			if (blockAdapter != null) {
				blockAdapter = null;
			}

			getListView().invalidate();
			blockAdapter = new BlockAdapter(context, MyArray.CONFERENCEnumber_LIST);

			this.getListView().setAdapter(blockAdapter);
			getListView().setOnItemLongClickListener(itemLongClickListener);
		

			blockAdapter.notifyDataSetChanged();
		
		}

	}

	/**
	 * A long press on any row asks to delete all numbers of the schedule, not just that row.
	 * Returning false leaves the press unconsumed.
	 */
	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			if (MyArray.CONFERENCEnumber_LIST != null) {
			deleteScheduleDialog();
			
			}
			return false;
		}

	};

	/**
	 * Used to show server messages after a delete or an update.
	 */
	void toast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}
	


	/**
	 * Copies in chunks of up to 1024 bytes until read returns -1. Neither stream is closed here;
	 * the caller closes both.
	 */
	public static final void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024]; // Adjust if you want
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Each row is a map read by the keys "name", "number", "timezone" and "zone". getItemId
	 * returns 0 for every row.
	 */
	class BlockAdapter extends BaseAdapter {

		final Context mcontext;
		final List<HashMap<String, String>> list;
		final LayoutInflater inflater;

		public BlockAdapter(Context context, List<HashMap<String, String>> local) {
			this.mcontext = context;
			this.list = local;
			inflater = LayoutInflater.from(mcontext);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View view;
			// Recycled row views are reused, so every field and the tag are set again on each
			// call.
			view = (convertView == null) ? inflater.inflate(R.layout.schedule_list_item, null) : convertView;
			HashMap<String, String> hmap = list.get(position);
			TextView nameView = (TextView) view.findViewById(R.id.textView1);
			ImageView ivAvatar = (ImageView) view.findViewById(R.id.imageView);
			TextView titleview = (TextView) view.findViewById(R.id.textView2);
			TextView timeview = (TextView) view.findViewById(R.id.textzone);
			TextView zoneview = (TextView) view.findViewById(R.id.zone);

			String name = hmap.get("name");
			String number = hmap.get("number");
			String time = hmap.get("timezone");
			String zone = hmap.get("zone");

			zoneview.setText(zone);
			// The "timezone" value is parsed with timeFormatcompare, reformatted with
			// timeFormatcompare2, then localized to "dd-MMM hh:mm aa" in the chosen language. If
			// parsing fails, the raw string is shown.
			try {
				Date date = Schedulecall_page.timeFormatcompare.parse(time);
				String change  = Schedulecall_page.timeFormatcompare2.format(date);
				time = Utils.localizeDate(change, new Locale(Utils.getSelectLanguage(context)), "dd-MMM hh:mm aa");
			} catch (ParseException e) {
				e.printStackTrace();
			}

			ivAvatar.setImageResource(R.drawable.del_cross);
			nameView.setText(name);
			titleview.setText(number);
			timeview.setText(time);
			ivAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					ImageView cb = (ImageView) v;
					// The phone number is read from the tag rather than from position, so a
					// recycled view deletes the row it was last bound to. A reply with code "2"
					// then removes that row through deletelistitem.
					String phone = ((HashMap<String, String>) cb.getTag()).get("number");
					HashMap<String, Object> hmap = new HashMap<String, Object>();
					try {
						hmap.put("key", Encrypkey.myProfileinfoKey());
						hmap.put("username", Settings.SIP_USER_ID);
						hmap.put("passwd", Settings.PASSWORD);
						hmap.put("uniquecode", UniqueStr);
						hmap.put("phone", phone);
						getScheduleCallList("https://www.callplanner.example/API-JSON/conference_number_delete.php",
								hmap, phone);
					} catch (Exception e) {

					}
				}
			});
			// The tag is set on every bind, so the click handler above always finds the current
			// row's map.
			ivAvatar.setTag(list.get(position));
			view.setBackgroundColor(Color.parseColor("#495159"));
			return view;
		}
	}

	/**
	 * OK sends allStr as the phone, asking the server to delete every number of this schedule. The
	 * finally block closes the dialog even if building the request throws.
	 */
	void deleteScheduleDialog() {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.alert_dialog);

		TextView desc = (TextView) dialog.findViewById(R.id.desc);
		Button buttonok = (Button) dialog.findViewById(R.id.buttonOk);
		Button buttoncancel = (Button) dialog.findViewById(R.id.buttonCancel);
		ImageView imgview = (ImageView) dialog.findViewById(R.id.imageView);
		imgview.setVisibility(View.GONE);
		buttoncancel.setVisibility(View.VISIBLE);
		desc.setText(R.string.do_want_to_delete_schudule);

		Utils.setFontStyle(this, buttonok);
		Utils.setFontStyle(this, buttoncancel);
		buttonok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				HashMap<String, Object> hmap = new HashMap<String, Object>();
				try {

					hmap.put("key", Encrypkey.myProfileinfoKey());
					hmap.put("username", Settings.SIP_USER_ID);
					hmap.put("passwd", Settings.PASSWORD);
					hmap.put("uniquecode", UniqueStr);
					hmap.put("phone", allStr);

					getScheduleCallList("https://www.callplanner.example/API-JSON/conference_number_delete.php", hmap,
							allStr);

				} catch (Exception e) {

				} finally {

					dialog.cancel();
				}
			}
		});
		buttoncancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();

	}

	/**
	 * doInBackground returns null when RunAPI throws, and the parser then gets null. Without a
	 * network, the task is stored in Settings.mAsynTask but not run, and an error message is
	 * shown.
	 */
	void getScheduleNumber(final String API, final Map<String, Object> nameValuePairs, final String number) {
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				Utils.startProgressBar(progressBar);

			}

			@Override
			protected String doInBackground(String... params) {

				String returnResponse = null;
				try {

					returnResponse = Utils.RunAPI(API, nameValuePairs);
				} catch (Exception ex) {

				}
				return returnResponse;

			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {

					// The parser returns a message. One containing "success" triggers setAdapter,
					// which binds whatever MyArray.CONFERENCEnumber_LIST holds at that point. Any
					// other message is shown in a dialog, and a null one shows nothing.
					String NumberList = JsonHelper.getConference_Number(result, ScheduleCall_listDetail.this.context);
					

					if (NumberList != null) {
						if (NumberList.contains("success")) {
							setAdapter();
						} 
						else {
							Utils.showOkDialog(NumberList, ScheduleCall_listDetail.this);
						}
					}

				} catch (Exception exception) {

				} finally {

					// The finally block always stops the progress bar and clears
					// Settings.mAsynTask, so a failed request doesn't leave either one behind.
					Utils.stopProgressBar(progressBar);

					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
						dialog = null;
					}

					Settings.mAsynTask = null;
				}

			}
		};

		if (Utils.isNetworkAvailable(this)) {
			Utils.runonAsynTask();
		} else {
			Utils.showInternetErrorMessage(this);
		}
	}

	/**
	 * Sends a delete request for one number or for allStr. The number argument is kept for the
	 * reply handler, which uses it to remove the row locally.
	 */
	void getScheduleCallList(final String API, final Map<String, Object> nameValuePairs, final String number) {
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				Utils.startProgressBar(progressBar);

			}

			@Override
			protected String doInBackground(String... params) {

				String returnResponse = null;
				try {

					returnResponse = Utils.RunAPI(API, nameValuePairs);
				} catch (Exception ex) {

				}
				return returnResponse;

			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {

					String ResponseMessage = JsonHelper.setUpdateProfile(result,
							ScheduleCall_listDetail.this);

					// The message has the form "text@@code". For example, "Deleted@@2" splits into
					// "Deleted" and "2".
					String[] ResponseMgArray = ResponseMessage == null ? null : ResponseMessage.split("@@");

					if (ResponseMessage != null) {
						
						
						 // Code "2" means one number was deleted: the row is removed locally and
						 // the text is toasted.
						 if (ResponseMgArray.length > 1 && ResponseMgArray[1].equalsIgnoreCase("2")) {
							 deletelistitem(number);
							toast(ResponseMgArray[0]);
						} else if (ResponseMgArray.length > 1 && ResponseMgArray[1].equalsIgnoreCase("1")) {
							try {
								 // Code "1" clears the whole list, toasts the text and leaves the
								 // screen through onBackPressed, which runs from the finally block
								 // even if clearing throws.
								 if (MyArray.CONFERENCEnumber_LIST != null) {
								MyArray.CONFERENCEnumber_LIST.clear();
								 toast(ResponseMgArray[0]);
								}
							} catch (Exception e) {
								
							} finally {
								onBackPressed();
							}
							
						} else {
							// Any other code, or a message without "@@", is shown whole in a
							// dialog.
							Utils.showOkDialog(ResponseMessage, ScheduleCall_listDetail.this);
						}
					} else {
						// A null message from the parser is treated as a network failure.
						Utils.showInternetErrorMessage(ScheduleCall_listDetail.this);
					}

				} catch (Exception exception) {

				} finally {

					Utils.stopProgressBar(progressBar);

					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
						dialog = null;
					}

					Settings.mAsynTask = null;
				}

			}
		};

		if (Utils.isNetworkAvailable(this)) {
			Utils.runonAsynTask();
		} else {
			Utils.showInternetErrorMessage(this);
		}
	}

	/**
	 * Sends a reschedule or rename request and only reports the result; the number argument isn't
	 * read.
	 */
	void getScheduleCallupdate(final String API, final Map<String, Object> nameValuePairs, final String number) {
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				Utils.startProgressBar(progressBar);

			}

			@Override
			protected String doInBackground(String... params) {

				String returnResponse = null;
				try {

					returnResponse = Utils.RunAPI(API, nameValuePairs);
				} catch (Exception ex) {

				}
				return returnResponse;

			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {

					String ResponseMessage = JsonHelper.setUpdateProfile(result,
							ScheduleCall_listDetail.this);

					String[] ResponseMgArray = ResponseMessage == null ? null : ResponseMessage.split("@@");

					if (ResponseMessage != null) {
						// Code "1" toasts the text before "@@". Otherwise that same first part is
						// shown in a dialog; when there is no "@@", it is the whole message.
						if (ResponseMgArray.length > 1 && ResponseMgArray[1].equalsIgnoreCase("1")) {
							
							 toast(ResponseMgArray[0]);
							
						
						
					} else {
						Utils.showOkDialog(ResponseMgArray[0], ScheduleCall_listDetail.this);
					}
					} else {
						Utils.showInternetErrorMessage(ScheduleCall_listDetail.this);
					}

				} catch (Exception exception) {

				} finally {

					Utils.stopProgressBar(progressBar);

					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
						dialog = null;
					}

					Settings.mAsynTask = null;
				}

			}
		};

		if (Utils.isNetworkAvailable(this)) {
			Utils.runonAsynTask();
		} else {
			Utils.showInternetErrorMessage(this);
		}
	}
	
	
	/**
	 * Parses a 12-hour "yyyy-MM-dd hh:mm aa" string in the default locale, so the AM/PM marker
	 * must match that locale. Returns null when parsing fails.
	 */
	public static Date StringDateToDate(String StrDate)
	  {
	    Date dateToReturn = null;
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm aa"); 

	    try
	    {
	    	dateToReturn = dateFormat.parse(StrDate);
	    }
	    catch (ParseException e)
	    {
	      e.printStackTrace();
	    }

	    return dateToReturn;
	  }
	
	 /**
	  * From API 11 on, the task runs on the thread pool, so the upload and thumbnail downloads
	  * that executeMultipartPost starts one after the other can run at the same time. Older
	  * versions use plain execute.
	  */
	 void downloadFile(String fileUrl) {  
		 
		 new File(fileUrl);
			try {
				downloadTask = new DownloadTask(contextToBindTo);
				if (android.os.Build.VERSION.SDK_INT >= 11)
					downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileUrl);
				else
					downloadTask.execute(fileUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	 
	 /**
	  * Downloads one image and stores it by where its URL points. "thumbnails/" links are saved
	  * with saveImage1 and "uploads/" links with saveImage2. For example, ".../uploads/abc.jpg" is
	  * saved as "abc.jpg", and that name becomes the shared picture path.
	  */
	 private class DownloadTask extends AsyncTask<String, Void, Bitmap> {
			Context mContext = null;

			public DownloadTask(Context context) {
				mContext = context;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Bitmap doInBackground(String... params) {
				String link = params[0];
				new HttpPost(link);
				InputStream inputStrem = null;
				HttpURLConnection con = null;
				Bitmap result = null;
				try {
					 URL url = new URL(link);
					 con = (HttpURLConnection) url.openConnection();
					 inputStrem = con.getInputStream();
					 result = BitmapFactory.decodeStream(inputStrem);
					 // A stream that doesn't decode to a bitmap yields null, so nothing is saved
					 // and the picture path is unchanged.
					 if (result != null) {
							
							if(link.contains("thumbnails/")){
							SipChatManage.saveImage1(result,link.split("thumbnails/")[1].trim());	
							}	
							
							if(link.contains("uploads/")){
								String[] arr = link.split("uploads/");
								SipChatManage.saveImage2(result,arr[1].trim());	
								// The shared path becomes the bare file name after "uploads/". It
								// is then passed to Utils.setSchdulePic with the activity context.
								Settings.Schdule_PIC = arr[1].trim();
								Utils.setSchdulePic(contextToBindTo);
							}
					}
					
					 
				} catch (IOException exception) {
					// An IOException returns null, but the finally block below still runs.
					exception.printStackTrace();
					return null;
				} finally {
					// The finally block clears the field, closes the stream, disconnects and calls
					// SipChatManage.loadFolder, whether or not the download succeeded.
					downloadTask = null;
					if (inputStrem != null) {
						try {
							inputStrem.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (con != null)
						con.disconnect();

					SipChatManage.loadFolder();
				}

				return result;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();

			}

			/**
			 * The result isn't used on the main thread; all saving happens in doInBackground.
			 */
			@Override
			protected void onPostExecute(Bitmap result)
			{

			}
		}
}
