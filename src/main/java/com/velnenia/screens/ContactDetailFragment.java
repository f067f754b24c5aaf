/*
 * Shows one contact's detail screen from fragment arguments ("Name", "Number", "check",
 * "othernumber", "otheremail", "position") and offers calling, chat, SMS invite, editing,
 * favourites and a photo view. onCreateView inflates the layout and wires every button in
 * init_hit, and it registers a receiver that refreshes presence. onStart then requests contact
 * rates in the background, loads the photo (starting a full-size download when needed), and calls
 * logpr to build one row per phone number and email. logpr also fills the static ClientNumber list
 * that the call and message buttons read, and onStop clears it again. Shared settings state
 * (Settings.Poplist, Settings.mAsynTask, NGNContacts favourite lists) is read and changed here.
 */
package com.velnenia.screens;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.velnenia.Contacts.ContactClient;
import com.velnenia.Contacts.ContactQuery;
import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.models.CallerInfo;
import com.velnenia.ui.SipHome;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Global;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;
import com.velnenia.utils.contacts.ContactsWrapper;
import com.velnenia.utils.json.JsonHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;

public class ContactDetailFragment extends SherlockFragment {

	/**
	 * Static, so every instance shares it; sorry_dialog and Call_Dialog store the number here
	 * before showing a dialog, and the dialog's click handler reads it back.
	 */
	private static String Final_number = "";
	/**
	 * Static list of this contact's numbers that matched ContactClient.ClientNumber, with "Cancel"
	 * appended as its last entry before a chooser is shown. logpr rebuilds it and onStop nulls it,
	 * so the call and message buttons depend on logpr having run since the last onStop.
	 */
	private static ArrayList<String> ClientNumber = null;
	private static int position = -1;
	/**
	 * Static holder of the contact last toggled by the favourite button; it is looked up first in
	 * NGNContacts.getNgnContact and then in getfromALLNgnContact.
	 */
	public static NgnContact contact_obj = null;
	/**
	 * Row data built by logpr: each map holds "icon", "value", "image" and "type" ("phone" in
	 * Ahmap, "email" in Ehmap).
	 */
	private ArrayList<HashMap<String, Object>> Ahmap;
	private ArrayList<HashMap<String, Object>> Ehmap;
	ArrayList<String> Alist, Elist;
	public String[] call;
	private Button ViewContact;
	private OnQuitListener quitListener;

	public void setOnQuitListener(OnQuitListener l) {
		this.quitListener = l;
	}

	private TextView m_name, Txt_status;
	TextView Contact_Image_textview;
	ImageView Contact_Image;
	private Button PhoneSMS, PhoneMessage, PhoneVideo, Phonebtn;
	private TextView Txt_num, Txt_email;
	TextView editContact, fav;
	RelativeLayout layoutCall;
	View insertPoint, insertEmail;
	private String mobile = "", data = "";
	private String Dialog_option[] = { "Call", "Cancel" };
	private String Free_type = "Audio";
	TextView smsrate, callrate;
	TextView inviteButton;
	ProgressDialog dialog;
	SharedPreferences pref;
	List<NgnContact> mlist;
	ImageView prenceStatus;
	String option[];
	ProgressBar upDownProgress;
	ImageView progress_bg;
	DownloadTask downloadTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.contacts_detail, container, false);
		init_hit(v);
		new Utils(getActivity());
		// The receiver stays registered until onDestroyView, so presence updates reach this screen
		// only while its view exists.
		IntentFilter in = new IntentFilter();
		in.addAction("com.velneniaAPP.update_contacts");
		getActivity().registerReceiver(updateContactReciever, in);
		return v;
	}

	/**
	 * Binds every view, sets the initial presence, favourite and button states from the arguments,
	 * and attaches all click handlers; it reads getArguments() throughout, so the fragment must be
	 * created with "Name" and "Number" set.
	 */
	private void init_hit(View v) {
		inviteButton = (TextView) v.findViewById(R.id.invite_send);
		fav = (TextView) v.findViewById(R.id.fav_set);
		pref = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		Phonebtn = (Button) v.findViewById(R.id.freecall_btn);
		PhoneMessage = (Button) v.findViewById(R.id.message_btn);
		PhoneSMS = (Button) v.findViewById(R.id.sms_btn);
		prenceStatus = (ImageView) v.findViewById(R.id.presence_status);

		RelativeLayout Invitecontainer = (RelativeLayout) v
				.findViewById(R.id.Invitecontainer);

		editContact = (TextView) v.findViewById(R.id.editC_button);

		ViewContact = (Button) v.findViewById(R.id.view_contact);

		Contact_Image = (ImageView) v.findViewById(R.id.ContactImage);
		upDownProgress = (ProgressBar) v.findViewById(R.id.updown_progressbar);
		progress_bg = (ImageView) v.findViewById(R.id.progress_bg);

		Contact_Image_textview = (TextView) v.findViewById(R.id.header);

		m_name = (TextView) v.findViewById(R.id.c_name);
		Txt_num = (TextView) v.findViewById(R.id.txt_number);
		Txt_email = (TextView) v.findViewById(R.id.txt_number1);
		Txt_status = (TextView) v.findViewById(R.id.c_status);
		insertPoint = v.findViewById(R.id.insert_point);
		insertEmail = v.findViewById(R.id.insert_email);

		Utils.e("**WG*", "val at Name" + getArguments().getString("Name"));
		Utils.e("**WG*", "val at Number" + getArguments().getString("Number"));
		Utils.setFontStyle(getActivity(), PhoneMessage);
		Utils.setFontStyle(getActivity(), Phonebtn);

		// The presence icon becomes the online image only when the contact is known and currently
		// online; an unknown number hides the icon instead.
		NgnContact contact = NGNContacts.getNgnContact(getArguments().getString("Number"));
		if (contact != null) {
			if (contact.getStatusCurrent()) {
				prenceStatus.setImageResource(R.drawable.user_online);
			}
		} else
			prenceStatus.setVisibility(View.INVISIBLE);

		// Argument "check" equal to 1 shows the call button; any other value, or a missing one
		// (default 0), hides it, and the block below then shows the invite button instead of the
		// call and message buttons.
		Phonebtn.setVisibility(getArguments().getInt("check", 0) == 1 ? View.VISIBLE
				: View.GONE);

		// The favourite label is chosen by display name, so two contacts with the same name share
		// one favourite state.
		if (NGNContacts.FavoriteNamelist != null &&
				NGNContacts.FavoriteNamelist.contains(getArguments().getString("Name")))
			fav.setText(R.string.fav_remove);
		else {
			fav.setText(R.string.add_to_favoities);
			fav.setVisibility(View.VISIBLE);
		}

		if (Phonebtn.getVisibility() == View.GONE) {
			inviteButton.setVisibility(View.VISIBLE);
			Invitecontainer.setVisibility(View.GONE);
			PhoneMessage.setVisibility(View.GONE);
		} else if (Phonebtn.getVisibility() == View.VISIBLE) {
			inviteButton.setVisibility(View.GONE);
			Invitecontainer.setVisibility(View.VISIBLE);
			PhoneMessage.setVisibility(View.VISIBLE);
		}

		if (getArguments().getString("Name").trim() != "")
			m_name.setText(getArguments().getString("Name").trim());

		editContact.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The regex removes every run of characters that are not letters, digits,
				// underscore or comma, so "+44 20-7946" becomes "44207946" before the caller
				// lookup.
				mobile = getArguments().getString("Number").trim()
						.replaceAll("[^\\w,]+", "");
				mobile = mobile.startsWith("+") ? mobile.replaceFirst("+", "")
						: mobile;
				// Edits the matching phone contact through the system editor using the personId of
				// the found CallerInfo, then leaves this screen; when no caller info matches, the
				// tap does nothing.
				ContactsWrapper contactsWrapper = ContactsWrapper.getInstance();
				CallerInfo callerInfo = contactsWrapper.findCallerInfo(
						getActivity(), mobile);
				if (callerInfo != null) {
					Uri contactContentUri = callerInfo.contactContentUri;
					long id = callerInfo.personId;
					Uri uri = ContentUris.withAppendedId(
							ContactsContract.Contacts.CONTENT_URI, id);
					Utils.e("", "contact uri is new  -- " + uri.toString());
					Intent i = new Intent(Intent.ACTION_EDIT, uri);
					startActivity(i);
					getActivity().onBackPressed();
				}
			}
		});
		Phonebtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// "Cancel" is appended once so it is always the last chooser item;
				// FreeSipCallDialog treats the last index as cancel.
				if (ClientNumber != null
						&& !ClientNumber.contains("Cancel"))
					ClientNumber.add("Cancel");
				mobile = getArguments().getString("Number").trim()
						.replaceAll("[^\\w,]+", "");
				mobile = mobile.startsWith("+") ? mobile.replaceFirst("+", "")
						: mobile;
				// With ClientNumber null, for example after onStop and before logpr runs again, or
				// without SIP registration, the tap does nothing.
				if (Utils.isSipRegisterWithServer(getActivity())
						&& ClientNumber != null) {
					// Fewer than 3 entries means at most one matched number plus "Cancel", so the
					// call goes straight to the argument number; with two matches plus "Cancel"
					// (size 3) the user picks one from FreeSipCallDialog.
					if (ClientNumber.size() < 3) {
						if (Settings.sipParent != null)
							((SipHome) Settings.sipParent).callContact(
									PhoneNumberUtils.stripSeparators(mobile),
									getActivity());
					} else {
						FreeSipCallDialog("Audio");
					}
				}
			}
		});
		PhoneMessage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNetworkAvailable(getActivity())) {

					// Same threshold as the call button: more than two entries (two or more
					// numbers plus "Cancel") opens the chooser in message mode; otherwise chat
					// opens for the stripped argument number.
					if (ClientNumber != null
							&& !ClientNumber.contains("Cancel"))
						ClientNumber.add("Cancel");

					if (ClientNumber != null && ClientNumber.size() > 2) {
						FreeSipCallDialog("Message");
					} else {
						mobile = getArguments().getString("Number").trim()
								.replaceAll("[^\\w,]+", "");
						mobile = mobile.startsWith("+") ? mobile
								.replaceFirst("+", "") : mobile;

						Utils.expertChatPage(mobile, getActivity());
					}
				} else
					Utils.showInternetErrorMessage(getActivity());
			}

		});

		inviteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens an SMS composer for the number with the share message and the referral
				// code as body; any exception from startActivity, such as no SMS app being
				// present, is swallowed.
				mobile = getArguments().getString("Number").replaceAll(
						"[^\\w,]+", "");
				Intent intentsms = new Intent(Intent.ACTION_VIEW, 
						Uri.parse("sms:" + mobile));
				try {

					intentsms
							.putExtra(
									"sms_body",
									getString(R.string.share_app_message)
											+ Settings.Referral_Code);
					startActivity(intentsms);
				} catch (Exception e) {

				}
			}
		});

		Contact_Image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String pos = getArguments().getString("position");

				NgnContact contact = NGNContacts
						.getNgnContact(getArguments().getString("Number"));
				// The preview opens only when the contact has a non-empty image URL, which is
				// passed on as the "file" extra.
				if (contact != null && contact.getImageUrl() != null
						&& contact.getImageUrl().length() != 0) {

					final Intent firstpage = new Intent(getActivity(),
							imagepreview1.class);
					firstpage.putExtra("file", contact.getImageUrl());
					startActivity(firstpage);
				}
			}

		});

		
		
		fav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Falls back to the wider contact list so a number that is not in the main list
				// can still be made a favourite.
				contact_obj = NGNContacts.getNgnContact(getArguments().getString("Number"));
				if (contact_obj == null) {
					contact_obj = NGNContacts.getfromALLNgnContact(getArguments().getString("Number"));
				}
				NgnContact contact = contact_obj;
				try {
					if (contact != null) {
				
						// The label is flipped before the lists change: a name already in
						// FavoriteNamelist shows the add text, because it is about to be removed.
						fav.invalidate();
						if (NGNContacts.FavoriteNamelist.contains(contact
								.getmDisplayName()))
							fav.setText(R.string.add_to_favoities);
						else
							fav.setText(R.string.fav_remove);
						// AllNGNFavorite and FavoriteNamelist are appended together, so a name's
						// index in FavoriteNamelist is also its contact's index in AllNGNFavorite;
						// the removal branch relies on that pairing.
						if (NGNContacts.AllNGNFavorite != null
								&& NGNContacts.FavoriteNamelist != null) {
							if (!NGNContacts.FavoriteNamelist
									.contains(contact.getmDisplayName())) {
								contact.setmFav(1);
								NGNContacts.AllNGNFavorite.add(contact);
								NGNContacts.FavoriteNamelist.add(contact
										.getmDisplayName());
								NGNContacts.addFavorite(contact.getmId(),
										contact.getmDisplayName(),
										contact.getmFirstnumber());
							} else {
								// Removes by index first, because indexOf must still find the name
								// before it is removed from FavoriteNamelist on the next line.
								NGNContacts.AllNGNFavorite
										.remove(NGNContacts.FavoriteNamelist.indexOf(contact.getmDisplayName()));
								NGNContacts.FavoriteNamelist.remove(contact.getmDisplayName());
								NGNContacts.deleteFavorite(String
										.valueOf(contact.getmId()));
							}

						}
					}
				} catch (Exception e) {
				}
			}
		});

		// The SMS button is hidden and its handler does nothing.
		PhoneSMS.setVisibility(View.GONE);
		PhoneSMS.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		TextView btnCancel = (TextView) v.findViewById(R.id.bk_button);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A listener set through setOnQuitListener replaces the default back navigation;
				// in both cases the "all" filter of ContactPageFragment is clicked afterwards if
				// that view exists.
				if (quitListener != null)
					quitListener.onQuit();
				else
					getActivity().onBackPressed();

				if (ContactPageFragment.clientAll != null) {
					ContactPageFragment.clientAll.performClick();
				}
			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();
		// contactRateAPI runs first so the rate request is in flight while the rows are built; any
		// exception is swallowed, and logpr still runs from finally, so rows are built even if
		// loading the photo fails.
		try {
			contactRateAPI();
			Alist = new ArrayList<String>();
			Elist = new ArrayList<String>();
			// The empty lists created just above are replaced by the argument lists, which may be
			// null when those keys are absent.
			Alist = getArguments().getStringArrayList("othernumber");
			Elist = getArguments().getStringArrayList("otheremail");
			Utils.getProfilePrf(getActivity());
			getPhoto();
		} catch (Exception e) {

		} finally {
			// Rebuilds the number and email rows and the static ClientNumber list on every start,
			// because onStop discards them.
			logpr();
		}
	}

	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Dropping the lists here forces logpr to recreate them on the next onStart; the static
		// ClientNumber goes too, which disables the call button until then.
		Alist = null;
		Elist = null;
		Ahmap = null;
		ClientNumber = null;
		Ehmap = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (updateContactReciever != null) {
			getActivity().unregisterReceiver(updateContactReciever);
			// The reference is kept, so a view created again registers the same receiver.
		}
	}

	/**
	 * Picks which image to show: the full picture from the local folder when it was downloaded
	 * earlier, otherwise the thumbnail, after which it starts a full download. The method always
	 * returns null; the picture is set on Contact_Image as a side effect.
	 */
	private Bitmap getPhoto() {

		Bitmap photo = null;
		String position = getArguments().getString("position");
		NgnContact contact = NGNContacts
				.getNgnContact(getArguments().getString("Number"));
		if (contact != null && contact.getImageUrl() != null) {

			/*
			 * the list of already downloaded full images is kept in the
			 * shared preferences; show the full image if it was downloaded,
			 * otherwise show the thumbnail and download the full image
			 */

			String str[] = contact.getImageUrl().split("profiles/");
			// str[1] is the part of the image URL after "profiles/", e.g. "…/profiles/abc.jpg"
			// gives "abc.jpg". path1 is one concatenated string of downloaded names, so a check
			// for "abc.jpg" succeeds on "def.jpgabc.jpg".
			String path1 = Utils
					.getdownloadpicfull(Global.getAppContext());

			// folder where the downloaded pictures are saved
			File file = new File(Utils.getFolderPath());
			File myFile = new File(file + "/" + str[1]);

			// full image already downloaded and present in the folder
			if (path1.contains(str[1]) && myFile.exists()) {
				// Both conditions are needed, because downloadFile records the name before the
				// download finishes; the file's presence confirms the download.
				String picUrl = Utils.getprofilepath(contact.getImageUrl());
				Utils.displayImage(picUrl, Contact_Image, getActivity());
				progress_bg.setVisibility(View.GONE);
				upDownProgress.setVisibility(View.GONE);
			}

			// if full picture is not downloaded
			else {

				// The progress overlay stays visible until a later getPhoto call finds the
				// downloaded file.
				progress_bg.setVisibility(View.VISIBLE);
				upDownProgress.setVisibility(View.VISIBLE);

				String picUrl = Utils.getthumbnailpath(contact.getImageUrl());
				Utils.displayImage(picUrl, Contact_Image, getActivity());

				downloadFile(contact.getImageUrl());

			}

		}
		return photo;
	}

	/**
	 * Lists ClientNumber as dialog items; any item except the last ("Cancel") calls or chats with
	 * that number depending on type ("Audio" or "Message").
	 */
	private void FreeSipCallDialog(String type) {

		// The items are copied when the dialog opens, so later changes to ClientNumber do not
		// affect an open dialog.
		final String TempArr[] = ClientNumber.toArray(new String[ClientNumber
				.size()]);
		Free_type = type;

		new AlertDialog.Builder(getActivity()).setItems(TempArr,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						// the last item is "Cancel"
						if (which < TempArr.length - 1) {
							// Unlike the direct path, the chosen number is only trimmed, not
							// stripped of other characters, before the call.
							String num = TempArr[which];
							mobile = num.trim();
							if (Free_type.startsWith("Audio")) {
								try {
									((SipHome) Settings.sipParent).callContact(
											PhoneNumberUtils
													.stripSeparators(mobile),
											getActivity());
								} catch (Exception e) {

								} finally {
									dialog.cancel();
								}

							} else if (Free_type.contains("Message")) {
								try {
									Utils.expertChatPage(mobile, getActivity());
								} catch (Exception e) {

								} finally {
									dialog.cancel();
								}
							} else if (Free_type.contains("SMS")) {

							}
						} else {
							dialog.cancel();
						}
					}
				}).create().show();

	}

	/**
	 * Builds the phone and email row data, records which numbers are app users in ClientNumber,
	 * then inflates one row per entry into insertPoint and insertEmail. Each row is added at index
	 * 0, so rows appear in reverse list order.
	 */
	private synchronized void logpr() {
		if (Ahmap != null && Ehmap != null) {
			Ahmap.clear();
			Ehmap.clear();
		} else {
			Ahmap = new ArrayList<HashMap<String, Object>>();
			Ehmap = new ArrayList<HashMap<String, Object>>();
		}

		// ClientNumber is reused and cleared when present, so calling logpr again does not
		// duplicate numbers.
		if (ClientNumber == null) {
			ClientNumber = new ArrayList<String>();
		} else
			ClientNumber.clear();

		// Holds the keys returned by NGNContacts.getlast8digitNumber so that two spellings of the
		// same number add only one entry to ClientNumber.
		List<String> templist = new ArrayList<String>();

		if (Alist != null) {

			// for each row this is for phone numbers
			for (int i = 0; i < Alist.size(); i++) {
				HashMap<String, Object> hmap = new HashMap<String, Object>();
				hmap.put("icon", R.drawable.add);
				hmap.put("value", Alist.get(i));

				// For each argument number the client list is scanned until an entry contains the
				// normalized number; emails are built only inside this Alist check, so a null
				// Alist also means no email rows.
				if (ContactClient.ClientNumber != null)
					for (int j = 0; j < ContactClient.ClientNumber.size(); j++) {

						String tempnum = Utils.getNormalizedNumber(Alist.get(i)
								.toString());
						
						// A substring match: a client entry "447700900123" contains the normalized
						// "7700900123", so that row is marked online.
						if (ContactClient.ClientNumber.get(j).toString()
								.contains(tempnum)) {

							int image = R.drawable.user_online;
							
							String str8=NGNContacts.getlast8digitNumber(tempnum);

							if (!templist.contains(str8)) {
								ClientNumber.add(tempnum);
								templist.add(str8);
							}

							hmap.put("image", image);
							break;
						}else{
							// Each non-matching entry overwrites "image" with the arrow, and the
							// break on a match keeps the online image; a row with no match ends
							// with the arrow.
							int image = R.drawable.arrow_btn;
							hmap.put("image", image);
						}


					}

				hmap.put("type", "phone");
				Ahmap.add(hmap);
			}

			// for each row this is for emails
			for (int i = 0; i < Elist.size(); i++) {

				// Email rows always get the mail icon and the arrow image; they take no part in
				// ClientNumber.
				HashMap<String, Object> hmap = new HashMap<String, Object>();
				hmap.put("icon", R.drawable.contact_sms);
				hmap.put("value", Elist.get(i));
				hmap.put("image", R.drawable.arrow_btn);
				hmap.put("type", "email");
				Ehmap.add(hmap);
			}
		}

		// Rebuilds the phone rows from scratch; without removeAllViews a second onStart would
		// duplicate every row.
		if (Ahmap != null && Ahmap.size() > 0) {
			((ViewGroup) insertPoint).removeAllViews();
			for (int i = 0; i < Ahmap.size(); i++) {
				
				Utils.e("ContactDetailFrag","i`````"+i);
				final HashMap<String, Object> mhmap = Ahmap.get(i);
				String type = mhmap.get("type").toString().trim();
				final String Value = mhmap.get("value").toString().trim();

				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				View more = vi.inflate(R.layout.more_list_item, null);
				TextView textView = (TextView) more
						.findViewById(R.id.text_view);
				TextView textnumber = (TextView) more
						.findViewById(R.id.status_text);
				ImageView evnt = (ImageView) more.findViewById(R.id.event);
				LinearLayout layoutView = (LinearLayout) more
						.findViewById(R.id.mms_layout_view_parent);
				TextView view=(TextView)more.findViewById(R.id.app_user);
				 ImageView contactapp = (ImageView)more.findViewById(R.id.contact_video);
				// These fields are overwritten for each row, so after the loop they point at the
				// last phone row built, and contactRateAPI's result updates only that row.
				smsrate = (TextView) more.findViewById(R.id.sms_rate);
				callrate = (TextView) more.findViewById(R.id.call_rate);

				// The stored phone type picks the label text and the icon: home, work (both work
				// kinds) or a phone icon for mobile, other and any unknown type.
				int vtype = ContactQuery.getNumType(getActivity(), Value);
				String Ntype = ContactQuery.getNumberType(getActivity(), vtype);
				textView.setText(Ntype);
				callrate.setVisibility(View.VISIBLE);
				callrate.setText(Settings.CALLRATE + " " + Settings.CURRENCY);

				switch (vtype) {
				case CommonDataKinds.Phone.TYPE_HOME:

					evnt.setImageResource(R.drawable.home);
					break;
				case CommonDataKinds.Phone.TYPE_MOBILE:
				case CommonDataKinds.Phone.TYPE_OTHER:
					evnt.setImageResource(R.drawable.contacts_phn);
					break;
				case CommonDataKinds.Phone.TYPE_WORK:
				case CommonDataKinds.Phone.TYPE_WORK_MOBILE:

					evnt.setImageResource(R.drawable.contacts_office);
					break;
				default:
					evnt.setImageResource(R.drawable.contacts_phn);
					break;
				}

				// Rows are inserted at the top, so the last number in Alist is shown first.
				textnumber.setText(Value);

				((ViewGroup) insertPoint).addView(more, 0,
						new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.FILL_PARENT));

				// The app badge is set only when ContactClient.ClientNumber holds this exact
				// number; a known contact also updates the status line through isOnline.
				if(type.contains("phone")){
					
					if (ContactClient.ClientNumber != null
							&& ContactClient.ClientNumber.size() > 0)
						if (ContactClient.ClientNumber.contains(Value)) {
							NgnContact contact = NGNContacts.getNgnContact(Value);
							if (contact != null) {
								if (contact.isAppUser()) {
									contactapp.setVisibility(View.VISIBLE);
									isOnline(contact,contact.getOfftime());
                                 
								} else
									contactapp.setVisibility(View.VISIBLE);
							}else
								contactapp.setVisibility(View.GONE);

						}

					layoutView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							Utils.e("", "------ calling number "+Value);
							// Poplist is shared state, so it is cleared before the options are
							// built. A SIP number with a known contact gets five options (free
							// call first), a SIP number without one gets four, and any other
							// number gets three.
							Settings
							.clearPoplist();
							if (Utils.isSipNumber(Value)) {
									
								NgnContact contact = NGNContacts.getNgnContact(Value);

								if (contact != null) {
									Settings.Poplist
											.add(getString(R.string.free_call_to)
													+ " Velnenia");
									Settings.Poplist.add(getString(R.string.credits));
									Settings.Poplist
											.add(getString(R.string.gsm_call_via_iphone_dialpad));
									Settings.Poplist
									.add(getString(R.string.send_text));
									Settings.Poplist
											.add(getString(R.string.send_sms));
								} else {
									Settings.Poplist.add(getString(R.string.credits));
									Settings.Poplist
											.add(getString(R.string.gsm_call_via_iphone_dialpad));
									Settings.Poplist
									.add(getString(R.string.send_text));
									Settings.Poplist
											.add(getString(R.string.send_sms));
								}
							} else {
								Settings.Poplist.add(getString(R.string.credits));
								
								Settings.Poplist
										.add(getString(R.string.gsm_call_via_iphone_dialpad));
								Settings.Poplist
										.add(getString(R.string.send_sms));

							}
							// The options are copied to an array and Poplist is cleared again
							// before the chooser opens, so the shared list is empty afterwards.
							option = Settings.Poplist
									.toArray(new String[Settings.Poplist.size()]);
							Settings.clearPoplist();
							if (option != null && option.length > 0) {
							Utils.call_Contact(option, getActivity(), Value);
							}
							
						}
					});
					// The SMS rate is shown only on rows that show the app badge.
					if(contactapp.getVisibility()==View.VISIBLE){
						smsrate.setVisibility(View.VISIBLE);
						smsrate.setText(Settings.SMSRATE + " " + Settings.CURRENCY);
					}
				}
			}
		}
			if (Ehmap != null && Ehmap.size() > 0) {

				((ViewGroup) insertEmail).removeAllViews();

				for (int i = 0; i < Ehmap.size(); i++) {
					final HashMap<String, Object> mhmap = Ehmap.get(i);
					String type = mhmap.get("type").toString().trim();
					final String Value = mhmap.get("value").toString().trim();

					LayoutInflater vi = (LayoutInflater) getActivity()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					View more = vi.inflate(R.layout.more_list_item, null);
					LinearLayout layoutView = (LinearLayout) more
							.findViewById(R.id.mms_layout_view_parent);
					ImageView evnt = (ImageView) more.findViewById(R.id.event);
					TextView textView = (TextView) more
							.findViewById(R.id.text_view);
					TextView textnumber = (TextView) more
							.findViewById(R.id.status_text);

					evnt.setImageResource(R.drawable.contacts_mail);
					textView.setText(R.string.email);
					textnumber.setText(Value);
					((ViewGroup) insertEmail).addView(more, 0,
							new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.FILL_PARENT));
					layoutView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// Rows in Ehmap are always typed "email", so a tap opens a chooser for
							// an ACTION_SEND with type message/rfc822 addressed to the value.
							if (type.contains("phone")) {	
								Utils.expertChatPage(Value, getActivity());

							} else {

								Intent intent = new Intent(
										android.content.Intent.ACTION_SEND);
								intent.putExtra(android.content.Intent.EXTRA_EMAIL,
										new String[] { Value });

								intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
										"Sent from Velnenia. Join Now!!");

								intent.setType("message/rfc822");

								startActivity(Intent.createChooser(intent,
										"Choose an Email client :"));
							}
						}
					});
				}
			}
	}

	
	/**
	 * Calls the phone row at position: a SIP number opens Call_Dialog, and any other number is
	 * either handed on with the "code" extra or, when remember-me is set, dialled with a "+"
	 * prefix.
	 */
	private void doCall(int position) {
		if (!Utils.isNetworkAvailable(getActivity()))
			Utils.showInternetErrorMessage(getActivity());
		else {

			String num = Ahmap.get(position).get("value").toString();

			Settings.CHK = Utils.getRememberMeState(getActivity());
			if (Utils.isSipNumber(num)) {
				Call_Dialog(num);

			} else if (!Settings.CHK) {
				Intent i = new Intent(getActivity(), AlertDialog.class);
				i.putExtra("code", num);
				startActivity(i);
			} else {
				// A leading "+" is added to the trimmed number, e.g. "4477009" becomes "+4477009".
				String edit_number = "+" + num.trim();
				Utils.CallSet(edit_number, getActivity(),0);
			}
		}
	}



	/**
	 * Stores the number in the static Final_number, then dials "+" plus its normalized form only
	 * when the user confirms "Call".
	 */
	public void sorry_dialog(String number) {
		Final_number = number;
		new AlertDialog.Builder(getActivity())
				.setMessage(
						"This call will use your  Velnenia credits.")
				.setPositiveButton("Call",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								String edit_number = "+"
										+ Utils.getNormalizedNumber(Final_number);
								Utils.CallSet(edit_number, getActivity(),0);

							}
						}).setNegativeButton("Cancel", null).create().show();

	}

	/**
	 * Matches the tapped item's text against Settings.call_option: the free call option calls
	 * Final_number as is, the "Vedio" option passes 1 instead of 0 to CallSet, and the credits
	 * option dials "+" plus the normalized number.
	 */
	private synchronized void Call_Dialog(String number) {

		Final_number = number;
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.app_name)
				.setIcon(R.drawable.client_icon_new)
				.setItems(Settings.call_option, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						if (Settings.call_option[which]
								.contains(getString(R.string.free_call_to)
										+ " Velnenia")) {
							try {
								Utils.CallSet(Final_number, getActivity(),0);
							} catch (Exception e) {

							} finally {
								dialog.cancel();
							}

						}
						// Each check uses contains on item text, so one item can match more than
						// one branch if its text includes both phrases.
						if (Settings.call_option[which].contains("Vedio")) {

							try {
								Utils.CallSet(Final_number, getActivity(),1);
							} catch (Exception e) {

							} finally {
								dialog.cancel();
							}

						}

						if (Settings.call_option[which]
								.contains("Call using  Velnenia Credits")) {
							try {

								String edit_number = "+"
										+ Utils.getNormalizedNumber(Final_number);
								dialog.cancel();
								Utils.CallSet(edit_number, getActivity(),0);
							} catch (Exception e) {

							} finally {
								dialog.cancel();
							}

						}

						// Index 3 closes the dialog whatever its text is.
						if (which == 3) {
							dialog.cancel();
						}

					}
				}).create().show();

	}

	/**
	 * Opens an email chooser for the Ahmap entry at position, so position must index a row built
	 * by logpr.
	 */
	private void doEmail(int position) {
		String email;
		email = Ahmap.get(position).get("value").toString();

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { email });

		intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				"Sent from Velnenia. Join Now!");

		intent.setType("message/rfc822");

		startActivity(Intent.createChooser(intent, "Choose an Email client :"));
	}

	/**
	 * On a contact update, re-evaluates presence for every argument number, but only after the
	 * status line has already been shown by logpr via isOnline.
	 */
	BroadcastReceiver updateContactReciever = new BroadcastReceiver() {
		public void onReceive(android.content.Context context,
				android.content.Intent intent) {

			if (intent.getAction().equals("com.velneniaAPP.update_contacts")) {
				if (Alist != null && Txt_status != null
						&& Txt_status.getVisibility() == View.VISIBLE) {

					// Resetting the flag lets isOnline post again; without it the status would
					// stay frozen after the first contact found online.
					isfoundOnline = false;
					for (String num : Alist) {
						NgnContact contact = NGNContacts
								.getfromALLNgnContact(num);
						if (contact != null)
							isOnline(contact,contact.getOfftime());
					}
				}
			}

		};
	};

	boolean isfoundOnline = false;

	/**
	 * Shows "online" or the contact's offline time in the status line. Once a contact reports
	 * online, later calls are skipped until the flag is reset, so the line shows the first online
	 * number, or the last number checked when none is online.
	 */
	public void isOnline(final NgnContact contact,String status) {
		if (!isfoundOnline) {
			isfoundOnline = contact.getStatusCurrent();
			
			// The Handler is created on the calling thread, the main thread for logpr and the
			// receiver, so the update runs there after the current work.
			Handler handler = new Handler();
			handler.post(new Runnable() {

				@Override
				public void run() {

					Txt_status.setVisibility(View.VISIBLE);
					if (Utils.isNetworkAvailable(getActivity())){
							if ( contact.getStatusCurrent())
								 Txt_status.setText(getString(R.string.online));
							else
								 Txt_status.setText(contact.getOfftime());
					} else {
						Txt_status.setText("");
					}

				}
			});

		}
	}

	/**
	 * Builds a background request that sends the user's credentials, a key and the stripped
	 * contact number to the rate service, then refreshes the rate texts or shows the returned
	 * message. The task is stored in the shared Settings.mAsynTask and run through
	 * Utils.runonAsynTask only when a network is available.
	 */
	void contactRateAPI() {
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {

				String result = null;

				try {
					Map<String, Object> nameValuePairs = new HashMap<String, Object>();
					nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
					nameValuePairs.put("username", Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", Settings.SIP_USER_PASSWORD);
					// The same stripping as the buttons, so "+44 20-7946" is sent as "44207946".
					nameValuePairs.put(
							"contact",
							getArguments().getString("Number").trim()
									.replaceAll("[^\\w,]+", ""));
					Utils.e("", "Data Input=>  contact " + nameValuePairs.get("contact"));
					result = Utils.RunAPI(
							"https://api.service.example/API-JSON/contact-rates.php",
							nameValuePairs);

					Utils.e("", "forwaord number response " + result);

				} catch (Exception e) {
					result = null;
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				try {
					Utils.e("", "resutl comes " + result);
					String stringresult = JsonHelper.getContactRate(result,
							getActivity());

					Utils.e("", "resutl comes nxt " + stringresult);

					if (stringresult != null) {

						// "success" in any case refreshes the two rate views from Settings; any
						// other non-null string is shown to the user, and a null result shows
						// nothing.
						if (stringresult.equalsIgnoreCase("success")) {

							callrate.setText(Settings.CALLRATE + " "
									+ Settings.CURRENCY);
							
							smsrate.setText(Settings.SMSRATE + " "
									+ Settings.CURRENCY);
						} else
							Utils.showOkDialog(stringresult, getActivity());
					}
				} catch (Exception e) {

				} finally {

					// Settings.mAsynTask is cleared in finally so the shared slot is free whether
					// parsing succeeded or threw.
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
						dialog = null;
					}
					Settings.mAsynTask = null;

				}

			}
		};
		// Without a network the task is stored but not run, and an error message is shown instead.
		if (Utils.isNetworkAvailable(getActivity()))
			Utils.runonAsynTask();
		else
			Utils.showInternetErrorMessage(getActivity());
	}

	/**
	 * Starts the full-size image download and records its file name in the downloaded list at
	 * once, then polls every 3 seconds until the download stops and reloads the photo if the file
	 * exists.
	 */
	void downloadFile(String url) {

		File mediaFile = new File(url);

		try {
			downloadTask = new DownloadTask(getActivity());
			// From Honeycomb on, plain execute runs AsyncTasks one after another, so the thread
			// pool lets the download run alongside the rate request.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						url);
			} else {
				downloadTask.execute(url);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// adding a downloaded url to list of all downloaded full images

			String abc[] = url.split("profiles/");
			String path1 = Utils.getdownloadpicfull(Global
					.getAppContext());
			// Names are appended with no separator, e.g. "abc.jpg" then "def.jpg" gives
			// "abc.jpgdef.jpg"; getPhoto's contains check relies on this form.
			path1 = path1 + abc[1];

			Utils.setdownloadpicfull(path1, Global.getAppContext());

			// show the full photo once it is downloaded
			new CountDownTimer(3 * 1000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {

				}

				// The timer lasts 3 seconds with 1-second ticks, and onTick does nothing.
				@Override
				public void onFinish() {
					// While the download runs the timer looks again; once it is done the picture
					// is shown, and a failed download is not started again.
					if (downloadTask.getStatus() == AsyncTask.Status.RUNNING)
						start();
					else if (isAdded() && new File(Utils.getFolderPath(), abc[1]).exists())
						getPhoto();
				}
			}.start();

		}

	}

	/**
	 * Downloads the image over HttpURLConnection and decodes it into a Bitmap; when the link
	 * contains "profiles/", the bitmap is saved under the name after it. The result is not used in
	 * onPostExecute; the timer in downloadFile shows the picture.
	 */
	private class DownloadTask extends AsyncTask<String, Void, Bitmap> {

		Context mContext = null;

		public DownloadTask(Context context) {
			mContext = context;

		}

		protected void onPreExecute() {

			super.onPreExecute();
		}

		protected Bitmap doInBackground(String... values) {
			
			String link = values[0];
			HttpPost httppost = new HttpPost(link);

			Bitmap x = null;

			HttpURLConnection con = null;
			InputStream inputStrem = null;
			try {
				URL url = new URL(link);

				con = (HttpURLConnection) url.openConnection();
				inputStrem = con.getInputStream();
				x = BitmapFactory.decodeStream(inputStrem);

				// A stream that does not decode to a Bitmap is not saved, so the later file check
				// in getPhoto fails and the thumbnail stays.
				if (x != null) {

					if (link.contains("profiles/")) {

						String temp = link.split("profiles/")[1].trim();
						SipChatManage.saveImage2(x, temp);

					}

				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

			finally {

				// Runs on every outcome, including the IOException return: the stream is closed,
				// the connection released, the field cleared and the folder reloaded.
				Utils.closeQuietly(inputStrem);
				if (con != null)
					con.disconnect();
				downloadTask = null;

				SipChatManage.loadFolder();

			}

			return x;
		}

		protected void onCancelled() {
			super.onCancelled();

		}

		protected void onPostExecute(Bitmap feed) {

		}

	}
	
	/**
	 * Lets the host replace the default back navigation of the cancel button.
	 */
	public interface OnQuitListener {

		public void onQuit();
	}
}
