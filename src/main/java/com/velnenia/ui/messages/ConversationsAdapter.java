package com.velnenia.ui.messages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.R;
import com.velnenia.api.SipMessage;
import com.velnenia.models.CallerInfo;
import com.velnenia.utils.Encrypkey;
import com.velnenia.utils.Global;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.JsonHelper;
import com.velnenia.utils.json.MyArray;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;

public class ConversationsAdapter extends SimpleCursorAdapter {
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat( "HH:mm" );
	private static final StyleSpan STYLE_BOLD = new StyleSpan(Typeface.BOLD);
	private Context mContext;
	 boolean showtypemessage = false;
	 final boolean island;

	public ConversationsAdapter(final Context context, final Cursor c,boolean island) {
		super(context, R.layout.conversation_list_item, c, new String[] { "body" },
				new int[] { R.id.subject }, 0);
		this.mContext = context;
		this.island=island;

	}

	@Override
	public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		final View view = super.newView(context, cursor, parent);

		final ConversationListItemViews tagView = new ConversationListItemViews();

		tagView.fromView = (TextView) view.findViewById(R.id.from);
		tagView.dateView =  (TextView) view.findViewById(R.id.date);
		tagView.subject =  (TextView) view.findViewById(R.id.subject);
		tagView.quickContactView=  (ImageView) view.findViewById(R.id.quick_contact_photo);
		tagView.fromnumberView =  (TextView) view.findViewById(R.id.fromNumber);
		tagView.ImageStatus=  (ImageView) view.findViewById(R.id.attachment);
		tagView.contactView= (TextView) view.findViewById(R.id.header);
		tagView.countMessgText=  (TextView) view.findViewById(R.id.countMessg);

		// cache the inflated view
		view.setTag(tagView);
		return view;
	}

	@Override
	public void bindView(final View view, final android.content.Context context, final Cursor cursor) {
		super.bindView(view, context, cursor);
		// get prepared data

		final ConversationListItemViews tagView = (ConversationListItemViews) view.getTag();

		cursor.getString(cursor.getColumnIndex("_id"));
		String nbr = cursor.getString(cursor.getColumnIndex("sender"));
		final String fromFull  = cursor.getString(cursor.getColumnIndex("full_sender"));
		final String to_number = cursor.getString(cursor.getColumnIndex("receiver"));
		final String sub =  cursor.getString(cursor.getColumnIndex("body"));
		final String field_contact = cursor.getString(cursor.getColumnIndex("contact"));
		final long timestamp  = cursor.getLong(cursor.getColumnIndex("date"));
		tagView.fromFull = fromFull;
		tagView.to = to_number;
		tagView.from = nbr;
		tagView.position = cursor.getPosition();
		tagView.contactTo=field_contact;
		if(sub.contains("@#9#@@#9#@")){

			String messageIs = sub.split("@#9#@@#9#@")[0].trim();

			messageIs.split(" ")[0].trim();

		}

		if(cursor!=null)
			Utils.e("","cursor not null");

		if(tagView.subject==null)
			Utils.e("","tagView.subject null");

		// A preview holding the group-creation marker is shown as a single space.
		if(getMessagetext(cursor, String.valueOf(timestamp)).toString().contains("#@#A2NEWGROUPB2#@#")){

			tagView.subject.setText(" ");
		}
		else
			tagView.subject.setText(getMessagetext(cursor, String.valueOf(timestamp)));


		// A typing notice replaces the preview. Senders are matched on the last 8 digits of the
		// typing number. Group rows join the names, as in "A, B is typing...", and other rows show
		// only "typing...".
		if(MyArray.Typinglist!=null && MyArray.Typinglist.size()>0){

			String	msgString="";
			for(int ty=0;ty<MyArray.Typinglist.size();ty++){

				String typNumber = MyArray.Typinglist.get(ty).get("number");
				if(nbr.contains(NGNContacts.getlast8digitNumber(typNumber))){
					// This is an instance field, so it is cleared after use to keep the next row
					// from inheriting it.
					showtypemessage=true;
					typNumber = MyArray.Typinglist.get(ty).get("number1");
					NgnContact ngcontact = NGNContacts.getNgnContact(Utils.getNormalizedNumber(typNumber).replace("+", ""));
					if(ngcontact!=null)
						typNumber =ngcontact.getmDisplayName();
					if(msgString.equals(""))
						msgString=typNumber;
					else
						msgString+=", "+typNumber;

				}

			}

			if(showtypemessage){
				showtypemessage=false;

				if(Utils.isAlphaNumeric(nbr)){
					tagView.subject.setText(msgString+" is typing...");
				}
				else
					tagView.subject.setText("typing...");
				tagView.subject.setTextColor(mContext.getResources().getColor(R.color.green_shining));
				tagView.subject.setVisibility(View.VISIBLE);
				showtypemessage=false;

			}else
			{
				// The colour is set in every branch because rows are recycled and may still carry
				// the typing green.
				tagView.subject.setTextColor(mContext.getResources().getColor(R.color.blue_light));
			}
		}
		else{
			tagView.subject.setTextColor(mContext.getResources().getColor(R.color.blue_light));

		}

		cursor.getString(cursor.getColumnIndex("full_sender"));
		String number = cursor.getString(cursor.getColumnIndex("sender"));

		final int mStatus = cursor.getInt(cursor.getColumnIndex("read"));


		List<String> unreadIds=SipChatManage.getUnreadIds(mContext, number);
		// The badge shows only when the row is unread and the helper returns at least one entry.
		// The count is padded with a space on each side.
		if(mStatus==0 && unreadIds!=null && unreadIds.size()>0)
		{
			tagView.countMessgText.setVisibility(View.VISIBLE);
			tagView.countMessgText.setText(" "+String.valueOf(unreadIds.size())+" ");
			//Setting text size
			tagView.countMessgText.setTextSize(10);

		}
		else{
			tagView.countMessgText.setVisibility(View.GONE);

		}


		final CallerInfo ci = CallerInfo.getCallerInfoFromSipUri(mContext, number);

		Utils.le("", "number from "+number);
		// An alphanumeric sender is treated as a group id. Showing it also overwrites the global
		// Settings.GROUP_NAME, so the last bound group row wins.
		if(Utils.isAlphaNumeric(number)){
			final String field_contactFiltered=Utils.unescapeJavaString(field_contact);
			Settings.GROUP_NAME=field_contactFiltered;
			tagView.fromnumberView.setText(field_contactFiltered);
		}
		else
			tagView.fromnumberView.setText(ci.phoneNumber);

		// These are reset on every bind because recycled views keep earlier visibility.
		tagView.ImageStatus.setVisibility(View.GONE);
		tagView.contactView.setVisibility(View.INVISIBLE);

		if(!Utils.isAlphaNumeric(number)){
			number= NGNContacts.getfilterNumber(number, context);

			NgnContact contact = NGNContacts.getNgnContact(number);
			if(contact!=null)
			{
				contact.getImageUrl();

			}
		}
		else{

			final String groupImageLink = Utils.getGroupimagelink(number);

			// A null link means group details are not known yet, so they are requested. While the
			// lookup keeps yielding null, every bind of this row asks again. "No" means the group
			// has no image.
			if(groupImageLink!=null){
				if(!groupImageLink.equalsIgnoreCase("No")){

					if(groupImageLink.contains("http")){

						String[] urlParts=groupImageLink.split("/");
						int len=urlParts.length;

						File storagePath = new File(Utils.getFolderPath());
						// The last URL segment is the local file name. For example
						// ".../uploads/g1.png" is looked up as "g1.png" in the folder path.
						File myFolder = new File(storagePath + "/"+urlParts[len-1]);
						if (!myFolder.exists()) {
							downloadFile(groupImageLink);
							// Only the full-size file's presence is checked. When it is missing,
							// both it and its thumbnail are fetched, the thumbnail URL being
							// formed by swapping "uploads" for "thumbnails".
							downloadFile(groupImageLink.replace("uploads", "thumbnails").trim());
						}

					}
				}
			}
			else{
				getGroupChatDetailAPI(number);
			}

		}
		//  Setting picture of quick contact view
		Utils.setConPhoto(number, tagView.quickContactView);


		tagView.fromView.setText(formatMessage(cursor));

	
		String timetemp =timeFormat.format(new Date(timestamp));
		// Anything older than 24 hours (86,400,000 ms) shows a relative span; newer items show
		// HH:mm.
		if((System.currentTimeMillis()-timestamp)>(24*3600*1000)){
			final int flags = DateUtils.FORMAT_ABBREV_RELATIVE;
			tagView.dateView.setText(DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(),DateUtils.MINUTE_IN_MILLIS, flags));
		}
		else
			tagView.dateView.setText(timetemp);

		if(island)
		{
			tagView.dateView.setTextSize(8);
			tagView.fromView.setTextSize(12);
			tagView.countMessgText.setTextSize(10);
			tagView.fromnumberView.setTextSize(10);
		}


	}

	/**
	 * The body is looked up by the timestamp string. Media prefixes map to localized labels, and a
	 * null body gives an empty text. Group-event bodies are prefixed with the sender's name, the
	 * full sender when the name is null, or "you" when no caller info is found.
	 */
	private CharSequence getMessagetext(Cursor cursor,String messageDate) {
		final SpannableStringBuilder buf = new SpannableStringBuilder();


		String Imageconten = SipChatManage.getBodyContent(messageDate,mContext);

		if(Imageconten==null){

			buf.append("");

			return buf ;
		}
		else if (Imageconten.startsWith("ImageFile@@!@!!@!@@")) {

			Imageconten=Global.getAppContext().getString(R.string.image);
			buf.append(Imageconten);
		}

		else if (Imageconten.startsWith("VideoFile@@!@!!@!@@")) {

			Imageconten=Global.getAppContext().getString(R.string.video);
			buf.append(Imageconten);
		}

		else if (Imageconten.startsWith("AudioFile@@!@!!@!@@")) {

			Imageconten=Global.getAppContext().getString(R.string.audio);
			buf.append(Imageconten);
		}

		else if (Imageconten.startsWith("LOCATION@@!@!!@!@@"))

		{
			Imageconten=Global.getAppContext().getString(R.string.location);
			buf.append(Imageconten);
		}

		else if(Imageconten.startsWith("STICKER##S!@!T!@!I!@!C!@!K!@!E!@!R##")){
			Imageconten=Global.getAppContext().getString(R.string.STICKER);
			buf.append(Imageconten);

		}

		else if (Imageconten.startsWith("ContactFile@@!@!!@!@@"))

		{
			Imageconten=Global.getAppContext().getString(R.string.contact);
			buf.append(Imageconten);
		}
		else if(Imageconten.contains("##@@!!G!!@@##")){
			SipMessage msg =new SipMessage(cursor);

			String remoteContactFull = msg.getFullFrom();
			CallerInfo ci = null;
			ci = NGNContacts.getContactName(remoteContactFull, mContext);
			String intr=MessageAdapter.message_interprate(Imageconten,mContext);
			if( ci!= null) {

				if(ci.name!=null)
					intr=ci.name+" "+intr;
				else{
					intr=remoteContactFull+" "+intr;

				}
			}

			else {
				intr=mContext.getString(R.string.you)+" "+intr;
			}
			buf.append(intr);
		}

		else
		{

			if(!Imageconten.isEmpty()){
				Imageconten=Utils.unescapeJavaString(Imageconten);
			}
			Imageconten=SipChatManage.getChatSimpletext(mContext, Imageconten);
			buf.append(Imageconten);
		}

		buf.setSpan(new TypefaceSpan("serif"), 0, buf.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		return buf ;
	}

	/**
	 * Builds the row title: the escaped group name for groups, otherwise the contact name or the
	 * number with a plus sign.
	 */
	private CharSequence formatMessage(final Cursor cursor) {
		final SpannableStringBuilder buf = new SpannableStringBuilder();

		final String field_contact = cursor.getString(cursor.getColumnIndex("contact"));
		final String remoteContactFull = cursor.getString(cursor.getColumnIndex("sender"));
		CallerInfo ci = null;    
		if(remoteContactFull != null && !Utils.isAlphaNumeric(remoteContactFull)) {
			ci = NGNContacts.getContactName(remoteContactFull, mContext);
		}
		Utils.le("","remoteContactFull >> "+remoteContactFull);
		if(Utils.isAlphaNumeric(remoteContactFull)){

			final String field_contactFiltered=Utils.unescapeJavaString(field_contact);
			Settings.GROUP_NAME=field_contactFiltered;
			buf.append(field_contactFiltered);
		}
		else{
			String number = NGNContacts.getfilterNumber(remoteContactFull, mContext);
			if( ci!= null  && ci.contactExists) {
				if(ci.name!=null)
				{

					buf.append(ci.name);
				}
				else{
					String number1=Utils.getNumberwithPlus(number);
					buf.append(number1);
				}

			} else {
				String number1=Utils.getNumberwithPlus(number);
				buf.append(number1);

			}
		}
		final int mStatus = cursor.getInt(cursor.getColumnIndex("read"));
		// Unread titles are bold. The search highlight applies only to read rows, since rebuilding
		// the buffer would drop the bold span.
		if (mStatus == 0) {
			buf.setSpan(STYLE_BOLD, 0, buf.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		} else {

			if(ConversationsListFragment.Search_text!=null && ConversationsListFragment.Search_text.length()>0){
				String header = buf.toString();
				buf.clear();
				buf.append(Utils.formatContactSearch(header,ConversationsListFragment.Search_text));
			}
		}
		return buf;
	}

	public static final class ConversationListItemViews {
		TextView     fromView;
		TextView     dateView;
		TextView     subject;
		public String fromFull;
		public String from;
		public  String contactTo;
		ImageView ImageStatus;
		TextView     fromnumberView;
		TextView     contactView;
		TextView 	 countMessgText;
		String to;

		/**
		 * "SELF" marks an outgoing message, so the remote party is the receiver.
		 */
		public String getRemoteNumber() {
			String number = from;
			if("SELF".equals(from)) number = to;
			return number;
		}

		ImageView quickContactView;

		int position;

	}
	DownloadTask downloadTask;

	/**
	 * Accepts a name only if it is not absolute and has no ".." segment, splitting on both slash
	 * kinds. For example "g1.png" passes, while "/g1.png" and "a\..\g1.png" fail. This keeps a
	 * name cut from a URL to a path below wherever the save helpers write.
	 */
	private static boolean isRelativeFileName(String name) {
		if (name.startsWith("/") || name.startsWith("\\")) {
			return false;
		}
		for (String part : name.split("[/\\\\]")) {
			if (part.trim().equals("..")) {
				return false;
			}
		}
		return true;
	}

	@SuppressLint("NewApi")
	public void downloadFile(String fileUrl){
		new File(fileUrl);
		try{
			try {
				
				downloadTask = new DownloadTask(mContext);
				// passes the value URL by string.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// On API 11 and up the pool executor lets the image and thumbnail downloads
					// run in parallel instead of queueing on the serial default. The field keeps
					// only the most recent task.
					downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileUrl);
				} else {
					downloadTask.execute(fileUrl);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		catch (Throwable e) {
			throw e ;
		}
	}

	private class DownloadTask extends AsyncTask<String, Void, Bitmap> {
		Context mContext = null;

		public DownloadTask(Context context) {
			this.mContext = context;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			String link = params[0];
			new HttpPost(link);

			URL url = null;
			InputStream inputStrem = null;
			HttpURLConnection con = null;

			Bitmap bitmaps;

			try {
				url = new URL(link);
			 
				// Building Http Connection creation	
				con = (HttpURLConnection)url.openConnection();
				inputStrem = con.getInputStream();

				bitmaps = BitmapFactory.decodeStream(inputStrem);
				if(bitmaps!=null){
					if(link.contains("thumbnails/")){
						// The file name is everything after the marker. For example
						// ".../thumbnails/g1.png" gives "g1.png". Both checks run, so a link
						// containing both markers is saved twice.
						String name = link.split("thumbnails/")[1].trim();
						if(isRelativeFileName(name)){
							SipChatManage.saveImage1(bitmaps, name);
						}
					}
					if(link.contains("uploads/")){
						String name = link.split("uploads/")[1].trim();
						if(isRelativeFileName(name)){
							SipChatManage.saveImage2(bitmaps,name);
						}
					}
				}
				return bitmaps;

			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			finally {
				// This runs on success and on failure, so the folder is reloaded even when the
				// download or decode gave nothing.
				if(inputStrem!=null){
					try { inputStrem.close(); } catch (IOException e) { e.printStackTrace(); }
				}
				if(con!=null)
					con.disconnect();
				downloadTask = null;
				SipChatManage.loadFolder();

			}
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
	 * The task is stored in Settings.mAsynTask and not executed in this method itself. Errors give
	 * null, and parse failures are ignored, so the group info may stay unknown.
	 */
	public void getGroupChatDetailAPI(final String unique){
		Settings.mAsynTask = new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {


				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				String result;
				try {

					String key= Encrypkey.Status_EncryKey(unique);
					Map<String, Object> obj = new HashMap<String, Object>();
					obj.put("key", key);
					obj.put("username", Settings.SIP_USER_ID);
					obj.put("passwd", Settings.SIP_USER_PASSWORD);
					obj.put("uniquecode", unique);

					result = Utils.RunAPI("https://www.messenger.example/API-JSON/public_group_info.php", obj);

					return result;
				} catch (Exception e) {
					return null;
				}
			}
			@Override

			protected void onPostExecute(String result2) {

				super.onPostExecute(result2);
				if(result2!=null){

					try {
						JsonHelper.chatGroup_info(result2);

					} catch (Exception e) {
					}
				}
			}

		};
		Utils.runonAsynTask();

	}

}
