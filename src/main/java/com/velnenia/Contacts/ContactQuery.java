/*
 * Reads and edits the device address book through the Android contacts provider, by contact id or
 * by phone number. Most methods query a provider table, walk the returned cursor, close it, and
 * return an empty or default value when the query gives no cursor. Phone numbers pass through
 * Utils.getNormalizedNumber before they are stored or compared. getAllPhone publishes its joined
 * number list into Settings.CONTACTS.
 */
package com.velnenia.Contacts;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.velnenia.R;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;

public class ContactQuery {

	static Context mcontext;

	/**
	 * Synchronized on the instance, while the static methods below lock the class. Every number on
	 * the device is normalized and joined with commas in display-name order, so rows A, B, C give
	 * "A,B,C" in normalized form; duplicates are kept.
	 */
	public synchronized void getAllPhone(Context cox) {
		ContentResolver cr = cox.getContentResolver();

		// Query contacts by the given Uri and projection fields.
		String[] projectionContacts = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER };
		Cursor cur = cr.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				projectionContacts, null, null,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

		// With a null cursor or zero rows, Settings.CONTACTS keeps its previous value.
		if (null != cur && cur.getCount() > 0) {

			int indexPhoneNumber = cur
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			int numborCounter = 0;
			StringBuilder sb = new StringBuilder();
			while (cur.moveToNext()) {
			    String number = cur.getString(indexPhoneNumber);
			    if (numborCounter == 0) {
 
			    	sb = sb.append(Utils.getNormalizedNumber(number));
			    }

			    else{
			    	sb = sb.append(",").append(Utils.getNormalizedNumber(number));
			    }
			    Log.i("sending numbers list ", ""+Utils.getNormalizedNumber(number));
			    numborCounter++;
			}
			Settings.CONTACTS = sb.toString().trim();
		}
		if (null != cur) {
			cur.close();
		}
	}

	/**
	 * Reads the caller's cursor from its current position to the end and does not close it, so the
	 * caller still owns the cursor. A number is added in normalized form unless the list already
	 * holds it raw or normalized; null numbers are skipped. A null cursor gives an empty list.
	 */
	public static synchronized ArrayList<String> getQuickNumbers(
			Cursor Cur, int indexPhoneNumber) {

		final ArrayList<String> numbersToAdd = new ArrayList<String>();
		Cursor mCur = Cur;

		if (mCur != null) {

			while (mCur.moveToNext()) {

				String number = mCur.getString(indexPhoneNumber);

				if (number != null && !numbersToAdd.contains(number)
						&& !numbersToAdd.contains(Utils.getNormalizedNumber(number))) {
					numbersToAdd.add(Utils.getNormalizedNumber(number));

				}

				}

			return numbersToAdd;

		} else {
			return numbersToAdd;
		}
	}

	/**
	 * Collects every number of one contact in normalized form and drops numbers that match after
	 * normalization; a null cursor gives an empty list.
	 */
	public static synchronized ArrayList<String> getUserAllnumber(String id,
			Context cox) {

		ArrayList<String> numbersToAdd = new ArrayList<String>();

		ContentResolver cr = cox.getContentResolver();

		Cursor pCur = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID
				+ " = ?", new String[] { id }, null);

		if (null != pCur) {
			while (pCur.moveToNext()) {
				String number = pCur.getString(pCur
						.getColumnIndex(Phone.NUMBER));

				if (number != null
						&& !numbersToAdd.contains(Utils.getNormalizedNumber(number))) {
					numbersToAdd.add(Utils.getNormalizedNumber(number));
				}
				

			}
			pCur.close();
			return numbersToAdd;

		}else{
			return numbersToAdd;
		}

	}

	/**
	 * Takes the number from the first phone row of the contact, or the empty string when there is
	 * none, and normalizes it in both cases.
	 */
	public static String getUserPrimaryNumber(String id, Context mcontext) {
		String number = "";

		ContentResolver cr = mcontext.getContentResolver();

		Cursor pCur = cr.query(Phone.CONTENT_URI, null, "contact_id = ?",
				new String[] { id }, null);

		if (null != pCur && pCur.moveToFirst()) {
			number = pCur.getString(pCur.getColumnIndex(Phone.NUMBER));

		}
		if (null != pCur) {
			pCur.close();
		}
		return Utils.getNormalizedNumber(number);

	}

	/**
	 * Emails come from the DATA column in row order, with exact duplicates skipped; no rows or a
	 * null cursor give an empty list.
	 */
	public static synchronized ArrayList<String> getUserAllemail(String id,
			Context cox) {

		final ContentResolver cr = cox.getContentResolver();

		ArrayList<String> emailToAdd = new ArrayList<String>();

		Cursor pCur = cr.query(Email.CONTENT_URI, null, Email.CONTACT_ID
				+ " = ?", new String[] { id }, null);

		if (pCur != null) {

			final int Emaildx = pCur.getColumnIndex(Email.DATA);

			if (pCur.moveToFirst()) {

				while (!pCur.isAfterLast()) {
					String email = pCur.getString(Emaildx);

					if (!emailToAdd.contains(email)) {
						emailToAdd.add(email);
					}

					pCur.moveToNext();

				}
			}

			pCur.close();

			return emailToAdd;

		}
		return emailToAdd;

	}

	/**
	 * Returns null on any failure, such as an id that Long.parseLong rejects, and also when the
	 * contact has no photo stream.
	 */
	public static synchronized Bitmap getUserPhoto(String id, Context cox) {

		Bitmap photo = null;

		try {
			ContentResolver cr = cox.getContentResolver();
			Uri contactPhotoUri = ContentUris.withAppendedId(
					Contacts.CONTENT_URI, Long.parseLong(id));
			InputStream photoDataStream = Contacts.openContactPhotoInputStream(
					cr, contactPhotoUri);
			if (photoDataStream != null) {

				photo = BitmapFactory.decodeStream(photoDataStream);
				photoDataStream.close();

			}
		} catch (Exception e) {
			photo = null;
		}

		return photo;

	}

	/**
	 * Each pass overwrites the value, so the result is the lookup column of the last phone row, or
	 * the literal text "null" when there is no row.
	 */
	public static synchronized String getUserLookupkey(String id,
			Context mcontext) {

		String lookup = "null";
		ContentResolver cr = mcontext.getContentResolver();

		Cursor pCur = cr.query(Phone.CONTENT_URI, null, "contact_id = ?",
				new String[] { id }, null);

		if (null != pCur) {

			while (pCur.moveToNext()) {

				lookup = pCur.getString(pCur.getColumnIndex("lookup"));
			}
			pCur.close();

			return lookup;
		}
		return lookup;

	}

	/**
	 * Takes ownership of the given cursor: it reads favindex from each remaining row, keeps the
	 * last value, and closes the cursor. A null cursor gives 0.
	 */
	public static synchronized int getQuickFav(Cursor cur, int favindex) {

		int isfav = 0;

		Cursor favcur = cur;

		if (favcur != null) {

			while (favcur.moveToNext()) {

				isfav = favcur.getInt(favindex);

			}

			favcur.close();

			return isfav;

		}
		return isfav;
	}

	/**
	 * The starred value of the last phone row decides the result: 0 or no rows give false, and any
	 * other value gives true.
	 */
	public static synchronized boolean getUserFavorite(String id,
			Context cox) {

		int fav = 0;

		ContentResolver cr = cox.getContentResolver();

		String[] Columns = new String[] { "starred" };

		Cursor favCursor = cr.query(Phone.CONTENT_URI, null, "contact_id = ?",
				new String[] { id }, null);

		if (favCursor != null) {

			while (favCursor.moveToNext()) {

				fav = favCursor.getInt(favCursor
						.getColumnIndex("starred"));

			}

		} else {

			fav = 0;

		}
		if (favCursor != null) {

			favCursor.close();
		}

		boolean isfav;

		if (fav == 0) {

			isfav = false;
		} else {

			isfav = true;
		}

		return isfav;

	}

	/**
	 * Writes Fav into the starred column of the aggregate contact whose _id matches; the update
	 * count is ignored.
	 */
	public static void setContactFavorite(String id, int Fav, Context cox) {

		ContentValues values = new ContentValues();
		values.put(Phone.STARRED, Fav);
		ContentResolver cr = cox.getContentResolver();
		Uri baseUri = Contacts.CONTENT_URI;
		String where = "_id= ?";
		cr.update(baseUri, values, where, new String[] { id });
	}

	/**
	 * Queues one delete that covers all raw contacts of the contact and runs it as a batch.
	 * Provider errors are printed and swallowed, so callers get no failure signal.
	 */
	public static void setContactDelete(String id, Context cox) {

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// Delete every raw contact that belongs to the given contact id.
		String[] updateArgs = { id };
		ops.add(ContentProviderOperation.newDelete(RawContacts.CONTENT_URI)
				.withSelection(ContactsContract.RawContacts.CONTACT_ID + "=?",
						updateArgs).build());

		try {

			cox.getContentResolver().applyBatch(
					ContactsContract.AUTHORITY, ops);
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			e.printStackTrace();
		}

	}
	/**
	 * Returns the display name from the first phone row of the contact, "" when there is no row or
	 * no name, and null if any exception is thrown.
	 */
	public static String getContactName(Long id,Context cox){
		String name = null;
		ContentResolver cr = cox.getContentResolver();
		try {
		Cursor pCur = cr.query(Phone.CONTENT_URI, null, "contact_id = ?",
				new String[] { String.valueOf(id) }, null);
		if (null != pCur) {

			if (pCur.moveToFirst()) {
				name= pCur.getString(pCur.getColumnIndex(Phone.DISPLAY_NAME));
			}
			pCur.close();
		}
		if (name==null) {
			name="";
		}
		}catch (Exception e) {
			name = null;
		}
		return name;
	}

/**
 * Follows the same result rules as getContactName, but reads data1 of the first organization row
 * in the generic data table, matched by contact id and organization MIME type.
 */
public static String getCompanyName(Long id,Context cox){
	String name = null;
	ContentResolver cr = cox.getContentResolver();
	try {
	Cursor pCur = cr.query(ContactsContract.Data.CONTENT_URI, null, "contact_id = ? AND "
			+ ContactsContract.Data.MIMETYPE + " = ?",
			new String[] { String.valueOf(id),
					ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE }, null);
	if (null != pCur) {

		if (pCur.moveToFirst()) {
			name = pCur.getString(pCur
					.getColumnIndex("data1"));
		}
		pCur.close();
	}
	if (name==null) {
		name="";
	}
	}catch (Exception e) {
		name = null;
	}
	return name;
}
	
	/**
	 * Maps a phone type code to a localized label. Codes that have no case, for example 4, keep
	 * the Other text set before the switch.
	 */
	public static final String getNumberType(Context context,int type){
		String Ntype=context.getString(R.string.Other_text);
		
		switch (type) {
		case 1:
		    Ntype=context.getString(R.string.home_text);
			break;
			
		case 2:
			Ntype=context.getString(R.string.Mobile_text);
			break;
			
		case 3:
			Ntype=context.getString(R.string.Work_text);
			break;
			
		case 5:
			Ntype=context.getString(R.string.Fax_Home_text);
			break;
			
		case 6:
			Ntype=context.getString(R.string.Pager_text);
			break;
			
		case 7:
			Ntype=context.getString(R.string.Other_text);
			break;
			
		case 10:
			Ntype=context.getString(R.string.Company_Main_text);
			break;
			
		case 11:
			Ntype=context.getString(R.string.ISDN_text);
			break;
			
		case 12:
			Ntype=context.getString(R.string.Main_text);
			break;
			
		case 14:
			Ntype=context.getString(R.string.Radio_text);
			break;
			
		case 15:
			Ntype=context.getString(R.string.Telex_text);
			break;
			
		case 20:
			Ntype=context.getString(R.string.MMS_text);
			break;	
			
		default:
			break;
		}
		return Ntype;	
   }

	/**
	 * Returns data2 of the last phone row whose data1 equals num exactly, so num must match the
	 * stored form of the number. No match or any exception leaves 0.
	 */
	public static final int  getNumType(Context context,String num){
		Cursor phones=null;
		int type=0;
		  ContentResolver cr = context.getContentResolver();
	      try {
		  phones = cr.query(Phone.CONTENT_URI
			        ,null
			        ,"data1"+" = ?"
			        , new String[] { num }, null);
		  while (phones.moveToNext())
		         {
			         type=phones.getInt(phones.getColumnIndex("data2"));
		         }
	      }catch (Exception e) {
		}finally{
			if (phones!=null) {
				phones.close();
			}
		}
		return type;
	}
	
	/**
	 * Without a network, an error message is shown and the method returns; otherwise a Contacttask
	 * is started with false as its argument.
	 */
	public static void Task(Context cox){
		
		
		 // Ensure that we can connect to the internet
        if (!Utils.isNetworkAvailable(cox)) {
            Utils.showInternetErrorMessage(cox);
            return;
        }
        
        new Contacttask(cox).Starttask(false);
		
	}
}
