/*
 * Shows a detail screen for either one call-log entry or one bare phone number: the name or
 * number, the call time, a photo, and buttons to call, message, add or view the contact, or go
 * back. onCreateView reads the fragment arguments and fills the views that init_hit bound. It also
 * sets a tag on the contact button, and onClick later reads that tag to choose between creating
 * and viewing a contact. The photo comes from local storage when its file name is already recorded
 * as downloaded and the file exists. Otherwise a thumbnail is shown while downloadFile fetches the
 * full picture on a background DownloadTask and redraws it after a fixed five-second timer.
 */
package com.velnenia.screens;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.models.CallerInfo;
import com.velnenia.utils.Global;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;
import com.velnenia.utils.contacts.ContactsWrapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.TreeMap;

import org.apache.http.client.methods.HttpPost;

public class VoiceCallDetailPage extends SherlockFragment  implements View.OnClickListener{
private TextView m_name, m_number, m_time;
	private Button Phonebtn, PhoneMessage;
	TreeMap<String, Object> hash_detail = null;
	ImageView  Contact_Image; 
	ImageButton createBtn;
	String mobile = null, voice_url = null, pos = null;
	String call_time = null,data_usageStr = null;
	/**
	 * Chooses where the number comes from: true means a bare number argument, false means an index
	 * into the call-log list.
	 */
	private Boolean booln;
	NgnContact caller;
	/**
	 * These defaults are replaced by localized strings in onCreateView; createBtn's tag is always
	 * set to one of these two exact objects, and onClick compares against them.
	 */
	String txt_ViewContact = "View contact", txt_AddContact = "Create contact";

	/**
	 * Lets a host take over the back button; without a listener, onClick falls back to the
	 * activity's own back handling.
	 */
	public interface OnQuitListener {
		public void onQuit();
	}

	private OnQuitListener quitListener;

	public void setOnQuitListener(OnQuitListener l) {
		this.quitListener = l;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.voicecall_detail_page,container, false);
		init_hit(view);
		new Utils(getActivity());
		txt_ViewContact = getString(R.string.view_contact);
		txt_AddContact = getString(R.string.create_new_contact);

		// With booln true only a bare number is shown, so the time line is hidden and call_time
		// stays empty.
		booln = getArguments().getBoolean("booln");
		if (booln) {

			mobile = getArguments().getString("NumberVal");
			m_time.setVisibility(View.GONE);
			call_time = "";
		} else {

			// Position indexes the static CallLogModifyFragment.Ahistorylist, which must already
			// hold that entry; the -1 default is not a valid index, so get would throw.
			int Id = getArguments().getInt("Position", -1);
			hash_detail = CallLogModifyFragment.Ahistorylist.get(Id);
			String _number = hash_detail.get("Number").toString();
			String _time = hash_detail.get("Date").toString();
			Utils.e("", " Time in call log page--------- " + _time);
			call_time = _time;
			// The raw stored date is replaced by the same date formatted for the app's selected
			// language, using the pattern shown.
			call_time = Utils.localizeDate(call_time, new Locale(Utils.getSelectLanguage(getActivity())),"EEE MMM dd  yyyy HH:mm:ss");

			mobile = _number;

		}
		// SIP numbers get an in-app text button and other numbers an SMS button; onClick repeats
		// the same test to pick where a message goes.
		if(!Utils.isSipNumber(Utils.getNormalizedNumber(mobile)))
			PhoneMessage.setText(R.string.send_sms);
		else
			PhoneMessage.setText(R.string.send_text);

        // Whitespace is removed before the lookup, so "555 0100" and "5550100" find the same
        // contact.
        caller = NGNContacts.getContactbyNumber(mobile.replaceAll("\\s", ""));
        if(caller !=null) {
            String _nme = caller.getmDisplayName();
            if(_nme !=null)
            {
                m_name.setText(_nme);
            }
            m_number.setText(mobile);
            m_time.setText(call_time);
            createBtn.setTag(txt_ViewContact);
            // A matched contact with a null or empty name is treated like an unknown number: the
            // label reads Unknown and the button offers to create a contact.
            if(_nme==null || _nme.length()==0)
            {
                m_name.setText("Unknown");
                m_number.setText(mobile);
                m_time.setText(call_time);
                createBtn.setTag(txt_AddContact);
            }
        }
        else
        {
            // With no match, the number passed through getNumberwithPlus stands in as the name.
            m_name.setText(Utils.getNumberwithPlus(mobile));
            m_number.setText(mobile);
            m_time.setText(call_time);
            createBtn.setTag(txt_AddContact);
        }

        if(caller!=null && caller.getImageUrl()!=null && caller.getImageUrl().length()!=0)
        {
            // The photo's file name is the part after "profiles/". For a URL ending in
            // profiles/ab12.jpg, arr[1] is ab12.jpg; a URL without that segment gives a
            // one-element array, and arr[1] throws.
            String[] arr = caller.getImageUrl().split("profiles/");
            String value = Utils.getdownloadpicfull(Global.getAppContext());
            File storagePath = new File(Utils.getFolderPath());
            File myFile = new File(storagePath, arr[1]);
            // The full picture is used only when both checks pass: the name appears in the stored
            // downloaded list (a plain substring test) and the file exists in the folder.
            if(value.contains(arr[1]) && myFile.exists())
            {
                String path = Utils.getprofilepath(caller.getImageUrl());
                Utils.displayImage(path, Contact_Image, getActivity());
            }else {
                // Otherwise the thumbnail is shown at once, and the full picture is fetched and
                // later swapped in by downloadFile's timer.
                String path = Utils.getthumbnailpath(caller.getImageUrl());
                Utils.displayImage(path,Contact_Image,getActivity());
                downloadFile(caller.getImageUrl());
            }
        }
        else
        {
            Contact_Image.setImageResource(R.drawable.setup_user);
        }

		return view;
	}


	/**
	 * Binds every view field and routes all five clickable views to this fragment's onClick;
	 * onCreateView calls it before it touches any of these fields.
	 */
	private void init_hit(View v){
		m_name = (TextView) v.findViewById(R.id.c_name);
		m_number = (TextView) v.findViewById(R.id.number);
		m_time = (TextView) v.findViewById(R.id.time);
		
		
		Phonebtn =(Button) v.findViewById(R.id.freecall_btn);
		PhoneMessage =(Button) v.findViewById(R.id.message_btn);
		
		Contact_Image=(ImageView) v.findViewById(R.id.ContactImage);
		createBtn = (ImageButton) v.findViewById(R.id.Add_contact);

		View backImg = v.findViewById(R.id.bk_button);

		Contact_Image.setOnClickListener(this);
		backImg.setOnClickListener(this);
		PhoneMessage.setOnClickListener(this);
		Phonebtn.setOnClickListener(this);
		createBtn.setOnClickListener(this);

        Utils.setFontStyle(getActivity(), Phonebtn);
        Utils.setFontStyle(getActivity(), PhoneMessage);
	}

	
	
	
	
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ContactImage:
			// Opens imagepreview1 with the full image URL only when the contact has one; tapping
			// the placeholder does nothing.
			if(caller!=null && caller.getImageUrl()!=null && caller.getImageUrl().length()!=0)
			{
				Intent firstpage = new Intent(getActivity(), imagepreview1.class);
				firstpage.putExtra("file", caller.getImageUrl());
				startActivity(firstpage);
			}
			break;

		case R.id.bk_button:

			if (quitListener != null) {
				quitListener.onQuit();
			} else {
				getActivity().onBackPressed();
			}
			break;

		case R.id.message_btn:

			try {
			
				// For a non-SIP number, the shown number is also copied, trimmed, into the shared
				// Settings.TO_INPUT before the SMS screen starts; any exception is swallowed, and
				// only the log line in finally runs.
				if(!Utils.isSipNumber(Utils.getNormalizedNumber(mobile)))
				{
					Intent SendSMS = new Intent(getActivity(), SMSActivity.class);
					Settings.TO_INPUT=m_number.getText().toString().trim();
					SendSMS.putExtra("con", m_number.getText().toString());
					startActivity(SendSMS);
				}
				else
				{
					Utils.expertChatPage(m_number.getText().toString(),getActivity());
				}
			}

			catch (Exception e1) {
			} finally {
				Utils.e("", " Msg----- ");
			}

			break;
		case R.id.freecall_btn:
			try {

				// Settings.Poplist is shared, so it is cleared before building and again right
				// after being copied into option, which leaves it empty afterwards.
				Settings.clearPoplist();
				if(Utils.isSipNumber(Utils.getNormalizedNumber(m_number.getText().toString())))
				{
					NgnContact contact = NGNContacts.getNgnContact(Utils.getNormalizedNumber(m_number.getText().toString()).toString());
					
					// A SIP number that maps to a known contact gets three choices, with the free
					// in-app call first; every other number gets only the credits and dialpad
					// choices, so option always holds two or three entries.
					if (contact != null) {

						Settings.Poplist.add(getString(R.string.free_call_to)+" Velnenia");
						Settings.Poplist.add(getString(R.string.credits));
						Settings.Poplist.add(getString(R.string.gsm_call_via_iphone_dialpad));
					} 
					else {

						Settings.Poplist.add(getString(R.string.credits));
						Settings.Poplist.add(getString(R.string.gsm_call_via_iphone_dialpad));
					}
					
				}
				else
				{
					Settings.Poplist.add(getString(R.string.credits));
					Settings.Poplist.add(getString(R.string.gsm_call_via_iphone_dialpad));
				}
				
				
				
				String[] option = Settings.Poplist.toArray(new String[Settings.Poplist
						.size()]);
				Settings.clearPoplist();
				if(option!=null && option.length>0)
				{
					// The number is normalized and stripped of separators such as spaces and
					// dashes before it is handed to call_Contact with the choices.
					Utils.call_Contact(option, getActivity(),PhoneNumberUtils.stripSeparators(Utils.getNormalizedNumber(m_number.getText().toString())));
				}
			}

			catch (Exception e) {
			} finally {

				Utils.e("", " Free Call To Velnenia----- ");
			} 

			break;

		case R.id.Add_contact:

			// The tag holds one of the two strings set in onCreateView. Create contact opens the
			// system insert screen with the shown number prefilled as the name.
			if(createBtn.getTag().equals(txt_AddContact)) {
				Intent intent = new Intent(Intent.ACTION_INSERT);
				intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
				intent.putExtra(ContactsContract.Intents.Insert.NAME, m_number.getText().toString());
				startActivity(intent);
			}
			else
			{
				// Viewing looks up the contact by the shown number and opens it by its person id;
				// contactContentUri is only logged. When no contact matches, the tap has no
				// effect.
				CallerInfo callerInfo=ContactsWrapper.getInstance().findCallerInfo(getActivity(), m_number.getText().toString());
				if(callerInfo!=null) {
					final Uri uri = callerInfo.contactContentUri;
					Utils.e("", "contact uri is -- " + uri.toString());
					Uri newURI=ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, callerInfo.personId);
					Utils.e("", "contact uri is new  -- " + newURI.toString());

					final Intent intent = new Intent(Intent.ACTION_VIEW,newURI);
					startActivity(intent);
				}
			}
			break;
			
	}
		

	}
	/**
	 * Offers call choices for _number in a list dialog. The free-call choice dials only numbers
	 * that start with "+", passing them to Utils.CallSet without the plus and with mode 0; a
	 * number without a leading plus makes that choice do nothing.
	 */
	public void showDialog(final String _number) {
		try {
			final String listOption[] = {
					getString(R.string.free_call_to) + " Velnenia",
					getString(R.string.free_call_to) + " Velnenia", "Cancel" };

			new AlertDialog.Builder(getActivity()).setItems(listOption,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Do the stuff that corresponds to the chosen menu
							// item

							if (listOption[which]
									.contains(getString(R.string.free_call_to)
											+ " Velnenia")) {

								if (_number.startsWith("+")) {

									Utils.CallSet(_number.substring(1),
											getActivity(), 0);
								}
							}

							else if (listOption[which]
									.contains("CALL VIA Velnenia CREDITS")) {

								Utils.CallSet(_number, getActivity(), 1);
							}

							if (listOption[which].contains("Cancel")) {
								dialog.cancel();

							}
						};
					}).create().show();
		} catch (Exception e) {

		}

	}
	/**
	 * Starts a background download of fileUrl. In finally, its file name is appended to the stored
	 * list of downloaded pictures, so the name is recorded whether or not the task started. As in
	 * onCreateView, fileUrl must contain "profiles/".
	 */
	void downloadFile(String fileUrl) {
		File direct = new File(fileUrl);


		try
		{
			downloadTask = new DownloadTask(getActivity());
			// From API 11, executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run
			// alongside other AsyncTasks instead of queuing behind them; older versions use plain
			// execute.
			if (Build.VERSION.SDK_INT >= 11)
				downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileUrl);
			else
				downloadTask.execute(fileUrl);
		}catch(Exception e)
		{e.printStackTrace();}
		finally
		{
			final String xyz = fileUrl;
			String[] abc = fileUrl.split("profiles/");
			String value = Utils.getdownloadpicfull(Global.getAppContext());

			// Names are joined with no separator: a stored ab12.jpg plus a new cd34.jpg gives
			// ab12.jpgcd34.jpg, which onCreateView's contains test still matches.
			value = value + abc[1];

			Utils.setdownloadpicfull(value, Global.getAppContext());

			// give the download some time, then show the full-size picture
			new CountDownTimer(5000, 1000) {

				public void onTick(long millisUntilFinished) {}

				// Runs once, five seconds after start, and shows the full-size path whether or not
				// the download has finished; onTick is ignored.
				public void onFinish() {

					String path = Utils.getprofilepath(xyz);
					Utils.displayImage(path, Contact_Image, getActivity());
				}
			}.start();

		}

	}

	/**
	 * Holds the running download; the task sets this field back to null itself when doInBackground
	 * ends.
	 */
	DownloadTask downloadTask;
	/**
	 * Fetches one image URL, decodes it as a Bitmap and saves it under the file name after
	 * "profiles/"; the returned bitmap goes to an empty onPostExecute, so the display is refreshed
	 * only by downloadFile's timer.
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
			@SuppressWarnings("unused")
			HttpPost hpost = new HttpPost(link);
			Bitmap bitmap2 = null;
			HttpURLConnection con = null;
			InputStream inputStrem = null;

			// download image
			try {
				// A plain GET through HttpURLConnection; a stream that does not decode gives a
				// null bitmap, and then nothing is saved.
				URL url = new URL(link);
				con = (HttpURLConnection) url.openConnection();

				inputStrem = con.getInputStream();
				bitmap2 = BitmapFactory.decodeStream(inputStrem);

				if (bitmap2 != null) {
					if (link.contains("profiles/")) {
						SipChatManage.saveImage2(bitmap2,link.split("profiles/")[1].trim());
					}
				}
			} catch (IOException e) {
				// On an IOException the task returns null, after the finally block has run.
				e.printStackTrace();
				return null;
			} finally {
				// Runs on success and on failure alike: closes the stream and the connection,
				// clears downloadTask and calls SipChatManage.loadFolder.
				Utils.closeQuietly(inputStrem);
				if (con != null)
					con.disconnect();
				downloadTask = null;
				SipChatManage.loadFolder();
			}

			return bitmap2;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
		}
	}
}
