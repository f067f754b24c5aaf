/*
 * Turns chat rows from a database cursor into list item views. Each row is wrapped in a
 * SipMessage, and its body is checked for marker prefixes and suffixes: group events, media files,
 * map locations, stickers, contact cards or plain text. The matching subviews are then shown,
 * sized and filled. newView inflates the layout, caches the child views in a MessageListItemViews
 * holder stored as the view tag, and collects local image and video bodies into a Global media
 * list. getView moves the cursor to the row, wires the translate and original toggles, then calls
 * bindView. Static state in MessageFragment and Settings drives visibility (selection bars, the
 * unread marker, the current transfer paths and progress), and checkDate/checkBody hold the
 * current multi-selection.
 */
package com.velnenia.ui.messages;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenia.Contacts.ContactQuery;
import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.api.SipMessage;
import com.velnenia.api.SipUri;
import com.velnenia.models.CallerInfo;
import com.velnenia.screens.ContactDetailFragActivity;
import com.velnenia.screens.ContactDetailFragment;
import com.velnenia.utils.Global;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.SmileyParser;
import com.velnenia.utils.Utils;
import com.velnenia.widgets.contactbadge.QuickContactBadge.ArrowPosition;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Uses the message_list_item layout. Instance fields hold the selection lists, the progress
 * handler and the geocoder, and the public static fields can be read from outside this adapter.
 */
public class MessageAdapter extends ResourceCursorAdapter {

	/**
	 * Body prefixes that mark a message as a location, image, contact, audio or video payload.
	 * bindView tests them with startsWith, so the test is case sensitive.
	 */
	public static final String MapLocation_key = "LOCATION";
	public static final String ImageFile_key = "ImageFile";
	public static final String ContactFile_key = "ContactFile";
	public static final String AudioFile_key = "AudioFile";
	public static final String VideoFile_key = "VideoFile";
	/**
	 * Media bodies are split on this separator. bindView reads field 1 to 3 as the remote path
	 * parts, field 3 as the local file name, field 4 as the size, field 5 as the length and field
	 * 6 as the caption. The contact separator is the same string, so contact bodies split the same
	 * way.
	 */
	public static final String ImageFileSapator = "@@!@!!@!@@";
	public static final String ContactFileSapator = "@@!@!!@!@@";
	/**
	 * Time shown in the bubble, for example 14:05. dayKeyFormat is used only to test whether a
	 * message falls on today's date, and dayLabelFormat builds the day header text.
	 */
	private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm");
	private static final SimpleDateFormat dayKeyFormat = new SimpleDateFormat("dd/MM/yy"); // for check
	private static final SimpleDateFormat dayLabelFormat = new SimpleDateFormat("dd MMMM yyyy"); // for display
	private static String Gen_Filename = "";
	public static final String LocationSapator = "@@&&@@&&@@&@@"; 
	/**
	 * Joined in upper case with a fixed marker to form the sticker prefix. The text after the
	 * marker names a drawable: "sticker_" plus that text in lower case.
	 */
	public static final String STICKER_IDENTIFER = "STICKER";
	/**
	 * Written only by the translate and original toggles in getView, which set it to false and
	 * record the tapped row. Both are static so code outside this instance can read them.
	 */
	public static boolean isAdapterReload = true;
	public static int targetPosition = -1;
	/**
	 * Holds the day label of the most recently bound row.
	 */
	String oldtimestamp = ""; 
	int checkread = 0;
	List<Address> addresses;
    Geocoder geocoder;
	TextAppearanceSpan mTextSmallSpan;
	Global global;
	private CallerInfo personalInfo;
	/**
	 * Computed once per adapter by getScreenDensity. A value of 1 picks the larger pixel sizes in
	 * every sizing branch of bindView.
	 */
	int density = getScreenDensity();
	/**
	 * Parallel selection lists. checkDate holds message dates as decimal strings and decides each
	 * checkbox state, and checkBody holds the matching bodies. Selection is keyed by date, so two
	 * messages with the same timestamp show as checked together.
	 */
	public ArrayList<String> checkDate,checkBody;
	ProgressDialog dialog;
	Calendar calendar;
	final int unique_tag = 101; 
	 final int from_tag = 330; 
	 /**
	  * Created lazily on the first bind that shows a transfer. runnable keeps the last poller
	  * posted, and each holder keeps its own poller in progressRunnable.
	  */
	 Handler progressHandler;
	 Runnable runnable;
	 /**
	  * Scratch sizes shared by all binds. Each sizing branch assigns them before they are read.
	  */
	 int len,height,width;
	 HashMap<Integer, String> subHash = null;
	 
	 /**
	  * Creates the selection lists, or empties them in place, so other code holding the same list
	  * objects sees the reset instead of a stale copy.
	  */
	 void intialArr()
	 {
		 if(checkDate==null)
		 {
			 checkDate = new ArrayList<String>();
		 }
		 else
		 {
			 checkDate.clear(); 
		 }
		 
		 if(checkBody==null)
		 {
			 checkBody = new ArrayList<String>();
		 }
		 else
		 {
			 checkBody.clear();
		 }
	 }
	 
	/**
	 * Passes flags 0 to the base adapter, so it does not auto-requery and creates no content
	 * observer. That is why swapCursorCustom checks mChangeObserver for null.
	 */
	public MessageAdapter(Context context, Cursor c) {
		super(context, R.layout.message_list_item, c, 0); 
		// Style for the trailing small text appended by formatMessage.
		mTextSmallSpan = new TextAppearanceSpan(context, android.R.style.TextAppearance_Small); 
		personalInfo = CallerInfo.getCallerInfoForSelf(mContext);
		Utils.le("","Message Adapter contructor");
		Utils.getProfilePic(mContext);
		intialArr();
	}
	
	 /**
	  * Returns the same time of day one calendar day earlier, in the default time zone. Calendar
	  * rolls over months and years, so 1 March becomes the last day of February.
	  */
	 public static Date subtractDay(Date date) {     
		 Calendar cal = Calendar.getInstance();        
		 cal.setTime(date);        
		 cal.add(Calendar.DATE, -1);       
		 return cal.getTime(); 
		 }

	@Override
	public void bindView(View view, Context context, Cursor cursor) { 
		 
		// The holder is set by newView, so every view bound here must have been created by
		// newView.
		final MessageListItemViews tagView = (MessageListItemViews) view.getTag();
		// The lists are public and can be set to null from outside. Recreating them here keeps the
		// checkbox listener below from failing.
		if(checkDate==null)
		{
			checkDate = new ArrayList<String>();
		}
		
		if(checkBody==null)
		{
			checkBody = new ArrayList<String>();
		}
		// build UI represented by the cursor 
		final SipMessage msg = new SipMessage(cursor);
		msg.getRemoteNumber();
		final String numberfull = msg.getFrom();
		final String fullsender = msg.getFullFrom();
		final long date = msg.getDate();
		final String uniqui_id = msg.getUnique_id();
		String subject = msg.getBodyContent();
		Log.e(" ", "subject=======>"+subject);
		final String errorTxt = msg.getErrorContent();

		final int deliverStatus = msg.getStatus();

		// Recycled rows keep the visibility left by their previous message, so every optional
		// subview is reset before the branches below show what this message needs.
		tagView.img_vid_size.setVisibility(View.GONE);
		tagView.text_view_location_layout.setVisibility(View.GONE); 
		tagView.imgsize.setVisibility(View.GONE);
		tagView.imglength.setVisibility(View.GONE);
		tagView.FramechatImageview.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		tagView.dateshow.setVisibility(View.GONE);
		tagView.unread_view.setVisibility(View.GONE);
		tagView.Imagecaption_layout.setVisibility(View.GONE);
		tagView.Imagecaption_text.setVisibility(View.GONE);
		tagView.contact_blocklayout.setVisibility(View.GONE);
		tagView.upDownProgress1.setVisibility(View.GONE);
		// Stops the poller left by this recycled row's previous message. Otherwise it would keep
		// writing transfer progress into a row that now shows another message.
		if(tagView.progressRunnable != null && progressHandler != null)
		{
			progressHandler.removeCallbacks(tagView.progressRunnable);
			tagView.progressRunnable = null;
		}
		
		 
		// The unread divider appears only above the message whose unique id equals
		// MessageFragment.unreadmsg. More than one unread id uses the plural text, exactly one
		// uses the singular, and zero hides the divider.
		if(!MessageFragment.unreadmsg.equals(""))
		{
		if(MessageFragment.unreadmsg.equalsIgnoreCase(msg.getUnique_id()))
		{ 
			tagView.unread_view.setVisibility(View.VISIBLE);
			
			if(MessageFragment.unreadMessageIds.size() > 1)
			tagView.unread_view.setText(MessageFragment.unreadMessageIds.size()+" "+context.getString(R.string.unread_messages));
			else if(MessageFragment.unreadMessageIds.size() == 0)
			{
				tagView.unread_view.setVisibility(View.GONE);
			}
			else 
			tagView.unread_view.setText(MessageFragment.unreadMessageIds.size()+" "+context.getString(R.string.unread_message));
		}

		}
		 
		
		// Outgoing and incoming rows use different date blocks, so exactly one of the two is
		// visible.
		if(msg.isOutgoing())
		{
			tagView.dateblock.setVisibility(View.GONE);
			tagView.dateblock1.setVisibility(View.VISIBLE);
		}
		else
		{
			tagView.dateblock.setVisibility(View.VISIBLE);
			tagView.dateblock1.setVisibility(View.GONE);
		}

		boolean isBooleanchanged = false;
		boolean ishideBackground = false;
		// Group-event bodies contain the group marker. The event text from message_interprate gets
		// the actor put in front: the contact's name, the raw sender when the contact has no name,
		// or the "you" string when the lookup returns null. For example, a NAME event from a
		// contact named X reads "X changed the name to '...'".
		if (subject.contains("##@@!!G!!@@##")) {
			Log.e("banner contain====>", "banner contain====>");
			
            final CallerInfo info1=NGNContacts.getContactName(fullsender, mContext);
			String rseult = message_interprate(subject, mContext);

			if (info1 != null) {
				if (info1.name != null) {
					rseult = info1.name + " " + rseult;
				}
				else
				{
					rseult = fullsender + " " + rseult;
				}
			} else {

				rseult = context.getString(R.string.you) + " " + rseult;
			}
			tagView.other_section.setVisibility(View.GONE);
			tagView.banner_section.setVisibility(View.VISIBLE);
			tagView.banner_view1.setVisibility(View.VISIBLE);
			tagView.banner_view1
					.setText(subject == null ? "" : SipChatManage.getChatSimpletext(context, rseult));
			
		} else {
			Log.e("banner contain====>", "banner contain====>else");
			tagView.text_view_location.setVisibility(View.GONE);
			tagView.other_section.setVisibility(View.VISIBLE);
			tagView.banner_section.setVisibility(View.GONE);
			tagView.banner_view1.setVisibility(View.GONE);
			// The new-group marker body shows no bubble at all.
			if ("#@#A2NEWGROUPB2#@#".equalsIgnoreCase(subject)) { 
				tagView.containterBlock.setVisibility(View.GONE);
				tagView.quickContactView.setVisibility(View.INVISIBLE);
			} else {
				tagView.containterBlock.setVisibility(View.VISIBLE);
				tagView.quickContactView.setVisibility(View.INVISIBLE);
				tagView.upDownProgress.setVisibility(View.GONE);  
				int translatetype = msg.getTranslate_state(); 
				// Media, location and sticker bodies always show the original content, because
				// forcing the state to 0 ignores any stored translation.
				if(subject.startsWith(ImageFile_key) || subject.startsWith(VideoFile_key) || subject.endsWith(".mp4") || subject.startsWith(AudioFile_key)
						|| subject.startsWith(MapLocation_key) || subject.endsWith(".3gp") || subject.startsWith(STICKER_IDENTIFER.toUpperCase()+"##S!@!T!@!I!@!C!@!K!@!E!@!R##"))
				{
					translatetype = 0; 
				}

				// State 0 shows the original body and state 1 the translated text. The selected
				// toggle gets the first color and the other toggle the second. Any other state
				// keeps the body read above and leaves the toggles as they were.
				switch (translatetype) {
				case 0:
					subject = msg.getBodyContent();
					tagView.origalview.setChecked(true);
					tagView.translateview.setChecked(false);
					setTextColor(tagView.origalview, Color.parseColor("#31ee97"));
					setTextColor(tagView.translateview, Color.parseColor("#eec258"));
					break;

				case 1:
					subject = msg.getTranslate();
					tagView.origalview.setChecked(false);
					tagView.translateview.setChecked(true);
					setTextColor(tagView.translateview, Color.parseColor("#31ee97"));
					setTextColor(tagView.origalview, Color.parseColor("#eec258"));
					break;

				} 
				
				// Today's date and the message date are compared as dd/MM/yy strings. On the same
				// day the header says "today". Otherwise it uses dd MMMM yyyy, localized to the
				// selected app language. The bubble time is HH:mm in both cases.
				String today = dayKeyFormat.format(new Date());
				String msgDate=dayKeyFormat.format(msg.getDate());
				String timestamp ,checktime ="";
				
				if(today.equalsIgnoreCase(msgDate))
				{
					timestamp = dateFormatter.format(new Date(date));
					checktime = mContext.getString(R.string.today);
				}
				else
				{
					timestamp = dateFormatter.format(new Date(date));
					checktime = dayLabelFormat.format(new Date(date));
					checktime = Utils.localizeDate(checktime, new Locale(Utils.getSelectLanguage(context)), "dd MMMM yyyy");
				}
				
				tagView.dateView.setText(timestamp);
				tagView.dateView1.setText(timestamp);
				
				// A day header is shown only for ids listed in Settings.checkvaldate. An empty id
				// is excluded explicitly.
				if(Settings.checkvaldate.contains(uniqui_id) && !uniqui_id.equals("")) 
				{
					tagView.dateshow.setVisibility(View.VISIBLE);
					tagView.dateshow.setText(checktime);
				}
				
				// The floating label always shows the day of the most recently bound row, and
				// MessageFragment hides it again later.
				MessageFragment.mFab.setVisibility(View.VISIBLE);
				MessageFragment.mFab.setText(checktime);
				MessageFragment.hideDateLabelLater();
				 
				oldtimestamp = checktime; 
				
				tagView.deliveredIndicator.setVisibility(View.GONE);
				if (msg.isOutgoing()) {
					Utils.le("", "mess incaditor "+deliverStatus);
					tagView.deliveredIndicator.setVisibility(View.VISIBLE);
				
					// Outgoing status icons: sent shows a single tick, delivered a double tick,
					// failed the offline tick, and status 3 the read tick.
					switch (deliverStatus) {
					case SipMessage.STATUS_SENT:
						tagView.deliveredIndicator.setImageResource(R.drawable.tick_single);
						break;
					case SipMessage.STATUS_DELIVERED:	
						tagView.deliveredIndicator.setImageResource(R.drawable.tick_double);
						break;
					 case SipMessage.STATUS_FAILED:
	                    	 	tagView.deliveredIndicator.setImageResource(R.drawable.tick_offline);
	                     break; 
					case 3:	
						tagView.deliveredIndicator.setImageResource(R.drawable.tick_read);
						break;
					}								
				}
							
				if (TextUtils.isEmpty(errorTxt)) {
					tagView.errorView.setVisibility(View.GONE);
				} else {
					tagView.errorView.setVisibility(View.VISIBLE);
					tagView.errorView.setText(errorTxt);
				}

				// Checkboxes show while either the delete bar or the forward bar is visible. Each
				// box is reset to unchecked, then checked again if this message's date is in
				// checkDate.
				if(MessageFragment.Delete.getVisibility()==View.VISIBLE)
				{
					tagView.CheckBox.setVisibility(View.VISIBLE);					
				}
				else if(MessageFragment.forward_del.getVisibility()==View.VISIBLE)
				{
					tagView.CheckBox.setVisibility(View.VISIBLE);
				}
				else
				{
					tagView.CheckBox.setVisibility(View.GONE);	
				}
				tagView.CheckBox.setChecked(false);	
				if(checkDate!=null)
					{
					if(checkDate.size()>0) 
						
						{
						Utils.e("", "Check box conditon --- "+checkDate.contains(String.valueOf(msg.getDate())));
						tagView.CheckBox.setChecked(checkDate.contains(String.valueOf(msg.getDate())));
						}
					}
				
				// Keeps checkBody and checkDate in step. After each change the count goes on the
				// forward label if it is showing, and on the delete label otherwise. Checking a
				// third message, for example, shows the delete text followed by "(3)".
				tagView.CheckBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(tagView.CheckBox.isChecked())
						{
							checkBody.add(msg.getBodyContent());
							checkDate.add(String.valueOf(msg.getDate()));
						}
						else
						{
							if(checkDate.contains(String.valueOf(msg.getDate())))
								{
									checkBody.remove(msg.getBodyContent());	
									checkDate.remove(String.valueOf(msg.getDate()));
								}
						}
						
						if(MessageFragment.forward_del.getVisibility()==View.VISIBLE)
						{
							MessageFragment.forward_del.setText(mContext.getString(R.string.forward)+"("+checkDate.size()+")");
						}
						else
						{
							MessageFragment.Delete.setText(mContext.getString(R.string.delete)+"("+checkDate.size()+")");
						}
					}
				});
				
				/** show image in chat **/
				tagView.chatImageview.refreshDrawableState();
				// This is the media and location branch. Stickers, contact cards and plain text go
				// to the else branch further down.
				if (subject.startsWith(ImageFile_key) || subject.startsWith(VideoFile_key) || subject.endsWith(".mp4") || subject.startsWith(AudioFile_key)
						|| subject.startsWith(MapLocation_key)) 
				{
					tagView.FramechatImageview.setVisibility(View.VISIBLE);
					tagView.contentView.setVisibility(View.GONE);
					tagView.banner_view1.setVisibility(View.GONE);
					tagView.chatImageviewIcon.setVisibility(View.GONE);
				
					// Builds the remote path from the split body. With more than three fields it
					// is parts 1, 2 and the trimmed part 3 joined by the separator; with exactly
					// three fields it is parts 1 and 2. Bodies that lack the server upload base
					// address get that base put in front.
					final String arrTemp[] = msg.getBodyContent().split(ImageFileSapator); 
					String fcontentTemp = ""; 
					if(arrTemp.length > 3 )
					{
						fcontentTemp = arrTemp[1]+ImageFileSapator+arrTemp[2]+ImageFileSapator+arrTemp[3].trim();
					}
					else if(arrTemp.length > 2  )
					{
						fcontentTemp = arrTemp[1]+ImageFileSapator+arrTemp[2];
					}
					if (!msg.getBodyContent().contains("https://files.example/API-JSON/uploads/"))
					{
					if(arrTemp.length > 3 )
					{
                	fcontentTemp = "https://files.example/API-JSON/uploads/"+arrTemp[1]+ImageFileSapator+arrTemp[2]+ImageFileSapator+arrTemp[3].trim();
					}
					else if(arrTemp.length > 2  )
					{
						fcontentTemp = "https://files.example/API-JSON/uploads/"+arrTemp[1]+ImageFileSapator+arrTemp[2];
					}
					}
					// Progress is shown only when this message's id matches the current upload or
					// download id and the current path matches this file. The upload path is
					// compared with the full local path, and the download path with the bare file
					// name.
					if(arrTemp.length > 3)
					{
					  final String fcontent = Utils.getFolderPath() + arrTemp[3].trim();
					  if(((Settings.unique_id32 != null && Settings.unique_id32.equalsIgnoreCase(msg.getUnique_id())) || (Settings.unique_id32D != null && Settings.unique_id32D.equalsIgnoreCase(msg.getUnique_id())) ) && ((Settings.currentUpPath != null && Settings.currentUpPath.length() > 0 && Settings.currentUpPath.equalsIgnoreCase(fcontent)) || (Settings.currentDownPath != null && Settings.currentDownPath.length() > 0 && Settings.currentDownPath.equalsIgnoreCase(arrTemp[3].trim()))))
					  {  
						  tagView.upDownProgress.setVisibility(View.VISIBLE);
						  // Audio rows get no progress background. Other media get a square
						  // background of 600 or 400 px, depending on density.
						  if(subject.startsWith(AudioFile_key))
							{
								Log.e("", "AudioFile_key------>>>");
								tagView.progress_bg.setVisibility(View.GONE);
								height = ViewGroup.LayoutParams.WRAP_CONTENT;
								width = ViewGroup.LayoutParams.WRAP_CONTENT;
							}
							else
							{
								tagView.progress_bg.setVisibility(View.VISIBLE);
								if(density == 1){
									height = 600;
									width = 600;
								}else{
									height = 400;
									width = 400;
								}
							}
						  tagView.progress_bg.getLayoutParams().height = height;
						  tagView.progress_bg.getLayoutParams().width = width;
						  if(progressHandler == null)
							  progressHandler = new Handler();
						  // Polls every 1000 ms and copies Settings.jumpTime (outgoing) or
						  // Settings.jumpTimeD (incoming) into the bar. It hides the bar and stops
						  // posting itself once neither current transfer path matches this file.
						  runnable = new Runnable() {
					            @Override
					            public void run() {
					            
					            		if(!(Settings.currentUpPath.equalsIgnoreCase(fcontent)) && !(Settings.currentDownPath.equalsIgnoreCase(arrTemp[3])))
						                {
					            			tagView.upDownProgress.setVisibility(View.GONE);
					            			tagView.progress_bg.setVisibility(View.GONE);
						                	progressHandler.removeCallbacks(this);
						                	// transfer finished, stop polling
						                	return;
						                }
					            		else if(msg.isOutgoing())
				            			{
				            				tagView.upDownProgress.setProgress(Settings.jumpTime);
				            			} 
					            		else
					            		{
					            			tagView.upDownProgress.setProgress(Settings.jumpTimeD);
					            		}

					            		progressHandler.postDelayed(this, 1000);
					         }
					      };
						  // Kept on the holder so the next bind of this row can cancel it at the
						  // top of bindView.
						  tagView.progressRunnable = runnable;
						  progressHandler.post(runnable);
					  }
					    
					}
					
					else
					{
						tagView.upDownProgress.setVisibility(View.GONE);
						tagView.progress_bg.setVisibility(View.GONE);
					}
					 
					// For status 2, the transparent icon and progress bar are shown when the file
					// name appears in the global upload list's string form; otherwise the retry
					// icon is shown. For other statuses, video paths get ".png" added for the
					// thumbnail and a play icon, and jpg paths get a camera icon.
					if(deliverStatus == 2)
					{
						String arrTemp1[] = msg.getBodyContent().split(ImageFileSapator);
						if(arrTemp1.length > 3 && global.getUploadList().toString().contains(arrTemp1[3]))
						{
							tagView.chatImageviewIcon.setImageResource(R.drawable.transprnt_small);
							tagView.upDownProgress.setVisibility(View.VISIBLE);
						}else
						tagView.chatImageviewIcon.setImageResource(R.drawable.retry);	
					}else {
					if(fcontentTemp.contains("mp4"))	{
						fcontentTemp =  fcontentTemp + ".png";							
						tagView.chatImageviewIcon.setImageResource(R.drawable.play_v);
					
					}else{
					if((fcontentTemp.contains(".jpg") || fcontentTemp.contains(".JPG")))
						tagView.chatImageviewIcon.setImageResource(R.drawable.cam);
				}
					}
					// Draws from disk only when the file exists and its name resolves inside the
					// media folder. Images are decoded and center-cropped. Videos use a micro
					// thumbnail in a larger frame, 800 or 500 px. Audio gets a fixed frame width,
					// and isBooleanchanged is set, which selects the centered balloon.
					if(SipChatManage.checkFilexist(subject) && isInMediaFolder(arrTemp[3].trim())) {						   				
						final String fcontent = Utils.getFolderPath() + arrTemp[3].trim();
						
						if(subject.startsWith(ImageFile_key))
						{ 
							if(density == 1){
								height = 600;
								width = 600;
							}else{
								height = 400;
								width = 400;
							}
							Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(fcontent), height, width);
							tagView.chatImageviewIcon.setVisibility(View.VISIBLE);
							tagView.chatImageview.getLayoutParams().height = height;
							tagView.chatImageview.getLayoutParams().width = width;
							tagView.chatImageview.requestLayout();
							tagView.chatImageview.setImageBitmap(ThumbImage);
						}else if(subject.startsWith(VideoFile_key)){
						   Bitmap ThumbImage = ThumbnailUtils.createVideoThumbnail(fcontent, MediaStore.Images.Thumbnails.MICRO_KIND);
						    if (ThumbImage != null){
						    	tagView.chatImageviewIcon.setVisibility(View.VISIBLE);
							if(density == 1){
								height = 800;
								width = 800;
							}else{
								height = 500;
								width = 500;
							}
						    tagView.chatImageview.getLayoutParams().height = height;
						    tagView.chatImageview.getLayoutParams().width = width; 
						    tagView.chatImageview.requestLayout(); 
						    tagView.chatImageview.setImageBitmap(ThumbImage);
						    }
							
						}else if(subject.startsWith(AudioFile_key)){
							tagView.chatImageview.setImageResource(R.drawable.play_audio);
							if(density == 1){
								width = 350;
							}else{
								width = 250;
							}
							tagView.FramechatImageview.getLayoutParams().width = width;
							tagView.chatImageview.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
							tagView.chatImageview.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
							tagView.imglength.setTextColor(context.getResources().getColor(R.color.black12));
							tagView.imgsize.setTextColor(context.getResources().getColor(R.color.black12));
							tagView.chatImageview.requestLayout(); 
							isBooleanchanged = true;
						}
					} else {
						 
						 // Without a usable local file, audio shows the placeholder at the same
						 // widths. isBooleanchanged stays false, so the balloon keeps its normal
						 // shape.
						 if(subject.startsWith(AudioFile_key) || subject.endsWith(".3gp")){
							 tagView.chatImageview.setImageResource(R.drawable.play_audio1);
								if(density == 1){
									width = 350;
								}else{
									width = 250;
								}
								tagView.FramechatImageview.getLayoutParams().width = width;
								tagView.chatImageview.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
								tagView.chatImageview.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
								tagView.imglength.setTextColor(context.getResources().getColor(R.color.black12));
								tagView.imgsize.setTextColor(context.getResources().getColor(R.color.black12));
								tagView.chatImageview.requestLayout(); 
							}
					   else
						   if(subject.startsWith(MapLocation_key)){
							   // Fields 1 and 2 of a location body are latitude and longitude.
							   // They are stored in the shared Settings fields, so each bound
							   // location row overwrites them, and are then parsed as doubles for
							   // reverse geocoding. The map tile is 600x450 or 400x290 px.
							   String arr[]= msg.getBodyContent().split(ImageFileSapator);
							   Settings.Latitude1 = arr[1];
								Settings.Longitude1 = arr[2];
								tagView.chatImageview.setImageResource(R.drawable.downloadphoto_map);							
								if(density == 1){
									height = 450;
									width = 600;
								}else{
									height = 290;
									width = 400;
								}
								tagView.chatImageview.getLayoutParams().height = height;
								tagView.chatImageview.getLayoutParams().width = width;
								String address = setgeoCoder(Double.parseDouble(Settings.Latitude1), Double.parseDouble(Settings.Longitude1),true);
								tagView.text_view_location.setText(address);
								tagView.text_view_location_layout.setVisibility(View.VISIBLE);
								tagView.text_view_location.setVisibility(View.VISIBLE);
								tagView.chatImageview.requestLayout(); 
							}else
						 if(!subject.startsWith(AudioFile_key)){
						// Remote images and videos show a spinner and icon at 600 or 400 px. The
						// finally block loads the thumbnail by swapping "uploads" for "thumbnails"
						// in the remote path, even if the sizing step throws.
						try{
							           
						    tagView.chatImageviewIcon.setVisibility(View.VISIBLE);
						    tagView.upDownProgress1.setVisibility(View.VISIBLE);
							if(density == 1){
								height = 600;
								width = 600;
							}else{
								height = 400;
								width = 400;
							}
						    
						    tagView.chatImageview.getLayoutParams().height = height;
						    tagView.chatImageview.getLayoutParams().width = width; 
						    tagView.chatImageview.requestLayout();
						}catch (Exception e){} finally{
							Utils.displayImage(fcontentTemp.replace("uploads", "thumbnails"), tagView.chatImageview, context);
						}
					
					}
 				}
					
				}else
				{
					// getIdentifier returns 0 when no drawable has the derived name.
					// decodeResource then yields null, and the image is left untouched.
					// ishideBackground selects the transparent balloon for stickers.
					if(subject.startsWith(STICKER_IDENTIFER.toUpperCase()+"##S!@!T!@!I!@!C!@!K!@!E!@!R##"))
					{
						tagView.chatImageview.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					    tagView.chatImageview.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT; 
					    tagView.chatImageview.requestLayout();
					    
					    String temp[] = subject.split(STICKER_IDENTIFER.toUpperCase()+"##S!@!T!@!I!@!C!@!K!@!E!@!R##");
					    
					    String neg=(STICKER_IDENTIFER.toLowerCase(Locale.ROOT)+"_"+temp[1]);
						int img = context.getResources().getIdentifier(context.getPackageName()+":drawable/" +neg.toString().toLowerCase(Locale.ROOT), null, null);
						Bitmap stickrbitmap = BitmapFactory.decodeResource(mContext.getResources(), img);
						
						tagView.FramechatImageview.setVisibility(View.VISIBLE);
						tagView.chatImageviewIcon.setVisibility(View.GONE);						 
						tagView.contentView.setVisibility(View.GONE);
						tagView.banner_view1.setVisibility(View.GONE);
						
						
						ishideBackground = true;
						if(stickrbitmap != null)
					    tagView.chatImageview.setImageBitmap(stickrbitmap);
					}
					else
					{
					// Field 2 of a contact card is the unescaped display text. Field 3, when
					// present and not "NOIMAGEFOUND", is loaded as the contact's photo.
					if(subject.startsWith(ContactFile_key+ContactFileSapator))
					{
						String temp[] = subject.split(ContactFileSapator);
						
						subject = Utils.unescapeJavaString(temp[2]);
						tagView.FramechatImageview.setVisibility(View.GONE);
						tagView.banner_view1.setVisibility(View.GONE);
						tagView.contentView.setVisibility(View.GONE);
						tagView.contact_blocklayout.setVisibility(View.VISIBLE);
						tagView.text_view1.setVisibility(View.VISIBLE);
						tagView.contacts_imageView.setVisibility(View.VISIBLE); 
						if(temp.length>3 && temp[3]!=null && !temp[3].equalsIgnoreCase("NOIMAGEFOUND"))
						{
							 Utils.displayImage(temp[3], tagView.contacts_imageView,context);
						}
						tagView.text_view1
								.setText(subject == null ? "" : SipChatManage.getChatSimpletext(context, subject));
					}
					else
					{
						// Plain text is unescaped, then rendered through getChatSimpletext into
						// the text view.
						subject = Utils.unescapeJavaString(subject);
						tagView.FramechatImageview.setVisibility(View.GONE);
						tagView.banner_view1.setVisibility(View.GONE);
						tagView.contentView.setVisibility(View.VISIBLE);
						tagView.contentView
								.setText(subject == null ? "" : SipChatManage.getChatSimpletext(context, subject));
					}
					}
				}
				 
				// Metadata comes from the full body split on the separator. Field 4 is the size
				// and field 5 the length, skipped when it is "0". Field 6 is a caption, skipped
				// when it is the no-caption marker and for video or .3gp messages. A "null" string
				// in any of these fields hides that item.
				if(subject.startsWith(ImageFile_key) || subject.startsWith(VideoFile_key) || subject.endsWith(".mp4") || subject.contains(".3gp"))
				{
					tagView.img_vid_size.setVisibility(View.VISIBLE);
					String mediaFields[] = msg.getBody().split(ImageFileSapator);

					if(mediaFields.length > 4 && !mediaFields[4].equals("null"))
					{
						tagView.imgsize.setVisibility(View.VISIBLE);
						tagView.imgsize.setText(mediaFields[4]);
					}
					
					 if(mediaFields.length > 5 &&  !mediaFields[5].equals("null") && !mediaFields[5].equals("0") )
					{ 
						tagView.imglength.setVisibility(View.VISIBLE);
						tagView.imglength.setText(mediaFields[5]);
					}
					 if(mediaFields.length > 6  &&  !subject.contains(".3gp") && !mediaFields[6].equals("null") && !mediaFields[6].equals("NOCAPTIONTODISPLAY")  && !subject.startsWith(VideoFile_key) )
					 {
						 tagView.Imagecaption_layout.setVisibility(View.VISIBLE);
						 tagView.Imagecaption_text.setVisibility(View.VISIBLE);
						 tagView.Imagecaption_text.setText(mediaFields[6]);
					 }
				}

				// Outgoing rows pass LEFT, which setPhotoSide turns into right alignment and the
				// in-balloon drawables. Incoming rows pass RIGHT and get the opposite.
				if (msg.isOutgoing()) { 
					setPhotoSide(tagView, ArrowPosition.LEFT,isBooleanchanged,ishideBackground);
				} else {

					setPhotoSide(tagView, ArrowPosition.RIGHT,isBooleanchanged,ishideBackground);
				}

				 // For incoming rows the label uses the contact name if the contact exists.
				 // Otherwise it uses the displayed number with dashes removed and a plus added.
				 // The label is visible only when Utils.isAlphaNumeric accepts the sender number.
				 if(!msg.isOutgoing())
				 {
                 final CallerInfo info1=NGNContacts.getContactName(fullsender, mContext); 
					if(info1!=null)
					{
						if(info1.contactExists)
						{
							 
							tagView.senderNameFull.setText(info1.name);
						}
						else
						{
							 
							tagView.senderNameFull.setText(Utils.getNumberwithPlus(SipUri.getDisplayedSimpleContact(fullsender).replace("-","")));
						}
					}
					else
					{
						
						tagView.senderNameFull.setText(Utils.getNumberwithPlus(SipUri.getDisplayedSimpleContact(fullsender).replace("-","")));
					}
					Utils.le(Utils.isAlphaNumeric(numberfull)+"", fullsender +"number full "+numberfull);
					
					if(Utils.isAlphaNumeric(numberfull)){
						tagView.senderNameFull.setVisibility(View.VISIBLE);
					}else
					{
						tagView.senderNameFull.setVisibility(View.GONE);
					}
				}
				else
				{
					tagView.senderNameFull.setVisibility(View.GONE);
				}
				// The toggle listeners set up in getView read the unique id from these tags to
				// know which message to switch.
				tagView.translateview.setTag(uniqui_id);
				tagView.origalview.setTag(uniqui_id);
				tagView.quickContactView.setTag(msg);
				// The translate and original toggles appear only for incoming, non-media messages
				// that have a non-empty stored translation.
				if (!msg.isOutgoing() && msg.getTranslate() != null
						&& msg.getTranslate().length() > 0) {
					if(subject.startsWith(ImageFile_key) || subject.startsWith(VideoFile_key) || subject.endsWith(".mp4") 
							|| subject.startsWith(AudioFile_key) || subject.startsWith(MapLocation_key) || subject.startsWith(STICKER_IDENTIFER.toUpperCase()+"##S!@!T!@!I!@!C!@!K!@!E!@!R##"))
						{
							tagView.translateview.setVisibility(View.GONE);
							tagView.origalview.setVisibility(View.GONE);
						}else
					{
					tagView.translateview.setVisibility(View.VISIBLE);
					tagView.origalview.setVisibility(View.VISIBLE);
					}
				} else {
					tagView.translateview.setVisibility(View.GONE);
					tagView.origalview.setVisibility(View.GONE);
				}

			}

		}
	}

	/**
	 * Picks the balloon: transparent centered when the background is hidden, centered when
	 * isImagechange is set, and the normal shape otherwise. It then realigns the photo and the
	 * message container for the side given.
	 */
	private void setPhotoSide(MessageListItemViews tagView, ArrowPosition pos,boolean isImagechange,boolean ishideBackgroud) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tagView.quickContactView
				.getLayoutParams();
		if(ishideBackgroud)
		{
			if (pos == ArrowPosition.LEFT) {
				
				tagView.msgblock.setBackgroundResource(R.drawable.baloon_in_center_trans);
			} else {
				tagView.msgblock.setBackgroundResource(R.drawable.baloon_out_center_trans);
			}
		}
		else
		{
			if (pos == ArrowPosition.LEFT) {
				if(isImagechange)
					tagView.msgblock.setBackgroundResource(R.drawable.baloon_in_center);
					else
						tagView.msgblock.setBackgroundResource(R.drawable.baloon_in);
			} else { 
				if(isImagechange)
					tagView.msgblock.setBackgroundResource(R.drawable.baloon_out_center);
					else
						tagView.msgblock.setBackgroundResource(R.drawable.baloon_out);
			} 
		}
		
		// addRule(verb) sets the new alignment. The second call, with anchor 0, removes the
		// opposite rule left on the recycled layout params by an earlier bind; without it both
		// rules would stay set.
		lp.addRule(  (pos == ArrowPosition.LEFT ? RelativeLayout.ALIGN_PARENT_RIGHT
						: RelativeLayout.ALIGN_PARENT_LEFT));
		lp.addRule(pos != ArrowPosition.LEFT ? RelativeLayout.ALIGN_PARENT_RIGHT
				: RelativeLayout.ALIGN_PARENT_LEFT, 0);  
		
		// A visible checkbox needs room, so only RIGHT-side rows get a 70 px left margin.
		if(tagView.CheckBox.getVisibility()==View.VISIBLE)
		{
			if (pos == ArrowPosition.LEFT) 
				lp.leftMargin =0;
			else
				lp.leftMargin =70;
		}
		else
		{
			lp.leftMargin =0;
		}
		
		// The container is placed LEFT_OF or RIGHT_OF the contact photo, and the opposite rule is
		// cleared the same way as above.
		lp = (RelativeLayout.LayoutParams) tagView.containterBlock.getLayoutParams();
		lp.addRule(pos == ArrowPosition.LEFT ? RelativeLayout.LEFT_OF
				: RelativeLayout.RIGHT_OF, R.id.quick_contact_photo);
		lp.addRule(pos != ArrowPosition.LEFT ? RelativeLayout.LEFT_OF
				: RelativeLayout.RIGHT_OF, 0);
		
		if(pos == ArrowPosition.LEFT)  
		{
			lp.rightMargin = 0;
			lp.leftMargin = 0;
		}
		else
		{
			lp.leftMargin = 0;
			lp.rightMargin = 0;
		}
	}

	/**
	 * Repeats the base adapter's checks, throwing when the cursor is invalid or the position
	 * cannot be reached. newView runs before moveToPosition, so the cursor scan in newView cannot
	 * leave bindView reading the wrong row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View tmpView = convertView;
		
		if (tmpView == null) {
			tmpView = newView(mContext, mCursor, parent);
		}  
		
		// The load-more block shows while any of the first ten rows is being bound.
		if(position < 10)
		{ 
			MessageFragment.load_more_block.setVisibility(View.VISIBLE);
		}
		else
		{ 
			MessageFragment.load_more_block.setVisibility(View.GONE);
		}
		if (tmpView != null) {
			if (!mDataValid) {
				throw new IllegalStateException("this should only be called when the cursor is valid");
			}
			if (!mCursor.moveToPosition(position)) {
				throw new IllegalStateException("couldn't move cursor to position " + position);
			}
			
			 final CheckedTextView origalview =  (CheckedTextView) tmpView.findViewById(R.id.OriginalView);
    		 final CheckedTextView  translateview =   (CheckedTextView) tmpView.findViewById(R.id.translationView); 
    		 
    		 // Listeners are set on every getView so they capture this row's position. Each tap
    		 // updates the toggles immediately, records the position, clears isAdapterReload, and
    		 // saves state 1 (translated) or 0 (original) through SipChatManage.
    		 translateview.setOnClickListener(new View.OnClickListener() {
    			
				@Override
				public void onClick(View v) {
					translateview.setChecked(true);
					origalview.setChecked(false); 
					String unique = (String) translateview.getTag();
					isAdapterReload = false;
					targetPosition   = position;
					SipChatManage.setTranslationMessage(Global.getAppContext(), null, unique, 1);
					
				}
			});
 
    		 
    		 origalview.setOnClickListener(new View.OnClickListener() {
     			
 				@Override
 				public void onClick(View v) {
 					translateview.setChecked(false);
 					origalview.setChecked(true); 
 					String unique = (String) origalview.getTag();
 					isAdapterReload = false;
					targetPosition  = position;
 					SipChatManage.setTranslationMessage(Global.getAppContext(), null, unique, 0); 					
 				}
 			});
    		 
			bindView(tmpView, mContext, mCursor);
		} 
		return tmpView;
	}

	/**
	 * Inflates the row and fills the holder that bindView reads from the tag. Each call also
	 * replaces the Global instance and the geocoder, then rescans the whole cursor, so the work
	 * grows with the number of rows.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		
		
		Utils.le("","new View  ::"+cursor.getCount());
		
		MessageListItemViews tagView = new MessageListItemViews(); 
		
		tagView.containterBlock = (LinearLayout) view.findViewById(R.id.message_block);
		tagView.dateblock       = (LinearLayout) view.findViewById(R.id.dateblock);
		tagView.dateblock1       = (LinearLayout) view.findViewById(R.id.dateblock1);
		tagView.mainBlock       = (RelativeLayout) view.findViewById(R.id.message_main);
		tagView.upDownProgress       = (ProgressBar) view.findViewById(R.id.updown_progressbar);	
		tagView.upDownProgress1       = (ProgressBar) view.findViewById(R.id.updown_progressbar1);	
		tagView.progress_bg       = (ImageView) view.findViewById(R.id.progress_bg);	
		tagView.contacts_imageView       = (ImageView) view.findViewById(R.id.contacts_imageView);
		tagView.text_view1              = (TextView) view.findViewById(R.id.text_view1);
		tagView.contentView     = (TextView) view.findViewById(R.id.text_view);
		tagView.text_view_location      = (TextView) view.findViewById(R.id.text_view_location);
		tagView.banner_view1     = (TextView) view.findViewById(R.id.banner_view);
		tagView.unread_view     = (TextView) view.findViewById(R.id.unread_view);
		tagView.dateshow = (TextView) view.findViewById(R.id.dateshow); 
		tagView.errorView       = (TextView) view.findViewById(R.id.error_view);
		tagView.dateView        = (TextView) view.findViewById(R.id.date_view);
		tagView.dateView1        = (TextView) view.findViewById(R.id.date_view2);
		tagView.quickContactView = (ImageView) view.findViewById(R.id.quick_contact_photo);
		tagView.deliveredIndicator = (ImageView) view.findViewById(R.id.statusImage);
		tagView.msgblock = (LinearLayout) view.findViewById(R.id.message_blocklayout);
		tagView.contact_blocklayout = (LinearLayout) view.findViewById(R.id.contact_blocklayout);
		tagView.chatImageview = (ImageView) view.findViewById(R.id.Chat_Image); 
		tagView.chatImageviewIcon = (ImageView) view.findViewById(R.id.Chat_Image_icon);
		tagView.FramechatImageview = (FrameLayout) view.findViewById(R.id.Chat_ImageFrame);
		tagView.other_section       = (RelativeLayout) view.findViewById(R.id.other_section);
		tagView.banner_section       = (RelativeLayout) view.findViewById(R.id.banner_section);
		tagView.senderNameFull = (TextView) view.findViewById(R.id.sender_name);
		tagView.datee  = (TextView) view.findViewById(R.id.datee);
		tagView.dateV  = (LinearLayout) view.findViewById(R.id.date_v);
		tagView.CheckBox  = (CheckBox)view.findViewById(R.id.checkBox);
		tagView.origalview = (CheckedTextView) view.findViewById(R.id.OriginalView);
    	tagView.translateview =(CheckedTextView)  view.findViewById(R.id.translationView);
		tagView.imgsize = (TextView)view.findViewById(R.id.imgsize);
		tagView.imglength = (TextView)view.findViewById(R.id.imglength);
		tagView.img_vid_size = (LinearLayout)view.findViewById(R.id.img_vid_size);
		tagView.text_view_location_layout = (LinearLayout)view.findViewById(R.id.text_view_location_layout);
		tagView.Imagecaption_layout =  (LinearLayout)view.findViewById(R.id.Imagecaption_layout);
		tagView.Imagecaption_text =   (TextView)view.findViewById(R.id.Imagecaption_text);
		view.setTag(tagView);
		global = new Global();
		global.clearChatMediaArray();
		/**
		 * Geocoder used to turn shared locations into addresses
		 * **/
		 geocoder = new Geocoder(context, Locale.getDefault());
		// Collects image and video bodies that have at least four fields and whose file exists
		// inside the media folder. Bodies with fewer fields are skipped through continue, which
		// still advances the cursor. The scan leaves the cursor at its end.
		if(cursor.moveToFirst()) {
			do	 {
				final SipMessage msg = new SipMessage(cursor);
				final String  subject = msg.getBodyContent();
				if(subject.startsWith(ImageFile_key) || subject.startsWith(VideoFile_key)) 
				{ 
					
					String arrTemp[] = subject.split(ImageFileSapator);
					if(arrTemp.length < 4) continue;
					 String fcontent = Utils.getFolderPath()+arrTemp[3].trim();
					 
					if(SipChatManage.checkFilexist(subject) && isInMediaFolder(arrTemp[3].trim()))
					{
						global.addChatMediaArray(subject);
						
					}
					}
			}while(cursor.moveToNext());
		}
		return view;
	}
	
	
	
	
	
	/**
	 * View holder stored as each row's tag, so bindView avoids findViewById. Every field is
	 * assigned in newView.
	 */
	public static final class MessageListItemViews {
		
		public LinearLayout containterBlock,dateblock,dateblock1,img_vid_size,text_view_location_layout,Imagecaption_layout;
		LinearLayout header;
		public RelativeLayout other_section,banner_section,mainBlock;
		FrameLayout FramechatImageview;
		TextView text_view1,contentView,text_view_location,Imagecaption_text;
		TextView banner_view1;
		TextView senderNameFull;
		ImageView quickContactView,deliveredIndicator;
		TextView errorView,datee,imgsize,imglength;
		TextView dateView,dateView1,dateshow;
		ProgressBar upDownProgress,upDownProgress1;
		ImageView progress_bg;
		ImageView chatImageview,chatImageviewIcon;
		LinearLayout  msgblock,contact_blocklayout;
		LinearLayout dateV;
		ImageView contacts_imageView;
		CheckedTextView origalview,translateview;
		CheckBox CheckBox;
		TextView unread_view;
		/**
		 * The progress poller currently posted for this row, or null when there is none.
		 */
		Runnable progressRunnable;
	}

	/**
	 * Canonicalizes both paths and returns true only when the target lies under the base folder
	 * plus a trailing separator. A name like "../x" is rejected, and so is a sibling folder whose
	 * name starts the same way. For example, base /d/media and name "../media2/a" resolve to
	 * /d/media2/a, which does not start with /d/media/. An IOException returns false.
	 */
	private static boolean isInMediaFolder(String name)
	{
		try {
			String basePath = new File(Utils.getFolderPath()).getCanonicalPath();
			if (!basePath.endsWith(File.separator))
				basePath += File.separator;
			String targetPath = new File(Utils.getFolderPath() + name).getCanonicalPath();
			return targetPath.startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	void setTextColor(CheckedTextView checkedTextView, int color)
	{
		if(checkedTextView != null)
		checkedTextView.setTextColor(color);
	}
	
	/**
	 * Each event prefix is tested separately and in order, and a later match overwrites eventText.
	 * DELETEPARTICIPANT and REMOVEPARTICIPANT do not start with PARTICIPANT, so they do not
	 * overlap. Field 1 after splitting on the group marker carries the name or number. It returns
	 * null when no prefix matches.
	 */
	public static String message_interprate(String val,Context mContext)
	{ 
		 CallerInfo participant;
		 String eventText=null; 
		 
		 if(val.startsWith("NAME"))
		{
					String[] fields=val.split("##@@!!G!!@@##");
					String newGroupName  = Utils.unescapeJavaString(fields[1]);
					eventText=mContext.getString(R.string.changed_the_name_to)+" '"+newGroupName+"'"; 
					// Renaming also updates the shared group name in Settings as a side effect of
					// interpreting the event.
					Settings.GROUP_NAME=newGroupName;
			 
		}
		if(val.startsWith("IMAGE"))
		{
					eventText=mContext.getString(R.string.changed_the_image);
		}
		if(val.startsWith("PARTICIPANT"))
		{
				String[] fields=val.split("##@@!!G!!@@##");
				participant=NGNContacts.getContactName(fields[1], mContext); 
				if(participant!=null)
				{
						if(participant.name!=null)
						{
							eventText=mContext.getString(R.string.added)+" '"+participant.name+"'";
						}
						else
						{
							eventText=mContext.getString(R.string.added)+" '"+fields[1]+"'";
						}
				}
				else
				{
					eventText=mContext.getString(R.string.added)+" '"+fields[1]+"'";
				}
				
		}
		if(val.startsWith("DELETEPARTICIPANT"))
			{
				eventText=mContext.getString(R.string.left); 
			}
			if(val.startsWith("REMOVEPARTICIPANT"))
			{
				String[] fields=val.split("##@@!!G!!@@##");
				participant=NGNContacts.getContactName(fields[1], mContext); 
				// Uses the contact's name when the lookup finds one with a name. Otherwise it uses
				// the raw field.
				eventText=mContext.getString(R.string.remover)+" '"+(participant != null && participant.name != null ? participant.name : fields[1])+"'";
				}
			
			
			if(val.startsWith("GROUPCREATED"))
			{
				String[] fields=val.split("##@@!!G!!@@##");
				// For example, a GROUPCREATED body whose field 1 is "Trip" yields the
				// created_group text followed by " 'Trip'".
				eventText = mContext.getString(R.string.created_group)+" '"+fields[1]+"'";
				}
		
			return eventText;
		
	}
	
	 /**
	   * Swap in a new Cursor, returning the old Cursor.  Unlike
	   * {@link #changeCursor(Cursor)}, the returned old Cursor is <em>not</em>
	   * closed.
	   *
	   * @param newCursor The new cursor to be used.
	   * @return Returns the previously set Cursor, or null if there was not one.
	   *         If the given new Cursor is the same instance is the previously set
	   *         Cursor, null is also returned.
	   */
	  public Cursor swapCursorCustom(Cursor newCursor) {
	    // Swapping in the same cursor does nothing and returns null, so the caller does not close
	    // the cursor still in use.
	    if (newCursor == mCursor) {
	      return null;
	    }
	    Cursor oldCursor = mCursor;
	    if (oldCursor != null) {
	      // Observers move from the old cursor to the new one, so later change notifications come
	      // only from the current cursor.
	      if (mChangeObserver != null) oldCursor.unregisterContentObserver(mChangeObserver);
	      if (mDataSetObserver != null) oldCursor.unregisterDataSetObserver(mDataSetObserver);
	    }
	    mCursor = newCursor;
	    if (newCursor != null) {
	      if (mChangeObserver != null) newCursor.registerContentObserver(mChangeObserver);
	      if (mDataSetObserver != null) newCursor.registerDataSetObserver(mDataSetObserver);
	      // Throws when the new cursor has no _id column, before mDataValid is set.
	      mRowIDColumn = newCursor.getColumnIndexOrThrow("_id");
	      mDataValid = true;
	    } else {
	      // A null cursor marks the data invalid, and getView then throws until a valid cursor is
	      // swapped in.
	      mRowIDColumn = -1;
	      mDataValid = false;
	      // notify the observers about the lack of a data set
	      notifyDataSetInvalidated();
	    }
	    return oldCursor;
	  }

	/**
	 * HTML bodies are parsed after a leading newline, and other bodies get smiley spans. A newline
	 * is always appended. The small-text span starts at the end of the built text.
	 */
	private CharSequence formatMessage(String contact, String body, String contentType) {
		SpannableStringBuilder buf = new SpannableStringBuilder(); 
		 
		int offset = 0;
		if (!TextUtils.isEmpty(body)) {
			if (contentType != null && "text/html".equals(contentType)) {
				buf.append("\n");
				buf.append(Html.fromHtml(body));
			} else {
				SmileyParser parser = SmileyParser.getInstance();
				buf.append(parser.addSmileySpans(body));
			}
		}

		buf.append("\n");
		offset = buf.length();

		buf.setSpan(mTextSmallSpan, offset, buf.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return buf;
	}

	
	 /**
	  * Gathers all numbers and emails for the contact id. App users get their normalized SIP
	  * number in place of the first number. The contact is put in ContactDetailFragment's static
	  * field before the detail screen starts. Any exception is caught and dropped, so a failure
	  * simply opens nothing.
	  */
	 private synchronized void addContactAt(NgnContact cache) {
		    try {
		    	
		    	ArrayList<String> arr = ContactQuery.getUserAllnumber(String.valueOf(cache.getmId()), mContext);
		    	ArrayList<String> email = ContactQuery.getUserAllemail(String.valueOf(cache.getmId()), mContext);
		    	 String name = cache.getmDisplayName();
				 String number = cache.getmFirstnumber();
				int appUserFlag =  cache.isAppUser()? 1 : 0;
				Utils.e("","line 482 screentabcontact : "+name+"\n number"+number+" \n check value"+appUserFlag);

				if(cache.isAppUser()) {
					number =  Utils.getNormalizedNumber(cache.getMsipNumber());
				}
				  
				String Pos = String.valueOf(cache.getmId());
				Utils.e("","line 485 screentabcontact : "+name+"\n number"+number+" \n check value"+appUserFlag);

				ContactDetailFragment.contact_obj = cache;
				Intent intent = new Intent(mContext, ContactDetailFragActivity.class);
				intent.putExtra("Name",  name);
				intent.putExtra("Number", number);
				intent.putExtra("position",Pos);
				intent.putExtra("check", appUserFlag);
				intent.putStringArrayListExtra("othernumber", arr);
				intent.putStringArrayListExtra("otheremail", email);
				mContext.startActivity(intent);
		    } catch(Exception e) {
		    }
		  }
   
	
	
		public String setgeoCoder(double lat,double lng,boolean showText)
		{		
			String mainadress = null;
			try {
				addresses = geocoder.getFromLocation(lat, lng, 1);
				if(addresses != null && !addresses.isEmpty()){
					if(addresses.get(0).getAddressLine(0) != null) 
						mainadress=addresses.get(0).getAddressLine(0);
					if(addresses.get(0).getAddressLine(0) != null && addresses.get(0).getLocality() != null) 
						mainadress+=", "+addresses.get(0).getLocality();
				if(addresses.get(0).getAddressLine(2) != null) 
					mainadress+="\n"+addresses.get(0).getAddressLine(2);
				if(addresses.get(0).getAddressLine(3) != null) 
					mainadress+="\n"+addresses.get(0).getAddressLine(3);
					
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return mainadress;
			
		}
		
		
		
		/**
		 * Returns 1 only for densityDpi of exactly 480 or 213. Every other value, including
		 * unlisted ones such as 400 or 640, returns 0. It reads the application context, so it
		 * also works in the field initializer.
		 */
		public final int getScreenDensity() {
	        int density = 0;
	        final int densityDpi = Global.getAppContext().getResources().getDisplayMetrics().densityDpi;
	        switch (densityDpi) {
	            case 120:
	                density = 0; // LDPI
	                break;
	            case 160:
	                density = 0; // MDPI
	                break;
	            case 240:
	                density = 0; // HDPI
	                break;
	            case 320:
	                density =0; // XHDPI
	                break;
	            case 480:
	                density = 1; // XXHDPI
	                break;
	            case 213: // TVDPI
	                density = 1;
	                break;
	        }

	        return density;
	    }
}
