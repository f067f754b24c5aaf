package com.velnenia.ui.messages;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.api.ISipService;
import com.velnenia.api.SipMessage;
import com.velnenia.api.SipProfile;
import com.velnenia.api.SipUri;
import com.velnenia.models.CallerInfo;
import com.velnenia.screens.Contact_View1;
import com.velnenia.screens.GroupDetail;
import com.velnenia.service.SipNotifications;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;
import com.velnenia.widgets.AccountChooserButton;

import java.io.BufferedInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(11)
public class MessageFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		View.OnClickListener {

	private static String Gen_Filename = "";

	private static String Gen_Filepath = "";
	private static String fwd = null;
	public static boolean AddChatParticipant = false;
	public static TextView fullFromText;
	private AccountChooserButton accountChooserButton;
	public static MessageAdapter mAdapter;
	ImageView bgChat;
	LinearLayout block;
	CheckedTextView chatcall_Image;

	public static String remoteFrom;

	private SipNotifications notifications;

	private OnQuitListener quitListener;
	public ViewGroup viewGroup;
    private TextView fromText;
	
	public  static ISipService service;
	private String selectedImagePath;
	private String selectedVideoPath;
	private String filemanagerstring;
	public static String contactImageUrl=null;
	Intent i;

	List<HashMap<String, String>> list=new ArrayList<HashMap<String,String>>();
	private String mUnicode="";
    private String mfilename="";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SipMessage msg;
        String from;
		if (requestCode == 1001) {
			Cursor contacts = null;
			if (resultCode == Activity.RESULT_OK) {
				try {
					Uri result = data.getData();
					String id = result.getLastPathSegment();
					Utils.e("", "pickedcontact ******" + id);
					contacts = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null, "_id=?", new String[]{id.trim()}, null);
					Utils.e("", "pickedcontact ******" + contacts.getCount());
					int phoneIdx = contacts.getColumnIndex("data1");
					if (contacts.moveToFirst()) {
						String phone = Utils.getNormalizedNumber(contacts.getString(phoneIdx));
						NgnContact con = NGNContacts.getContactbyNumber(phone);
						String contactname;
						String imageurl;
						if (con != null) {
							contactname = con.getmDisplayName();
							if (con.getImageUrl() != null) {
								imageurl = con.getImageUrl();
							} else {
								imageurl = "NOIMAGEFOUND";
							}
						} else {
							contactname = contacts.getString(contacts.getColumnIndexOrThrow("display_name"));
							imageurl = "NOIMAGEFOUND";
						}
						// Shared-contact payload: "ContactFile", phone, name and image URL joined
						// by the "@@!@!!@!@@" separator. "NOIMAGEFOUND" stands in when there is no
						// image.
						Settings.contactdata = "ContactFile@@!@!!@!@@" + phone + "@@!@!!@!@@" + contactname
								+ "@@!@!!@!@@" + imageurl;
						// The current conversation's address and header text are handed to
						// Contact_View1 through static Settings fields.
						Settings.mulnum = remoteFrom;
						Settings.mulname = fullFromText.getText().toString();
						Intent intent = new Intent(getActivity(), Contact_View1.class);
						startActivity(intent);
						Utils.e("**WG**", "val at dialer" + phone + "------" + contactname + "-----" + imageurl);
					}
				} catch (Exception e) {
					// Any failure while reading the picked contact falls back to super and
					// returns. The finally block still closes the cursor.
					super.onActivityResult(requestCode, resultCode, data);
					return;
				} finally {
					if (contacts != null) {
						contacts.close();
					}
				}
			}
		} else if (requestCode == 0) {

			if (resultCode == Activity.RESULT_OK) {
				

				from = data.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

				if (Utils.isAlphaNumeric(from)) {
					contactImageUrl = Utils.getGroupimagelink(from);
					getPhoto(contactImageUrl);
				}

				setupFrom(from, from,Settings.GROUP_NAME);

				// Forward the queued messages in time order
				if(list!=null && list.size()>0){

					// Entries are ordered by the string value of each map's "time" key, compared
					// lexically, so forwarded messages go out in that order.
					Collections.sort(list, new Comparator<HashMap<String, String>>() {
						@Override
						public int compare(HashMap<String, String> mapping1,
								HashMap<String, String> mapping2) {
							return (mapping1.get("time")).compareTo(mapping2.get("time"));
						}});


					for (int i = 0; i < list.size(); i++) {
						fwd = list.get(i).get("name");
						if(fwd!=null && fwd.trim().length()>0)
						if(fwd.startsWith("ImageFile@@!@!!@!@@"))
						{

							// Builds the outgoing row with an empty label, then replaces it with
							// the "Velnenia Group" label when the whitespace-free address passes
							// Utils.isAlphaNumeric, which this class treats as a group address.
							msg=new SipMessage(remoteFrom.replaceAll("\\s",""), remoteFrom.replaceAll("\\s",""), "", fwd,
									"text/plain", System.currentTimeMillis(),
									6, "SELF", mUnicode, 2, fwd,"", 0);

							if(Utils.isAlphaNumeric(remoteFrom.replaceAll("\\s",""))){
								msg=new SipMessage(remoteFrom.replaceAll("\\s",""), remoteFrom.replaceAll("\\s",""), "Velnenia Group", fwd,
										"text/plain", System.currentTimeMillis(),
										6, "SELF", mUnicode, 2, fwd,"", 0);

							}
							// The row is marked read before insertion, then the unique id in
							// mUnicode is recorded after the insert and before sending.
							msg.setRead(true);
							getActivity().getContentResolver().insert(SipMessage.MESSAGE_URI, msg.getContentValues());			
							SipChatManage.updateUniqueId(getActivity(), 0,mUnicode);	
							sendMessage(fwd);


						}else if(fwd.startsWith("VideoFile@@!@!!@!@@") || fwd.startsWith("AudioFile@@!@!!@!@@")){

							msg=new SipMessage(remoteFrom.replaceAll("\\s",""), remoteFrom.replaceAll("\\s",""),"", fwd,
									"text/plain", System.currentTimeMillis(),
									6, "SELF", mUnicode, 2, fwd,"", 0);

							if(Utils.isAlphaNumeric(remoteFrom.replaceAll("\\s",""))){
								msg=new SipMessage(remoteFrom.replaceAll("\\s",""), remoteFrom.replaceAll("\\s",""), "Velnenia Group", fwd,
										"text/plain", System.currentTimeMillis(),
										6, "SELF", mUnicode, 2, fwd,"", 0);

							}
							msg.setRead(true);
							getActivity().getContentResolver().insert(SipMessage.MESSAGE_URI, msg.getContentValues());			
							SipChatManage.updateUniqueId(getActivity(), 0,mUnicode);	
							sendMessage(fwd);


						} else{
							// Any other entry is only sent; no local row is inserted for it here.
							sendMessage(fwd);
						}
						try {
							// Pauses 250 ms between forwarded messages on the calling thread, so
							// eight queued entries hold it for about 2 s. On interrupt the flag is
							// restored and the loop carries on.
							Thread.sleep(250);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
						}

					}
					// Cleared after the loop so the static field holds no forwarded payload
					// afterwards.
					fwd= "";
				}
			}

			// With no conversation address left after the pick, the quit listener closes the
			// screen; otherwise the conversation is reloaded.
			if (TextUtils.isEmpty(remoteFrom)) {
				if (quitListener != null) {
					quitListener.onQuit();
				}
			} else {
				loadMessageContent();
			}
			return;
			
		} else if (requestCode == 432){
			if (data != null) {
				

				from = data.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				if (from != null) {
					if (Utils.isAlphaNumeric(from)) {
						Utils.le("", "on condition PICKUP_SIP_PARTICIPANT");
						contactImageUrl = Utils.getGroupimagelink(from);
						
					}else{
					contactImageUrl=null;		
					}
					
					getPhoto(contactImageUrl);
					
					try {
						String newnumber = data.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
						String name = data.getStringExtra("groupname");
					    Settings.GROUP_NAME = name.trim();
						// A group name of "none", in any case, clears the stored group name.
						if(name != null && name.trim().equalsIgnoreCase("none")) {
							Settings.GROUP_NAME = "";
						}
						// On a rename the escaped name goes to the header and the subtitle is
						// hidden.
						if(data.getBooleanExtra("isChange", false)){
							Settings.GROUP_NAME = Utils.getescapeJavaString(Settings.GROUP_NAME);
							fullFromText.setText(Settings.GROUP_NAME);
						    getArguments(newnumber, newnumber,name);
							fromText.setText("");
							fromText.setVisibility(View.GONE);
						}
						
						// This one-shot flag is set by the 777 result when "add" is true. It is
						// cleared here before GroupDetail is reopened for another 777 result.
						if(AddChatParticipant){
							AddChatParticipant=false;
							if(chatcall_Image !=null && chatcall_Image.getVisibility()==View.VISIBLE){
								chatcall_Image.setVisibility(View.GONE);
							}
							Intent i=new Intent(getActivity(),GroupDetail.class);
							try{
								// Drops the adapter's checkDate and checkBody lists before leaving
								// for GroupDetail.
								if(mAdapter!= null && mAdapter.checkDate!=null && mAdapter.checkDate.size()>0){
									mAdapter.checkDate =null;
									mAdapter.checkBody=null;
						    	}

								i.putExtra("numbers",remoteFrom);
								i.putExtra("groupname",fullFromText.getText().toString());
								startActivityForResult(i,777);
							}catch(Exception e){
							}
						}
						if (name!= null && name.equalsIgnoreCase("none")) {
							setupFrom(remoteFrom, remoteFrom, Settings.GROUP_NAME);
						}else{
							viewGroup.invalidate();
                        Settings.GROUP_NAME=Utils.getescapeJavaString(Settings.GROUP_NAME);
						fullFromText.setText(Settings.GROUP_NAME);
						}
					} catch (Exception e) {
					
					
					}
				}

				if (TextUtils.isEmpty(remoteFrom)) {
					if (quitListener != null) {
						quitListener.onQuit();
					}
				} else {
					loadMessageContent();
				}

			}
			return;
		}	
		
		else if (resultCode == Activity.RESULT_OK && requestCode == 777) {
			// Group results are applied only when the current address counts as a group. An
			// "isExist" extra finishes the whole activity.
			if (Utils.isAlphaNumeric(remoteFrom)) {
				viewGroup.invalidate();
                Settings.GROUP_NAME=Utils.getescapeJavaString(Settings.GROUP_NAME);
                    fullFromText.setText(Settings.GROUP_NAME);
                data.getBooleanExtra("isChange", false);
                boolean add = data.getBooleanExtra("add", false);
                boolean isExitGroup = data.getBooleanExtra("isExist", false);

                if(add){
                	addParticipant();
                	AddChatParticipant=true;
                }
                if(isExitGroup){
                    getActivity().finish();
                }
            }

			
			}else if (requestCode == 2 && data != null) {
				Uri selectedImageUri = data.getData();
				filemanagerstring = selectedImageUri.getPath();
				selectedImagePath=getPath(selectedImageUri);
				
				if (selectedImagePath != null) {
					BufferedInputStream buf=null;
				try {
					System.out.println("1.................."+buf);
					
					// Each attachment gets a fresh 12-character id from generateRandom and a file
					// name taken from the current millis. For example, 1234 ms gives "1234.jpg".
					mUnicode=String.format("%s", SipChatManage.generateRandom(12));
					
					mfilename=String.format("%s", System.currentTimeMillis());
					Gen_Filename= mfilename.concat(".jpg");
					Gen_Filepath = Utils.getFolderPath() + Gen_Filename;
			    SipChatManage.compressImage(selectedImagePath, Gen_Filepath);

				}
				catch(Exception e){

				}

					String[] ss={Gen_Filepath,remoteFrom,mUnicode};
					Utils.uploadinMsgCode(Gen_Filepath, remoteFrom.replaceAll("\\s",""),mUnicode, Gen_Filename,true,getActivity());	
					playsound("");	
				}									
		} else if (resultCode == Activity.RESULT_OK	&& requestCode == 3) {
			
			
			
			// Uses selectedImagePath as already set on this instance, since this result carries no
			// data of its own.
			if (selectedImagePath != null) {	
				
				mUnicode=String.format("%s", SipChatManage.generateRandom(12));
				mfilename=String.format("%s", System.currentTimeMillis());
				Gen_Filename= mfilename.concat(".jpg");
				Gen_Filepath = Utils.getFolderPath() + Gen_Filename;
		    	SipChatManage.compressImage(selectedImagePath, Gen_Filepath);

				
				String[] ss={Gen_Filepath,remoteFrom,mUnicode};
				Utils.uploadinMsgCode(Gen_Filepath, remoteFrom.replaceAll("\\s",""),mUnicode, Gen_Filename,true,getActivity());	
				playsound("");
			}		
		}

		else if (resultCode == Activity.RESULT_OK && requestCode == 2503) {
			
			
			// Reuses Gen_Filename, which must have been set before this request started. Being
			// static, it outlives this fragment instance within the process.
			mUnicode=String.format("%s", SipChatManage.generateRandom(12));
			
			String[] ss={Gen_Filename,remoteFrom,mUnicode};
			Utils.uploadinMsgCode(Utils.getFolderPath()+Gen_Filename, remoteFrom.replaceAll("\\s",""),mUnicode, Gen_Filename,true,getActivity());
			playsound("");
		}

		else if (requestCode == 4444 && data != null) {
			
			
			Uri selectedImageUri = data.getData();
			filemanagerstring = selectedImageUri.getPath();
			selectedVideoPath=getPath(selectedImageUri);
			if(selectedVideoPath!=null){
				
				Utils.e("","selectedVideoPath="+selectedVideoPath);
				
			}else{
				System.out.println("selectedVideoPath is null");
			}
			if(filemanagerstring!=null){
				
				Utils.e("","filemanagerstring");
				
			}else{
				Utils.e("","filemanagerstring is null");
			}	
			
			if (selectedVideoPath != null) {

				Utils.e("","selectedVideoPath is the right one for you!");
                try {

                    mUnicode = String.format("%s", SipChatManage.generateRandom(12));
                    Utils.e("line 440", "Gen unicode :: " + mUnicode);

                    mfilename = String.format("%s", System.currentTimeMillis());
                    Gen_Filename = mfilename.concat(".mp4");
                    // The same millis-based ".mp4" name is also published in Settings.VRan.
                    Settings.VRan = mfilename.concat(".mp4");
                    Utils.e("line 440", mfilename + "Gen file name :: " + Gen_Filename);

                    SipChatManage.copyFile(selectedVideoPath, Gen_Filename);

                } catch (Exception e) {
                    Utils.e("Error reading file", e.toString());
                }
                Utils.e("**WG**", "val in  ny Video other z " + selectedVideoPath);
                Utils.e("**WG**", "val in  ny Video other z " + Gen_Filename);
				
				String[] ss={Gen_Filename,remoteFrom,mUnicode};
				Utils.uploadinMsgCode(Utils.getFolderPath()+Gen_Filename, remoteFrom.replaceAll("\\s",""),mUnicode, Gen_Filename,true,getActivity());	
				playsound("");


			}

		}  else if (requestCode == 436 && data != null) {
			
			mUnicode=String.format("%s", SipChatManage.generateRandom(12));	
			String lat = data.getStringExtra("lati");
			String lng = data.getStringExtra("long");
			// Location payload: "LOCATION", latitude and longitude joined by the same separator. A
			// missing extra is concatenated as the text "null".
			String result="LOCATION@@!@!!@!@@"+lat+"@@!@!!@!@@"+lng;
			sendMessage(result);




		} else if (requestCode == 3637 && data != null) {


			byte[] byteArray = data.getByteArrayExtra("bitmap");
			Bitmap bMap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);


            mUnicode = String.format("%s", SipChatManage.generateRandom(12));

            mfilename = String.format("%s", System.currentTimeMillis());
            Gen_Filename = mfilename.concat(".jpg");

            Gen_Filepath = SipChatManage.saveImage(bMap, Gen_Filename);
            String[] ss = { Gen_Filepath, remoteFrom, mUnicode };
            Utils.uploadinMsgCode(Gen_Filepath, remoteFrom.replaceAll("\\s", ""), mUnicode, Gen_Filename, true, getActivity());
            playsound("");
		}
		

		// Reached for every request code except 0 and 432, which return early, and the 1001
		// failure path, which calls super itself.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Splits on commas and keeps the first occurrence of each item in order. The set's "[a, b]"
	 * form is then stripped back to "a,b", so "a,b,a,c" becomes "a,b,c".
	 */
	public static final String deDup(final String commaSeparated){
		return new LinkedHashSet<String>( Arrays.asList(commaSeparated.split(","))).toString().replaceAll("(^\\[|\\]$)", "").replace(", ", ",");
	}


	void broadcastChatUpdate(String tempStr) {
		final SipProfile acc = accountChooserButton.getSelectedAccount();
		
		try {
			// Sends only with non-null text and a selected account whose id is not -1. Any
			// exception from the service is swallowed.
			if (tempStr != null&&acc!=null &&acc.id!=-1)
			{
			    service.sendMessage(tempStr,remoteFrom, (int) acc.id);
			}
		}catch (Exception e){
		}
	}


	/**
	 * Returns an empty bundle when from is null. The "contact" key carries the group name.
	 */
	public static Bundle getArguments(String from, String fullFrom,String gname) {
		Bundle bundle = new Bundle();
		if (from != null) {
			bundle.putString("contact", gname);
			bundle.putString("sender", from);
			bundle.putString("full_sender", fullFrom);
		}
		return bundle;
	}

	private void setupFrom(String from,String fullFrom,String contact) {
		
		// The address check compares references, so an equal string held in a different object
		// still runs the full setup.
		if (from != null  && remoteFrom != from) {

			remoteFrom = from;
			remoteFrom = remoteFrom.replaceAll("\\s","");

			String num = Utils.getNormalizedNumber(SipUri.getDisplayedSimpleContact(remoteFrom)).replace("-", "");
			getPhoto(contactImageUrl);
            chatcall_Image.setVisibility(View.VISIBLE);
            if(!Utils.isAlphaNumeric(from)){
			CallerInfo n=NGNContacts.getContactName(num,getActivity());
			if(n!=null && n.contactExists){

				fullFromText.setText(getfirstName(n.name));
				
			}else{
				fullFromText.setText(Utils.getNumberwithPlus(num));
				fromText.setText("");
				fromText.setVisibility(View.GONE);
				// The block bar is shown when the off-network list is absent, or when it lacks the
				// number's last 8 digits.
				if(Utils.getOffnetworkBlock(getActivity())!=null&&!Utils.getOffnetworkBlock(getActivity()).contains(NGNContacts.getlast8digitNumber(num))){
					
					block.setVisibility(View.VISIBLE);
				}if(Utils.getOffnetworkBlock(getActivity())==null){
					block.setVisibility(View.VISIBLE);
				}
			}
           }else{
        	   
        	   fullFromText.setText(contact);
			   fromText.setText("");
			   fromText.setVisibility(View.GONE);
			  contactImageUrl = Utils.getGroupimagelink(from);
				getPhoto(contactImageUrl);
			}
            if(!Utils.isAlphaNumeric(remoteFrom)) {
                NgnContact contact1 = NGNContacts.getNgnContact(remoteFrom);
                if (contact1 != null) {
                    if (contact1.isAppUser()) {

                        if (Utils.isNetworkAvailable(getActivity())) {
                            if (!contact1.getStatusCurrent()) {
                                fromText.setText(contact1.getOfftime());
                            } else {

                                fromText.setText(R.string.online);
                            }
                        } else {
                            fromText.setText("");
                            fromText.setVisibility(View.GONE);

                        }

                    }
                    // String.valueOf turns a null image URL into the text "null" before getPhoto
                    // is called.
                    String imageUrl = String.valueOf(contact1.getImageUrl());
                    contactImageUrl = imageUrl;
                    getPhoto(contactImageUrl);
                }

            }


			loadMessageContent();

			notifications.setViewingMessageFrom(remoteFrom);
		}
		// A per-conversation background named address + "_bg.jpg" in the app folder wins over the
		// default. This runs even when the address did not change.
		if(remoteFrom!=null && SipChatManage.checkFilexist(remoteFrom+"_bg.jpg")){
			bgChat.setImageBitmap(SipChatManage.ImageRescale(Utils.getFolderPath()+remoteFrom+"_bg.jpg"));
		}else
			bgChat.setImageResource(R.drawable.chat_background);
	}


	/**
	 * Unlike the three-argument form, this version leaves the photo, call button, block bar and
	 * background alone. It shows online state without checking the network, and loads messages
	 * only when isload is true.
	 */
	private void setupFrom(String from,String fullFrom,String contact,boolean isload) {

		if (from != null  && remoteFrom != from) {

			remoteFrom = from;
			remoteFrom = remoteFrom.replaceAll("\\s","");

			String num = Utils.getNormalizedNumber(SipUri.getDisplayedSimpleContact(remoteFrom)).replace("-", "");

            if(Utils.isAlphaNumeric(from)){
                fromText.setText(contact);
            }else{
                fromText.setText(num);
            }

            if(!Utils.isAlphaNumeric(from)){
            	CallerInfo n=NGNContacts.getContactName(num,getActivity());
            	if(n!=null && n.contactExists){
            		
            		fullFromText.setText(getfirstName(n.name));
            		
            	}else{
            		fullFromText.setText(Utils.getNumberwithPlus(num));
					fromText.setText("");
					fromText.setVisibility(View.GONE);
                }
             }else{
                fullFromText.setText(contact);
				 fromText.setText("");
				 fromText.setVisibility(View.GONE);

            }

			if(remoteFrom!= null && !Utils.isAlphaNumeric(remoteFrom)){
				// Presence text is shown only for contacts that are app users. Group addresses get
				// an empty, hidden subtitle.
				NgnContact contact1=NGNContacts.getNgnContact(remoteFrom);
				if(contact1!=null && contact1.isAppUser()){

					if(!contact1.getStatusCurrent()){
						fromText.setText(contact1.getOfftime());
					}else{
						
						fromText.setText(R.string.online);
					}
				}
			}else{
				fromText.setText("");
				fromText.setVisibility(View.GONE);
			}
			if(isload)
			loadMessageContent();
			notifications.setViewingMessageFrom(remoteFrom);
		}


	}


}
