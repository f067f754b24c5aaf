package com.velnenia.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.velnenia.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * The app's local tables read by db.query.DB_Countrylist and db.query.GroupDBQuery. The database
 * is built on first use; the countries come from res/raw/countries.csv
 * (name,dialling prefix without "+",ISO alpha-2 code,time zone id).
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "velnenia_local.db";
	private static final int DB_VERSION = 1;

	/**
	 * One country-name column per value Utils.getSelectLanguage can give ("zh_cn" is read as
	 * "zh"). The file holds English names only, so every language column gets the English name.
	 */
	private static final String[] LANGUAGE_COLUMNS = { "en", "ar", "zh", "fr", "es", "nl", "pt",
			"de", "el", "ja", "ko", "ro", "it", "ru", "tr", "uk" };

	private final Context myContext;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		myContext = context;
	}

	/**
	 * Creates the database with its tables and country rows unless it exists already.
	 * 
	 * @throws IOException
	 *             if the country file cannot be read
	 */
	public void createDataBase() throws IOException {
		try {
			getWritableDatabase();
		} catch (SQLException e) {
			if (e.getCause() instanceof IOException) {
				throw (IOException) e.getCause();
			}
			throw e;
		}
	}

	public void openDataBase() throws SQLException {
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder languages = new StringBuilder();
		for (String lang : LANGUAGE_COLUMNS) {
			languages.append(", ").append(lang).append(" TEXT");
		}
		db.execSQL("CREATE TABLE countries (countryID INTEGER PRIMARY KEY, countryname TEXT,"
				+ " countryprefix TEXT, alpha2code TEXT, images TEXT, timezone TEXT" + languages + ")");
		db.execSQL("CREATE TABLE contactnumber (id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
				+ " state INTEGER DEFAULT 0, contact_id TEXT, name TEXT)");
		db.execSQL("CREATE TABLE clientnumber (columnId INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " number TEXT, state INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE privacy_setting (column_id INTEGER PRIMARY KEY,"
				+ " online_status INTEGER, seen_status INTEGER, analytic_data INTEGER)");
		db.execSQL("CREATE TABLE block_list (id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id TEXT,"
				+ " name TEXT, number TEXT)");
		db.execSQL("CREATE TABLE vox_did_countries (countryID TEXT, countryname TEXT)");
		db.execSQL("CREATE TABLE vox_did_states (stateID TEXT, countryID TEXT, statename TEXT)");
		db.execSQL("CREATE TABLE vox_did_areas (areaID TEXT, countryID TEXT, stateID TEXT,"
				+ " areaname TEXT)");
		db.execSQL("CREATE TABLE group_info (group_infoID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " group_name TEXT, group_key TEXT, group_image_url TEXT, creationdate TEXT,"
				+ " participant_image_url TEXT, group_participant TEXT, participant_role TEXT,"
				+ " participant_status TEXT, participant_alice_name TEXT, group_status_message TEXT)");

		// The single privacy row (column_id 1) that DB_Countrylist reads and updates; every
		// setting starts switched on.
		db.execSQL("INSERT INTO privacy_setting (column_id, online_status, seen_status, analytic_data)"
				+ " VALUES (?, ?, ?, ?)", new Object[] { 1, 1, 1, 1 });

		try {
			insertCountries(db);
		} catch (IOException e) {
			throw new SQLException("Cannot read the country list", e);
		}
	}

	private void insertCountries(SQLiteDatabase db) throws IOException {
		StringBuilder columns = new StringBuilder("countryname, countryprefix, alpha2code, images, timezone");
		StringBuilder values = new StringBuilder("?, ?, ?, ?, ?");
		for (String lang : LANGUAGE_COLUMNS) {
			columns.append(", ").append(lang);
			values.append(", ?");
		}
		SQLiteStatement insert = db.compileStatement("INSERT INTO countries (" + columns
				+ ") VALUES (" + values + ")");
		BufferedReader reader = new BufferedReader(new InputStreamReader(myContext.getResources()
				.openRawResource(R.raw.countries), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] f = line.split(",");
				if (f.length < 4) {
					continue;
				}
				insert.clearBindings();
				insert.bindString(1, f[0]);
				insert.bindString(2, f[1]);
				insert.bindString(3, f[2]);
				// Flag drawables are named after the lower-case ISO code, e.g. "gb".
				insert.bindString(4, f[2].toLowerCase(Locale.ROOT));
				insert.bindString(5, f[3]);
				for (int i = 0; i < LANGUAGE_COLUMNS.length; i++) {
					insert.bindString(6 + i, f[0]);
				}
				insert.executeInsert();
			}
		} finally {
			reader.close();
			insert.close();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
