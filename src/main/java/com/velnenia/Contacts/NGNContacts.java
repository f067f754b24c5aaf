/*
 * Holds the app's phone contacts in static lists and keeps them in step with the device address
 * book, server presence records and a local DB_Countrylist database. A contacts cursor fills
 * AllNGNContact through getContactbyCursor. ContactMagt and setStatusContactMgt then apply JSON
 * records, marking matching entries as app users and copying their status. ClientContactMgt splits
 * the list into ContactClient's client and non-client lists and broadcasts APPCONVERSTATIONLIST.
 * Number lookups try prefixed and trimmed variants of a number against these lists or
 * ContactsWrapper, and several also match on the last eight characters of the normalized number.
 * All state is static and shared, and only some of the methods are synchronized on the class.
 */
package com.velnenia.Contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.velnenia.db.query.DB_Countrylist;
import com.velnenia.models.CallerInfo;
import com.velnenia.utils.Compatibility;
import com.velnenia.utils.Global;
import com.velnenia.utils.Settings;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;
import com.velnenia.utils.contacts.ContactsWrapper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONObject;

public class NGNContacts {
	
	
	/**
	 * Context used for broadcasts and for building DB_Countrylist. getContactbyCursor and
	 * getContactEMAILS set it only from a non-null argument, while ResetrestNumber sets it
	 * unconditionally. Methods that need it skip their database work or broadcast while it is
	 * null.
	 */
	public static Context NGNContext = null;
	/**
	 * Holds one entry per distinct normalized phone number from the last contacts load, in cursor
	 * order. getContactbyCursor replaces the whole list only when the load yields at least one
	 * entry. The presence methods change its entries in place, and ClientContactMgt puts these
	 * same objects into ContactClient's lists.
	 */
	public static List<NgnContact> AllNGNContact = null;
	public static List<NgnContact> AllNGNContactNotClient = null;
	/**
	 * Favorite contacts, created empty by the constructor or favoriteInitial. ContactMagt and
	 * setStatusContactMgt copy presence onto its entries by matching their first number,
	 * separately from AllNGNContact.
	 */
	public static List<NgnContact> AllNGNFavorite = null;
	/**
	 * Display names of favorites. getContactbyCursor sets the favorite flag on any loaded contact
	 * whose display name is in this list, so all contacts sharing a favorite's name are flagged.
	 */
	public static List<String> FavoriteNamelist = null;
	/**
	 * Set back to null at the end of every getContactbyCursor call.
	 */
	public static List<String> FavoriteIDlist = null;
	/**
	 * Distinct e-mail addresses gathered by getContactEMAILS, rebuilt on each call.
	 */
	public static List<String> ContactEmailList = null;
	/**
	 * Maps each address in ContactEmailList to the first number of the first contact it was found
	 * on. Later contacts with the same address do not overwrite it.
	 */
	public static HashMap<String, String> EmailAhmap = null;
	
	/**
	 * Intent actions. ClientContactMgt broadcasts APPCONVERSTATIONLIST and setOnlineClientStatus
	 * broadcasts REFRESH_PRESENCE.
	 */
	public static final String MESSAGE_RECIVE = "com.velneniaAPP.ONLINE_UPDATE_RECIVE**";
	public static final String ONLINE_UPDATE_PING = "com.velneniaAPP.ONLINE_UPDATE_PING**";
	public static final String APPUSERSTATUSCHANGE = "com.velneniaAPP.APPUSERSTATUSCHANGE";
	public static final String REFRESH_PRESENCE = "com.velneniaAPP.REFRESH_PRESENCE";
	public static final String APPCONVERSTATIONLIST = "com.velneniaAPP.APPCONVERSTATIONLISTupdate";

	public static final String PrefStatusChanged = "com.velneniaAPP.PrefStatusChanged";
	
	public static boolean isReady = true;
	public static boolean isSetStatusChanged = false;
	/**
	 * Shared database helper. insertNumberDB and insertClientNumberDB reuse it once created, while
	 * deleteRestNumber, ResetrestNumber and ChangeRestState replace it with a new instance on each
	 * call.
	 */
	static DB_Countrylist dcp = null;
	public static final String ClientTableName = "clientnumber";
	public static final String RestTableName = "contactnumber";
	
	// sorts contacts by display name
	public static Comparator<NgnContact> NameComparator = new Comparator<NgnContact>() {
		@Override
		public int compare(NgnContact e1, NgnContact e2) {
			return e1.getmDisplayName().compareTo(e2.getmDisplayName());
		}
	};
	
	
	/**
	 * The list fields are static, so constructing an instance empties AllNGNContact and
	 * AllNGNFavorite for every user of this class.
	 */
	public NGNContacts(){
		
		AllNGNContact = new ArrayList<NgnContact>();
		AllNGNFavorite = new ArrayList<NgnContact>();
		
	}
	
	
	// get rest contact  display name
	
	
	public static NgnContact getContactDisplayByNumber(String Number)
	{
		// Returns the first contact in AllNGNContact whose normalized number occurs inside the
		// normalized argument, so the test is containment, not equality. If normalization leaves
		// both unchanged, a stored "12345" matches a query "9912345". Returns null when the list
		// is null or nothing matches, and Number must not be null.
		NgnContact Conche = null;
		Number = Number.replaceAll("\\s","");
		int i =0;
		if( AllNGNContact!= null){
			for (NgnContact con : NGNContacts.AllNGNContact) {
				if(Utils.getNormalizedNumber(Number).contains(Utils.getNormalizedNumber(con.getmFirstnumber()))){
					Conche = null;
					// i counts loop iterations, so get(i) is the same object as con.
					Conche = AllNGNContact.get(i);
					break;
				}
				i++;
			}
		}
		
		return Conche;
	}
	
	public  static void Task(Context context)
	{	
		// Without a network connection nothing is started and no error is reported.
		if(Utils.isNetworkAvailable(context)){
			new Contacttask(context).Starttask(false);
		}
	}


	/**
	 * Reads every cursor row, keeps the first row for each distinct non-blank normalized number,
	 * and swaps the collected list into AllNGNContact. The column names depend on
	 * Compatibility.isCompatible(5): data1, display_name and contact_id in one case, and number,
	 * display_name and person in the other. Any exception ends the load silently. Because the swap
	 * happens only after the loop, a failed load leaves the previous list in place.
	 */
	public static void getContactbyCursor(Cursor cursor, Context context) {// load all contect from phone 
		if(context !=null){
			NGNContext = context;
		}
		// The non-client number list is emptied here and refilled only by ContactMagt or
		// ClientContactMgt, so it stays empty between a reload and those calls.
		if(ContactClient.NonCliectNumber == null){
			ContactClient.NonCliectNumber = new ArrayList<String>();
		}else{
			ContactClient.NonCliectNumber.clear();
		}
		boolean isReloadFavorite = false;
		try {


			if (cursor != null) 
			{
				List<NgnContact> tempallcontact = new ArrayList<NgnContact>();
				ArrayList<String> Numbers =  new ArrayList<String>();
				ArrayList<String> Namelist =  new ArrayList<String>();
				NgnContact contact ;
				String phone ="";
				if(Compatibility.isCompatible(5))
				{
					cursor.moveToFirst();
					if (cursor.moveToFirst()) 
					{
						do {

							contact = new NgnContact();
							String number_column = cursor.getString(cursor.getColumnIndex("data1"));
							String diplay_name_column = cursor.getString(cursor.getColumnIndex("display_name"));
							Long ID = cursor.getLong(cursor.getColumnIndex("contact_id"));
							phone = Utils.getNormalizedNumber(number_column);


							if(!Namelist.contains(contact.getmDisplayName())){
								Namelist.add(contact.getmDisplayName());
							}

							// Numbers is a list, so each contains check is linear and a load of n
							// rows costs about n squared comparisons. Two rows whose numbers
							// normalize to the same string yield one entry, taken from the earlier
							// row. A contact with two different numbers yields two entries with
							// the same ID.
							if(!Numbers.contains(phone) && phone.trim().length()>0)
							{

									Numbers.add(phone);
			
									contact.setmId(ID);
									contact.setmFirstnumber(phone);
									contact.setmDisplayName(diplay_name_column);
									
								// Favorite status is matched by exact display name, not by ID or
								// number.
								if( FavoriteNamelist !=null){
									if(FavoriteNamelist.contains(diplay_name_column)){
										contact.setmFav(1);
									}
								}
			
									tempallcontact.add(contact);
							}
						}while (cursor.moveToNext()); 
					}


				}
				else
				{

					cursor.moveToFirst();
					if (cursor.moveToFirst()) 
					{
						do {
							contact = new NgnContact();
							
							String number_column = cursor.getString(cursor.getColumnIndex("number"));
							String diplay_name_column = cursor.getString(cursor.getColumnIndex("display_name"));
							Long ID = cursor.getLong(cursor.getColumnIndex("person"));
							if(!Namelist.contains(contact.getmDisplayName())){
								Namelist.add(contact.getmDisplayName());
							}
							
							
							phone = Utils.getNormalizedNumber(number_column);
							
							if(!Numbers.contains(phone) && phone.trim().length()>0)
							{
									Numbers.add(phone);
									contact.setmFirstnumber(phone);
									contact.setmDisplayName(diplay_name_column);
									contact.setmId(ID);
									
									if( FavoriteNamelist !=null  ){
										if(FavoriteNamelist.contains(diplay_name_column)){
											contact.setmFav(1);
										}
									}
								tempallcontact.add(contact);
								} 


							}while (cursor.moveToNext()); 
						}
				}
				// A cursor with no usable rows keeps the previous AllNGNContact rather than
				// clearing it.
				if(tempallcontact != null && tempallcontact.size() >0){
					AllNGNContact = new ArrayList<NgnContact>();
					AllNGNContact = tempallcontact;
				}
			}
		} catch (Exception e) {
		}finally
				{

		if(isReloadFavorite){
			NGNContacts.favoriteInitial();
		}
		// Runs even when the load failed.
		FavoriteIDlist = null;
		}

	}

	/**
	 * Applies one server record. It finds the first contact whose normalized number matches the
	 * record's number, marks it as an app user and copies status, status message, last seen and
	 * picture, then does the same for the first matching favorite. A missing JSON key throws
	 * JSONException, which is caught, so nothing is changed.
	 */
	public static synchronized  void ContactMagt(final JSONObject jsonObject){
		try {
		int i = 0;
		
		if(AllNGNContact == null ){
			AllNGNContact = new ArrayList<NgnContact>();
		}
		if(AllNGNContact == null){
			return;
		}
		if(ContactClient.ClientContact == null){
			ContactClient.ClientContact = new ArrayList<NgnContact>();
		}
		if(ContactClient.NonCliectNumber == null){
			ContactClient.NonCliectNumber = new ArrayList<String>();
		}
		// Each loop stops at its first match, so tempname holds at most one number and never
		// rejects a contact within a single loop.
		List<String> tempname =  new ArrayList<String>();
		
			String CONTACTS_NUMBER = jsonObject.getString("Number").replaceAll("\\s","");
			String CONTACTS_STATUS = jsonObject.getString("Status");
			String CONTACTS_LASTSEEN = jsonObject.getString("LastSeen");
			String CONTACTS_STATUS_MESSG = jsonObject.getString("StatusMessage");
			String CONTACTS_PROFILEPIC = jsonObject.getString("ProfilePic");


			String filternum = Utils.getNormalizedNumber(CONTACTS_NUMBER);

				for (NgnContact con : NGNContacts.AllNGNContact) {
					String fineNumber = Utils.getNormalizedNumber(con.getmFirstnumber());
						// Matches when the stored number without plus signs equals the record's
						// number, or when it equals getNumberwithPlus of that number. For a record
						// "15550100" and a stored "+15550100", the first test holds.
						if((filternum.equalsIgnoreCase(fineNumber.replace("+",""))
								|| fineNumber.equalsIgnoreCase(Utils.getNumberwithPlus(filternum)))
								&& ! tempname.contains(fineNumber)
								){
							tempname.add(fineNumber);
							AllNGNContact.get(i).setAppUser(true);
							AllNGNContact.get(i).setMsipNumber(fineNumber);
							AllNGNContact.get(i).setStatusCurrent(CONTACTS_STATUS);
							AllNGNContact.get(i).setStatusMessage(CONTACTS_STATUS_MESSG);
							AllNGNContact.get(i).setOfftime(CONTACTS_LASTSEEN);
							// The picture is taken when it is longer than five characters or ends
							// in ".jpg". So "a.jpg" (5 characters) qualifies through the suffix,
							// while "" or "null" leave the current URL.
							if(CONTACTS_PROFILEPIC.length()>5
									|| CONTACTS_PROFILEPIC.endsWith(".jpg")
									){
								AllNGNContact.get(i).setImageUrl(CONTACTS_PROFILEPIC);
							}
							break;
							
						}else{
							// Only contacts scanned before the match reach this branch. Each
							// non-app-user number is recorded once and its check flag cleared. i
							// is advanced only here, which stays in step with the loop because the
							// match branch breaks.
							if(ContactClient.NonCliectNumber != null  ){
								if(!ContactClient.NonCliectNumber.contains(fineNumber)
										&& !AllNGNContact.get(i).isAppUser() ){
									ContactClient.NonCliectNumber.add(fineNumber);
									AllNGNContact.get(i).setCheck(false);//set all false to check
								}
							}
							i++;
						}
					
				}
				
				//try to get user in favourite list
			
				tempname.clear();;
				if(NGNContacts.AllNGNFavorite != null && NGNContacts.AllNGNFavorite.size()>0 ){
					
					i = 0;
					for (NgnContact con : NGNContacts.AllNGNFavorite) {
						String fineNumber = Utils.getNormalizedNumber(con.getmFirstnumber());
							if((filternum.equalsIgnoreCase(fineNumber.replace("+",""))
									|| fineNumber.equalsIgnoreCase(Utils.getNumberwithPlus(filternum)))
									&& ! tempname.contains(fineNumber)
									){
								
								  AllNGNFavorite.get(i).setAppUser(true);
								  AllNGNFavorite.get(i).setMsipNumber(fineNumber);
								  AllNGNFavorite.get(i).setStatusCurrent(CONTACTS_STATUS);
								  AllNGNFavorite.get(i).setStatusMessage(CONTACTS_STATUS_MESSG);
								  AllNGNFavorite.get(i).setOfftime(CONTACTS_LASTSEEN);
								  if(CONTACTS_PROFILEPIC.length()>5
												|| CONTACTS_PROFILEPIC.endsWith(".jpg")
													){
									AllNGNFavorite.get(i).setImageUrl(CONTACTS_PROFILEPIC);
								  }
								  break;
								  
							}else{
								i++;
								}
						
					}
				}
				
			
		}catch(Exception e){
			
		}
	}
	
	
	/**
	 * Joins the distinct URL-encoded sip numbers of ContactClient.ClientContact with commas and
	 * removes every "%2B", which is URLEncoder's form of "+". It stores the result in
	 * Settings.CONTACTS and returns it. Example: "+15550100" and "15550199" give
	 * "%2B15550100,15550199", then "15550100,15550199". Returns "" when ClientContact is null or
	 * an entry fails to encode, leaving Settings.CONTACTS as it was.
	 */
	public static synchronized  String getClientNumberString(){// get client number string
		String result ="";
		try {
			if(ContactClient.ClientContact != null ){
				ArrayList<String> Numbers =  new ArrayList<String>();
				Numbers.clear();
				StringBuilder num = new StringBuilder();;
				int i = 0;
				for (NgnContact con : ContactClient.ClientContact) {
					String NumberString = URLEncoder.encode(con.getMsipNumber(), "UTF-8");
					
					if(!Numbers.contains(NumberString) && NumberString != null && NumberString.length()>0){
							Numbers.add(NumberString);
							
							if(i == 0){
								num = num.append(NumberString);
							}else{
								num = num.append(",").append(NumberString);
							}
							i++;
					}
				}	
					Settings.CONTACTS = num.toString();//save to string  ...
					Settings.CONTACTS = Settings.CONTACTS.replaceAll("%2B","");
				return  Settings.CONTACTS;
			}

		}catch(Exception e){
			
		}
		return result;
	
	}
	
	public static void ClientContactMgt(){// split contacts into client and non-client lists
        // The four ContactClient lists are cleared with clear() rather than replaced when they
        // exist, so code holding a reference to one of them sees the rebuilt contents.
        if(AllNGNContact != null ){

        	if(ContactClient.ClientContact == null){
				ContactClient.ClientContact = new ArrayList<NgnContact>();
			}else{
				ContactClient.ClientContact.clear();
			}
    		if(ContactClient.ClientNumber == null){
    			ContactClient.ClientNumber = new ArrayList<String>();
    		}else{
    			ContactClient.ClientNumber.clear();
    		}
    		if(ContactClient.NonClientContact == null){
    			ContactClient.NonClientContact = new ArrayList<NgnContact>();
			}else{
				ContactClient.NonClientContact.clear();
			}
    		if(ContactClient.NonCliectNumber == null){
    			ContactClient.NonCliectNumber = new ArrayList<String>();
    		}else{
    			ContactClient.NonCliectNumber.clear();
    		}
        	// Contacts are split by isAppUser into the client and non-client lists. Only the two
        	// contact and number lists are cleared first.
        	for (NgnContact con : NGNContacts.AllNGNContact) {
        		// The same NgnContact objects go into AllNGNContact and the client lists, so
        		// status later set through one list is visible through the other.
        		if(con.isAppUser()){
        			ContactClient.ClientContact.add(con);
        			ContactClient.ClientNumber.add(con.getMsipNumber());
        		}else{
        			ContactClient.NonClientContact.add(con);
        			ContactClient.NonCliectNumber.add(con.getMsipNumber());
        		}
        	}

        }
        
        // The broadcast is sent even when AllNGNContact is null and nothing was rebuilt.
        if(NGNContext !=null ){
			Intent i = new Intent();
			i.setAction(NGNContacts.APPCONVERSTATIONLIST);
			NGNContext.sendBroadcast(i);
        }
    }
	
	/**
	 * Updates the presence of known contacts from one server record. Unlike ContactMagt it does
	 * not normalize: the record's number, with only whitespace removed, is compared to each stored
	 * first number with its plus signs removed. A record "15550100" matches a stored "+15550100",
	 * but a record "+15550100" matches nothing. The first match in each of AllNGNContact,
	 * ContactClient.ClientContact and AllNGNFavorite is updated. Nothing happens while
	 * AllNGNContact is null or empty.
	 */
	public static synchronized  void setStatusContactMgt(final JSONObject jsonObject){
		try {
		int i = 0;
		if(AllNGNContact!= null && AllNGNContact.size() > 0){

			String CONTACTS_NUMBER = jsonObject.getString("Number").replaceAll("\\s","");
			String CONTACTS_STATUS = jsonObject.getString("Status");
			String CONTACTS_LASTSEEN = jsonObject.getString("LastSeen");
			String CONTACTS_STATUS_MESSG = jsonObject.getString("StatusMessage");
			String CONTACTS_PROFILEPIC = jsonObject.getString("ProfilePic");

			try {
	
				String filternum = CONTACTS_NUMBER;

				for (NgnContact con : NGNContacts.AllNGNContact) {
	            	if(filternum.equalsIgnoreCase(con.getmFirstnumber().replace("+","")) ){
							AllNGNContact.get(i).setStatusCurrent(CONTACTS_STATUS);
							AllNGNContact.get(i).setStatusMessage(CONTACTS_STATUS_MESSG);
							AllNGNContact.get(i).setOfftime(CONTACTS_LASTSEEN);
							
							if(CONTACTS_PROFILEPIC.length()>5
									|| CONTACTS_PROFILEPIC.endsWith(".jpg")
									){
									AllNGNContact.get(i).setImageUrl(CONTACTS_PROFILEPIC.trim());
							}
	            		break;
	            	}
	            	i++;
				}
				 i = 0;
				if(ContactClient.ClientContact != null) for (NgnContact con : ContactClient.ClientContact) {
						if(filternum.equalsIgnoreCase(con.getmFirstnumber().replace("+","")) ){
							ContactClient.ClientContact.get(i).setStatusCurrent(CONTACTS_STATUS.trim());
						    ContactClient.ClientContact.get(i).setStatusMessage(CONTACTS_STATUS_MESSG.trim());
						    ContactClient.ClientContact.get(i).setOfftime(CONTACTS_LASTSEEN.trim());
							
						    
						    if(CONTACTS_PROFILEPIC.length()>5
									|| CONTACTS_PROFILEPIC.endsWith(".jpg")
									){
						            ContactClient.ClientContact.get(i).setImageUrl(CONTACTS_PROFILEPIC.trim());
							}
		            		break;
		            	}
		            	i++;
					}
				 i = 0;
					if(NGNContacts.AllNGNFavorite != null && NGNContacts.AllNGNFavorite.size()>0 ){
					for (NgnContact con : NGNContacts.AllNGNFavorite) {
							if(filternum.equalsIgnoreCase(con.getmFirstnumber().replace("+","")) ){
								AllNGNFavorite.get(i).setStatusCurrent(CONTACTS_STATUS.trim());
								AllNGNFavorite.get(i).setStatusMessage(CONTACTS_STATUS_MESSG.trim());
								AllNGNFavorite.get(i).setOfftime(CONTACTS_LASTSEEN.trim());
								if(CONTACTS_PROFILEPIC.length()>5
										|| CONTACTS_PROFILEPIC.endsWith(".jpg")	){
											AllNGNFavorite.get(i).setImageUrl(CONTACTS_PROFILEPIC.trim());
								}
			            		break;
			            	}
			            	i++;
						}
					}
				}catch(Exception e){
					
				}
		}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Builds a comma-separated list of distinct numbers from the cursor, stores it in
	 * Settings.CONTACTS and returns it, always closing the cursor. Each number is normalized,
	 * stripped of whitespace, URL-encoded, stripped of "%2B" and reduced to digits and dots. So
	 * "+15550100" becomes "%2B15550100" and then "15550100". Values of four characters or fewer
	 * are dropped. Returns null for a null cursor or on any exception.
	 */
	public static synchronized  String getContactPhones(Cursor cursor, Context context)
	{

		try {
			if (cursor != null) 
			{

				StringBuilder num = new StringBuilder();;
				int i = 0;
				ArrayList<String> Numbers =  new ArrayList<String>();
				String NumberString =  "";
				// Rewinds to before the first row so the moveToNext loop reads every row, wherever
				// an earlier reader left the cursor.
				cursor.moveToPosition(-1);
				if(Compatibility.isCompatible(5))
				{
					while(cursor.moveToNext())
					{
					String number_column = cursor.getString(cursor.getColumnIndex("data1"));
					number_column = Utils.getNormalizedNumber(number_column);
					NumberString = URLEncoder.encode(number_column.replaceAll("\\s",""), "UTF-8");
					NumberString = NumberString.replaceAll("%2B", "");
					NumberString = NumberString.toLowerCase();
					NumberString = NumberString.replaceAll("[^\\d.]", "");
					if(!Numbers.contains(NumberString) && NumberString.trim().length()>4){
						Numbers.add(NumberString);
						
						if(i == 0){
							num = num.append(NumberString);
						}else{
							num = num.append(",").append(NumberString);
						}
						i++;
					}
				}

				}
				else
				{

					while(cursor.moveToNext())
					{
						String number_column = cursor.getString(cursor.getColumnIndex("number"));
						NumberString = URLEncoder.encode(Utils.getNormalizedNumber(number_column.replaceAll("\\s","")), "UTF-8");
						NumberString = NumberString.replaceAll("%2B", "");
						NumberString = NumberString.toLowerCase();
						NumberString = NumberString.replaceAll("[^\\d.]", "");
						if(!Numbers.contains(NumberString) && NumberString.trim().length()>4){
							Numbers.add(NumberString);
							
							if(i == 0){
								num = num.append(NumberString);
							}else{
								num = num.append(",").append(NumberString);
							}
							i++;
						}
					}
					}
				
				
				NumberString = "";
				Settings.CONTACTS = num.toString().trim();//save to string  ...
				return Settings.CONTACTS;
			}
		} catch (Exception e) {
			return null;
		}finally
		{
			if(cursor != null){
				cursor.close();
			}
		}
		return null;
	}
	
	/**
	 * Queries the provider's phone numbers sorted by display name and joins their normalized forms
	 * with commas into Settings.CONTACTS. Unlike getContactPhones there is no deduplication and no
	 * length filter. Exceptions are not caught: the finally block only closes the cursor before
	 * they propagate. With no rows, Settings.CONTACTS is left unchanged.
	 */
	public  static synchronized void getAllPhone(Context context){
		ContentResolver cr = context.getContentResolver();
		String[] projectionContacts = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
		final Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,    projectionContacts,    null,    null,    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

		try {
		if (cur != null && cur.getCount() > 0){

			int indexPhoneNumber = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			StringBuilder num = new StringBuilder();;
			int i = 0;

			while (cur.moveToNext())

			{
				String number = cur.getString(indexPhoneNumber);
				number = number.replaceAll("\\s","");
				if(i == 0){
					num = num.append(Utils.getNormalizedNumber(number));
				}else{
					num = num.append(",").append(Utils.getNormalizedNumber(number));
				}

				i++;
			}
			Settings.CONTACTS = num.toString().trim();//save to string  ...
		}
		} finally {
			if(cur != null){
				cur.close();
			}
		}
	}

	/**
	 * Rebuilds ContactEmailList and EmailAhmap by asking ContactQuery.getUserAllemail for each
	 * contact's ID, one query per contact. The finally block closes the given cursor and
	 * broadcasts the DatabaseInsert action, even after a failure, as long as NGNContext is set.
	 */
	public static synchronized  void getContactEMAILS(Cursor cursor, Context context)
	{

		if(context !=null){
			NGNContext = context;
		}
		
		try {

			if (cursor != null) 
			{
				ArrayList<String> Numbers =  new ArrayList<String>();
				if (ContactEmailList == null )
				{
					ContactEmailList = new ArrayList<String>();
				}else{
					ContactEmailList.clear();
				}
				if (EmailAhmap == null )
				{
					EmailAhmap = new HashMap<String, String>();
				}else{
					EmailAhmap.clear();
				}
				if (AllNGNContact == null )
				{
					// Only when no contacts are loaded yet is the same cursor handed to
					// getContactbyCursor, so it must carry the columns that method reads. That
					// walk happens before the cursor is closed in the finally block.
					getContactbyCursor(cursor,context);
					}

				if(Compatibility.isCompatible(5) ||  !Compatibility.isCompatible(5))
				{
					if(AllNGNContact != null)
					{
						for (NgnContact con :AllNGNContact) 
						{	
									String con_phone=con.getmFirstnumber();
									String contact_id = String.valueOf(con.getmId());
									ArrayList<String> email = ContactQuery.getUserAllemail(contact_id,context);
									if(email!=null && email.size()>0){
										for(String mail:email){
											// Numbers here holds addresses, not phone numbers, and
											// keeps each address once across all contacts.
											if(!Numbers.contains(mail))
											{
													Numbers.add(mail);
													ContactEmailList.add(mail);
													EmailAhmap.put(mail, con_phone);
											}
										}
									}
						}
					}

				}

				

			}
		} catch (Exception e) {
		}finally
		{
			if(cursor != null){
				cursor.close();
			}
			if(NGNContext != null){
				Intent i = new Intent();
				i.setAction("com.velneniaAPP.DatabaseInsert");
				NGNContext.sendBroadcast(i);
			}
		}
	}

	
	/**
	 * Writes every number in ContactClient.NonCliectNumber, normalized, through setRestNumber. An
	 * exception stops the loop and leaves earlier rows written. The DatabaseInsert broadcast is
	 * sent afterwards whenever NGNContext is set, even if nothing was written.
	 */
	public static void insertNumberDB(){
		
		
		if(NGNContext != null && ContactClient.NonCliectNumber != null){
		try {
			if(dcp == null){
			dcp = new DB_Countrylist(NGNContext);
			}
			dcp.CreateDataBase();
			dcp.open();
			for(String number : ContactClient.NonCliectNumber){
				dcp.setRestNumber(Utils.getNormalizedNumber(number));
			}
		
		}catch(Exception e){
			
		}finally{
			dcp.close();
		}
	}
		if(NGNContext != null){
			Intent i = new Intent();
			i.setAction("com.velneniaAPP.DatabaseInsert");
			NGNContext.sendBroadcast(i);
		}
	}
	
	/**
	 * Same as insertNumberDB, but writes ContactClient.ClientNumber through setClientNumber.
	 */
	public static void insertClientNumberDB(){
		
		
		if(NGNContext != null && ContactClient.ClientNumber != null){
		try {
			if(dcp == null){
			dcp = new DB_Countrylist(NGNContext);
			}
			dcp.CreateDataBase();
			dcp.open();
			for(String number : ContactClient.ClientNumber){
				dcp.setClientNumber(Utils.getNormalizedNumber(number));
			}
		
		}catch(Exception e){
			
		}finally{
			dcp.close();
		}
	}
		if(NGNContext != null){
			Intent i = new Intent();
			i.setAction("com.velneniaAPP.DatabaseInsert");
			NGNContext.sendBroadcast(i);
		}
	}
	
	
	/**
	 * Runs only while NGNContext is set, and any exception is swallowed.
	 */
	public static void deleteRestNumber(String table){
		try{
		if(NGNContext !=null){
			dcp = new DB_Countrylist(NGNContext);
		    dcp.CreateDataBase();
		    dcp.open();
		    dcp.deleteRestNumber(table);
		    dcp.close();
		}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Sets NGNContext from the argument even when it is null. Unlike the insert methods, it opens
	 * the database without calling CreateDataBase first.
	 */
	public static void ResetrestNumber(Context context,String table){
		try{
		
			NGNContext = context;
		
		    dcp = new DB_Countrylist(context);
		    dcp.open();
		    dcp.setResetNumberState(table);
		    dcp.close();
			}catch(Exception e){
				
			}
	}
	
	/**
	 * Does nothing while NGNContext is null. State, number and table are passed to
	 * setCheckNumberState unchanged.
	 */
	public static void ChangeRestState(boolean state,String number,String table){
		try{
		if(NGNContext !=null ){
			dcp = new DB_Countrylist(NGNContext);
		    dcp.open();
		    dcp.setCheckNumberState(state,number,table);
		    dcp.close();
			}
		}catch(Exception e){
			
		}
	}

	/**
	 * Looks up a caller's name through ContactsWrapper, trying number variants in order until a
	 * CallerInfo with a name comes back. Input that is null or shorter than five characters
	 * returns null. If no variant yields a name, the result of the last lookup is returned, which
	 * may be a CallerInfo whose name is null.
	 */
	public static final synchronized CallerInfo getContactName(String numb,Context context) {
		CallerInfo infyo = null;
		if(numb == null || numb.length() < 5)
		{
			return null;
		}
			
		numb =numb.replaceAll("\\s","");//to remove blank spaces in  string
		
		try{
		 if(numb.contains("@"))
		 {
			
			 // For a SIP address only the user part is kept, so "sip:15550100@host" becomes
			 // "15550100". The "<Sip:" removal is case-sensitive.
			 String[] temp  = numb.split("@");
			 numb = temp[0].trim();
			 if(numb.contains("sip:"))
			 {
				 numb = numb.replace("sip:", "");
			 }
			 if(numb.contains("<Sip:"))
			 {
				 numb = numb.replace("<Sip:", "");
			 }
		 }
		numb = numb.replace("-", "");
		numb =numb.replaceAll("\\s","");
		
		// The lookup forms are: as given, with a plus, with a "00" or "011" prefix, and with the
		// first 1 to 4 characters dropped where the number is long enough (otherwise the number as
		// given). For "919876543210", cnum2 is "9876543210".
		String num2 = "00"+numb;
		String num3 = "011"+numb;
		// If the user part is empty, substring(1, 0) throws and the catch returns null.
		String cnum1 = numb.substring(1, numb.trim().length());
		String cnum2 = numb.length() > 2 ? numb.substring(2) : numb;
		String cnum3 = numb.length() > 3 ? numb.substring(3) : numb;
		String cnum4 = numb.length() > 4 ? numb.substring(4) : numb;
		String numberplus = Utils.getNumberwithPlus(numb);//append plus
		
		String[] temp = {numb,numberplus,num2,num3,cnum1,cnum2,cnum3,cnum4};
		for(String num : temp)
		{
			synchronized (num) {
				infyo = ContactsWrapper.getInstance().findCallerInfo(context, num);
				if(infyo != null && infyo.name != null ){ 
					Utils.e("", num+"caller name found "+infyo.name);
					break;
				}
			}
		}
		}catch(Exception e){}
		return infyo;
	}
	
	/**
	 * Reduces a remote identifier to a number: it keeps the part before "@", drops "sip:" and cuts
	 * at the first occurrence of dateSyntext. When the result contains "-", the part before it is
	 * treated as a code and the part after as a number, and combinations are looked up through
	 * ContactsWrapper. The number is then normalized, mapped through
	 * SipChatManage.getDatabaseRemoteNumber and normalized again. This variant passes the parsed
	 * number to getDatabaseRemoteNumber even when a contact was found.
	 */
	public static final synchronized String  getfilterNumber1(String temp, String dateSyntext,Context context){
		String caller_id = "";
		temp =temp.replaceAll("\\s","");//to remove blank spaces in  string
		String result = temp;
		CallerInfo infyo = null;
		try {
		if(temp.contains("@"))
		{
			
			String[] temp_out = temp.split("@");
			caller_id = temp_out[0];
			caller_id = caller_id.trim();
			caller_id = caller_id.replace("sip:", "");
			if(caller_id.contains(dateSyntext))
			{				
				// split treats dateSyntext as a regular expression while contains treats it as
				// plain text, so a value with regex metacharacters such as "." splits differently
				// from what contains tested.
				String[] temp_out1 = caller_id.split(dateSyntext);
				caller_id = temp_out1[0];
			}
			caller_id = caller_id.trim();
			temp = caller_id;				
		}
		else if(temp.contains(dateSyntext))
		{				
			String[] temp_out1 = temp.split(dateSyntext);
			temp = temp_out1[0];
		}
		temp = temp.trim();
		Utils.e("getfilterNumber", "temp -------- "+temp);
		// Example: "91-9876543210" tries "9876543210", "919876543210", "09876543210",
		// "+919876543210", "00919876543210", "01100919876543210" and "011919876543210", stopping
		// at the first that finds a contact. Only the first two dash-separated parts are used.
		// With nothing after the dash, codeSp[1] throws and the catch returns the
		// whitespace-stripped input unchanged.
		if(temp.contains("-")){
			String cCode = "";
			String cNum = "";
			String[] codeSp = temp.split("-");
			cCode = codeSp[0];
			cNum = codeSp[1];
			
			String num1 = cNum;
			String num2 = cCode.concat(cNum);
			String num3 = "0"+cNum;
			String num6 = "+"+cCode.concat(cNum);
			String num4 = "00"+cCode.concat(cNum);
			String num5 = "01100"+cCode.concat(cNum);
			String num7 = "011"+cCode.concat(cNum);
			
			String[] tempArr =null;
			
		
			tempArr = new String[]{num1,num2,num3, num6, num4, num5,num7};
			
			ListIterator<String> iterator = Arrays.asList(tempArr).listIterator();
			Utils.le("", "combination length :: "+tempArr.length);
			while (iterator.hasNext()) {
				String t = iterator.next();
				Utils.e("", "iterator list "+t);
				infyo = ContactsWrapper.getInstance().findCallerInfo(context, t);
				if(infyo != null && infyo.contactExists )
				{
					break;
				}
			}
			if(infyo != null && infyo.contactExists){
				caller_id = infyo.phoneNumber;
				Utils.e("", infyo.phoneNumber+" caller not null"+infyo.name);
			}	
		}
		temp = Utils.getNormalizedNumber(temp);
		Utils.e("getfilterNumber", "2temp -------- "+temp);
		if(infyo != null && infyo.contactExists){
			if(infyo.phoneNumber != null  && infyo.phoneNumber.length()>0){
				if(infyo.phoneNumber != null  && infyo.phoneNumber.length()>0){
					temp = SipChatManage.getDatabaseRemoteNumber(temp, context);
					Utils.e("getfilterNumber", "4temp -------- "+temp);
				}
			}
		}else{
			temp = SipChatManage.getDatabaseRemoteNumber(temp, context);
			Utils.e("getfilterNumber", "5temp -------- "+temp);
		}
		Utils.e("getfilterNumber", "6temp -------- "+temp);
		temp = Utils.getNormalizedNumber(temp);
		result = temp;
	}catch(Exception e){
		 Utils.e("", "evcexption found "+e.getMessage());
	}
		return result;
	}
	
	/**
	 * Same parsing and lookup as getfilterNumber1, except for what it passes to
	 * SipChatManage.getDatabaseRemoteNumber. When ContactsWrapper finds a contact, it passes the
	 * contact's own phone number rather than the parsed number.
	 */
	public static final synchronized String  getfilterNumber(String temp, String dateSyntext,Context context){
		String caller_id = "";
		temp =temp.replaceAll("\\s","");//to remove blank spaces in  string
		String result = temp;
		CallerInfo infyo = null;
		try {
		if(temp.contains("@"))
		{
			
			String[] temp_out = temp.split("@");
			caller_id = temp_out[0];
			caller_id = caller_id.trim();
			caller_id = caller_id.replace("sip:", "");
			if(caller_id.contains(dateSyntext))
			{				
				String[] temp_out1 = caller_id.split(dateSyntext);
				caller_id = temp_out1[0];
			}
			caller_id = caller_id.trim();
			temp = caller_id;				
		}
		else if(temp.contains(dateSyntext))
		{				
			String[] temp_out1 = temp.split(dateSyntext);
			temp = temp_out1[0];
		}
		temp = temp.trim();
		Utils.e("getfilterNumber", "temp -------- "+temp);
		if(temp.contains("-")){
			String cCode = "";
			String cNum = "";
			String[] codeSp = temp.split("-");
			cCode = codeSp[0];
			cNum = codeSp[1];
			
			String num1 = cNum;
			String num2 = cCode.concat(cNum);
			String num3 = "0"+cNum;
			String num6 = "+"+cCode.concat(cNum);
			String num4 = "00"+cCode.concat(cNum);
			String num5 = "01100"+cCode.concat(cNum);
			String num7 = "011"+cCode.concat(cNum);
			
			String[] tempArr =null;
			
		
			tempArr = new String[]{num1,num2,num3, num6, num4, num5,num7};
			
			ListIterator<String> iterator = Arrays.asList(tempArr).listIterator();
			Utils.le("", "combination length :: "+tempArr.length);
			while (iterator.hasNext()) {
				String t = iterator.next();
				Utils.e("", "iterator list "+t);
				infyo = ContactsWrapper.getInstance().findCallerInfo(context, t);
				if(infyo != null && infyo.contactExists )
				{
					break;
				}
			}
			if(infyo != null && infyo.contactExists){
				caller_id = infyo.phoneNumber;
				Utils.e("", infyo.phoneNumber+" caller not null"+infyo.name);
			}	
		}
		temp = Utils.getNormalizedNumber(temp);
		Utils.e("getfilterNumber", "2temp -------- "+temp);
		if(infyo != null && infyo.contactExists){
			if(infyo.phoneNumber != null  && infyo.phoneNumber.length()>0){
				if(infyo.phoneNumber != null  && infyo.phoneNumber.length()>0){
					// Here the found contact's phoneNumber replaces the parsed number before the
					// database mapping.
					temp = SipChatManage.getDatabaseRemoteNumber(infyo.phoneNumber, context);
					Utils.e("getfilterNumber", "4temp -------- "+temp);
				}
			}
		}else{
			temp = SipChatManage.getDatabaseRemoteNumber(temp, context);
			Utils.e("getfilterNumber", "5temp -------- "+temp);
		}
		Utils.e("getfilterNumber", "6temp -------- "+temp);
		temp = Utils.getNormalizedNumber(temp);
		result = temp;
	}catch(Exception e){
		 Utils.e("", "evcexption found "+e.getMessage());
	}
		return result;
	}

	/**
	 * Finds a client contact by comparing each sip number with normalized variants of the
	 * argument. For arguments longer than five characters the variants are: the last eight
	 * characters, the number as given, with plus, with "00", "011" or the country code in front,
	 * and with one to four leading characters removed. A contact matches if its sip number equals
	 * a variant or contains it. Shorter arguments must equal a sip number after normalization.
	 * Returns the first matching contact, or null if none.
	 */
	public static final synchronized NgnContact  getNgnContact(String Number_phone){
		NgnContact temp_name=null;
		try{	
			boolean isfound = false;
			if(ContactClient.ClientContact != null && ContactClient.ClientContact.size()>0 && Number_phone !=null){
		
         for (NgnContact con : ContactClient.ClientContact) {
        	synchronized (con) {
				if(isfound){
					return temp_name;
				}
        	 // A length above five guarantees that substring(4) below stays in range.
        	 if(Number_phone !=null && Number_phone.length() > 5 && !isfound){
				 Number_phone = Number_phone.replace("-", "");
				 Number_phone = Number_phone.replaceAll("\\s","");
				 String num1 = Number_phone;
				 
				String lastdigit = NGNContacts.getlast8digitNumber(num1);
				 String num2 = "00"+Number_phone;
				 String num3 = "011"+Number_phone;
				 String num6 = Utils.getCountryCode(Utils.context)+""+Number_phone;
				 String cnum1 = Number_phone.substring(1, Number_phone.trim().length());
				 String cnum2 = Number_phone.substring(2);
				 String cnum3 = Number_phone.substring(3);
				 String cnum4 = Number_phone.substring(4);
				 String numberplus = Utils.getNumberwithPlus(Number_phone);//append plus
					String[] temp = {lastdigit,num1,numberplus,num2,num3,num6,cnum1,cnum2,cnum3,cnum4};
					try{
				
					for(String num : temp)
					{
						boolean contactnumber = con.getMsipNumber().equalsIgnoreCase(Utils.getNormalizedNumber(num));
						Utils.e("getNgnContact "+contactnumber, con.getMsipNumber()+"--------getNgnContact-------"+num);
							// Containment lets short variants match widely. For "919876543210",
							// cnum4 is "76543210", which, if normalization keeps it, matches any
							// sip number containing those digits.
							if(con.getMsipNumber().equalsIgnoreCase(Utils.getNormalizedNumber(num)) 
							|| con.getMsipNumber().contains(Utils.getNormalizedNumber(num))
						)
						{

							isfound = true;
							temp_name = null;
							temp_name = con;
							
							break;
							
						}
					}
					}catch(Exception e){
						
					}
					
			}
		else{
				if(!isfound){
					if(con.getMsipNumber().equalsIgnoreCase(Utils.getNormalizedNumber(Number_phone)) 
						)
					{
						temp_name = null;
						temp_name = con;
						return temp_name;
					 }
			 }
		 }
        	}
        }
       }
		}catch(Exception e){
			
		}
		return  temp_name;
	}
	
	
	
	/**
	 * Finds a contact in AllNGNContact by its first number. For arguments longer than five
	 * characters it tries the same kinds of variants as getNgnContact plus a leading "0". It also
	 * matches whenever the last eight characters of both numbers agree. Shorter arguments must
	 * equal the normalized first number. Returns the first match, or null.
	 */
	public static final synchronized NgnContact getfromALLNgnContact(String Number_phone){//get from Allcontact
		NgnContact temp_name=null;
		try{	
			boolean isfound = false;
			if( AllNGNContact != null && AllNGNContact.size()>0 && Number_phone !=null){
		
         for (NgnContact con : AllNGNContact) {
        	synchronized (con) {
				if(isfound){
					return temp_name;
				}
        	 if(Number_phone !=null && Number_phone.length() > 5 && !isfound){
				 Number_phone = Number_phone.replace("-", "");
				 Number_phone = Number_phone.replaceAll("\\s","");
				 String num1 = Number_phone;
				 
				 String num2 = "00"+Number_phone;
				 String num3 = "011"+Number_phone;
				 String num6 = Utils.getCountryCode(Utils.context)+""+Number_phone;
				 String cnum1 = Number_phone.substring(1, Number_phone.trim().length());
				 String cnum2 = Number_phone.substring(2);
				 String cnum3 = Number_phone.substring(3);
				 String cnum4 = Number_phone.substring(4);
				 String lastdigit = Utils.getNormalizedNumber(Number_phone);
				 lastdigit = NGNContacts.getlast8digitNumber(lastdigit);
				 String numb = "0"+Number_phone;
				 
					String[] temp = {num1,num2,num3,num6,lastdigit,numb,cnum1,cnum2,cnum3,cnum4};
					try{
					for(String num : temp)
					{
							// The second test does not depend on the variant, so any contact
							// sharing the last eight characters matches. For example,
							// "4915112345678" and "015112345678" both reduce to "12345678" when
							// normalization keeps their digits.
							if(con.getmFirstnumber().equalsIgnoreCase(Utils.getNormalizedNumber(num)) 
							|| NGNContacts.getlast8digitNumber(con.getmFirstnumber()).equalsIgnoreCase(lastdigit))
							{

							isfound = true;
							temp_name = null;
							temp_name = con;
							
							break;
							
						}
					}
					}catch(Exception e){
						
					}
					
			}
		else{
				if(!isfound){
					if(con.getmFirstnumber().equalsIgnoreCase(Utils.getNormalizedNumber(Number_phone)) 
						)
					{
						temp_name = null;
						temp_name = con;
						return temp_name;
					 }
			 }
		 }
        	}
        }
       }
		}catch(Exception e){
			
		}
		return  temp_name;
	}
	
	/**
	 * Finds a contact the way getfromALLNgnContact does, but without the last-eight-character
	 * test, and stores DateSent as its invite date. contact counts loop iterations, so
	 * get(contact) is the matched object. For arguments of five characters or fewer the exact
	 * match is returned, but no invite date is written.
	 */
	public static final synchronized NgnContact setInviteDateALLNgnContact(String Number_phone,String DateSent){//set invite on contact
		NgnContact temp_name=null;
		int contact =0;
		boolean isfound = false;
		try{	
			
			if( AllNGNContact != null && AllNGNContact.size()>0 && Number_phone !=null){
		
         for (NgnContact con : AllNGNContact) {
        	synchronized (con) {
				if(isfound){
					return temp_name;
				}
        	 if(Number_phone !=null && Number_phone.length() > 5 && !isfound){
				 Number_phone = Number_phone.replace("-", "");
				 Number_phone = Number_phone.replaceAll("\\s","");
				 String num1 = Number_phone;
				 
				 String num2 = "00"+Number_phone;
				 String num3 = "011"+Number_phone;
				 String num6 = Utils.getCountryCode(Utils.context)+""+Number_phone;
				 String cnum1 = Number_phone.substring(1, Number_phone.trim().length());
				 String cnum2 = Number_phone.substring(2);
				 String cnum3 = Number_phone.substring(3);
				 String cnum4 = Number_phone.substring(4);
				 
					String[] temp = {num1,num2,num3,num6,cnum1,cnum2,cnum3,cnum4};
					try{
					for(String num : temp)
					{
							if(con.getmFirstnumber().equalsIgnoreCase(Utils.getNormalizedNumber(num)) 
							)
							{

							isfound = true;
							temp_name = null;
							temp_name = con;
							AllNGNContact.get(contact).setInviteDate(DateSent);
							break;
							
						}
					}
					}catch(Exception e){
						
					}
					
			}
		else{
				if(!isfound){
					if(con.getmFirstnumber().equalsIgnoreCase(Utils.getNormalizedNumber(Number_phone)) 
						)
					{
						temp_name = null;
						temp_name = con;
						return temp_name;
					 }
			 }
		
		 }
        	}
        	 contact++;
        }
       }
		}catch(Exception e){
			
		}
		return  temp_name;
	}
	
	/**
	 * Normalizes the argument and removes whitespace and plus signs. It then returns the first
	 * contact whose first number equals the result, equals getNumberwithPlus of it, or shares its
	 * last eight characters. Returns null when the list is null, nothing matches, or an exception
	 * occurs.
	 */
	public static NgnContact getContactbyNumber(String phone){//check number with all phne number
		NgnContact contche= null;
		String numb = Utils.getNormalizedNumber(phone);
		numb = numb.replaceAll("\\s" ,"");
		numb = numb.replace("+", "");
		String numberplus = Utils.getNumberwithPlus(numb);//append plus
		String lastdigit = getlast8digitNumber(numb);
		try {
			
			if( AllNGNContact != null ){
				for (NgnContact con : AllNGNContact) {
					if(con.getmFirstnumber().equalsIgnoreCase(numb) 
							|| con.getmFirstnumber().equalsIgnoreCase(numberplus)
							|| getlast8digitNumber(con.getmFirstnumber()).equalsIgnoreCase(lastdigit)){
						contche = null;
						contche = con;
						break;
		 		}
					
				}
			}
		}catch(Exception e){
			contche = null;
		}
		
		return contche;
	}
	
	/**
	 * Same matching as getContactbyNumber, but returns the matched contact concatenated to an
	 * empty string, which is its toString() value, or null.
	 */
	public static String getContactbyNumber1(String phone){//check number with all phne number
		String contche= null;
		String numb = Utils.getNormalizedNumber(phone);
		numb = numb.replace("+", "");
		numb = numb.replaceAll("\\s" ,"");
		String numberplus = Utils.getNumberwithPlus(numb);//append plus
		String lastdigit = getlast8digitNumber(numb);
		try {
			
			if( AllNGNContact != null ){
				for (NgnContact con : AllNGNContact) {
					if(con.getmFirstnumber().equalsIgnoreCase(numb) 
							|| con.getmFirstnumber().equalsIgnoreCase(numberplus)
							|| getlast8digitNumber(con.getmFirstnumber()).equalsIgnoreCase(lastdigit)){
						contche = "" + con;
						break;
		 		}
					
				}
			}
		}catch(Exception e){
			contche = null;
		}
		
		return contche;
	}
	
	/**
	 * Handles only SIP-style input. Without an "@", temp stays null, the contains call throws, and
	 * the catch returns Number as given. With "@", the user part is kept, "sip:" and "<Sip:" are
	 * removed, and a dashed value is split and looked up as in getfilterNumber1, with "+" placed
	 * before "00" in the variant order. The result is the found contact's normalized phone number,
	 * or else the normalized user part.
	 */
	public static final String getfilterNumber(String Number,Context context){
		
		try {
		
		CallerInfo infyo = null;
		String temp = null;
		if(Number.contains("@"))
		{
			
			String[] temp_out = Number.split("@");
			temp = temp_out[0];
			temp = temp.trim();
			temp = temp.replace("sip:", "");
			temp = temp.replace("<Sip:", "");
		}
		
		if(temp.contains("-")){
			
			String cCode = "";
			String cNum = "";
			String[] codeSp = temp.split("-");
			cCode = codeSp[0];
			cNum = codeSp[1];
			
				String num1 = cNum;
				String num2 = cCode.concat(cNum);
				String num3 = "0"+cNum;
				String num4 = "+"+cCode.concat(cNum);
				String num5 = "00"+cCode.concat(cNum);
				String num6 = "01100"+cCode.concat(cNum);
				String num7 = "011"+cCode.concat(cNum);
				
				String[] tempArr =null;
	
			tempArr = new String[]{num1,num2,num3, num4, num5, num6,num7};
			
		
				for (String t : tempArr) {
					infyo = ContactsWrapper.getInstance().findCallerInfo(context, t);
					Utils.e("", "caller  info "+infyo);
						if(infyo != null && infyo.contactExists){
							break;
						}
				}
			
		}
		String num = Utils.getNormalizedNumber(temp);
		if(infyo != null && infyo.contactExists){
			num = infyo.phoneNumber;
		}
		num = Utils.getNormalizedNumber(num);
		Number = num;
		}catch(Exception e){
		}
		return Number;
	}
	
	/**
	 * After whitespace removal and normalization, a value of nine or more characters is cut to its
	 * last eight, so "912345678" gives "12345678". A value of eight or fewer characters is
	 * returned whole, and null is returned as null.
	 */
	public static final String getlast8digitNumber(String temp){
		 if(temp != null)
		 {
			 temp = Utils.getNormalizedNumber(temp.replaceAll("\\s",""));
			 temp = temp.length() >= 9 ? temp.substring(Math.max(temp.length() - 8, 0)) : temp;
		 }
		
		return temp;
	 }
	
	/**
	 * Compares two numbers using the same last-eight reduction as getlast8digitNumber, ignoring
	 * case. Both arguments must be non-null.
	 */
	public static final boolean islast8digitSame(String temp1,String temp2){
		temp1 =temp1.replaceAll("\\s","");//to remove blank spaces in  string
		temp2 =temp2.replaceAll("\\s","");//to remove blank spaces in  string
		boolean isfound = false;
		if(temp1 != null && temp2 != null )
		{
			    temp1 = Utils.getNormalizedNumber(temp1);
			    temp2 = Utils.getNormalizedNumber(temp2);
				temp1 = temp1.length() >= 9 ? temp1.substring(Math.max(temp1.length() - 8, 0)) : temp1;
				temp2 = temp2.length() >= 9 ? temp2.substring(Math.max(temp2.length() - 8, 0)) : temp2;
			try {
			if((temp1.equalsIgnoreCase(temp2))){
				isfound = true;
			}
			}catch(Exception e){
				isfound = false;
			}
		 }
		return isfound;
	 }
	
	/**
	 * Marks every app user in AllNGNContact and every entry of ContactClient.ClientContact with
	 * status "0" and "Offline", then broadcasts update_contacts. When either list is null, nothing
	 * changes and no broadcast is sent.
	 */
	public static final void setAllClientoffStatus(Context context){// set all client users offline

		if(NGNContacts.AllNGNContact != null && ContactClient.ClientContact != null ){
			int i =0;
        for (i=0; i<AllNGNContact.size(); i++) 
        {
				NgnContact con = AllNGNContact.get(i);
        		if(con.isAppUser()){
        			con.setStatusCurrent("0");
        			con.setOfftime("Offline");
        			NGNContacts.AllNGNContact.set(i, con);
        		}
		}
        for (i=0; i<ContactClient.ClientContact.size(); i++) 
        {
				NgnContact con = ContactClient.ClientContact.get(i);
        			con.setStatusCurrent("0");
        			con.setOfftime("Offline");
        			ContactClient.ClientContact.set(i, con);
		}
        
        Intent i2 = new Intent();
        i2.setAction("com.velneniaAPP.update_contacts");
        context.sendBroadcast(i2);
        
        }
	}
	 /**
	  * Sets status "1" and "Online" on every app user in AllNGNContact and every client contact
	  * whose number shares the phone's last eight characters, not only the first. The early return
	  * sends no broadcast. Otherwise REFRESH_PRESENCE is broadcast from the finally block, even
	  * after an exception.
	  */
	 public static final void setOnlineClientStatus(String phone,Context context){//for particlar client user
		 if(phone == null || NGNContacts.AllNGNContact == null || ContactClient.ClientContact == null || ContactClient.ClientContact.size()<=0){
			 return;
		 }
				String last8digit = NGNContacts.getlast8digitNumber(phone.replaceAll("\\s", ""));
				try{
						int i =0;
    					String num = "";
    					for (NgnContact con : NGNContacts.AllNGNContact) {
    					
		        		if(con.isAppUser()){
		        				num = Utils.getNormalizedNumber(con.getmFirstnumber());
		        				num = NGNContacts.getlast8digitNumber(num);
		        				if(last8digit.equalsIgnoreCase(num)){
		        					con.setStatusCurrent("1");
		        					con.setOfftime("Online");
		        					NGNContacts.AllNGNContact.set(i, con);
		        				}
		        		}
		        	i++;
		        }
			
		        i =0;
				for(NgnContact con : ContactClient.ClientContact){
	        	
	        				num = Utils.getNormalizedNumber(con.getmFirstnumber());
	        				num = NGNContacts.getlast8digitNumber(num);
	        				if(last8digit.equalsIgnoreCase(num)){
	        					con.setStatusCurrent("1");
	        					con.setOfftime("Online");
	        					ContactClient.ClientContact.set(i, con);
	        				}
				i++;
				}
			}catch(Exception e){
					
			}finally{
				Intent i = new Intent();
				i.setAction(NGNContacts.REFRESH_PRESENCE);
				context.sendBroadcast(i);
			}
		 }
	 
	 /**
	  * Creates the favorite lists when missing. Then, only if Utils.context is set, it opens the
	  * database and calls getFavoriteContact.
	  */
	 public static final void favoriteInitial(){
		 if(AllNGNFavorite == null){
			 AllNGNFavorite =  new ArrayList<NgnContact>();// get favorite contact
		 }
		 if(FavoriteNamelist == null){
			 FavoriteNamelist =  new ArrayList<String>();// get favorite contact name
		 }
		 //get favorite list
		 if(Utils.context != null && AllNGNFavorite != null){
			 DB_Countrylist db = null;
			 try {
				db = new DB_Countrylist(Utils.context);
				db.CreateDataBase();
				db.open();
				db.getFavoriteContact();
			 }catch(Exception e){
				 	
				}finally{
			 		db.close();
				}
			 }
			 }
	 
	 
	 /**
	  * Writes the favorite through Utils.context, not NGNContext. The first check only logs and
	  * does not stop the call when the context is null.
	  */
	 public static final void addFavorite(long ID,String name,String number){
		 if(Utils.context != null){
			 Utils.e("", "--- NGNContext-- not null ");
		 }
		 DB_Countrylist db = null;
		 try {
				db = new DB_Countrylist(Utils.context);
				if(db == null){
					Utils.e("", "DB_Countrylist -- dcp null");
				}
				db.CreateDataBase();
				db.open();
				db.addFavoriteContact(ID,name,number);
			 }catch(Exception e){
				}finally{
					 if(db != null)	{
			 			db.close();
					 }
					}
	 }
	 
	 /**
	  * Favorites are removed by name, just as getContactbyCursor flags them by display name.
	  */
	 public static final void deleteFavorite(String name){
		 DB_Countrylist db = null;
		 try {
				db = new DB_Countrylist(Utils.context);
				db.CreateDataBase();
				db.open();
				db.deleteFavoritecontact(name);
			 }catch(Exception e){
				}finally{
					 if(db != null)	{
			 			db.close();
					 }
					}
	 }

	 
	// PRIVACY SETTINGS  
	 
	 public static final void updatePrivacySettings(Context cntx, String colName, boolean val) {
		 
		 // Falls back to Global.getAppContext() when no context is given, and stores the flag as 1
		 // for true and 0 for false.
		 Context context = cntx != null ? cntx : Global.getAppContext();
		 int value = val== true ? 1 : 0;
		 DB_Countrylist db = null;
		 try {
				db = new DB_Countrylist(context);
				db.CreateDataBase();
				db.open();
				db.updatePrivacyColumn(colName,value);
			 }catch(Exception e){
			 }finally{
				 if(db != null)	{
					db.close();
				 }
					
				}
		 
	 }
	 
	 /**
	  * Always reads through Global.getAppContext(), whatever context is passed. Returns false when
	  * anything in the database call throws, including a null colName.
	  */
	 public static final boolean getPrivacySetting(Context context, String colName){
		 
		 boolean value;
		 if(context ==null)
		 {
			 Global.getAppContext();
		 }
		 DB_Countrylist db = null;
		 value = false;
		 try {
				db = new DB_Countrylist(Global.getAppContext());
				db.CreateDataBase();
				db.open();
				value =  db.getPrivacyColsetting(colName.trim());
			 }catch(Exception e){
			 }finally{
				 if(db != null)	{
					db.close();
				 }
					
				}
		 
		 return value;
	 }
	 /**
	  * Returns null for a null or empty code, or when the lookup throws. Otherwise it returns
	  * whatever gettimezone gives for the code, read through Global.getAppContext().
	  */
	 public static final String getTIMEZONE(Context context, String code){
		 String null_date = null;
		 if(code== null || code.length()==0){
			 return null;
		 }
		 	Utils.le("", "getTIMEZONE "+code);
		 
		 if(context ==null)
		 {
			 Global.getAppContext();
		 }
		 DB_Countrylist db = null;
		 try {
				db = new DB_Countrylist(Global.getAppContext());
				db.CreateDataBase();
				db.open();
				null_date =  db.gettimezone(code);
			 }catch(Exception e){
				}finally{
					 if(db != null)	{
			 			db.close();
					 }
					}
		 return null_date;
	 }
	 
	 /**
	  * Strips plus signs, normalizes and removes leading zeros. It then looks up the longest
	  * prefix first, from five characters down to one, returning the first non-null time zone.
	  * Example: "00441234567" becomes "441234567" and tries "44123", "4412", "441", "44" and "4".
	  * Returns null if every prefix misses or the number is empty, and number must not be null.
	  */
	 public static final String getTIMEZONEfrmNumber(Context context, String number){
		 number = Utils.getNormalizedNumber(number.replace("+", ""));
		 if(number.startsWith("0")){
			 // Leading zeros become a single space, which trim then removes.
			 number = number.replaceFirst("^0+", " ");
			 number = number.trim();
		 }
		 
		 if (number == null || number.length()==0)
		 {
			 return null;
		 }
		 String timeZone = null;
		 String tempStr = null;
		 if (number.length() > 4){
			 tempStr = number.substring(0, 5);
			 timeZone = getTIMEZONE(context, tempStr);
			 if(timeZone != null){
				 return timeZone;
			 }
		 }
		 
		 if (number.length() > 3 && timeZone == null){
			 tempStr = number.substring(0, 4);
			 timeZone = getTIMEZONE(context, tempStr);
			 if(timeZone != null){
				 return timeZone;
			 }
		 }
		 		 
		 if (number.length() > 2 && timeZone == null){
			 tempStr = number.substring(0, 3);
			 timeZone = getTIMEZONE(context, tempStr);
			 if(timeZone != null){
				 return timeZone;
			 }
		 }
		 
		 if (number.length() > 1 && timeZone == null){
			 tempStr = number.substring(0, 2);
			 timeZone = getTIMEZONE(context, tempStr);
			 if(timeZone != null){
				 return timeZone;
			 }
		 }
		 if (number.length() > 0 && timeZone == null){
			 tempStr = number.substring(0, 1);
			 timeZone = getTIMEZONE(context, tempStr);
			 if(timeZone != null){
				 return timeZone;
			 }
		 }
		 return null;
	 }
}
