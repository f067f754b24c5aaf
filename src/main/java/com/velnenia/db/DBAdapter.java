/*
 * Opens velnenia.db through one SQLiteOpenHelper: DatabaseHelper creates the three tables once,
 * when the file does not yet exist, and DBAdapter holds a helper so open forces that creation and
 * close releases the connection.
 */
package com.velnenia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SIP database: chat messages, the SIP call log and the SIP accounts. DBProvider serves
 * it to the screens; MessageFragment also reads the messages table directly through
 * DatabaseHelper.
 */
public class DBAdapter {

	/**
	 * Both names are shared with DBProvider, whose own helper opens the same file.
	 */
	static final String DATABASE_NAME = "velnenia.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which changes nothing, so existing
	 * installs keep their current tables.
	 */
	static final int DATABASE_VERSION = 1;

	static final String MESSAGES_TABLE_NAME = "messages";
	static final String CALLLOGS_TABLE_NAME = "calllogs";
	static final String ACCOUNTS_TABLE_NAME = "accounts";

	/**
	 * Column names must match the SipMessage field constants; read defaults to 0, so a row
	 * inserted without read counts as unread in the thread query.
	 */
	private static final String TABLE_MESSAGES_CREATE = "CREATE TABLE IF NOT EXISTS " + MESSAGES_TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "sender TEXT,"
			+ "receiver TEXT,"
			+ "contact TEXT,"
			+ "body TEXT,"
			+ "mime_type TEXT,"
			+ "type INTEGER,"
			+ "date INTEGER,"
			+ "status INTEGER DEFAULT 0,"
			+ "read INTEGER DEFAULT 0,"
			+ "full_sender TEXT,"
			+ "unique_id TEXT,"
			+ "unsentmessage TEXT,"
			+ "translate TEXT,"
			+ "translate_type INTEGER DEFAULT 0,"
			+ "error TEXT"
			+ ");";

	/**
	 * Columns follow the layout described for SipManager.CALLLOG_URI.
	 */
	private static final String TABLE_CALLLOGS_CREATE = "CREATE TABLE IF NOT EXISTS " + CALLLOGS_TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "number TEXT,"
			+ "date INTEGER,"
			+ "duration INTEGER,"
			+ "type INTEGER,"
			+ "new INTEGER,"
			+ "account_id INTEGER,"
			+ "status_code INTEGER,"
			+ "status_text TEXT,"
			+ "name TEXT,"
			+ "numberlabel TEXT,"
			+ "numbertype INTEGER"
			+ ");";

	/**
	 * This table's key is "id", not "_id", and DBProvider matches accounts/<id> against that
	 * column.
	 */
	private static final String TABLE_ACCOUNTS_CREATE = "CREATE TABLE IF NOT EXISTS " + ACCOUNTS_TABLE_NAME + " ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "display_name TEXT,"
			+ "acc_id TEXT,"
			+ "reg_uri TEXT,"
			+ "proxy TEXT,"
			+ "realm TEXT,"
			+ "username TEXT,"
			+ "data TEXT,"
			+ "scheme TEXT,"
			+ "datatype INTEGER,"
			+ "transport INTEGER,"
			+ "use_srtp INTEGER,"
			+ "use_zrtp INTEGER,"
			+ "wizard TEXT"
			+ ");";

	public static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TABLE_MESSAGES_CREATE);
			db.execSQL(TABLE_CALLLOGS_CREATE);
			db.execSQL(TABLE_ACCOUNTS_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only version 1 exists.
		}
	}

	private final DatabaseHelper databaseHelper;

	public DBAdapter(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}

	/**
	 * Opens the database, creating its tables on first use.
	 */
	public void open() {
		// The returned database is discarded; the helper keeps it open until close.
		databaseHelper.getWritableDatabase();
	}

	public void close() {
		databaseHelper.close();
	}
}
