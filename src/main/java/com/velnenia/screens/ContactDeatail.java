/*
 * Shows one contact's detail screen: a parallax list whose header holds the contact photo and
 * whose single row, built from the contactdetail layout, carries the call, message, invite and
 * favourite controls. The arguments supply the contact's "Number", its "Name", a "check" flag, and
 * lists of other numbers and emails. onCreateView binds the list and header image. onStart then
 * starts a rate request, reads the number and email lists, reloads the photo and adapter, and
 * lastly calls logpr, which builds per-number and per-email rows and the static ClientNumber list
 * of numbers found in ContactClient.ClientNumber. The call and message buttons append "Cancel" to
 * that list, and when it holds more than two entries they open a picker through FreeSipCallDialog
 * instead of acting on the argument number.
 */
package com.velnenia.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.velnenia.Contacts.ContactClient;
import com.velnenia.Contacts.ContactQuery;
import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.ui.SipHome;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.JsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public  class ContactDeatail extends SherlockFragment {

	/**
	 * Static backing list for the parallax adapter. setadapter clears it and puts back one map, so
	 * the adapter reports one row after each call.
	 */
	public static ArrayList<TreeMap<String, Object>> Schhistorylist = new ArrayList<TreeMap<String, Object>>();
	/**
	 * mobile holds the number most recently picked or cleaned by a click handler. The dialog and
	 * the button listeners all write to it.
	 */
	private String mobile = "",data="";
	private Button Phonebtn, PhoneSMS, PhoneMessage,PhoneVideo,ViewContact;
	TextView fav,inviteButton,editContact;
	public static ParallaxScollListView mListView;
	private ArrayList<HashMap<String, Object>> Ahmap,Ehmap;
	private ImageView imageButtonView,prenceStatus;
	/**
	 * Static contact read by the favourite toggle. While it is null, a click on the favourite
	 * label changes nothing.
	 */
	public static NgnContact contact_obj = null;
	/**
	 * Static header image shared by init and getPhoto, so init must run before getPhoto can
	 * display into it.
	 */
	private static ImageView imageButon;
	public static ImageButton im;
	private static String Final_number = "";
	/**
	 * Static list of matched numbers built by logpr. The button handlers append "Cancel" to it,
	 * and FreeSipCallDialog shows its entries as the picker items.
	 */
	private static ArrayList<String> ClientNumber =null;
	public String[] call;
	ArrayList<String> Alist, Elist;
	String[] option;
	/**
	 * Records which action the open picker serves; the dialog's click handler reads it at click
	 * time.
	 */
	private String Free_type = "Audio";
	Parallaxadapter parallaxadapter;
	TextView callrate,smsrate;
	Activity conActivity = null;
	ProgressDialog dialog;
	public interface OnQuitListener {
		public void onQuit();
	}
	private OnQuitListener quitListener;
	public void setOnQuitListener(OnQuitListener l) {
		quitListener = l;
	}
	private Activity contextToBindTo=getActivity();
	View insertEmail,insertPoint;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	/**
	 * Latches to true once a contact reports a current status; after that isOnline does no further
	 * checks.
	 */
	boolean isfoundOnline =false;
	public ContactDeatail() {}

	@Override
	public void onStart() {
		super.onStart();

		// contactRateAPI goes first so the request is under way while the argument lists load. A
		// missing argument list leaves Alist or Elist null, which logpr tolerates for Alist. Any
		// exception here is swallowed.
		try {
			contactRateAPI();
			Alist = new ArrayList<String>();
			Elist = new ArrayList<String>();
			Alist = getArguments().getStringArrayList("othernumber");
			Elist = getArguments().getStringArrayList("otheremail");
			Utils.getProfilePrf(getActivity());
			getPhoto();
			setadapter();
			
		} catch (Exception e) {

		}finally{
			// Runs in finally so the rows and ClientNumber are rebuilt even when an earlier step
			// throws.
			logpr();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_parallax, container,
				false);
		new Utils(getActivity());
		// init must come before setadapter and getPhoto, because both use mListView and
		// imageButon.
		init(view);
		setadapter();
		getPhoto();
		return view;
	}

	/**
	 * Inflates the header with no parent and registers its image as the parallax image. The header
	 * is added here, before setadapter calls setAdapter, which older ListView versions require.
	 */
	private synchronized void init(View v) {

		mListView = (ParallaxScollListView) v.findViewById(R.id.layout_listview);
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.listview_header, null);
		imageButon = (ImageView) header.findViewById(R.id.imageButtonView);
		mListView.setParallaxImageView(imageButon);
		mListView.addHeaderView(header);
	}

	/**
	 * Called from both onCreateView and onStart. Clearing the shared list first keeps it at one
	 * entry instead of growing on each call, and a fresh adapter replaces the previous one.
	 */
	private void setadapter() {
		if (Schhistorylist == null)
			Schhistorylist = new ArrayList<TreeMap<String, Object>>();
		else
			Schhistorylist.clear();
		TreeMap<String, Object> hMap = new TreeMap<String, Object>();
		hMap.put("Name", "alex");
		hMap.put("Age", "23");
		hMap.put("Address", "chandigarh");
		Schhistorylist.add(hMap);
		parallaxadapter = new Parallaxadapter(
				getActivity(), Schhistorylist);
		mListView.setAdapter(parallaxadapter);
	}

	/**
	 * Looks up the contact by the "Number" argument and, only when it has an image URL, turns that
	 * into a path and displays it in the header image. The returned bitmap is null on every path,
	 * and both callers ignore it.
	 */
	private Bitmap getPhoto() {
		Bitmap photo = null;
		getArguments().getString("position");
		NgnContact contact = NGNContacts.getNgnContact(getArguments().getString(
				"Number"));
		String path = null;
		if (contact != null && contact.getImageUrl()!=null)
		{
			path = Utils.getprofilepath(contact.getImageUrl());
			Utils.displayImage(path, imageButon, conActivity);					
		}

		return photo;
	}

	/**
	 * The picker items come from ClientNumber, whose last entry is the "Cancel" added by the
	 * button handlers. Example: with ["5550100","5550199","Cancel"], which=1 trims and uses
	 * "5550199", and which=2 only closes the dialog.
	 */
	private void FreeSipCallDialog(final String type) {
		String[] TempArr = ClientNumber.toArray(new String[ClientNumber.size()]);
		Free_type = type;
		AlertDialog.Builder callSipDialog = new AlertDialog.Builder(getActivity());
		callSipDialog.setItems(TempArr,new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// the last entry is "Cancel"
				if(which < TempArr.length-1)
				{
					String num=TempArr[which];
					mobile=num.trim();
					if (Free_type.startsWith("Audio")){
						// Audio strips separators and places the call through the SipHome held in
						// Settings.sipParent. The finally block closes the dialog even when the
						// call throws.
						try{
							((SipHome) com.velnenia.utils.Settings.sipParent).callContact(PhoneNumberUtils.stripSeparators(mobile),getActivity());
						}catch(Exception e){
							
						}finally{
							dialog.cancel();
						}
					}else if (Free_type.contains("Message")){
						try{
							Utils.expertChatPage(mobile, getActivity());
						}catch(Exception e){
							
						}finally{
							dialog.cancel();
						}
					}
					else if (Free_type.contains("SMS")){
					}
				}else
					dialog.cancel();

			}
		}).create().show();
	}

	/**
	 * Resets Ahmap, Ehmap and ClientNumber, then fills them from Alist and Elist. Each number row
	 * records icon, value, image and type. templist holds getlast8digitNumber keys, so two numbers
	 * with the same key add only the first one's normalized form to ClientNumber.
	 */
	@SuppressWarnings("unused")
	private synchronized void logpr() 
	{
		// Both lists are created and cleared together, so checking both decides between reuse and
		// creation.
		if(Ahmap!=null && Ehmap!=null)
		{
			Ahmap.clear();
			Ehmap.clear();
		}
		else{
			Ahmap = new ArrayList<HashMap<String,Object>>();
			Ehmap = new ArrayList<HashMap<String,Object>>();
		}
		if(ClientNumber==null)
			ClientNumber = new ArrayList<String>();
		else
			ClientNumber.clear();
		List<String> templist=new ArrayList<String>();
		// Emails are processed only inside this block, so a null Alist also skips Elist.
		if (Alist != null) {
			for (int i = 0; i < Alist.size(); i++) {	
				HashMap<String, Object> hmap = new HashMap<String, Object>();
				hmap.put("icon", R.drawable.add);
				hmap.put("value", Alist.get(i));
				String tempnum="";
				
				// When ContactClient.ClientNumber is null, the row gets no "image" key at all.
				if(ContactClient.ClientNumber!=null){
					for(int j=0;j<ContactClient.ClientNumber.size();j++){
					      tempnum=Utils.getNormalizedNumber(Alist.get(i).toString());
						// This is a substring test, so a stored entry containing the normalized
						// number matches. Non-matching entries set the arrow image, the first
						// match overwrites it with the online image, and break stops the scan
						// there.
						if (ContactClient.ClientNumber.get(j).toString().contains(tempnum)) {
							hmap.put("image", R.drawable.user_online);
							String str8=NGNContacts.getlast8digitNumber(tempnum);
							if(!templist.contains(str8)){
							ClientNumber.add(tempnum);
							templist.add(str8);
							}
							break;
						} else {
							hmap.put("image", R.drawable.arrow_btn);
						}	
					}
				}
				hmap.put("type", "phone");
				Ahmap.add(hmap);
			}

			for (int i = 0; i < Elist.size(); i++) {	
				HashMap<String, Object> hmap = new HashMap<String, Object>();
				hmap.put("icon", R.drawable.contact_sms);
				hmap.put("value", Elist.get(i));
				hmap.put("image", R.drawable.arrow_btn);
				hmap.put("type", "email");
				Ehmap.add(hmap);
			}
		}
		// Second phase: inflates a more_list_item view for each number and fills in its type
		// label, rate, icon and click behaviour.
		if(Ahmap!=null && Ahmap.size()>0)
		{
			for (int i = 0; i < Ahmap.size(); i++) {
				Utils.e("ContactDetailFrag", "i`````"+i);
				final HashMap<String, Object> mhmap = Ahmap.get(i);
				final String type=mhmap.get("type").toString().trim(); 
				final String Value=mhmap.get("value").toString().trim(); 
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View more = vi.inflate(R.layout.more_list_item, null);
				TextView textView = (TextView) more.findViewById(R.id.text_view);
				TextView textnumber = (TextView) more.findViewById(R.id.status_text);
				ImageView evnt = (ImageView) more.findViewById(R.id.event);
				LinearLayout layoutView = (LinearLayout)more.findViewById(R.id.mms_layout_view_parent);
				TextView view1 = (TextView) more.findViewById(R.id.app_user);
				ImageView contactapp = (ImageView) more.findViewById(R.id.contact_video);
				// smsrate and callrate are fields reassigned on each pass, so after the loop they
				// point at the last number's row, which is the row onPostExecute later updates.
				smsrate=(TextView)more.findViewById(R.id.sms_rate);
				callrate=(TextView)more.findViewById(R.id.call_rate);
				// The switch maps type codes to icons: 1 gets the home icon, 3 and 17 the office
				// icon, and every other code the phone icon.
				int vtype = ContactQuery.getNumType(getActivity(),Value);
				String Ntype=ContactQuery.getNumberType(getActivity(), vtype);
				textView.setText(Ntype);
				callrate.setVisibility(View.VISIBLE);
				callrate.setText(Settings.CALLRATE+" "+Settings.CURRENCY);
				switch (vtype){
				case 1: 
					evnt.setImageResource(R.drawable.home);
					break;
				case 3: 
				case 17: 
					evnt.setImageResource(R.drawable.contacts_office);
					break;
				case 2: 
				case 7:  evnt.setImageResource(R.drawable.contacts_phn);
				break;
				default:evnt.setImageResource(R.drawable.contacts_phn);
				}
				textnumber.setText(Value);

				if(type.contains("phone") )
				{if(ContactClient.ClientNumber!=null && ContactClient.ClientNumber.size()>0){
					// Here the match is an exact list lookup on the trimmed value, unlike the
					// substring test above. A contact that is an app user also triggers the
					// isOnline check; either kind of found contact shows the icon, and only a
					// missing contact hides it.
					if(ContactClient.ClientNumber.contains(Value)){
						NgnContact contact=NGNContacts.getNgnContact(Value);
						if(contact!=null){
						   if(contact.isAppUser()){
							   contactapp.setVisibility(View.VISIBLE);
							   isOnline(contact, contact.getOfftime());
						   }else{
							   contactapp.setVisibility(View.VISIBLE);
						   }
						}else{
							contactapp.setVisibility(View.GONE);
						}
					}
					}
					// Fills the shared Poplist with the options for this number: 5 for a SIP
					// number with a known contact, 4 for a SIP number without one, and 3
					// otherwise. It copies them into option and clears Poplist again, so no
					// entries carry over to the next click.
					layoutView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Utils.e("", "------ calling number "+Value);
							com.velnenia.utils.Settings.clearPoplist();
							//for app numbers
							if(Utils.isSipNumber(Value))
							{ 
								NgnContact contact = NGNContacts
										.getNgnContact(Value);
								if (contact != null) {
									com.velnenia.utils.Settings.Poplist.add(getString(R.string.free_call_to)+" Voxa");
									com.velnenia.utils.Settings.Poplist.add(getString(R.string.credits));
									com.velnenia.utils.Settings.Poplist.add(getString(R.string.gsm_call_via_iphone_dialpad));
									com.velnenia.utils.Settings.Poplist.add(getString(R.string.send_text));
									com.velnenia.utils.Settings.Poplist.add(getString(R.string.send_sms));
								} else {
									com.velnenia.utils.Settings.Poplist.add(getString(R.string.credits));
									com.velnenia.utils.Settings.Poplist.add(getString(R.string.gsm_call_via_iphone_dialpad));
									com.velnenia.utils.Settings.Poplist.add(getString(R.string.send_text));
									com.velnenia.utils.Settings.Poplist.add(getString(R.string.send_sms));
								}
							}else{//to display for non app users
								com.velnenia.utils.Settings.Poplist.add(getString(R.string.credits));
								com.velnenia.utils.Settings.Poplist.add(getString(R.string.gsm_call_via_iphone_dialpad));
								com.velnenia.utils.Settings.Poplist.add(getString(R.string.send_sms));
							}
							option = com.velnenia.utils.Settings.Poplist
									.toArray(new String[com.velnenia.utils.Settings.Poplist
											.size()]);
							com.velnenia.utils.Settings.clearPoplist();
							if(option!=null && option.length>0){
								Utils.call_Contact(option, getActivity(),Value);
								}
						}
					});

					// Must follow the visibility checks above, because the SMS rate is shown only
					// on rows whose contact icon stayed visible.
					if(contactapp.getVisibility()==View.VISIBLE){
						smsrate.setVisibility(View.VISIBLE);
						smsrate.setText(com.velnenia.utils.Settings.SMSRATE+" "+com.velnenia.utils.Settings.CURRENCY);
					}
				}
			}
		}
			// Email rows show the mail icon and the address. Each row's type is "email", so its
			// click opens a send intent.
			if(Ehmap!=null && Ehmap.size()>0)
			{
				for (int i = 0; i < Ehmap.size(); i++) {
					final HashMap<String, Object> mhmap = Ehmap.get(i);
					final String type=mhmap.get("type").toString().trim(); 
					final String Value=mhmap.get("value").toString().trim(); 
					LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View more = vi.inflate(R.layout.more_list_item, null);
					LinearLayout layoutView = (LinearLayout)more.findViewById(R.id.mms_layout_view_parent);
					ImageView evnt = (ImageView) more.findViewById(R.id.event);
					TextView textView = (TextView) more.findViewById(R.id.text_view);
					TextView textnumber = (TextView) more.findViewById(R.id.status_text);
					evnt.setImageResource(R.drawable.contacts_mail);
					textView.setText(R.string.email);
					textnumber.setText(Value);
					layoutView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							if(type.contains("phone")){
								Utils.expertChatPage(Value, getActivity());
							}else{
								// The "message/rfc822" type and the chooser let the user pick a
								// mail app, with the address and a fixed subject prefilled.
								Intent email = new Intent(android.content.Intent.ACTION_SEND);
								email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{Value});
								email.putExtra(android.content.Intent.EXTRA_SUBJECT, "Sent from Voxa. Join Now!!");
								email.setType("message/rfc822");
								startActivity(Intent.createChooser(email, "Choose an Email client :"));
							}	
						}
					});
				}
		}					
	}
	
	/**
	 * Reads getStatusCurrent only while isfoundOnline is false; a true status stops further checks
	 * for this fragment.
	 */
	public void isOnline(final NgnContact contact,final String onstatus){
		if(!isfoundOnline){
			isfoundOnline = contact.getStatusCurrent();
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				}
		});
		
		}
	}
	/**
	 * Adapter over the one-entry list. getView ignores the position and the map data and builds
	 * the contactdetail layout, assigning the fragment's button and label fields as it goes.
	 */
	public class Parallaxadapter extends SimpleAdapter {

		ArrayList<TreeMap<String, Object>> locallist;
		Context mcontext;
		LayoutInflater inflater;
		public Parallaxadapter(Context context, ArrayList<TreeMap<String, Object>> list) {
			// Passes null from/to arrays because getView is overridden and never calls
			// SimpleAdapter's own binding.
			super(context, list, R.layout.activity_parallax, null, null);
			this.mcontext = context;
			this.locallist = list;
			inflater = LayoutInflater.from(mcontext);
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
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// Widgets and listeners are set up only when convertView is null; a recycled view is
			// returned unchanged.
			if (view == null ) {
				view = inflater.inflate(R.layout.contactdetail, null);
				inviteButton = (TextView) view.findViewById(R.id.invite_send);
				fav = (TextView) view.findViewById(R.id.fav_set);
				Phonebtn = (Button) view.findViewById(R.id.freecall_btn);
				PhoneMessage =  (Button) view.findViewById(R.id.message_btn);
				PhoneSMS =  (Button) view.findViewById(R.id.sms_btn);
				prenceStatus=(ImageView)view.findViewById(R.id.presence_status);
				RelativeLayout Invitecontainer = (RelativeLayout) view.findViewById(R.id.Invitecontainer);
				editContact=(TextView)view.findViewById(R.id.editC_button);
				ViewContact=(Button)view.findViewById(R.id.view_contact);
				insertPoint=view.findViewById(R.id.insert_point);
				insertEmail=view.findViewById(R.id.insert_email);
				Utils.setFontStyle(getActivity(), PhoneMessage);
				Utils.setFontStyle(getActivity(), Phonebtn);
				NgnContact contact = NGNContacts
						.getNgnContact(getArguments().getString(
								"Number"));
				// The online icon appears only for a found contact with a current status. A
				// missing contact hides the status image but keeps its space.
				if (contact != null) {
					if (contact.getStatusCurrent()) {
						prenceStatus.setImageResource(R.drawable.user_online);
					}
				}else{
					prenceStatus.setVisibility(View.INVISIBLE);
				}
				// A "check" value of 1 shows the free call button, and any other value hides it.
				// The visibility block below then shows either the invite label or the call
				// container with the message button.
				int click_from = getArguments().getInt("check", 0);
				if(click_from==1){
					Phonebtn.setVisibility(View.VISIBLE);
				}else{
					Phonebtn.setVisibility(View.GONE);
				}
				//check for is favorites
				if(NGNContacts.FavoriteNamelist!=null &&
						NGNContacts.FavoriteNamelist.contains(getArguments().getString(
								"Name"))){
					fav.setText(R.string.fav_remove);

				}else{
					fav.setText(R.string.add_to_favoities);
					fav.setVisibility(View.VISIBLE);
				}
				if(Phonebtn.getVisibility()==View.GONE){
					inviteButton.setVisibility(View.VISIBLE);
					Invitecontainer.setVisibility(View.GONE);
					PhoneMessage.setVisibility(View.GONE);
				}else if(Phonebtn.getVisibility()==View.VISIBLE)
				{inviteButton.setVisibility(View.GONE);
				Invitecontainer.setVisibility(View.VISIBLE);	
				PhoneMessage.setVisibility(View.VISIBLE);
				}
				// Appends "Cancel" only once. The number is cleaned with a regex that keeps only
				// word characters and commas, e.g. "+1 (555) 010-0000" becomes "15550100000". A
				// size below 3 (at most one number plus Cancel) places a direct call to the
				// argument number; more entries open the picker. Nothing happens unless SIP
				// registration succeeds.
				Phonebtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(ClientNumber!=null && !ClientNumber.contains("Cancel"))
						{
							ClientNumber.add("Cancel");
						}
						mobile = getArguments().getString(
								"Number").trim().replaceAll("[^\\w,]+", "");
						mobile=mobile.startsWith("+")?mobile.replaceFirst("+",""):mobile;
						if (Utils.isSipRegisterWithServer(getActivity())) {
								if (ClientNumber.size()<3) {
									//finally place a call
									((SipHome) com.velnenia.utils.Settings.sipParent).callContact(PhoneNumberUtils.stripSeparators(mobile),getActivity());
								}
								else
									FreeSipCallDialog("Audio");
						}

					}
				});

				// Requires network access. More than two entries open the "Message" picker;
				// otherwise the cleaned argument number goes straight to the chat page.
				PhoneMessage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(Utils.isNetworkAvailable(getActivity())){

							if(ClientNumber!=null && !ClientNumber.contains("Cancel"))
							{
								ClientNumber.add("Cancel");
							}
							if(ClientNumber!=null && ClientNumber.size()>2)
								FreeSipCallDialog("Message");
							else
							{
								//if it contains only one number
								mobile = getArguments().getString(
										"Number").trim().replaceAll("[^\\w,]+", "");	
								mobile=mobile.startsWith("+")?mobile.replaceFirst("+",""):mobile;
								Utils.expertChatPage(mobile, getActivity());
							}
						}else{
							Utils.showInternetErrorMessage(getActivity());
						}
					}
				});

				// Opens an SMS view intent to the cleaned number, with the share message and
				// referral code as the body.
				inviteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						//send the message over sms
						mobile = getArguments().getString(
								"Number").replaceAll("[^\\w,]+", "");
						Intent intentsms = new Intent(Intent.ACTION_VIEW,Uri.parse("sms:" + mobile));
						intentsms.putExtra("sms_body", getString(R.string.share_app_message) + com.velnenia.utils.Settings.Referral_Code);
						startActivity(intentsms);
					}
				});

				// Favourites are keyed by display name. The label is flipped from the current
				// membership before the lists change. An add sets the fav flag to 1 and stores the
				// contact through addFavorite, while a removal deletes it by id. Any exception is
				// swallowed.
				fav.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NgnContact contact = contact_obj;
						try{	
							if(contact!=null){
								fav.invalidate();
								if(NGNContacts.FavoriteNamelist.contains(contact.getmDisplayName())){
									fav.setText(R.string.add_to_favoities);
								}else{
									fav.setText(R.string.fav_remove);
								}
								if(NGNContacts.AllNGNFavorite!=null && NGNContacts.FavoriteNamelist!=null){
									if(!NGNContacts.FavoriteNamelist.contains(contact.getmDisplayName()))
									{
										contact.setmFav(1);
										NGNContacts.AllNGNFavorite.add(contact);
										NGNContacts.FavoriteNamelist.add(contact.getmDisplayName());
										NGNContacts.addFavorite(contact.getmId(),contact.getmDisplayName(), contact.getmFirstnumber());
									}else{
										NGNContacts.AllNGNFavorite.remove(contact_obj);
										NGNContacts.FavoriteNamelist.remove(contact.getmDisplayName());
										NGNContacts.deleteFavorite(String.valueOf(contact.getmId()));
									}
								}	
							}
						}catch(Exception e){}
					}
				});

				// The SMS button is hidden, and its listener does nothing.
				PhoneSMS.setVisibility(View.GONE);
				PhoneSMS.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
					}
				});
			}
			return view;
		}
	}

	//contact rate api	
	void contactRateAPI(){
		// Stores the rate task in Settings.mAsynTask and hands it to Utils.runonAsynTask only when
		// the network is available. Otherwise it shows the internet error instead.
		com.velnenia.utils.Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			
	        
			@Override
			protected void onPreExecute() { 
				super.onPreExecute();
			} 
			@Override
			protected String doInBackground(String... params) {
				// Posts the profile key, the SIP credentials and the cleaned contact number. Any
				// failure leaves result null.
				String result = null;
				try {
					Map<String, Object> nameValuePairs = new HashMap<String, Object>();
					nameValuePairs.put("key", Encrypkey.myProfileinfoKey());
					nameValuePairs.put("username", com.velnenia.utils.Settings.SIP_USER_ID);
					nameValuePairs.put("passwd", com.velnenia.utils.Settings.SIP_USER_PASSWORD);
					nameValuePairs.put("contact", getArguments().getString("Number").trim().replaceAll("[^\\w,]+", ""));
					Utils.e("", "Data Input=>  contact="+nameValuePairs.get("contact"));
					result = Utils.RunAPI("https://www.voxa.example/API-JSON/contact-rates.php", nameValuePairs);
					Utils.e("", "forwaord number response "+result);	
				} catch (Exception exception) {
				}
				return result;


			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result); 
				try{
				Utils.e("", "resutl comes "+result);
				// JsonHelper.getContactRate turns the raw response into "success" (compared
				// case-insensitively) or into a message, which is shown in an OK dialog.
				result=JsonHelper.getContactRate(result, getActivity());
				Utils.e("", "resutl comes nxt "+result);
				if (result!= null){
					if (result.equalsIgnoreCase("success")){
						callrate.setText(com.velnenia.utils.Settings.CALLRATE+" "+com.velnenia.utils.Settings.CURRENCY);
						smsrate.setText(com.velnenia.utils.Settings.SMSRATE+" "+com.velnenia.utils.Settings.CURRENCY);
					}else{
						Utils.showOkDialog(result,getActivity());	
					}
				}
				}catch (Exception arg0) {
				}finally{
					// The finally block dismisses any showing progress dialog and clears
					// Settings.mAsynTask, so the shared slot is empty for the next request.
					if(dialog!=null&&dialog.isShowing()){
						dialog.cancel();
						dialog=null;
					}
					com.velnenia.utils.Settings.mAsynTask=null;
				}
			}
		};
		if(Utils.isNetworkAvailable(getActivity()))
			Utils.runonAsynTask();
		else
		{
			Utils.showInternetErrorMessage(getActivity());
		}

	}

}
