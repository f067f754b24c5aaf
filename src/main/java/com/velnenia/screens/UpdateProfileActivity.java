/*
 * Shows and edits the signed-in user's profile. The form is filled from the static Settings
 * fields, and refreshed from the server when online. Edited values are written back to Settings
 * before an update request is posted. A new picture comes from the camera or gallery into the temp
 * file mFileTemp, becomes Settings.Profile_PIC, is shown through setImage and is uploaded as a
 * multipart POST whose reply rewrites the picture path. Each network call is an AsyncTask stored
 * in the shared Settings.mAsynTask slot before a Utils runner is called, and its onPostExecute
 * clears that slot.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenia.R;
import com.velnenia.ui.SipHome;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Global;
import com.velnenia.utils.InternalStorageContentProvider;
import com.velnenia.utils.MD5;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.JsonHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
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

public class UpdateProfileActivity extends Activity{

	/**
	 * Request codes 1 and 2 are the cases onActivityResult switches on after the camera or gallery
	 * returns.
	 */
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
	/**
	 * Static, so it outlives this activity instance; onCreate contacts the server only while it is
	 * false, and onBackPressed sets it back to false.
	 */
	private static boolean isImage = false;
	/**
	 * Public and static; every forImageInitial call overwrites it with a new hashed name, so it
	 * only names the latest temp file.
	 */
	public static String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	private EditText fname, lname, email,country,phone,address,city,state,zip,balance;
	/**
	 * imageButon is bound to R.id.imageButtonView and displays the picture, while imageButtonView
	 * is bound to R.id.imageButton and opens the capture, gallery and remove dialog.
	 */
	private ImageView imageButon,imageButtonView;
	private ProgressBar progressBar;
	/**
	 * Target for a captured or picked photo. ShowDialoglist replaces it before every pick, and
	 * onActivityResult, startCropImage and executeMultipartPost all read it afterwards.
	 */
	private File mFileTemp;
	private String selectedImagePath;
	File f;

	private Activity contextToBindTo = this;
	private ProgressDialog progDlg = null;
	byte[] byteImage1 = null;
	byte[]byteImage2 = null;
	String photo = null;
	Activity conActivity = null;
	private Bitmap bitmap = null; 
	
	int width,height;
	Uri targetUri;
	File myImage;
	TextView statusbtn;
	EditText statusEdit;
	String _UserStatus=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/** Called when the activity is first created. */
		super.onCreate(savedInstanceState);
		// The layout must be set first, because init looks up every view by id and listener
		// attaches handlers to the views init stored.
		setContentView(R.layout.update_profile);
		conActivity = this;
		init();
		listener();
		
		Utils.e("****App**","In Event >>>");
		// Online, the server copy is fetched and shown when it arrives; offline, the cached
		// Settings values are used as they stand.
		if(Utils.isNetworkAvailable(contextToBindTo) && isImage == false)
		{
			ProfileFetch();
		} else {
			setValue();
		}

		// setImage reloads Settings.Profile_PIC from the stored preference, so the picture shown
		// can differ from the one setValue displayed from memory.
		setImage(imageButon,this);
		_UserStatus = Utils.getUserStatus(this);
		// The stored value "NoneApp" counts as no status, so the box is cleared instead of showing
		// it.
		if(_UserStatus!=null && !_UserStatus.equalsIgnoreCase("NoneApp")){
			statusEdit.setText(_UserStatus);
		}else{
			statusEdit.getText().clear();
		}
	}

	/**
	 * Binds every view to its field and applies the shared font. It fills the form once from
	 * Settings and prepares a first temp photo file, so a camera result always has a target.
	 */
	private synchronized void init() {
		progressBar = (ProgressBar) findViewById(R.id.Progress);
		fname = (EditText) findViewById(R.id.edit_first_name);
		lname = (EditText) findViewById(R.id.edit_last_name);
		email = (EditText) findViewById(R.id.edit_email);
		country = (EditText) findViewById(R.id.edit_country);
		phone = (EditText) findViewById(R.id.edit_phone);
		address = (EditText) findViewById(R.id.edit_address);
		city = (EditText) findViewById(R.id.edit_city);
		state = (EditText) findViewById(R.id.edit_state);
		zip = (EditText) findViewById(R.id.edit_pincode);
		balance = (EditText) findViewById(R.id.edit_balance);
		imageButtonView = (ImageView)findViewById(R.id.imageButton);
		imageButon = (ImageView)findViewById(R.id.imageButtonView);
		statusEdit=(EditText)findViewById(R.id.edit_status);
		statusbtn = (TextView)findViewById(R.id.Sendstatus);
		
		Utils.setFontStyle(this, lname);
		Utils.setFontStyle(this, email);
		Utils.setFontStyle(this, country);
		Utils.setFontStyle(this, phone);
		Utils.setFontStyle(this, address);
		Utils.setFontStyle(this, city);
		Utils.setFontStyle(this, state);
		Utils.setFontStyle(this, zip);
		Utils.setFontStyle(this, balance);
		Utils.setFontStyle(this, statusEdit);
		
		setValue();

		mFileTemp =forImageInitial(UpdateProfileActivity.this);		
	}
	/**
	 * Builds a File object but does not create the file. The name is the MD5 hash of a
	 * 12-character random string plus ".jpg". It goes under Utils.getFolderPath when external
	 * storage is mounted, else under files/ProfileApp in internal storage. The getFolderPath
	 * folder is created if missing even when the internal path is chosen. A null context falls
	 * back to Global.getAppContext.
	 */
	public static final File forImageInitial(Context context){
		if (context == null) {
			context = Global.getAppContext();
		}
		Utils.getLoginCredentials(context);
		
		String para = SipChatManage.generateRandom(12);
		
		TEMP_PHOTO_FILE_NAME = MD5.MD5Hash(para)+ ".jpg";

		File file = null;

			File folder = new File(Utils.getFolderPath());
			if (!folder.exists()) {
				folder.mkdirs();
			}
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {				        	

				file = new File(Utils.getFolderPath(),
						TEMP_PHOTO_FILE_NAME);

			}else{
				file = new File(context.getFilesDir()+ File.separator 
						+ "ProfileApp" + File.separator,
						TEMP_PHOTO_FILE_NAME);
			}
		
		return file;

	}
	/**
	 * Same folder choice as forImageInitial, but the caller gives the name: imageName "abc" yields
	 * abc.jpg. TEMP_PHOTO_FILE_NAME is left untouched.
	 */
	public static final File forImageInitialnew(Context context,String imageName){
		if (context == null) {
			context = Global.getAppContext();
		}
		Utils.getLoginCredentials(context);
		
		String TEMP_PHOTO_FILE_NAMES = imageName+ ".jpg";

		File file = null;

			File folder = new File(Utils.getFolderPath());
			if (!folder.exists()) {
				folder.mkdirs();
			}
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {				        	

				file = new File(Utils.getFolderPath(),
						TEMP_PHOTO_FILE_NAMES);

			}else{
				file = new File(context.getFilesDir()+ File.separator 
						+ "ProfileApp" + File.separator,
						TEMP_PHOTO_FILE_NAMES);
			}
		
		return file;
	}

	/**
	 * Copies each Settings value into its field when it is non-null and not the text "null" in any
	 * case. A missing value leaves whatever the field already holds. The first five fields get
	 * trimmed text; city, state, address, zip and balance are set as stored.
	 */
	private synchronized void setValue() {

		if (Settings.FIRST_NAME!= null && Settings.FIRST_NAME.toString().trim()!= "" && !Settings.FIRST_NAME.equalsIgnoreCase("null"))
			fname.setText(Settings.FIRST_NAME.toString().trim());
		if (Settings.LAST_NAME != null && Settings.LAST_NAME.toString().trim()!= "" && !Settings.LAST_NAME.equalsIgnoreCase("null"))
			lname.setText(Settings.LAST_NAME.toString().trim());
		if (Settings.COUNTRY != null && Settings.COUNTRY.toString().trim() != "" && !Settings.COUNTRY.equalsIgnoreCase("null"))
			country.setText(Settings.COUNTRY.toString().trim());
		if(Settings.EMAIL != null && Settings.EMAIL.toString().trim() != "" && !Settings.EMAIL.equalsIgnoreCase("null"))
			email.setText(Settings.EMAIL.toString().trim());
		if(Settings.PHONE != null && Settings.PHONE.toString().trim() != "" && !Settings.PHONE.equalsIgnoreCase("null"))
			phone.setText(Settings.PHONE.toString().trim());
		if(Settings.CITY != null && Settings.CITY.toString().trim() != "" && !Settings.CITY.equalsIgnoreCase("null"))
			city.setText(Settings.CITY);
		if(Settings.STATE != null && Settings.STATE.toString().trim() != "" && !Settings.STATE.equalsIgnoreCase("null"))
			state.setText(Settings.STATE);
		if(Settings.ADDRESS != null && Settings.ADDRESS.toString().trim() != "" && !Settings.ADDRESS.equalsIgnoreCase("null"))
			address.setText(Settings.ADDRESS);
		if(Settings.PINCODE != null && Settings.PINCODE.toString().trim() != "" && !Settings.PINCODE.equalsIgnoreCase("null"))
			zip.setText(Settings.PINCODE);
		if(Settings.BALANCE != null && Settings.BALANCE.toString().trim() != "" && !Settings.BALANCE.equalsIgnoreCase("null"))
			balance.setText(Settings.BALANCE);
		
		// The picture is loaded here only when the path contains "jpg": ".../a.jpg" is shown,
		// while ".../a.png" is skipped and left to setImage.
		if(Settings.Profile_PIC != null && Settings.Profile_PIC !=null && Settings.Profile_PIC.toString().contains("jpg")){
			
		Utils.displayImage(Settings.Profile_PIC, imageButon, contextToBindTo);
		}

	}

	private void listener() {

		TextView btnUpdate = (TextView) findViewById(R.id.update_btn);
		btnUpdate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Offline, the edits stay only in the form and nothing is copied to Settings.
				if(Utils.isNetworkAvailable(contextToBindTo)) {
					UpdateUserInfo();
				 }else{
					Utils.showInternetErrorMessage(contextToBindTo);
				}
			}
		});

		TextView btnCancel = (TextView) findViewById(R.id.clear_button);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed();
			}
		});

		imageButon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The preview screen receives the current picture path under the extra "file".
				Intent firstpage = new Intent(UpdateProfileActivity.this,imagepreview.class);
				firstpage.putExtra("file",Settings.Profile_PIC);
				startActivity(firstpage);

			}
		});

		imageButtonView.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) 
			{
				ShowDialoglist();
			}
		});
		statusbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Length counts spaces, so only an empty box brings up the prompt. A box of spaces
				// passes and is trimmed to "" before being sent.
				if(statusEdit.getText().length()==0){
					Utils.showOkDialogwithID(R.string.set_status, R.string.ok, UpdateProfileActivity.this);
				}else{
					_UserStatus=statusEdit.getText().toString().trim();
					if(Utils.isNetworkAvailable(UpdateProfileActivity.this)){
						setStatus();
					}else{
						Utils.showInternetErrorMessage(UpdateProfileActivity.this);
					}
				}
			}
		});
	}

	/**
	 * Hides the keyboard, copies the form into Settings, checks the email, and posts the update
	 * only if the email passes. Settings is overwritten before the check, so a rejected email
	 * still leaves the edited values in Settings. Balance is never copied back.
	 */
	private void UpdateUserInfo() {

		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.edit_first_name)).getWindowToken(), 0);

		// These locals resolve the same view ids that init stored, so they read the same widgets
		// as the fields.
		EditText fname = (EditText) findViewById(R.id.edit_first_name);
		EditText email = (EditText) findViewById(R.id.edit_email);
		EditText country = (EditText) findViewById(R.id.edit_country);



		Settings.FIRST_NAME		 = fname.getText().toString().trim();
		Settings.LAST_NAME       = lname.getText().toString().trim();
		Settings.EMAIL           = email.getText().toString().trim();
		Settings.PHONE           = phone.getText().toString().trim();
		Settings.COUNTRY         = country.getText().toString().trim();
		Settings.ADDRESS         = address.getText().toString().trim();
		Settings.CITY            = city.getText().toString().trim();
		Settings.PINCODE         =  zip.getText().toString().trim();
		Settings.STATE           = state.getText().toString().trim();


		//VALIDATE EMAIL ID CHECK 
		if(Settings.EMAIL  == null || Settings.EMAIL.trim().length() == 0){
			Utils.showOkDialogwithID(R.string.please_enter_a_valid_email, R.string.ok, this);
		}
		else if(!Utils.validateEmail(Settings.EMAIL ) && !Settings.EMAIL.equalsIgnoreCase("")) {
			Utils.showOkDialogwithID(R.string.please_enter_a_valid_email, R.string.ok, this);
		}
		else{
			UpdateProfile();
		}
	}

	/**
	 * Shows a two-row list where row 0 captures a photo and row 1 picks from the gallery. One
	 * button cancels, and the other, relabelled "remove", deletes the server picture through
	 * deletePic. Each row first makes a fresh mFileTemp, so every pick writes to a new file.
	 */
	private void ShowDialoglist() {

		final String[] Option = new String[] {
				contextToBindTo.getString(R.string.message_capture) ,contextToBindTo.getString(R.string.message_gallery)};
		
		final Dialog dialog = new Dialog(contextToBindTo);
			dialog.setCancelable(true);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.alert_customdialog);

			Button cancelbtn = (Button) dialog.findViewById(R.id.btn_cancel);
			Button cancelbtn1 = (Button) dialog.findViewById(R.id.btn_cancel1);		
			
			cancelbtn.setVisibility(View.VISIBLE);
			cancelbtn1.setVisibility(View.VISIBLE);
			cancelbtn1.setText(getResources().getString(R.string.remove));
			
			ListView listview = (ListView) dialog.findViewById(R.id.list);
			listview.setAdapter(new ArrayAdapter(contextToBindTo,R.layout.custom_alert_textview,Option));
	
			cancelbtn.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					dialog.cancel();
	
				}
			});
			
			cancelbtn1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deletePic();
					dialog.cancel();

				}
			});
	
			dialog.show();
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3){
					if(arg2 == 0){		
	
						    // Any exception while starting the camera is swallowed, and the
						    // finally block still closes the dialog.
						    try{
						    	 mFileTemp = forImageInitial(UpdateProfileActivity.this);
								 takePicture();	
				 
							}catch(Exception e){
								
							}finally{
								dialog.cancel();
							}
							
					}
					if(arg2 == 1){							
						try{
							 mFileTemp = forImageInitial(UpdateProfileActivity.this);				
							 openGallery();												
			 
						}catch(Exception e){
							
							
						}finally{
							dialog.cancel();
						}
					}
				}});	
		}
	

	@Override
	public void onPause()
	{
		super.onPause();
	}
	@Override
	protected void onStart()
	{
		super.onStart();
		new Utils(this);		
	}

	public static final void setImage(ImageView ivProfileImage, Context con) {

		if (ivProfileImage == null || con == null)
		{
			return;
		}

		Settings.Profile_PIC = Utils.getProfilePic(con);

		if (!Settings.Profile_PIC.contains("null"))
		{				
			// An empty value, such as deletePic stores, matches neither prefix and falls to the
			// last branch.
			if(Settings.Profile_PIC.startsWith("/storage")){
				
				ivProfileImage.refreshDrawableState();
				Utils.displayImage("file://"+Settings.Profile_PIC, ivProfileImage, con);
				Settings.Profile_PIC_OLD = "file://"+Settings.Profile_PIC;
				ivProfileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				
			}else if(Settings.Profile_PIC.startsWith("http")){
				String path =Utils.getprofilepath(Settings.Profile_PIC);
				Utils.e("","" + Settings.Profile_PIC.contains("http") + "---- profile pic path : " + Settings.Profile_PIC);
				Settings.Profile_PIC_OLD = path;
				ivProfileImage.refreshDrawableState();
				Utils.displayImage(path, ivProfileImage, con);
				ivProfileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}else{
				String path =Utils.getuserprofilepath(Settings.Profile_PIC);
				Utils.e("","" + Settings.Profile_PIC.contains("http") + "---- profile pic path : " + Settings.Profile_PIC);
				// While Download_file_status is "Pending", the previously shown Profile_PIC_OLD
				// stays on screen instead of the mapped path.
				if(Settings.Download_file_status.equalsIgnoreCase("Pending")){
					ivProfileImage.refreshDrawableState();
					Utils.displayImage(Settings.Profile_PIC_OLD, ivProfileImage, con);
					ivProfileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}else{
					ivProfileImage.refreshDrawableState();		
					Utils.displayImage(path, ivProfileImage, con);
					ivProfileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);	
					
				}
				
			}
			
		}else {
			ivProfileImage.refreshDrawableState();		
			Bitmap flag= BitmapFactory.decodeResource(con.getResources(),R.drawable.more_user);		
			ivProfileImage.setImageBitmap(flag);
			ivProfileImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

		}
	}
	/**
	 * Same prefix branching as setImage, but it draws through SipHome.imageLoader with SipHome's
	 * options and listener. It never updates Profile_PIC_OLD and ignores the download status. It
	 * falls back to the setup_user drawable.
	 */
	public static final void showProfilePicture(ImageView ivProfileImage, Context con) {

		if (ivProfileImage == null || con == null)
		{
			return;
		}

		Settings.Profile_PIC = Utils.getProfilePic(con);

		if (!Settings.Profile_PIC.contains("null"))
		{				

			
			if(Settings.Profile_PIC.startsWith("/storage")){
				
				ivProfileImage.refreshDrawableState();
				SipHome.imageLoader.displayImage("file://"+Settings.Profile_PIC, ivProfileImage, SipHome.options, SipHome.animateFirstListener);
				ivProfileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);}
			else if(Settings.Profile_PIC.startsWith("http")){
				String path =Utils.getprofilepath(Settings.Profile_PIC);
				Utils.e("","" + Settings.Profile_PIC.contains("http") + "---- profile pic path : " + Settings.Profile_PIC);
				ivProfileImage.refreshDrawableState();
				SipHome.imageLoader.displayImage(path, ivProfileImage, SipHome.options, SipHome.animateFirstListener);
				ivProfileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);}
			else{
				String path =Utils.getuserprofilepath(Settings.Profile_PIC);
				Utils.e("","" + Settings.Profile_PIC.contains("http") + "---- profile pic path : " + Settings.Profile_PIC);
				ivProfileImage.refreshDrawableState();		
				SipHome.imageLoader.displayImage(path, ivProfileImage, SipHome.options,SipHome.animateFirstListener);
				ivProfileImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}

			
		} else {
			ivProfileImage.refreshDrawableState();		
			Bitmap flag= BitmapFactory.decodeResource(con.getResources(),R.drawable.setup_user);		
			ivProfileImage.setImageBitmap(flag);
			ivProfileImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

		}
	}

	public static final void showProfileThumbnail(ImageView mImageView, Context con) {
		
		if (mImageView == null || con == null)
		{
			return;
		}
		
		// The "null" test uses the freshly loaded Profile_PIC_thumb, while the thumbnail path
		// comes from the current Settings.Profile_PIC through Utils.getuserthumbpath.
		Settings.Profile_PIC_thumb = Utils.getProfilePic(con);
		String path = Utils.getuserthumbpath(Settings.Profile_PIC);

		if (!Settings.Profile_PIC_thumb.contains("null"))
		{				
				mImageView.refreshDrawableState();
				Utils.displayImage(path, mImageView, con);
				mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		else{
			mImageView.refreshDrawableState();
			Bitmap flag= BitmapFactory.decodeResource(con.getResources(),R.drawable.setup_user);
			mImageView.setImageBitmap(flag);
			mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
	}

	/**
	 * Asks a camera app to write straight into mFileTemp through EXTRA_OUTPUT, so the
	 * REQUEST_CODE_TAKE_PICTURE result needs no copying. When no camera app exists, the
	 * ActivityNotFoundException is only logged and nothing else happens.
	 */
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			Uri mImageCaptureUri = null;
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(mFileTemp);
			}
			else {
				// Without external storage the camera writes through the internal content provider
				mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			Log.d("", "cannot take picture", e);
		}
	} 

	/**
	 * Any image MIME type may be picked. The returned content URI is copied into mFileTemp in
	 * onActivityResult.
	 */
	private void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent,REQUEST_CODE_GALLERY);
	} 

	/**
	 * Makes mFileTemp the current picture: it sets IMAGE_SET to "NO", saves the path through
	 * Utils.setProfilePic and shows it locally. It then starts the upload, ignoring any exception
	 * thrown while starting it.
	 */
	private void startCropImage() {        
		String path = mFileTemp.getPath();
		if(path != null){
			
			Settings.IMAGE_SET = "NO";	
			Settings.Profile_PIC=  mFileTemp.getPath();
		
			Utils.e("","on profile pic path -- "+Settings.Profile_PIC);
			
			Utils.setProfilePic(UpdateProfileActivity.this);
			setImage(imageButon,contextToBindTo);
			try{
				
				uploadProfilePic();
			}catch(Exception e){}
		}
	}


	/**
	 * Copies in 1024-byte chunks until read returns -1; 2500 bytes go out as 1024, 1024 and 452.
	 * Neither stream is flushed or closed here; the caller owns both.
	 */
	public static final void copyStream(InputStream input, OutputStream output)
			throws IOException{

		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1){
			output.write(buffer, 0, bytesRead);
		}
		
	}
	/**
	 * Stores the upload task in Settings.mAsynTask and calls Utils.runmAsyncTask, not the
	 * runonAsynTask that the fetch, update and delete tasks use. Because doInBackground returns
	 * null on every path, onPostExecute only redraws the picture and clears the slot.
	 */
	void uploadProfilePic(){
		
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Utils.e("","on pre ecute ----");
				
			}
			@Override
			protected String doInBackground(String... params) {
				try{
					
					Utils.e("","uploading -- "+Settings.Profile_PIC);
					executeMultipartPost(Settings.Profile_PIC,Settings.SIP_USER_ID);
					
				}catch(Exception exception){
					
					Utils.e("","eXception caugth "+exception.getLocalizedMessage());
				}
				return null;
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				setImage(imageButon,UpdateProfileActivity.this);
				
				if(result !=null){
					
					Utils.e("","UPload succuess -"+result);				
				}
				Settings.mAsynTask= null;
			}

		};
		
		Utils.runmAsyncTask();
		
		
	}
	/**
	 * Posts a multipart form with "file" (mFileTemp as image/jpg), "username" and "image_size",
	 * the file's byte length. The file part is read from mFileTemp, not from sourceFileUri. Any
	 * exception is logged and rethrown to the caller.
	 */
	public String executeMultipartPost(String sourceFileUri, String username) throws Exception {

		try {

			Utils.e("","on executeMultipartPost");
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost postRequest = new HttpPost("https://www.api-host.example/API-JSON/profile_pic.php");

			Log.i("","file name12---"+mFileTemp);
			ContentBody cbFile = new FileBody(mFileTemp, "image/jpg");

			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			reqEntity.isChunked();

			reqEntity.addPart("file",cbFile);
			FormBodyPart bodyPart = new FormBodyPart("username",new StringBody(username));
			reqEntity.addPart(bodyPart);
			bodyPart = new FormBodyPart("image_size",new StringBody(String.valueOf(mFileTemp.length())));
			reqEntity.addPart(bodyPart);
			postRequest.setEntity(reqEntity);

			HttpResponse response = httpClient.execute(postRequest);
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line = null;
			String val = null;

			// The last line of the response carries the result
			try {
				// Every line is printed, and only the last one survives in val.
				while ((line = in.readLine()) != null) {
					System.out.println(line);
					val = line;
				}
			} finally {
				in.close();
				// Closing in finally releases the reader and the connection manager even when
				// reading fails partway.
				httpClient.getConnectionManager().shutdown();
			}
			if(val != null && val.contains("success")){
				// The text after the first "=" becomes the new path, e.g.
				// "success=/thumbnails/a.jpg" gives "/profiles/a.jpg". A "success" line with no
				// "=" throws, and the outer catch logs and rethrows it.
				String[] path1 =val.split("=");
				Settings.Profile_PIC = path1[1].replace("thumbnails", "profiles").trim();
				Utils.setProfilePic(Global.getAppContext());
				// This method runs on the AsyncTask's background thread, so the view update is
				// posted to the main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						setImage(imageButon,UpdateProfileActivity.this);
					}
				});
			}

			return line;
		} catch (Exception e) {Utils.e("","on executeMultipartPost Catach"+e.getLocalizedMessage());
		throw e;
		} finally {
			Utils.e("","on executeMultipartPost finally");}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch(keyCode){

		// Back is consumed here and routed to onBackPressed; every other key gets the default
		// handling.
		case KeyEvent.KEYCODE_BACK: {
			onBackPressed();

		}
		return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onBackPressed(){
		// super.onBackPressed is not called; the static flag is reset and the activity simply
		// finishes.
		isImage = false;
		finish();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	/**
	 * Only RESULT_OK results are handled; a cancelled pick changes nothing. The camera has already
	 * written into mFileTemp through EXTRA_OUTPUT. The gallery result is copied into mFileTemp
	 * first. A copy failure closes both streams and shows a toast; the picture stays unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		if(resultCode == RESULT_OK ) {
			switch (requestCode) {

			case REQUEST_CODE_GALLERY:
				InputStream inputStream = null;
				FileOutputStream fileOutputStream = null;
				try {
					inputStream = getContentResolver().openInputStream( imageReturnedIntent.getData());
					fileOutputStream = new FileOutputStream( mFileTemp);
					copyStream(inputStream, fileOutputStream);
					// Both streams are closed before startCropImage, so the copied file is
					// complete before it is shown and uploaded.
					fileOutputStream.close();
					inputStream.close();
					startCropImage();

				} catch (Exception e) {
					Utils.closeQuietly(fileOutputStream);
					Utils.closeQuietly(inputStream);
					Log.e("", "cannot copy picked image", e);
					Toast.makeText(UpdateProfileActivity.this, "Unable to load the selected image", Toast.LENGTH_SHORT).show();
				}
				break;

			case REQUEST_CODE_TAKE_PICTURE:
				startCropImage();
				break;

			}
			// Reached only for RESULT_OK results, so cancelled or failed results never reach the
			// superclass.
			super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		}
	}
	/** 
	 * Fetches the profile details from the server and shows them.
	 */
	private void ProfileFetch(){

		
		// Posts the key and stored credentials, then parses the reply with
		// JsonHelper.getProfiledetail. Any exception becomes a null result, and a null result only
		// hides the progress bar. A reply containing "success" refills the form through setValue
		// and persists the picture and profile preferences. Any other text is shown in a dialog.
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			protected String doInBackground(String... params) {

				String profiledetail=null;
				
				try{

					Map<String, Object> nameValuePairs = new HashMap<String, Object>();
					nameValuePairs.put("key",Encrypkey.myProfileinfoKey());
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.PASSWORD);

					String events = Utils.RunAPI(
							"https://www.api-host.example/API-JSON/profile.php",
							nameValuePairs);
					profiledetail = JsonHelper.getProfiledetail(events, UpdateProfileActivity.this);

				}catch(Exception e){
					profiledetail = null;
				}
				return profiledetail;

			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				Utils.closeProgress(progressBar);	
			}

			@Override
			protected void onPostExecute(final String result) {
				super.onPostExecute(result);
				if(result != null){
					try{

						
						Utils.closeProgress(progressBar);

						if(result.contains("success")){

							setValue();
							Utils.setProfilePic(UpdateProfileActivity.this);
							
							Utils.setProfilePref(UpdateProfileActivity.this);
						}else{
							Utils.showOkDialog(result,conActivity);
						}

					}catch(Exception t){
						Utils.closeProgress(progressBar);
					}finally{
						Utils.closeProgress(progressBar);
						Settings.mAsynTask = null;
					}

				}		
				Utils.closeProgress(progressBar);
				Settings.mAsynTask = null;
					
			}
		};
		Utils.runonAsynTask();
	}

	/**
	 * Removes the picture on the server. On "success", Profile_PIC becomes the empty string, which
	 * is saved, and the view is set to the plain placeholder drawable R.drawable.transparent.
	 */
	private void deletePic(){
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			protected String doInBackground(String... params) {
				String response =null;
				try{
					Map<String, Object> nameValuePairs = new HashMap<String, Object>();
					nameValuePairs.put("key",Encrypkey.myProfileinfoKey());
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.PASSWORD);
					String responseAPI = Utils.RunAPI("https://www.api-host.example/API-JSON/profile_pic_delete.php",nameValuePairs);
					// Parsed with the same JsonHelper.setUpdateProfileStatus used by setStatus. A
					// thrown exception leaves response null, so onPostExecute only hides the
					// progress bar.
					response = JsonHelper.setUpdateProfileStatus(responseAPI, UpdateProfileActivity.this);
				}catch(Exception exceptions){}finally{}
				return response;
			}
			
			@Override
			protected void onCancelled() {
				super.onCancelled();
				Utils.closeProgress(progressBar);	
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(result != null){
					try{

						
						Utils.closeProgress(progressBar);
						if(result.contains("success")){
							
							Settings.Profile_PIC ="";
							Utils.setProfilePic(UpdateProfileActivity.this.contextToBindTo);
							imageButon.setImageResource(R.drawable.transparent);
						}else{
							Utils.showOkDialog(result,conActivity);
						}

					}catch(Exception t){
						Utils.closeProgress(progressBar);
					}finally{
						Utils.closeProgress(progressBar);
						Settings.mAsynTask = null;
					}

				}		
				Utils.closeProgress(progressBar);
				Settings.mAsynTask = null;
			}
		};
		Utils.runonAsynTask();
	}

	private void UpdateProfile() {
		
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progDlg = Utils.startProgress(UpdateProfileActivity.this, R.string.updating_profile);
			}
			@Override
			protected String doInBackground(String... params) {
				String response = null;
				try {
					Map<String, Object> nameValuePairs = new HashMap<String, Object>();
					nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.PASSWORD);
					nameValuePairs.put("firstname", Settings.FIRST_NAME);
					nameValuePairs.put("lastname", Settings.LAST_NAME);
					nameValuePairs.put("email", Settings.EMAIL);
					nameValuePairs.put("address", Settings.ADDRESS);
					nameValuePairs.put("city", Settings.CITY);
					nameValuePairs.put("state", Settings.STATE);
					nameValuePairs.put("zipcode", Settings.PINCODE);

					Utils.e("****WG**","send events are >>>"+nameValuePairs.keySet());
					String responseAPI = Utils.RunAPI(
							"https://www.api-host.example/API-JSON/update_profile.php",
							nameValuePairs);
					response = responseAPI;

				} catch (Exception e) {

				} finally {}
				return response;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				Utils.closeProgress(progDlg);
			}
			@Override
			protected void onPostExecute(final String response) {

				super.onPostExecute(response);
				try{
					String result = JsonHelper.setUpdateProfile(response, UpdateProfileActivity.this);
					if(result!=null){
						String[] responses = result.split("@@");
						Utils.closeProgress(progDlg);

						// With flag "1", e.g. "Saved@@1", the preferences are persisted, "Saved"
						// is toasted and the screen closes. Any other flag, or a reply with no
						// "@@", shows the message part in a dialog.
						if(responses.length > 1 && responses[1].equalsIgnoreCase("1")){

							Utils.setProfilePic(UpdateProfileActivity.this);
							Utils.setProfilePref(UpdateProfileActivity.this);

							String message=responses[0];
							Toast.makeText(UpdateProfileActivity.this,message,Toast.LENGTH_SHORT).show();

							onBackPressed();
						}
						else{
							Utils.showOkDialog(responses[0].trim(),UpdateProfileActivity.this);
						}
					}
					else{
						// A null parse result, which also covers a failed request whose response
						// stayed null, is shown as a connection error.
						Utils.showInternetErrorMessage(UpdateProfileActivity.this);
					}
				}catch(Exception e){}
				finally{
					Utils.closeProgress(progDlg);
					Settings.mAsynTask = null;
				}
			}
		};
		
		Utils.runonAsynTask();
		
	}

	/**
	 * Posts the trimmed status as app_status. On a reply containing "success", the status is saved
	 * through Utils.setUserStatus and a confirmation dialog appears. Other replies close the
	 * progress bar without a message.
	 */
	void setStatus(){
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressBar.setVisibility(View.VISIBLE);
				// Credentials are reloaded on the main thread before doInBackground reads
				// Settings.SIP_USER_ID and Settings.PASSWORD.
				Utils.getLoginCredentials(UpdateProfileActivity.this);
				
			}
			
			@Override
			protected String doInBackground(String... params) {
				String response =null;
				try{
					Map<String, Object> nameValuePairs = new HashMap<String, Object>();
					nameValuePairs.put("key",Encrypkey.myProfileinfoKey());
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.PASSWORD);
					nameValuePairs.put("app_status", _UserStatus);
					Utils.e("","nme value "+nameValuePairs.keySet());
					response = Utils.RunAPI("https://www.api-host.example/API-JSON/update_status.php",nameValuePairs);
					
				}catch(Exception exceptions){}finally{}
				return response;
			}
			
			@Override
			protected void onPostExecute(String response) {
				super.onPostExecute(response);
				try {
					String result = JsonHelper.setUpdateProfileStatus(response, UpdateProfileActivity.this);
					if(result !=null){
						Utils.e("","result -- "+result);
						if(result.contains("success")){
							Utils.setUserStatus(UpdateProfileActivity.this, _UserStatus);
							Utils.showOkDialogwithID(R.string.Status_Updated, R.string.ok,UpdateProfileActivity.this);
						}
					}
				}catch(Exception e){}finally{
					Utils.closeProgress(progressBar);
					Settings.mAsynTask = null;
				}
			}
		};
		// Like the upload, this task is started through Utils.runmAsyncTask.
		Utils.runmAsyncTask();
	}
	
}
