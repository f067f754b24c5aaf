/*
 * Shows a list screen that, on every start, posts the stored SIP user id, password and an
 * Encrypkey value to the sms_history endpoint on a background AsyncTask. It hands the reply to
 * JsonHelper.getBlockUserlist, and when the parsed text contains "success" it binds an SMSAdapter
 * over the shared static MyArray.Blocklist. The task is published through the static
 * Settings.mAsynTask field and reset to null once it finishes. Rows prefer a device contact found
 * by number and otherwise fall back to the server name plus the number's first character as a text
 * avatar.
 */
package com.velnenia.screens;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.JsonHelper;
import com.velnenia.utils.json.MyArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SMSHistory_old extends ListActivity {

	// Ui View.
	TextView bckbtn, pageheadrview;
	ProgressBar progressBar;
	ProgressDialog dialog;

	// Array Global
	List<String> numberlist = null;
	Context context = this;

	// Local Adapter.
	SMSAdapter smsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sms_listing_item);
		init();
	}

	/**
	 * Intialization of View.
	 * 
	 */
	void init() {
		pageheadrview = (TextView) findViewById(R.id.info);
		bckbtn = (TextView) findViewById(R.id.bk_button);
		pageheadrview.setText(R.string.block_list);
		progressBar = (ProgressBar) findViewById(R.id.Progress);
	}

	@Override
	public void onBackPressed() {
		this.finish();
		// Clearing the shared static list after finish keeps it from outliving this screen.
		MyArray.Blocklist = null;
	}

	/**
	 * This method is used to initialize array listing.
	 */
	void initializeArray() {
		// Reuses the existing list object when there is one, so any holder of that reference sees
		// it emptied rather than replaced.
		if (numberlist == null)
			numberlist = new ArrayList<String>();
		else
			numberlist.clear();
	}

	String getStringfromArray() {

		String mCodeString = null;
		// Joins the numbers as comma-separated text by stripping the brackets from List.toString.
		// For [123, 456] the text "[123, 456]" has length 10, and substring(1, 9) gives "123,
		// 456". A null or empty list returns null.
		if ((numberlist != null) && (numberlist.size() > 0)) {
			mCodeString = numberlist.toString();
			mCodeString = mCodeString.substring(1,
					mCodeString.trim().length() - 1);
			return mCodeString;
		} else
			return mCodeString;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so coming back to this screen requests the history again.
		getsmslist();
	}

	/**
	 * Get all sms history from server.
	 */
	void getsmslist() {

		Settings.mAsynTask = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				Utils.startProgressBar(progressBar);
			}

			@Override
			protected String doInBackground(String... params) {
				String mresponseStr = null;
				try {
					Map<String, Object> nameValuePairs = new HashMap<String, Object>();

					nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
					// Any exception while building the request or inside RunAPI becomes a null
					// result for onPostExecute.
					mresponseStr = Utils
							.RunAPI("https://www.voip-provider.example/API-JSON/sms_history.php",
									nameValuePairs);

				} catch (Exception e) {
					mresponseStr = null;
				}
				return mresponseStr;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					String json = JsonHelper.getBlockUserlist(result,
							SMSHistory_old.this);
					if (json != null) {
						// The list is built only when the parsed text contains "success". Any
						// other non-null text is shown to the user as it is, and a null parse
						// result shows nothing.
						if (json.contains("success")) {
							setAdapter();
						} else {

							Utils.showOkDialog(json, SMSHistory_old.this);
						}
					}
				} catch (Exception e) {
					Utils.showOkDialog(e.toString(), SMSHistory_old.this);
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
		// The task is passed to Utils.runonAsynTask only when a network is reported. Otherwise an
		// internet error message is shown instead.
		if (Utils.isNetworkAvailable(SMSHistory_old.this)) {
			Utils.runonAsynTask();
		} else {
			Utils.showInternetErrorMessage(SMSHistory_old.this);
		}
	}

	/**
	 * Set local Adapter.
	 */
	void setAdapter() {

		// Does nothing while MyArray.Blocklist is null. Otherwise a fresh adapter over the current
		// shared list replaces the previous one.
		if (MyArray.Blocklist != null) {
			if (smsAdapter != null) {
				smsAdapter = null;
			}
			getListView().invalidate();

			smsAdapter = new SMSAdapter(context, MyArray.Blocklist);
			getListView().setAdapter(smsAdapter);
		}
	}

	class SMSAdapter extends BaseAdapter {

		final Context mcontext;
		final List<HashMap<String, String>> list;
		final LayoutInflater inflater;

		public SMSAdapter(Context context, List<HashMap<String, String>> local) {
			mcontext = context;
			list = local;
			inflater = LayoutInflater.from(mcontext);
		}

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				view = inflater.inflate(R.layout.sms_listing_item, null);
			}

			HashMap<String, String> hmap = list.get(position);

			// Get Fields for View
			TextView nameView = (TextView) view
					.findViewById(R.id.screen_tab_contacts_item_textView_displayname);

			ImageView ivAvatar = (ImageView) view
					.findViewById(R.id.screen_tab_contacts_item_imageView_avatar);

			TextView titleview = (TextView) view.findViewById(R.id.header);

			CheckedTextView unBlock = (CheckedTextView) view
					.findViewById(R.id.unblock);

			String name = hmap.get("name");
			String contactid = hmap.get("contactid");
			String mNgNid = hmap.get("number");

			NgnContact contact = NGNContacts.getContactbyNumber(mNgNid);

			if (contact != null) {

				if (contact != null) {

					// With a non-empty image URL, the letter header is hidden and the image is
					// loaded into the avatar. Otherwise the avatar is cleared and the number's
					// first character is shown. This needs a non-empty number, since substring(0,
					// 1) throws on an empty string.
					if ((contact.getImageUrl() != null)
							&& (!contact.getImageUrl().equalsIgnoreCase(""))) {

						if (titleview.getVisibility() == View.VISIBLE) {
							titleview.setVisibility(View.INVISIBLE);
						}
						Utils.displayImage(contact.getImageUrl(), ivAvatar,
								SMSHistory_old.this.context);
					} else {
						ivAvatar.setImageDrawable(null);
						titleview.setVisibility(View.VISIBLE);
						titleview.setText(mNgNid.substring(0, 1));
					}

					nameView.setText(contact.getmDisplayName());
				}
			} else {
				// Without a matching device contact, the server name is used only when it is
				// non-empty, and the number's first character fills the letter header.
				if (name != null && name.length() > 0) {
					nameView.setText(name);
				}
				if (titleview.getVisibility() == View.INVISIBLE) {
					titleview.setVisibility(View.VISIBLE);
				}
				String mtitle = mNgNid.substring(0, 1);
				titleview.setText(mtitle);

			}

			return view;

		}
	}

}
