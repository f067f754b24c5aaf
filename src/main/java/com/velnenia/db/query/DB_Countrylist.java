/*
 * Wraps one SQLite database from DataBaseHelper and gives typed access to its tables: country
 * prefixes, DID countries, states and areas, saved numbers, favourites, privacy flags and a block
 * list. An instance must be built, then CreateDataBase() and open() must run before any query,
 * because every query reads the shared mDb handle. Cursor getters return live cursors that the
 * caller must close. Row readers copy values into lists or maps and close their own cursors.
 * getFavoriteContact pushes its results into static lists on NGNContacts, and the static helpers
 * at the end keep one shared instance and one shared list.
 */
package com.velnenia.db.query;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.velnenia.Contacts.NGNContacts;
import com.velnenia.Contacts.NgnContact;
import com.velnenia.db.DataBaseHelper;
import com.velnenia.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DB_Countrylist {
	protected static final String TAG = "DB_callSetting";
	private final Context mContext;
	private DataBaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	/**
	 * Only builds the helper; mDb stays null until open() runs. Utils is constructed only for a
	 * non-null context, and the instance is discarded.
	 */
	public DB_Countrylist(Context ctx) {
		this.mContext = ctx;
		mDbHelper = new DataBaseHelper(mContext);
		if (ctx != null) {
			// create instance for utility class
			new Utils(mContext);
		}
	}
	/**
	 * Returns this, so construction, creation and opening chain as new
	 * DB_Countrylist(ctx).CreateDataBase().open(). An IOException becomes an Error, which callers
	 * catching Exception will not intercept.
	 */
	public DB_Countrylist CreateDataBase() throws SQLException {
		try {
			mDbHelper.createDataBase();
		} catch (IOException mIOException) {
			throw new Error("UnableToCreateDatabase");
		}
		return this;
	}

	/**
	 * The helper is opened and closed before it is asked for a readable database, and that
	 * database becomes mDb. A SQLException is rethrown unchanged.
	 */
	public DB_Countrylist open() throws SQLException {

		try {
			mDbHelper.openDataBase();
			mDbHelper.close();
			// Each instance keeps the handle of its own helper, so closing one instance leaves the
			// others open. open() must run before any query method, since they all read mDb.
			mDb = mDbHelper.getReadableDatabase();
		} catch (SQLException mSQLException) {

			throw mSQLException;
		}
		return this;
	}

	/**
	 * Closes through the helper only; mDb keeps its reference afterwards.
	 */
	public void close() {
		mDbHelper.close();
	}

	/**
	 * returns a Cursor over the countries table, moved to its first row
	 * 
	 * @return a Cursor over the countries table
	 */
	public Cursor getCountrylist() {
		Cursor mCur;
		try {
			String sql = "SELECT * FROM countries";
			mCur = mDb.rawQuery(sql, null);

			if (mCur != null) {
				mCur.moveToNext();
			}
		} catch (SQLException mSQLException) {
			throw mSQLException;
		}
		return mCur;
	}

	/**
	 * The second column is named after the selected language, e.g. "ZH_CN" (any case) becomes "zh"
	 * and gives SELECT countryprefix,zh,images. Because the name is joined into the SQL, the
	 * language value must match a column of countries. Only prefixes exactly two characters long
	 * are returned.
	 */
	public Cursor digit2_CountryList() {
		Cursor mCur;
		try {
			String disName = Utils.getSelectLanguage(mContext);
			if (disName.equalsIgnoreCase("zh_cn")) {
				disName = "zh";
			}
			String sql = "SELECT countryprefix," + disName
					+ ",images FROM countries where length(countryprefix) ==2";
			mCur = mDb.rawQuery(sql, null);
			if (mCur != null) {
				mCur.moveToNext();
			}
		} catch (SQLException mSQLException) {
			throw mSQLException;
		}
		return mCur;
	}

	/**
	 * Same as digit2_CountryList but with three-character prefixes and the fixed countryname
	 * column.
	 */
	public Cursor digit3_CountryList() {
		Cursor mCur;
		try {
			String sql = "SELECT countryprefix,countryname,images FROM countries where length(countryprefix) ==3";
			mCur = mDb.rawQuery(sql, null);
			if (mCur != null) {
				mCur.moveToNext();
			}
		} catch (SQLException mSQLException) {
			throw mSQLException;
		}
		return mCur;
	}

	public Cursor digit4_CountryList() {
		Cursor mCur;
		try {
			String sql = "SELECT countryprefix,countryname,images FROM countries where length(countryprefix) ==4";
			mCur = mDb.rawQuery(sql, null);
			if (mCur != null) {
				mCur.moveToNext();
			}
		} catch (SQLException mSQLException) {
			throw mSQLException;
		}
		return mCur;
	}

	/**
	 * Exact match on the prefix. String.valueOf binds a null code as the text "null".
	 */
	public Cursor digit_singleCountryList(String code) {
		Cursor mCur;
		try {
			String sql = "SELECT countryprefix,countryname,images FROM countries where  countryprefix ==?";
			mCur = mDb.rawQuery(sql, new String[] { String.valueOf(code) });
			if (mCur != null) {
				mCur.moveToNext();
			}
		} catch (SQLException mSQLException) {
			throw mSQLException;
		}
		return mCur;
	}

	/**
	 * LIKE with no wildcard acts as an equality test that ignores ASCII case in SQLite, so "us"
	 * also matches a stored "US".
	 */
	public Cursor getcountryPostionId(String code) {
		Cursor mCur;
		try {
			String sql = "SELECT countryID,countryprefix,countryname,images FROM countries where  alpha2code LIKE ?";
			mCur = mDb.rawQuery(sql, new String[] { String.valueOf(code) });
			if (mCur != null) {
				mCur.moveToNext();
			}
		} catch (SQLException mSQLException) {
			throw mSQLException;
		}
		return mCur;
	}
	
	/**
	 * Inserts one row per entry, with no transaction. An exception stops the loop and is
	 * swallowed, leaving the rows inserted before it in place.
	 */
	public void setSipnumber(List<String> number) {
		try {
			ContentValues cv = null;
			for (String num : number) {
				cv = new ContentValues();
				cv.put("number", num);
				mDb.insert("contactnumber", null, cv);
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Returns an empty list when there are no rows or the query fails. A failure part way through
	 * returns the numbers read so far.
	 */
	public List<String> getSipnumberData() {
		List<String> arr = new ArrayList<String>();
		try {
			String sql = "Select number from contactnumber";
			String OurColumn;
			Cursor mCur = mDb.rawQuery(sql, null);

			if (mCur != null) {
				try {
					while (mCur.moveToNext()) {
						OurColumn = mCur.getString(mCur.getColumnIndex("number"));
						arr.add(OurColumn);
					}
				} finally {
					mCur.close();
				}
			}
		} catch (Exception ex) {
		}
		return arr;
	}

	/**
	 * A null number throws inside trim, which is caught, so no row is written.
	 */
	public void setRestNumber(String number) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("number", number.trim());
			mDb.insert("contactnumber", null, cv);
		} catch (Exception e) {
		}
	}

	/**
	 * A null where clause deletes every row of the named table.
	 */
	public void deleteRestNumber(String tableName) {
		try {
			mDb.delete(tableName.trim(), null, null);
		} catch (Exception ex) {

		}
	}

	/**
	 * Aliasing id as _id lets the cursor feed a CursorAdapter, which requires an _id column.
	 * Returns null if the query throws.
	 */
	public Cursor getRestNumber() {
		Cursor mCur = null;
		try {
			String sql = "Select id as _id,* from contactnumber";

			mCur = mDb.rawQuery(sql, null);

			if (mCur != null) {
				mCur.moveToNext();
			}
		} catch (Exception ex) {
		}
		return mCur;
	}

	/**
	 * true stores state 1 and false stores 0, on every row of the named table whose number equals
	 * checknum exactly.
	 */
	public void setCheckNumberState(boolean num, String checknum, String tablename) {
		try {
			ContentValues cv = new ContentValues();
			if (num) {
				cv.put("state", 1);
			} else {
				cv.put("state", 0);
			}

			Utils.e("", "setcheck number " + num + "\n number" + checknum);
			mDb.update(tablename.trim(), cv, "number=?", new String[] { checknum });
		} catch (Exception ex) {
		}
	}

	/**
	 * Sets every row with state 1 back to 0, e.g. before a new number is marked.
	 */
	public void setResetNumberState(String tablename) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("state", 0);
			mDb.update(tablename.trim(), cv, "state=?", new String[] { "1" });
		} catch (Exception ex) {
		}
	}

	public void setClientNumber(String number) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("number", number.trim());
			mDb.insert("clientnumber", null, cv);
		} catch (Exception e) {
		}
	}

	/**
	 * Same pattern as getRestNumber but on clientnumber, whose key column is columnId.
	 */
	public Cursor getClientNumber() {
		Cursor mCur = null;
		try {
			String sql = "Select columnId as _id,* from clientnumber";

			mCur = mDb.rawQuery(sql, null);

			if (mCur != null) {
				mCur.moveToNext();
			}
		} catch (Exception ex) {
		}
		return mCur;
	}

	/**
	 * Rebuilds the favourites from contactnumber, sorted by name without regard to case. Each row
	 * becomes an NgnContact whose id is parsed from contact_id. A non-numeric contact_id aborts
	 * the loop before that row is added to any list, so the three lists stay index-aligned. The
	 * finally block always refills the NGNContacts static lists in place, so holders of those list
	 * references see the new content, or an empty or partial one after an error.
	 */
	public void getFavoriteContact() {
		Cursor mcur = null;
		List<String> namelist = new ArrayList<String>();
		List<String> IDlist = new ArrayList<String>();
		List<NgnContact> Favorite = new ArrayList<NgnContact>();

		String sql = "Select id as _id,* from contactnumber ORDER BY UPPER(name) ASC";
		try {
			String id, name, number;
			mcur = mDb.rawQuery(sql, null);

			Utils.e("", "--- mcur count " + mcur.getCount());
			if (mcur != null && mcur.getCount() > 0) {
				mcur.moveToFirst();
				do {
					id = mcur.getString(mcur
							.getColumnIndex("contact_id"));
					name = mcur.getString(mcur
							.getColumnIndex("name"));
					number = mcur.getString(mcur
							.getColumnIndex("number"));
					Utils.e("", "--- mcur count  name " + name);
					NgnContact contact = new NgnContact();
					contact.setmId(Long.parseLong(id.trim()));
					contact.setmDisplayName(name);
					contact.setmFirstnumber(number);
					contact.setmFav(1);
					Favorite.add(contact);
					namelist.add(name);
					IDlist.add(id.trim());
				} while (mcur.moveToNext());
			}
		} catch (Exception ex) {

		} finally {
			if (mcur != null) {
				mcur.close();
			}
			if (NGNContacts.AllNGNFavorite == null) {
				NGNContacts.AllNGNFavorite = new ArrayList<NgnContact>();
			} else {
				NGNContacts.AllNGNFavorite.clear();
			}

			if (NGNContacts.FavoriteNamelist == null) {
				NGNContacts.FavoriteNamelist = new ArrayList<String>();
			} else {
				NGNContacts.FavoriteNamelist.clear();
			}

			if (NGNContacts.FavoriteIDlist == null) {
				NGNContacts.FavoriteIDlist = new ArrayList<String>();
			} else {
				NGNContacts.FavoriteIDlist.clear();
			}

			NGNContacts.AllNGNFavorite.addAll(Favorite);
			NGNContacts.FavoriteNamelist.addAll(namelist);
			NGNContacts.FavoriteIDlist.addAll(IDlist);
		}

	}

	/**
	 * Returns true whenever insert returns without throwing. The row id that insert returns is not
	 * checked.
	 */
	public boolean addFavoriteContact(long id, String name, String number) {
		ContentValues cv = null;
		try {
			cv = new ContentValues();
			cv.put("number", number);
			cv.put("contact_id", id);
			cv.put("name", name);
			mDb.insert("contactnumber", null, cv);
			Utils.e("", " addFavoriteContact by name " + name
					+ " \t number" + number + "\t id " + id);
			return true;
		} catch (Exception e1) {
			Utils.e("", "exception found addFavoriteContact "
					+ e1.getMessage());
		}

		return false;
	}

	/**
	 * Removes every row with that contact_id. It returns true even when no row matched.
	 */
	public boolean deleteFavoritecontact(String id) {
		try {
			mDb.delete("contactnumber",
					"contact_id=?", new String[] { id });
			return true;
		} catch (Exception e1) {

		}
		return false;
	}

	/**
	 * colname is used directly as the column key. Only the single settings row with column_id 1 is
	 * changed.
	 */
	public void updatePrivacyColumn(String colname, int checked) {
		ContentValues cv = new ContentValues();
		cv.put(colname, checked);
		try {
			mDb.update("privacy_setting", cv, "column_id=?", new String[] { "1" });
		} catch (Exception ex) {
		}
	}

	/**
	 * The column name is joined into the SQL. Only a stored 1 gives true: 0, 2, an empty result
	 * (getInt throws after a failed moveToFirst) or any exception all give false.
	 */
	public boolean getPrivacyColsetting(String colName) {
		boolean isChecked = false;
		Cursor mcur = null;
		String sql = "Select column_Id as _id," + colName + " from privacy_setting where _id = 1";
		try {
			mcur = mDb.rawQuery(sql, null);
			if (mcur != null) {
				Utils.e("", "message count " + mcur.getCount());
				mcur.moveToFirst();
				int i = mcur.getInt(mcur.getColumnIndex(colName));
				if (i == 1) {
					isChecked = true;
				} else {
					isChecked = false;
				}
			}

		} catch (Exception ex) {
			Utils.e("", "messge " + ex.getMessage());
		} finally {
			if (mcur != null) {
				mcur.close();
			}
		}

		return isChecked;
	}

	/**
	 * checkfor 0 matches the name exactly. checkfor 1 matches the number by suffix: the value from
	 * getlast8digitNumber is prefixed with "%", so a stored number with any leading digits before
	 * it still matches. A null value or any other checkfor returns false.
	 */
	public boolean isInblock_list(String contactValue, int checkfor) {
		boolean istrue = false;
		if (contactValue != null) {
			Cursor cur = null;
			switch (checkfor) {
			case 0:// name
				try {
					String where = "name" + "=?";
					cur = mDb.query("block_list", null, where,
							new String[] { contactValue }, null, null, null);

					if (cur != null && cur.getCount() > 0) {
						istrue = true;
					}
				} catch (Exception ex) {
				}
				break;
			case 1:// only number
				try {
					String number = NGNContacts
							.getlast8digitNumber(contactValue);
					String query = "Select * from block_list where number"
							+ " like ?";
					cur = mDb.rawQuery(query, new String[] { "%" + number });

					if (cur != null && cur.getCount() > 0) {
						istrue = true;
					}
				} catch (Exception ex) {
				}
				break;
			default:
				break;
			}
			if (cur != null) {
				cur.close();
			}

		}
		return istrue;
	}

	/**
	 * All three values are stored as given, with no duplicate check, so repeated calls add
	 * repeated rows.
	 */
	public void addblock_list(String id, String name, String number) {

		ContentValues cv = new ContentValues();
		cv.put("contact_id", id);
		cv.put("name", name);
		cv.put("number", number);
		try {
			Utils.e("", "--- addblock_list " + cv.toString());
			mDb.insert("block_list", null, cv);
		} catch (Exception ex) {
		}

	}

	/**
	 * Deletes by name, so every blocked row sharing that name goes, whatever its number.
	 */
	public void removeblock_number(String name) {
		if (name != null) {
			try {
				Utils.e("", "removeblock_number :: " + name);
				mDb.delete("block_list", "name=?", new String[] { name });
			} catch (Exception ex) {
			}
		}

	}

	/**
	 * GROUP BY name collapses several rows with one name to a single entry, sorted by name without
	 * regard to case. Each map holds id, contactid, name and number, and a column GetColumnValue
	 * cannot read comes back as "".
	 */
	public List<HashMap<String, String>> getbock_listnumbers() {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Cursor cur = null;
		String sql, id;

		sql = "Select id as _id,* from block_list GROUP BY name ORDER BY UPPER(name) ASC";

		try {
			cur = mDb.rawQuery(sql, null);

			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				HashMap<String, String> hmap = null;
				do {
					id = GetColumnValue(cur, "_id");
					String contactid = GetColumnValue(cur, "contact_id");
					String name = GetColumnValue(cur, "name");
					String number = GetColumnValue(cur, "number");
					hmap = new HashMap<String, String>();
					hmap.put("id", id);
					hmap.put("contactid", contactid);
					hmap.put("name", name);
					hmap.put("number", number);
					list.add(hmap);
				} while (cur.moveToNext());
			}
		} catch (Exception ex) {

		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return list;
	}

	/**
	 * Returns null if the query throws. Otherwise the cursor sits on the first row, or is empty
	 * when the table has no rows.
	 */
	public Cursor getDiDcountrylist() {
		Cursor c = null;
		try {
			String query = "Select * from vox_did_countries";
			c = mDb.rawQuery(query, null);
			if (c != null) {
				c.moveToFirst();
			}
		} catch (Exception ex) {

		}

		return c;
	}

	public Cursor getDidlistviaState(String countryId) {
		Cursor c = null;
		try {
			// By state
			String query = "Select * from vox_did_states where countryID==?";
			c = mDb.rawQuery(query, new String[] { String.valueOf(countryId) });
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
			}
		} catch (Exception ex) {

		}

		return c;
	}

	/**
	 * areaname != '' drops blank names. Rows whose areaname is NULL are also dropped, because
	 * comparing NULL gives NULL, which SQLite treats as false.
	 */
	public Cursor getDidlistviaArea(String countryId) {
		Cursor c = null;
		try {
			// Areas with a name in the given country
			String table_name = "vox_did_areas";
			String selection = "countryID=? AND areaname !=?";
			c = mDb.query(table_name, null, selection, new String[] { countryId, "" }, null, null, null);
			Utils.ge("", "getDidlistviaArea count " + c.getCount());
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
			}
		} catch (Exception ex) {

		}

		return c;
	}

	/**
	 * Narrows the getDidlistviaArea filter to one state within the country.
	 */
	public Cursor getDidlistviaAreaDetail(String countryId, String stateId) {
		Cursor c = null;
		try {
			// By state
			String query = "Select * from vox_did_areas where countryID=? AND stateID=? AND areaname !=?";
			c = mDb.rawQuery(query, new String[] { countryId, stateId, "" });
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
			}
		} catch (Exception ex) {

		}

		return c;
	}

	/**
	 * The table and column names come from the caller and are joined into the query; only the
	 * value is bound. For example ("vox_did_states", "5", "stateID") selects rows where stateID =
	 * "5".
	 */
	public Cursor getNameCountryState(String tablename,
			String selectionId, String placeId) {
		Cursor c = null;
		try {
			String table_name = tablename;
			String selection = placeId + "=?";
			c = mDb.query(table_name, null, selection,
					new String[] { selectionId }, null, null, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
			}
		} catch (Exception ex) {

		}

		return c;
	}

	/**
	 * Looks up one area row by country, state and area id together.
	 */
	public Cursor getAreaRowDetail(String countryId, String stateId, String areaId) {
		Cursor c = null;
		try {
			// Single area row
			String table_name = "vox_did_areas";
			String selection = "countryID=? AND stateID=? AND areaID=?";
			c = mDb.query(table_name, null, selection, new String[] { countryId, stateId, areaId }, null, null, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
			}
		} catch (Exception ex) {

		}

		return c;
	}

	/**
	 * Reads timezone from the first countries row with that exact prefix. It returns null when no
	 * row matches or an error occurs, and always closes the cursor.
	 */
	public String gettimezone(String countyNumber) {
		Cursor c = null;
		String timeZone = null;
		try {
			String table_name = "countries";
			String selection = "countryprefix=?";
			c = mDb.query(table_name, null, selection, new String[] { countyNumber }, null, null, null);
			Utils.le("", "count zie " + c.getCount());
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				timeZone = c.getString(c.getColumnIndex("timezone"));
				Utils.le("", "time zone " + timeZone);
			}
		} catch (Exception ex) {
			Utils.le("", "getExceptioin " + ex.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}

		}

		return timeZone;
	}

	/**
	 * An exception, such as an unknown column, gives "". A NULL stored value gives null, not "".
	 */
	public static String GetColumnValue(Cursor cur, String ColumnName) {
		String s = "";
		try {
			s = cur.getString(cur.getColumnIndex(ColumnName));
		} catch (Exception e) {
		}
		return s;
	}

	// *********************DiDcountry_list*****************//
	static DB_Countrylist dbc = null;
	/**
	 * dbc is the shared instance used by the static helpers below. locallist is a shared list that
	 * clearArray creates or empties.
	 */
	static ArrayList<HashMap<String, String>> locallist = null;

	/**
	 * Builds a new instance, creates the database and opens it, then stores it in dbc in place of
	 * any earlier one.
	 */
	static final void opendDb(Context context) {
		dbc = new DB_Countrylist(context);
		dbc.CreateDataBase();
		dbc.open();
	}

	/**
	 * Nulls dbc after closing, so a second call does nothing.
	 */
	static final void closedDb() {
		if (dbc != null) {
			dbc.close();
			dbc = null;
		}
	}

	/**
	 * Creates the list on first use, or empties it in place so existing references see it empty.
	 */
	static final void clearArray() {
		if (locallist == null) {
			locallist = new ArrayList<HashMap<String, String>>();
		} else {
			locallist.clear();
		}
	}

	/**
	 * Drops the list, so the next clearArray allocates a fresh one.
	 */
	public static final void delocArrar() {
		locallist = null;
	}
}
