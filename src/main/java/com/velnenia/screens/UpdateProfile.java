/*
 * Lets the signed-in user view and edit their profile and profile picture. A one-row list, under a
 * parallax header image, shows the form. Each fresh row view either fetches the profile from the
 * server or fills in cached Settings values. It also posts field edits and status text. For the
 * picture, a dialog starts the camera or gallery, the result lands in mFileTemp, and it is
 * cropped, stored, shown and uploaded as multipart. A success reply names a remote path, whose
 * full and thumbnail images DownloadTask fetches and saves. Each server call stores its AsyncTask
 * in Settings.mAsynTask, then starts it through a Utils runner, and clears the field when done.
 */
package com.velnenia.screens;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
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

/**
 * The annotations let API-11 calls such as getActionBar and executeOnExecutor compile without
 * version warnings; the activity doesn't check the version before calling getActionBar.
 */
@SuppressLint("NewApi")
@TargetApi(11)
public class UpdateProfile  extends Activity
{
	/**
	 * These request codes route results in onActivityResult: a gallery or camera result leads to
	 * the crop screen, and a crop result leads to saving and uploading.
	 */
	public static final int REQUEST_CODE_GALLERY      = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE   = 0x3;
	
	/**
	 * Set when the activity is constructed, so it can be used before onCreate runs; dialogs,
	 * adapters and the profile-picture store all go through it.
	 */
	private Activity contextToBindTo		= this;
	/**
	 * forImageInitial overwrites this with a new hashed name on every call, so each capture or
	 * pick writes to a fresh file rather than reusing the last one.
	 */
	public static String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * One destination file is shared by the camera, the gallery copy, the crop and the upload. The
	 * dialog replaces it each time an option is chosen, so a pending result always refers to the
	 * most recently chosen file.
	 */
	private File mFileTemp;
	/**
	 * setadapter clears this list and adds one map, so the adapter's getCount returns 1 and one
	 * form row is drawn.
	 */
	public static ArrayList<TreeMap<String, Object>> Schhistorylist = new ArrayList<TreeMap<String,Object>>();
	Parallaxadapter parallaxadapter;
	/**
	 * Static so the static setImage can call setParallaxImageView; it holds the list of the most
	 * recently created instance.
	 */
	public static ParallaxScollListView mListView ;
	private ImageView imageButtonView;
	/**
	 * The header's main picture, static for the same reason; setImage and deletePic change what it
	 * shows.
	 */
	private static ImageView imageButon; 
	public static ImageButton im;
	
	TextView statusbtn, btnUpdate, statusEdit;
	EditText fname, lname, email, address, city, state, country, zip, phone, balance;
	/**
	 * Trimmed status text captured by the status button; setStatus escapes and sends it and, on
	 * success, saves it.
	 */
	String _UserStatus = null;
	/**
	 * Dialog opened by UpdateProfile's onPreExecute and closed in onCancelled, in the result
	 * branches and in finally.
	 */
	private ProgressDialog progDlg 		= null;
	static ProgressBar progressBar;
	/**
	 * Assigned in onCreate only after the first picture check; later handlers use it to show
	 * result dialogs.
	 */
	Activity conActivity = null;
	/**
	 * Replaced on each downloadFile call and cleared in DownloadTask's finally block.
	 */
	DownloadTask downloadTask;
	@Override
	@SuppressLint("NewApi")
	@TargetApi(11)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parallax);
		// The custom header layout replaces the standard title, home and up affordances, which are
		// all turned off.
		final ActionBar actionBar = getActionBar();
	    actionBar.setCustomView(R.layout.profile_header);
	    actionBar.setDisplayShowCustomEnabled(true);
	    actionBar.setHomeButtonEnabled(false);
	    actionBar.setDisplayHomeAsUpEnabled(false);
	    actionBar.setDisplayShowHomeEnabled(false);
    	actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.top_bar_blue)));
	    actionBar.show();
	   
		// An existing picture is shown only when the stored path mentions "jpg" or "JPG".
		if (Utils.getProfilePic(conActivity).contains("jpg")|| Utils.getProfilePic(conActivity).contains("JPG")) 
		{
			UpdateProfileActivity.setImage(imageButon,UpdateProfile.this);
		}
		conActivity = UpdateProfile.this;
		// init must run before setadapter, because setadapter sets an adapter on the mListView
		// that init looks up.
		init();
		setadapter();
	}

	/**
	 * Wires the header and its click handlers. The header's main image is both the parallax image
	 * and a tap target that opens the preview. The smaller image button opens the
	 * capture/gallery/remove dialog, and the arrow button acts as back. It ends by preparing a
	 * temp file path.
	 */
	private synchronized void init() {
		mListView = (ParallaxScollListView) findViewById(R.id.layout_listview);
		View header = LayoutInflater.from(UpdateProfile.this).inflate(R.layout.listview_header, null);
		imageButon =(ImageView) header.findViewById(R.id.imageButtonView);
		// The header picture is registered with the list as its parallax image before the header
		// is added to the list.
		mListView.setParallaxImageView(imageButon);
		mListView.addHeaderView(header);
		im = (ImageButton) findViewById(R.id.image_arrowwew);
		imageButtonView = (ImageView)header.findViewById(R.id.imageButton);
		progressBar = (ProgressBar)findViewById(R.id.Progress);
		im.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		imageButtonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowDialoglist();
			}
		});
		imageButon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				{
					// The preview gets Settings.Profile_PIC, which holds either a local path or a
					// remote URL depending on the last store.
					Intent firstpage = new Intent(
							UpdateProfile.this,
							imagepreview.class);
					firstpage.putExtra("file",
							Settings.Profile_PIC);
					startActivity(firstpage);
				}
			}
		});
		// A temp path exists even before the dialog is used; the dialog replaces it with a fresh
		// one per choice.
		mFileTemp = forImageInitial(this);

	}
	/**
	 * Builds (without creating) a temp JPEG file path. A random 12-length value from
	 * generateRandom is hashed with MD5 and given a ".jpg" suffix, and the result is also stored
	 * in TEMP_PHOTO_FILE_NAME. A null context falls back to the application context. The media
	 * folder is made if missing, even when the file ends up under internal storage.
	 */
	public static final File forImageInitial(Context context)
	{
		if (context == null)context = Global.getAppContext();
		Utils.getLoginCredentials(context);
		String file = SipChatManage.generateRandom(12);
		TEMP_PHOTO_FILE_NAME =MD5.MD5Hash(file)+".jpg";
		File image = null;
		File folder = new File(Utils.getFolderPath());
		if (!folder.exists()) 
		{
			folder.mkdirs();
		}
		// With mounted external storage the file goes in the media folder; otherwise it goes under
		// the app's private files dir in "Velnenia".
		String state = Environment.getExternalStorageState();
		// Only the state string MEDIA_MOUNTED counts as usable; read-only or absent storage goes
		// to the internal path.
		if (Environment.MEDIA_MOUNTED.equals(state)) 
		{
			image = new File(Utils.getFolderPath(),TEMP_PHOTO_FILE_NAME);
		}
		else
		{
			image = new File(context.getFilesDir()+File.separator+"Velnenia"+File.separator,TEMP_PHOTO_FILE_NAME);
		}
		return image;
	}
	private void onstart() 
	{
		super.onStart();

		if (Utils.getProfilePic(conActivity).contains("jpg")|| Utils.getProfilePic(conActivity).contains("JPG")) 
		{
			UpdateProfileActivity.setImage(imageButon,contextToBindTo);
		}
		setadapter();
	}
	protected void onResume() 
	{
		super.onResume();
	}
	/**
	 * Works like forImageInitial but takes the base name from the caller and leaves
	 * TEMP_PHOTO_FILE_NAME alone; for example "abc" becomes "abc.jpg" in the media folder, or
	 * under the internal "Velnenia" folder when storage isn't mounted.
	 */
	public static final File forImageInitialnew(Context context,String Filename)
	{
		if (context == null)context = Global.getAppContext();
		Utils.getLoginCredentials(context);
		String file = Filename + ".jpg";
		File image = null;
		File folder = new File(Utils.getFolderPath());
		if (!folder.exists()) 
		{
			folder.mkdirs();
		}
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) 
		{
			image = new File(Utils.getFolderPath(),file);
		}
		else
		{
			image = new File(context.getFilesDir()+File.separator+"Velnenia"+File.separator,file);
		}
		return image;
	}
	/**
	 * Shows a titleless dialog with two list items, capture at index 0 and gallery at index 1,
	 * plus a cancel button and a second button relabelled as remove, which runs deletePic. Each
	 * list choice first makes a fresh mFileTemp so the new image never overwrites an earlier one.
	 */
	private void ShowDialoglist() {
		String [] Option = {contextToBindTo.getString(R.string.message_capture),contextToBindTo.getString(R.string.message_gallery)};
		final Dialog dialog = new Dialog(contextToBindTo);
		dialog.setCancelable(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_customdialog);
        Button cancelbtn = (Button)dialog.findViewById(R.id.btn_cancel);
        Button cancelbtn1 = (Button)dialog.findViewById(R.id.btn_cancel1);
        cancelbtn.setVisibility(View.VISIBLE);
        cancelbtn1.setVisibility(View.VISIBLE);
        cancelbtn1.setText(getResources().getString(R.string.remove));
        ListView listview = (ListView)dialog.findViewById(R.id.list);
        // The option order here fixes the indexes tested in the item click handler below.
        listview.setAdapter(new ArrayAdapter<String> (contextToBindTo,  R.layout.custom_alert_textview, Option));
        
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
		
		// Errors while starting the camera or gallery are swallowed, and the finally block closes
		// the dialog whether or not the launch worked.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
				if (which == 0)
				{
					try
					{
						mFileTemp = forImageInitial(UpdateProfile.this);
						takePicture();
					}
					catch (Exception e) 
					{
						
					}
					finally
					{
						dialog.cancel();
						
					}
				}
				if (which == 1)
				{
					try 
					{
						mFileTemp = forImageInitial(UpdateProfile.this);
						openGallery();
					}
					catch ( Exception e)
					{
						
					}
					finally
					{
						dialog.cancel();
					}
				}
			}
		});
	
	};
	/**
	 * Asks a camera app to write straight into mFileTemp: a file URI when external storage is
	 * mounted, else the internal content provider's URI. The result intent carries no path, so
	 * onActivityResult crops mFileTemp directly. With no camera app, the ActivityNotFoundException
	 * is only logged.
	 */
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try
        {
            Uri mImageCaptureUri = null;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) 
            {
            	mImageCaptureUri = Uri.fromFile(mFileTemp);
            }
            else 
            {
            	// without external storage the camera writes through the internal content provider
            	mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            // The "return-data" extra is an extra set on the intent for the camera app;
            // onActivityResult reads nothing from it.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) 
	{
		// Any result other than RESULT_OK, such as a cancel, returns here before the switch and
		// before super is called.
		if (resultCode != RESULT_OK) return;
		switch (requestCode) 
		{
		case REQUEST_CODE_GALLERY:
			InputStream inputStream = null;
			FileOutputStream fileOutputStream = null;
			try {
				// The picked image is copied from its content URI into mFileTemp because the crop
				// screen is given a file path.
				inputStream = getContentResolver().openInputStream(data.getData());
				fileOutputStream = new FileOutputStream(mFileTemp);
				copyStream(inputStream, fileOutputStream);
				// Both streams are closed before cropping so the file is complete on disk; on
				// failure the catch closes them quietly and shows a toast instead.
				fileOutputStream.close();
				inputStream.close();
				startCropImage();
			} catch (Exception e) {
				Utils.closeQuietly(fileOutputStream);
				Utils.closeQuietly(inputStream);
				Log.e("", "cannot copy picked image", e);
				Toast.makeText(UpdateProfile.this, "Unable to load the selected image", Toast.LENGTH_SHORT).show();

			}
			break;
			
		case REQUEST_CODE_TAKE_PICTURE:
			// The camera has already written into mFileTemp, so cropping can start without reading
			// the intent.
			startCropImage();
			break;

		case REQUEST_CODE_CROP_IMAGE:
			// A crop result without a path stops here, and then no flags change and no upload
			// runs.
			String path = data.getStringExtra(CropImage.IMAGE_PATH);
			if (path == null)
			{
				return;
			}
			Settings.IMAGE_SET = "YES";
			Settings.CAPTURE = "YES";
			Settings.CAPTURE1 = "YES";
			// The stored path is mFileTemp, the same path startCropImage handed to the crop
			// screen.
			Settings.Profile_PIC = mFileTemp.getPath();
			Utils.e("","on profile pic path -- "+Settings.Profile_PIC);
			Utils.setProfilePic(UpdateProfile.this);
			setImage(imageButon,contextToBindTo);
			
			try
			{
				// Upload errors thrown while starting the task are swallowed; the picture stays
				// set locally either way.
				uploadProfilePic();
			}
			catch(Exception e)
			{
				
			}
			break;
		}    
		super.onActivityResult(requestCode, resultCode, data);    
	}
	

	/**
	 * Copies in 1024-byte chunks until read returns -1. For example, a 2500-byte stream is written
	 * as 1024, 1024 and 452 bytes. Neither stream is closed or flushed here, so the caller owns
	 * both.
	 */
	public static final void copyStream(InputStream input, OutputStream output) throws IOException 
	{
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) 
		{
			output.write(buffer, 0, bytesRead);
		}
	}
	/**
	 * Asks the server to delete the picture, sending a key from Encrypkey with the stored username
	 * and password. JsonHelper.setUpdateProfileStatus turns the reply into a string. If that
	 * string contains "success", the stored path is cleared and the header shows a transparent
	 * drawable. Any other non-null text is shown in a dialog, and a null result only stops the
	 * progress bar.
	 */
	private void deletePic() {
		Settings.mAsynTask = new AsyncTask<String, Void, String>() 
		{
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				Utils.startProgressBar(progressBar);
			}

			@Override
			protected String doInBackground(String... params) 
			{
				String response = null;
				try
				{
					Map<String, Object> nameValuePairs = new HashMap<String, Object>();
					nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.PASSWORD);
					
					String events = Utils.RunAPI("https://www.profile-api.example/API-JSON/profile_pic_delete.php", nameValuePairs);
					response = JsonHelper.setUpdateProfileStatus(events,UpdateProfile.this);

				}			
				catch (Exception e) 
				{
					response = null;
				}
				return response;
			}
			@Override
			protected void onCancelled() 
			{
				super.onCancelled();
			}
			@Override
			protected void onPostExecute(String result) 
			{
				super.onPostExecute(result);
				if (result != null)
				{
					try
					{
						Utils.stopProgressBar(progressBar);
						if (result.contains("success")) 
						{
							
							Settings.Profile_PIC = "";
							Utils.setProfilePic(contextToBindTo);
							imageButon.setImageResource(R.drawable.transparent);
							
						} 
						else 
						{
							Utils.showOkDialog(result, conActivity);
						}
					}
					catch(Exception e)
					{
					}
					finally
					{
						Utils.stopProgressBar(progressBar);
						Settings.mAsynTask = null;
					}
				}
				else
				{
					Utils.stopProgressBar(progressBar);
					Settings.mAsynTask = null;

				}
			}
		};
		// The runner takes no argument, so the task must be stored in Settings.mAsynTask before
		// this call.
		Utils.runonAsynTask();

	}
	/**
	 * Sends mFileTemp's path to CropImage with scaling, scale-up and a 2:2 aspect, which gives a
	 * square crop.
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
	 * Compresses the stored picture in place on the UI thread in onPreExecute, then posts it in
	 * the background. doInBackground returns null whatever happens and only logs errors, so
	 * onPostExecute's work comes down to closing the progress bar and clearing Settings.mAsynTask.
	 */
	void uploadProfilePic()
	{
		Settings.mAsynTask = new AsyncTask<String, Void, String>() 
		{
			@Override
			protected void onPreExecute() 
			{
				super.onPreExecute();
				Utils.e("","on pre ecute ----");
				Utils.startProgressBar(progressBar);
				SipChatManage.compressImageSmall(Settings.Profile_PIC, Settings.Profile_PIC);
				
			}

			@Override
			protected String doInBackground(String... params) 
			{
				
				try
				{
					Utils.e("","uploading -- "+Settings.Profile_PIC);
					executeMultipartPost(Settings.Profile_PIC, Settings.SIP_USER_ID);
				}
				catch (Exception e) 
				{
					Utils.e("", "eXception caugth "+e.getLocalizedMessage());
				} 
				return null;
			}

			@Override
			protected void onPostExecute(String result) 
			{
				super.onPostExecute(result);
				if (result != null)
				{
					Utils.e("","UPload succuess -"+result);
					
				}				
				
				   	Utils.closeProgress(progressBar);
					Settings.mAsynTask = null;
				
			}

		};

		Utils.runmAsyncTask();

	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		// A Utils instance is built with this activity on every start and not kept in a field.
		new Utils(this);	
	}

	/**
	 * Posts mFileTemp as a multipart form with a "file" part typed image/jpg, the username, and
	 * "image_size" set to the file's byte length. The reply is read line by line. If the last line
	 * contains "success", the text after its first "=" becomes the new remote path with
	 * "thumbnails" swapped for "profiles". For example, "success=x/thumbnails/a.jpg" becomes
	 * "x/profiles/a.jpg".
	 */
	public String executeMultipartPost(String sourceFileUri,String username) throws Exception 
	{
		try 
		{
			Utils.e("","on executeMultipartPost");
			HttpClient httpClient = new DefaultHttpClient();			
			HttpPost postRequest = new HttpPost("https://www.profile-api.example/API-JSON/profile_pic.php");
			
			Log.i("", "file name12---" + mFileTemp);
			ContentBody cbFile = new FileBody(mFileTemp, "image/jpg");
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);			
			reqEntity.isChunked();
		
			reqEntity.addPart("file", cbFile);

			FormBodyPart bodyPart = new FormBodyPart("username", new StringBody(username));
			reqEntity.addPart(bodyPart);
		
			// The size is taken after onPreExecute compressed the picture, so it reports the
			// compressed length.
			FormBodyPart bodysize = new FormBodyPart("image_size", new StringBody(String.valueOf(mFileTemp.length())));
			reqEntity.addPart(bodysize);
			
			postRequest.setEntity(reqEntity);

			HttpResponse response = httpClient.execute(postRequest);
			BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			// Only the last line of the body is kept. An empty body leaves it null, and
			// Profile_PIC stays unchanged.
			String sResponse = null;
			String line = "";
			try
			{
				while ((line = in.readLine()) != null) 
				{
					System.out.println(line);
					sResponse = line;
				}
			}
			finally
			{
				in.close();
				// The reader is closed and the client shut down in finally, even when reading
				// fails partway.
				httpClient.getConnectionManager().shutdown();
			}
			if (sResponse != null && sResponse.contains("success"))
			{
				// A success line without "=" makes index 1 out of bounds; the exception goes to
				// the catch below, is logged and rethrown.
				Settings.Profile_PIC = sResponse.split("=")[1].replace("thumbnails", "profiles").trim();
				Utils.setProfilePic(Global.getAppContext());
			}
			return line;
		}
		catch (Exception e) 
		{
			Utils.e("","on executeMultipartPost Catach"+e.getLocalizedMessage());
			throw e;
		}
		finally
		{
			Utils.e("","on executeMultipartPost finally");
			// This runs after success and failure alike: whenever the stored path holds "http",
			// the full and thumbnail images are downloaded, even if this upload left the path
			// unchanged.
			if (Settings.Profile_PIC.contains("http")) 
			{
				downloadFile(Settings.Profile_PIC);
				downloadFile(Settings.Profile_PIC.replace("profiles", "thumbnails").trim());
			}
		}

	}
	
	/**
	 * Shows the stored picture in imageView. It returns at once for a null view or context, and
	 * otherwise reloads Settings.Profile_PIC from storage. A local file is rescaled and shown
	 * center-cropped here and in MorePage.ContactImage, while a remote URL goes to
	 * Utils.displayImage. It always ends by re-registering the static header image, not
	 * necessarily imageView, as the parallax image.
	 */
	public static final void setImage(ImageView imageView, Context context) {
		if (imageView == null || context == null)
			return;

			Settings.Profile_PIC = Utils.getProfilePic(context);
			// A stored value containing "null" means no picture, and the default avatar is shown.
			// A value with "http" is loaded by Utils.displayImage; anything else is read as a local
			// file.
			if (!Settings.Profile_PIC.contains("null")) {
				Utils.e("", Settings.Profile_PIC.contains("http")+"---- profile pic path : 123"+ Settings.Profile_PIC);
				if (!Settings.Profile_PIC.contains("http")) 
				{
					Bitmap bitmap = SipChatManage
							.ImageRescale(Settings.Profile_PIC);
					imageView.refreshDrawableState();
					imageView.setImageBitmap(bitmap);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					
					MorePage.ContactImage.setImageBitmap(bitmap);
				}

				else {

					Utils.displayImage(Settings.Profile_PIC, imageView, context);
				}

			} else {
				imageView.refreshDrawableState();

				Bitmap bitmap = BitmapFactory.decodeResource(
						context.getResources(), R.drawable.setup_user);
				// The default avatar is fit-centered rather than cropped so that all of it stays
				// visible.
				imageView.setImageBitmap(bitmap);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
			
			mListView.setParallaxImageView(imageButon);
	}
	
	/**
	 * Resets the static list to one placeholder map, so the adapter draws one form row, then sets
	 * a new adapter and shows a stored JPEG picture. getView never reads the map's values.
	 */
	private void setadapter() {
		if (Schhistorylist == null) {
			Schhistorylist = new ArrayList<TreeMap<String,Object>>();
		}
		else {
			Schhistorylist.clear();
		}
		TreeMap<String, Object> hMap = new TreeMap<String, Object>();
		hMap.put("Name", "alex");
		hMap.put("Age", "23");
		hMap.put("Address", "chandigarh");
		Schhistorylist.add(hMap);
		 parallaxadapter = new Parallaxadapter(UpdateProfile.this, Schhistorylist);
		mListView.setAdapter(parallaxadapter);
		if (Utils.getProfilePic(conActivity).contains("jpg")|| Utils.getProfilePic(conActivity).contains("JPG")) 
		{
			UpdateProfileActivity.setImage(imageButon,UpdateProfile.this);
		}
	}
	
	/**
	 * Serves the single form row. It overrides count, item and view but ignores SimpleAdapter's
	 * field mapping. Its inner methods fetch, show and send profile data and reach the activity's
	 * views through findViewById.
	 */
	public class Parallaxadapter extends SimpleAdapter{
		LayoutInflater inflater ;
		Context mcontext;
		ArrayList<TreeMap<String, Object>> locallist;
		public Parallaxadapter(Context context , ArrayList<TreeMap<String,Object>> list) {
			
			// The layout and null mappings passed to super are never used, because getView builds
			// its own row view.
			super(context, list, R.layout.activity_parallax, null, null);
			
			mcontext = context;
			locallist = list;
			inflater =  LayoutInflater.from(context);
}
		@Override
		public int getCount() {

				return locallist.size();
			
		}
		@Override
		public Object getItem(int position) {
			
			return locallist.get(position);
		}
		@Override
		public long getItemId(int position) 
		{
			// Every row reports id 0; with a single row no two ids need to differ.
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			View v = convertView;
			
			// The form is built and a fetch started only when no view is recycled; a reused
			// convertView is returned as is, so the fetch isn't repeated on rebinds.
			if (v == null) 
			{
				v = inflater.inflate(R.layout.updatepro, null);
				EditText fname = (EditText)v.findViewById(R.id.edit_first_name);
				EditText lname = (EditText)v.findViewById(R.id.edit_last_name);
				EditText email = (EditText)v.findViewById(R.id.edit_email);
				EditText country = (EditText)v.findViewById(R.id.edit_country);
				EditText phone =(EditText)v.findViewById(R.id.edit_phone);
				EditText address = (EditText)v.findViewById(R.id.edit_address);
				EditText city = (EditText)v.findViewById(R.id.edit_city);
				EditText state = (EditText)v.findViewById(R.id.edit_state);
				EditText zip = (EditText)v.findViewById(R.id.edit_pincode);
				EditText balance = (EditText)v.findViewById(R.id.edit_balance);
				final EditText statusEdit = (EditText)v.findViewById(R.id.edit_status);
				TextView statusbtn = (TextView)v.findViewById(R.id.Sendstatus);
				TextView btnUpdate = (TextView)v.findViewById(R.id.update_btn);
				// The status box starts with the status saved by the last successful setStatus or
				// profile fetch.
				statusEdit.setText(Utils.getUserStatus(UpdateProfile.this));
				btnUpdate.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (Utils.isNetworkAvailable(mcontext)) 
						{
							UpdateUserInfo();
							
						}
						else
						{
							Utils.showInternetErrorMessage(mcontext);
						}
					}
				});
				statusbtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(statusEdit.getText().length() == 0)
						{
							Utils.showOkDialogwithID(R.string.set_status, R.string.ok, UpdateProfile.this);
						}
						else
						{
							_UserStatus = statusEdit.getText().toString().trim();
							if (Utils.isNetworkAvailable(UpdateProfile.this)) 
							{
								setStatus();
								
							}
							else
							{
								Utils.showInternetErrorMessage(UpdateProfile.this);
							}
						}
						
					}
				});
				// When online, fields stay empty until ProfileFetch succeeds and setValue fills
				// them. When offline, cached Settings values are copied in, skipping null values
				// and any value equal to "null" in any case.
				if (Utils.isNetworkAvailable(mcontext)) 
				{
					ProfileFetch();
				}
				else
				{
					if (Settings.FIRST_NAME != null  && Settings.FIRST_NAME.toString().trim() != ""  &&  !Settings.FIRST_NAME.equalsIgnoreCase("null")) {
						fname.setText(Settings.FIRST_NAME.toString().trim());
					}
					if (Settings.LAST_NAME != null  && Settings.LAST_NAME.toString().trim() != ""  &&  !Settings.LAST_NAME.equalsIgnoreCase("null")) {
						lname.setText(Settings.LAST_NAME.toString().trim());
					}
					if (Settings.COUNTRY != null  && Settings.COUNTRY.toString().trim() != ""  &&  !Settings.COUNTRY.equalsIgnoreCase("null")) {
						country.setText(Settings.COUNTRY.toString().trim());
					}
					if (Settings.EMAIL != null  && Settings.EMAIL.toString().trim() != ""  &&  !Settings.EMAIL.equalsIgnoreCase("null")) {
						email.setText(Settings.EMAIL.toString().trim());
					}
					if (Settings.PHONE != null  && Settings.PHONE.toString().trim() != ""  &&  !Settings.PHONE.equalsIgnoreCase("null")) {
						phone.setText(Settings.PHONE.toString().trim());
					}
					if (Settings.CITY != null  && Settings.CITY.toString().trim() != ""  &&  !Settings.CITY.equalsIgnoreCase("null")) {
						city.setText(Settings.CITY);
					}
					if (Settings.STATE != null  && Settings.STATE.toString().trim() != ""  &&  !Settings.STATE.equalsIgnoreCase("null")) {
						state.setText(Settings.STATE);
					}
					if (Settings.ADDRESS != null  && Settings.ADDRESS.toString().trim() != ""  &&  !Settings.ADDRESS.equalsIgnoreCase("null")) {
						address.setText(Settings.ADDRESS);
					}
					if (Settings.PINCODE != null  && Settings.PINCODE.toString().trim() != ""  &&  !Settings.PINCODE.equalsIgnoreCase("null")) {
						zip.setText(Settings.PINCODE);
					}
					if (Settings.BALANCE != null  && Settings.BALANCE.toString().trim() != ""  &&  !Settings.BALANCE.equalsIgnoreCase("null")) {
						balance.setText(Settings.BALANCE);
					}
					
				}
				// Fonts are applied to ten fields; the status box is left out of this list.
				Utils.setFontStyle(UpdateProfile.this, fname);
				Utils.setFontStyle(UpdateProfile.this, lname);
				Utils.setFontStyle(UpdateProfile.this, email);
				Utils.setFontStyle(UpdateProfile.this, country);
				Utils.setFontStyle(UpdateProfile.this,  phone);
				Utils.setFontStyle(UpdateProfile.this, address);
				Utils.setFontStyle(UpdateProfile.this, city);
				Utils.setFontStyle(UpdateProfile.this, state);
				Utils.setFontStyle(UpdateProfile.this, zip);
				Utils.setFontStyle(UpdateProfile.this, balance);
			}
			
			
			return v;
		}
		/**
		 * Copies cached Settings values into the form, with the same null and "null" filtering as
		 * the offline path in getView. It finds the fields through the activity's view tree, so it
		 * only works after the row has been inflated and attached. ProfileFetch calls it for that
		 * reason.
		 */
		void setValue() {
			EditText fname = (EditText)findViewById(R.id.edit_first_name);
			EditText lname = (EditText)findViewById(R.id.edit_last_name);
			EditText email = (EditText)findViewById(R.id.edit_email);
			EditText country = (EditText)findViewById(R.id.edit_country);
			EditText phone =(EditText)findViewById(R.id.edit_phone);
			EditText address = (EditText)findViewById(R.id.edit_address);
			EditText city = (EditText)findViewById(R.id.edit_city);
			EditText state = (EditText)findViewById(R.id.edit_state);
			EditText zip = (EditText)findViewById(R.id.edit_pincode);
			EditText balance = (EditText)findViewById(R.id.edit_balance);
			if (Settings.FIRST_NAME != null  && Settings.FIRST_NAME.toString().trim() != ""  &&  !Settings.FIRST_NAME.equalsIgnoreCase("null")) {
				fname.setText(Settings.FIRST_NAME.toString().trim());
			}
			if (Settings.LAST_NAME != null  && Settings.LAST_NAME.toString().trim() != ""  &&  !Settings.LAST_NAME.equalsIgnoreCase("null")) {
				lname.setText(Settings.LAST_NAME.toString().trim());
			}
			if (Settings.COUNTRY != null  && Settings.COUNTRY.toString().trim() != ""  &&  !Settings.COUNTRY.equalsIgnoreCase("null")) {
				country.setText(Settings.COUNTRY.toString().trim());
			}
			if (Settings.EMAIL != null  && Settings.EMAIL.toString().trim() != ""  &&  !Settings.EMAIL.equalsIgnoreCase("null")) {
				email.setText(Settings.EMAIL.toString().trim());
			}
			if (Settings.PHONE != null  && Settings.PHONE.toString().trim() != ""  &&  !Settings.PHONE.equalsIgnoreCase("null")) {
				phone.setText(Settings.PHONE.toString().trim());
			}
			if (Settings.CITY != null  && Settings.CITY.toString().trim() != ""  &&  !Settings.CITY.equalsIgnoreCase("null")) {
				city.setText(Settings.CITY);
			}
			if (Settings.STATE != null  && Settings.STATE.toString().trim() != ""  &&  !Settings.STATE.equalsIgnoreCase("null")) {
				state.setText(Settings.STATE);
			}
			if (Settings.ADDRESS != null  && Settings.ADDRESS.toString().trim() != ""  &&  !Settings.ADDRESS.equalsIgnoreCase("null")) {
				address.setText(Settings.ADDRESS);
			}
			if (Settings.PINCODE != null  && Settings.PINCODE.toString().trim() != ""  &&  !Settings.PINCODE.equalsIgnoreCase("null")) {
				zip.setText(Settings.PINCODE);
			}
			if (Settings.BALANCE != null  && Settings.BALANCE.toString().trim() != ""  &&  !Settings.BALANCE.equalsIgnoreCase("null")) {
				balance.setText(Settings.BALANCE);
			}
			
		}
		/**
		 * Sends the status text. Credentials are reloaded into Settings on the UI thread before
		 * the background post. The text is escaped by Utils.escapeJavaString, then round-tripped
		 * through bytes, and the post sends username, password and key with it. On a reply
		 * containing "success", the escaped form is what gets saved as the user status. Failures
		 * and non-success replies show nothing.
		 */
		void setStatus() 
		{
			Settings.mAsynTask = new AsyncTask<String, Void, String>() 
			{
				@Override
				protected void onPreExecute() 
				{
					super.onPreExecute();
					Utils.getLoginCredentials(UpdateProfile.this);
				}

				@Override
				protected String doInBackground(String... params) 
				{
					String response = null;
					try
					{
						_UserStatus = Utils.escapeJavaString(_UserStatus);
						byte[] bytes = _UserStatus.getBytes(); // always uses the platform default	
						_UserStatus = new String(bytes, "UTF-8");
						Map<String, Object> nameValuePairs = new HashMap<String, Object>();
						nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
						nameValuePairs.put("username", Settings.SIP_USER_ID);				
						nameValuePairs.put("passwd", Settings.PASSWORD);
						nameValuePairs.put("app_status", _UserStatus);
						Utils.e("", "nme value "+nameValuePairs.keySet());
						
						String events = Utils.RunAPI("https://www.profile-api.example/API-JSON/update_status.php", nameValuePairs);
						
						response = events;
					}			
					catch (Exception e) 
					{
						response = null;
					}
					return response;
				}
				
				@Override
				protected void onPostExecute(String result) 
				{
					super.onPostExecute(result);
					try
					{
						String response = JsonHelper.setUpdateProfileStatus(result,UpdateProfile.this);
						if (response != null)
						{
							Utils.e("", "result -- "+response);
							if (response.contains("success")) 
							{
								Utils.setUserStatus(UpdateProfile.this, _UserStatus);
								Utils.showOkDialogwithID(R.string.Status_Updated, R.string.ok,UpdateProfile.this);
							}
						}
					}
					catch(Exception e)
					{
						
					}
					finally
					{
						Settings.mAsynTask = null;
					}
				}
			};
			Utils.runmAsyncTask();

		}
		public void UpdateProfile() 
		{
			Settings.mAsynTask = new AsyncTask<String, Void, String>() 
			{
				@Override
				protected void onPreExecute() 
				{
					super.onPreExecute();
					progDlg = Utils.startProgress(UpdateProfile.this,R.string.updating_profile);
				}

				@Override
				protected String doInBackground(String... params) 
				{
					String response = null;
					try
					{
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
						
						Utils.e("****WG**", "send events are >>>"+nameValuePairs.keySet());
						String events = Utils.RunAPI("https://www.profile-api.example/API-JSON/update_profile.php", nameValuePairs);
						response = events;
					}			
					catch (Exception e) 
					{
						response = null;
					}
					return response;
				}

				@Override
				protected void onCancelled() 
				{
					super.onCancelled();
					Utils.closeProgress(progDlg);
				}
				
				@Override
				protected void onPostExecute(String result) 
				{
					super.onPostExecute(result);
					try
					{
						String response = JsonHelper.setUpdateProfile(result,UpdateProfile.this);
						if (response != null)
						{
							String[] sp = response.split("@@");
							Utils.closeProgress(progDlg);
							// The length check avoids an index error when the reply holds no "@@";
							// such replies take the dialog branch.
							if (sp.length > 1 && sp[1].equalsIgnoreCase("1"))
							{
								Utils.setProfilePic(UpdateProfile.this);
								Utils.setProfilePref(UpdateProfile.this);
								String message = sp[0];
								Toast.makeText(UpdateProfile.this, message, Toast.LENGTH_SHORT).show();
								
								onBackPressed();
								
							}
							else
							{
								Utils.showOkDialog(sp[0].trim(), UpdateProfile.this);
							}

						}
						else
						{
							Utils.showInternetErrorMessage(UpdateProfile.this);
						}
					}
					catch(Exception e)
					{
						
					}
					finally
					{
						Utils.closeProgress(progDlg);
						Settings.mAsynTask = null;
					}
				}
			};
			Utils.runonAsynTask();
		
		}
		/**
		 * Fetches the profile in the background with the stored credentials and passes the raw
		 * reply to JsonHelper.getProfiledetail. If the parsed text contains "success", setValue
		 * copies the Settings fields into the form, and preferences and status are saved.
		 * Otherwise the text is shown in a dialog. The progress bar is hidden in finally on every
		 * path that reaches onPostExecute.
		 */
		public void ProfileFetch() 
		{
			Settings.mAsynTask = new AsyncTask<String, Void, String>() 
			{
				@Override
				protected void onPreExecute() 
				{
					super.onPreExecute();
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				protected String doInBackground(String... params) 
				{
					String response = null;
					try
					{
						Map<String, Object> nameValuePairs = new HashMap<String, Object>();
						nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
						nameValuePairs.put("username", Settings.SIP_USER_ID);				
						nameValuePairs.put("passwd", Settings.PASSWORD);
						
						String events = Utils.RunAPI("https://www.profile-api.example/API-JSON/profile.php", nameValuePairs);
						response = events;
					}			
					catch (Exception e) 
					{
						response = null;
					}
					return response;
				}
				@Override
				protected void onCancelled() 
				{
					super.onCancelled();
					Utils.closeProgress(progressBar);
				}
				
				@Override
				protected void onPostExecute(String result) 
				{
					super.onPostExecute(result);
					try
					{
						String response = JsonHelper.getProfiledetail(result,UpdateProfile.this);
						if (response != null)
						{
							if (response.contains("success")) 
							{
								setValue();
								Utils.setProfilePref(UpdateProfile.this);
								Utils.setUserStatus(UpdateProfile.this, Settings.Status);
								progressBar.setVisibility(View.GONE);
							} 
							else 
							{
								Utils.showOkDialog(response, conActivity);
							}
						}
					}
					catch(Exception e)
					{
						
					}
					finally
					{
						progressBar.setVisibility(View.GONE);
						Settings.mAsynTask = null;
					}
				}
			};
			Utils.runonAsynTask();
			
		}
		/**
		 * Hides the keyboard and copies every trimmed form field into Settings before validating,
		 * so the cached values change even when the request isn't sent. An empty or invalid email
		 * shows the same dialog, so an email is needed before UpdateProfile runs.
		 */
		public void UpdateUserInfo() 
		{
			InputMethodManager imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(((EditText)findViewById(R.id.edit_first_name)).getWindowToken(), 0);
			EditText fname = (EditText)findViewById(R.id.edit_first_name);
			EditText lname = (EditText)findViewById(R.id.edit_last_name);
			EditText email = (EditText)findViewById(R.id.edit_email);
			EditText country = (EditText)findViewById(R.id.edit_country);
			EditText phone =(EditText)findViewById(R.id.edit_phone);
			EditText address = (EditText)findViewById(R.id.edit_address);
			EditText city = (EditText)findViewById(R.id.edit_city);
			EditText state = (EditText)findViewById(R.id.edit_state);
			EditText zip = (EditText)findViewById(R.id.edit_pincode);
			
			Settings.FIRST_NAME = fname.getText().toString().trim();
			Settings.LAST_NAME = lname.getText().toString().trim() ;
			Settings.EMAIL = email.getText().toString().trim();
			Settings.PHONE = phone.getText().toString().trim();
			Settings.COUNTRY = country.getText().toString().trim();
			Settings.ADDRESS = address.getText().toString().trim();
			Settings.CITY = city.getText().toString().trim();
			Settings.PINCODE = zip.getText().toString().trim();
			Settings.STATE = state.getText().toString().trim();
			
			if (Settings.EMAIL != null && Settings.EMAIL.trim().length() != 0)
			{
				if (!Utils.validateEmail(Settings.EMAIL) && !Settings.EMAIL.equalsIgnoreCase(""))
				{
					Utils.showOkDialogwithID(R.string.please_enter_a_valid_email, R.string.ok,UpdateProfile.this);
				}
				else
				{
					UpdateProfile();							
				}
			}
			else
			{
				Utils.showOkDialogwithID(R.string.please_enter_a_valid_email, R.string.ok,UpdateProfile.this);
			}
		}
	}
	/**
	 * Each time focus is gained, a stored path containing lowercase "jpg" makes the list's view
	 * bounds 0.7; other paths leave them unchanged.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		 
		if (hasFocus && Settings.Profile_PIC != null)
		{
			if (Utils.getProfilePic(conActivity).contains("jpg")) 
			{
				mListView.setViewsBounds(0.7);
				
			}
		}
	}
	/**
	 * Downloads one image URL with HttpURLConnection and decodes it into a bitmap. A link
	 * containing "thumbnails/" is saved with saveImage1 under the text after that marker. A link
	 * containing "profiles/" is saved with saveImage2, and that bare name becomes the stored
	 * picture path. Names are saved only if staysInFolder accepts them.
	 */
	private class DownloadTask extends AsyncTask<String, Void, Bitmap> {

		Context mContext = null;
		
		public DownloadTask(Context context) {
			mContext = context;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String link = params[0];
			
			HttpPost httppost = new HttpPost(link);
			InputStream in = null;
			Bitmap bmp = null;
			HttpURLConnection con = null;

			try {
				URL url = new URL(link);
				con = (HttpURLConnection) url.openConnection();
				in = con.getInputStream();
				bmp = BitmapFactory.decodeStream(in);
				if (bmp != null)
				 {
					if (link.contains("thumbnails/")) 
					{
						String thumbName = link.split("thumbnails/")[1].trim();
						if (staysInFolder(thumbName))
						{
							SipChatManage.saveImage1(bmp , thumbName);
						}
					}
					if (link.contains("profiles/") && staysInFolder(link.split("profiles/")[1].trim())) 
					{
						String[] arr =link.split("profiles/");
						SipChatManage.saveImage2(bmp ,arr[1].trim());
						// After a full-size download, for example of "x/profiles/a.jpg", the
						// stored path becomes the local name "a.jpg" instead of the URL.
						Settings.Profile_PIC = arr[1].trim();
						Utils.setProfilePic(contextToBindTo);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				Utils.closeQuietly(in);
				if (con != null) con.disconnect();
				// downloadFile is called twice in a row, so this field holds the second task, and
				// either task clears it when it finishes.
				downloadTask = null;
				SipChatManage.loadFolder();
				Settings.Download_file_status = "Complete";
				
			}

			return bmp;
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			
		}
		
	}
	/**
	 * Resolves both the media folder and folder/name to canonical paths and accepts the name only
	 * if the result lies strictly inside the folder. For example, "a.jpg" passes, while "../a.jpg"
	 * resolves outside and fails. The added separator also rejects the folder itself and a sibling
	 * such as "folder2". If resolution fails, the name is rejected.
	 */
	private static boolean staysInFolder(String name)
	{
		try
		{
			File base = new File(Utils.getFolderPath()).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	/**
	 * Sets the status to "Pending" before starting a DownloadTask, whose finally block sets
	 * "Complete". On API 11 and up it uses the thread pool, so the full and thumbnail downloads
	 * can run at once rather than queued one by one. If the launch throws, the status goes
	 * straight back to "Complete".
	 */
	@TargetApi(11)
	void downloadFile(String fileUrl) 
	{

		File urlfile = new File(fileUrl);
		Settings.Download_file_status = "Pending";
		try 
		{
			downloadTask = new DownloadTask(contextToBindTo);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
			{
				downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileUrl);
			} 
			else 
			{
				downloadTask.execute(fileUrl);
			}

		} 
		catch (Exception e)
		{
			e.printStackTrace();
			Settings.Download_file_status = "Complete";
		}
	}
}
