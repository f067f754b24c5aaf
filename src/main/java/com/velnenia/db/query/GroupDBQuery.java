/*
 * Reads and writes group chat data in the SQLite table group_info, where each row holds one
 * participant and repeats the group's name, key, date, status message and image on every row. A
 * caller builds the object, calls CreateDataBase and then open so that mDb is set, runs the
 * queries, and calls close at the end. The queries catch exceptions and fall back to false, null
 * or no change. getGroupdetail passes its result through the shared static map
 * MyArray.CHATGROUP_INFO_DETAIL instead of returning it.
 */
package com.velnenia.db.query;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.velnenia.Contacts.NGNContacts;
import com.velnenia.db.DataBaseHelper;
import com.velnenia.utils.Settings;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.ConstVariable;
import com.velnenia.utils.json.MyArray;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class GroupDBQuery implements ConstVariable {
	protected static final String TAG = "GroupDBQuery";
	private DataBaseHelper mDbHelper;
	static GroupDBQuery dbc = null;
	private SQLiteDatabase mDb;
	private final Context mContext;

	public GroupDBQuery(Context context) {
		mContext = context;
		mDbHelper = new DataBaseHelper(mContext);
		// The Utils instance is built only for its side effect of taking the context, and only
		// when a context is given.
		if(context!=null)
		{
			// Initializing the Utils class
			new Utils(mContext);
		}
	}

	/**
	 * An IOException from creating the database becomes an Error, which callers catching Exception
	 * will not catch.
	 */
	public GroupDBQuery CreateDataBase() throws SQLException {

		try {
			mDbHelper.createDataBase();
		} catch (IOException mIOException) {
			throw new Error("UnableToCreateDatabase");
		}
		return this;
	}

	/**
	 * Sets mDb, which every query method below uses, so open must run before any of them.
	 */
	public GroupDBQuery open() throws SQLException {
		try {
			mDbHelper.openDataBase();
			mDbHelper.close();
			mDb = mDbHelper.getReadableDatabase();

		} catch (SQLException mSQLException) {

			throw mSQLException;
		}
		return this;
	}

	public void close() {
		mDbHelper.close();
	}


	/**
	 * Returns nothing: on a match, the static map MyArray.CHATGROUP_INFO_DETAIL is replaced with
	 * the group fields plus a Participants list. With no matching rows or on an exception, that
	 * map is left as it was.
	 */
	public void getGroupdetail(String unique)
	{
		Cursor mcur=null;
		HashMap<String,Object> output=new HashMap<String,Object>();
		try
		{
			mcur= mDb.query(GroupTableinfo.GROUP_INFO_TABLE, null, GroupTableinfo.FIELD_KEY+"=?",
					new String[] { unique }, null, null, null);
			if(mcur!=null && mcur.getCount()>0)
			{
				mcur.moveToFirst();
				// Group-level columns repeat on every row, so they are copied from the first row
				// only.
				Boolean oneRecord=true;
				ArrayList<HashMap<String,Object>> PARTICIPANTlist=new ArrayList<HashMap<String,Object>>();
				do 
				{
					String groupname=DB_Countrylist.GetColumnValue(mcur, GroupTableinfo.FIELD_GROUPNAME);
					String uni=DB_Countrylist.GetColumnValue(mcur, GroupTableinfo.FIELD_KEY);
					String creationdate=DB_Countrylist.GetColumnValue(mcur, GroupTableinfo.FIELD_CREATIONDATE);
					String mood=DB_Countrylist.GetColumnValue(mcur, GroupTableinfo.FIELD_GROUP_STATUS_MESSAGE);
					String image=DB_Countrylist.GetColumnValue(mcur, GroupTableinfo.FIELD_IMAGE_URL);

					if(oneRecord)
					{
						output.put("GroupName", groupname);
						output.put("Uniquecode", uni);
						output.put("Creationdate", creationdate);
						output.put("Mood", mood);
						output.put("image", image);
						oneRecord=false;
					}

					String phone=DB_Countrylist.GetColumnValue(mcur, GroupTableinfo.FIELD_PARTICIPANT);
					String status=DB_Countrylist.GetColumnValue(mcur, GroupTableinfo.FIELD_PARTICIPANT_STATUS);
					String pimage=DB_Countrylist.GetColumnValue(mcur, GroupTableinfo.FIELD_PARTICIPANT_IMAGE);
					String role=DB_Countrylist.GetColumnValue(mcur, GroupTableinfo.FIELD_PARTICIPANT_ROLE);
					HashMap<String,Object> temp=new HashMap<String,Object>();
					temp.put("ParticipantPhone", phone);
					temp.put("ParticipantStatus", status);
					temp.put("ParticipantImage", pimage);
					temp.put("ParticipantRole", role);

					// Puts the row whose phone matches Settings.USER_NAME (as judged by
					// NGNContacts.islast8digitSame) at the head of the list. For rows with phones
					// A, B and C where B matches, the list is [B, A, C].
					if(NGNContacts.islast8digitSame(Settings.USER_NAME, phone)){
						PARTICIPANTlist.add(0,temp);
					}else{
						PARTICIPANTlist.add(temp);
					}



				} while (mcur.moveToNext());
				output.put("Participants", PARTICIPANTlist);

				// The map is cleared and refilled rather than replaced, so holders of the old
				// reference see the new data.
				if(MyArray.CHATGROUP_INFO_DETAIL==null){
					MyArray.CHATGROUP_INFO_DETAIL=new  HashMap<String,Object> ();
				}else{
					MyArray.CHATGROUP_INFO_DETAIL.clear();
				}
				MyArray.CHATGROUP_INFO_DETAIL.putAll(output);

			}
		}
		catch(Exception e)
		{

		}
		finally
		{
			if(mcur!=null)
			{


				mcur.close();
			}
		}
	}


	/**
	 * Reads the image URL from the first row of the group. It returns null when no row exists, the
	 * value is null or an exception occurs.
	 */
	public String getGroupImagepath(String unique)
	{
		String groupImage=null;
		Cursor mcur=null;
		try {
			mcur= mDb.query(GroupTableinfo.GROUP_INFO_TABLE, null, GroupTableinfo.FIELD_KEY+"=?",
					new String[] { unique }, null, null, null);
			if(mcur!=null && mcur.getCount()>0)
			{
				mcur.moveToFirst();


				groupImage=DB_Countrylist.GetColumnValue(mcur, GroupTableinfo.FIELD_IMAGE_URL);

				if(groupImage!=null)
				{
					// Any casing of "no" is normalised to "No", so callers can compare against one
					// spelling.
					if(groupImage.equalsIgnoreCase("no"))
					{
						groupImage="No";
					}
				}
			}
		} catch (Exception e) {
		}
		finally
		{
			if(mcur!=null)
			{

				mcur.close();
			}
		}
		return groupImage;
	}

	/**
	 * Adds one participant row. The group fields are repeated on it, so callers supply them again
	 * for each participant. Insert failures are ignored.
	 */
	public void insertGroupdetail(String groupname,String uniquecode,String creationdate,String mood,String Groupimage,String Pphone,String Pstatus,String Pimage,String Prole)
	{
		ContentValues cv=new ContentValues();
		try {
			cv.put(GroupTableinfo.FIELD_GROUPNAME, groupname);
			cv.put(GroupTableinfo.FIELD_KEY, uniquecode);
			cv.put(GroupTableinfo.FIELD_CREATIONDATE, creationdate);
			cv.put(GroupTableinfo.FIELD_GROUP_STATUS_MESSAGE, mood);
			cv.put(GroupTableinfo.FIELD_IMAGE_URL, Groupimage);
			cv.put(GroupTableinfo.FIELD_PARTICIPANT, Pphone);
			cv.put(GroupTableinfo.FIELD_PARTICIPANT_STATUS, Pstatus);
			cv.put(GroupTableinfo.FIELD_PARTICIPANT_IMAGE, Pimage);
			cv.put(GroupTableinfo.FIELD_PARTICIPANT_ROLE, Prole);

			mDb.insert(GroupTableinfo.GROUP_INFO_TABLE, null, cv);
		} catch (Exception e) {
		}

	}


	/**
	 * Returns true when at least one row carries the key. A null key returns false without
	 * querying.
	 */
	public boolean isGroupUniqueexist(String uniqueid)
	{
		Boolean flag=false;
		Cursor mcur=null;
		if(uniqueid==null)
		{
			return flag;
		}
		try
		{
			mcur= mDb.query(GroupTableinfo.GROUP_INFO_TABLE, null, GroupTableinfo.FIELD_KEY+"=?",
					new String[] { uniqueid }, null, null, null);
			if(mcur!=null && mcur.getCount()>0)
			{
				flag=true;
			}
		}
		catch(Exception e)
		{

		}
		finally
		{
			if(mcur!=null)
			{

				mcur.close();
			}

		}

		return flag;


	}

	/**
	 * Removes every row of the group, which covers all its participants. It returns true whenever
	 * delete does not throw, even if no rows matched.
	 */
	public boolean deleteUniqueId(String uniqueid)
	{
		Boolean flag=false;

		if(uniqueid==null)
		{
			return flag;
		}
		try
		{
			mDb.delete(GroupTableinfo.GROUP_INFO_TABLE, GroupTableinfo.FIELD_KEY+"=?",
					new String[] { uniqueid });
			flag=true;

		}
		catch(Exception e)
		{

		}
		return flag;


	}


	/**
	 * Deletes only the row matching both the key and the participant. The result is true unless
	 * delete throws, so a participant that was not in the group still yields true.
	 */
	public boolean deleteGroupParticipant(String uniqueid,String participant)
	{
		Boolean flag=true;

		if(uniqueid==null || participant==null)
		{
			return false;
		}
		try
		{
			mDb.delete(GroupTableinfo.GROUP_INFO_TABLE, GroupTableinfo.FIELD_KEY+"=? AND "+GroupTableinfo.FIELD_PARTICIPANT+"=?",
					new String[] { uniqueid,participant });


		}
		catch(Exception e)
		{
			flag=false;
		}
		return flag;


	}

	/**
	 * Applies cv to every row of the group, so a group-level change such as a new name reaches all
	 * participant rows. A null cv or key returns false.
	 */
	public boolean Updatetable(ContentValues cv,String uniquecode)
	{
		Boolean flag=true;

		if(cv==null || uniquecode==null)
		{
			return false;
		}

		try
		{
			mDb.update(GroupTableinfo.GROUP_INFO_TABLE, cv,GroupTableinfo.FIELD_KEY+"=?", new String[] {uniquecode});


		}
		catch(Exception e)
		{
			flag=false;
		}
		return flag;
	}



	/**
	 * Column and table names for group_info. FIELD_INFOID and FIELD_PARTICIPANT_ALICENAME are not
	 * read or written by the methods here.
	 */
	public interface GroupTableinfo{
		public static final String GROUP_INFO_TABLE = "group_info";
		public static final String FIELD_INFOID = "group_infoID";
		public static final String FIELD_GROUPNAME= "group_name";
		public static final String FIELD_KEY= "group_key";
		public static final String FIELD_IMAGE_URL= "group_image_url";
		public static final String FIELD_CREATIONDATE= "creationdate";
		public static final String FIELD_PARTICIPANT_IMAGE= "participant_image_url";
		public static final String FIELD_PARTICIPANT= "group_participant";
		public static final String FIELD_PARTICIPANT_ROLE= "participant_role";
		public static final String FIELD_PARTICIPANT_STATUS= "participant_status";
		public static final String FIELD_PARTICIPANT_ALICENAME= "participant_alice_name";
		public static final String FIELD_GROUP_STATUS_MESSAGE = "group_status_message";

	}
}
