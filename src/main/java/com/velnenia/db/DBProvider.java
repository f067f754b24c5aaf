package com.velnenia.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.velnenia.api.SipManager;
import com.velnenia.api.SipMessage;
import com.velnenia.api.SipProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves the SIP database (authority com.velnenia.db):
 * <ul>
 * <li>messages, messages/&lt;id&gt; - chat messages (SipMessage);</li>
 * <li>thread - one row per conversation, see {@link #queryThreads};</li>
 * <li>thread/&lt;conversation&gt; - the messages whose sender is that conversation (query, delete);</li>
 * <li>calllogs, calllogs/&lt;id&gt; - the SIP call log (SipManager.CALLLOG_URI);</li>
 * <li>accounts, accounts/&lt;id&gt; - SIP accounts (SipProfile).</li>
 * </ul>
 * Every change to messages is announced on MESSAGE_URI and THREAD_URI, and every message or
 * thread cursor watches MESSAGE_URI, so open conversations and lists reload.
 */
public class DBProvider extends ContentProvider {

	public static final String AUTHORITY = "com.velnenia.db";

	private static final int MESSAGES = 1;
	private static final int MESSAGES_ID = 2;
	private static final int THREADS = 3;
	private static final int THREADS_ID = 4;
	private static final int CALLLOGS = 5;
	private static final int CALLLOGS_ID = 6;
	private static final int ACCOUNTS = 7;
	private static final int ACCOUNTS_ID = 8;

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(AUTHORITY, "messages", MESSAGES);
		URI_MATCHER.addURI(AUTHORITY, "messages/#", MESSAGES_ID);
		URI_MATCHER.addURI(AUTHORITY, "thread", THREADS);
		URI_MATCHER.addURI(AUTHORITY, "thread/*", THREADS_ID);
		URI_MATCHER.addURI(AUTHORITY, "calllogs", CALLLOGS);
		URI_MATCHER.addURI(AUTHORITY, "calllogs/#", CALLLOGS_ID);
		URI_MATCHER.addURI(AUTHORITY, "accounts", ACCOUNTS);
		URI_MATCHER.addURI(AUTHORITY, "accounts/#", ACCOUNTS_ID);
	}

	/**
	 * The last message of each conversation, with read = 0 while the conversation has an unread
	 * message (otherwise the lowest read value, e.g. 9 for a group placeholder alone) and
	 * unread_count = its number of unread messages.
	 */
	private static final String THREADS_SELECT = "SELECT m._id AS _id, m.sender AS sender, m.receiver AS receiver,"
			+ " m.contact AS contact, m.body AS body, m.mime_type AS mime_type, m.type AS type, m.date AS date,"
			+ " m.status AS status, m.full_sender AS full_sender, m.unique_id AS unique_id,"
			+ " m.unsentmessage AS unsentmessage, m.translate AS translate, m.translate_type AS translate_type,"
			+ " m.error AS error,"
			+ " (SELECT MIN(r.read) FROM messages r WHERE r.sender = m.sender) AS read,"
			+ " (SELECT COUNT(*) FROM messages u WHERE u.sender = m.sender AND u.read = 0) AS unread_count"
			+ " FROM messages m"
			+ " WHERE m._id = (SELECT l._id FROM messages l WHERE l.sender = m.sender ORDER BY l.date DESC, l._id DESC LIMIT 1)";

	private DBAdapter.DatabaseHelper databaseHelper;

	@Override
	public boolean onCreate() {
		databaseHelper = new DBAdapter.DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor c;
		Uri notifyUri;
		switch (URI_MATCHER.match(uri)) {
		case MESSAGES:
			c = db.query(DBAdapter.MESSAGES_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
			notifyUri = SipMessage.MESSAGE_URI;
			break;
		case MESSAGES_ID:
			c = db.query(DBAdapter.MESSAGES_TABLE_NAME, projection, whereWith("_id=?", selection),
					argsWith(uri.getLastPathSegment(), selectionArgs), null, null, sortOrder);
			notifyUri = SipMessage.MESSAGE_URI;
			break;
		case THREADS:
			c = queryThreads(db, projection, selectionArgs, sortOrder);
			notifyUri = SipMessage.MESSAGE_URI;
			break;
		case THREADS_ID:
			c = db.query(DBAdapter.MESSAGES_TABLE_NAME, projection, whereWith("sender=?", selection),
					argsWith(uri.getLastPathSegment(), selectionArgs), null, null,
					TextUtils.isEmpty(sortOrder) ? "date ASC" : sortOrder);
			notifyUri = SipMessage.MESSAGE_URI;
			break;
		case CALLLOGS:
			c = db.query(DBAdapter.CALLLOGS_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
			notifyUri = SipManager.CALLLOG_URI;
			break;
		case CALLLOGS_ID:
			c = db.query(DBAdapter.CALLLOGS_TABLE_NAME, projection, whereWith("_id=?", selection),
					argsWith(uri.getLastPathSegment(), selectionArgs), null, null, sortOrder);
			notifyUri = SipManager.CALLLOG_URI;
			break;
		case ACCOUNTS:
			c = db.query(DBAdapter.ACCOUNTS_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
			notifyUri = SipProfile.ACCOUNT_URI;
			break;
		case ACCOUNTS_ID:
			c = db.query(DBAdapter.ACCOUNTS_TABLE_NAME, projection, whereWith("id=?", selection),
					argsWith(uri.getLastPathSegment(), selectionArgs), null, null, sortOrder);
			notifyUri = SipProfile.ACCOUNT_URI;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		c.setNotificationUri(getContext().getContentResolver(), notifyUri);
		return c;
	}

	/**
	 * One row per conversation (THREADS_SELECT), newest first unless sortOrder says otherwise. The
	 * conversation search passes its terms as selectionArgs, with the selection naming the column
	 * "sender" (or null): a conversation is kept when its sender (ignoring a "+" of the term) or its
	 * contact (group name) contains one of the terms.
	 */
	private Cursor queryThreads(SQLiteDatabase db, String[] projection, String[] selectionArgs, String sortOrder) {
		StringBuilder sql = new StringBuilder("SELECT ");
		sql.append(projection == null ? "*" : TextUtils.join(",", projection));
		sql.append(" FROM (").append(THREADS_SELECT).append(")");
		List<String> args = new ArrayList<String>();
		if (selectionArgs != null && selectionArgs.length > 0) {
			sql.append(" WHERE ");
			for (int i = 0; i < selectionArgs.length; i++) {
				if (i > 0) {
					sql.append(" OR ");
				}
				sql.append("sender LIKE ? OR contact LIKE ?");
				// Senders are numbers without "+"; a contact's number carries one.
				args.add("%" + selectionArgs[i].replace("+", "") + "%");
				args.add("%" + selectionArgs[i] + "%");
			}
		}
		sql.append(" ORDER BY ").append(TextUtils.isEmpty(sortOrder) ? "date DESC" : sortOrder);
		return db.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		long rowId;
		switch (URI_MATCHER.match(uri)) {
		case MESSAGES:
			rowId = db.insert(DBAdapter.MESSAGES_TABLE_NAME, null, values);
			if (rowId < 0) {
				return null;
			}
			notifyMessages();
			return ContentUris.withAppendedId(SipMessage.MESSAGE_ID_URI_BASE, rowId);
		case CALLLOGS:
			rowId = db.insert(DBAdapter.CALLLOGS_TABLE_NAME, null, values);
			if (rowId < 0) {
				return null;
			}
			getContext().getContentResolver().notifyChange(SipManager.CALLLOG_URI, null);
			return ContentUris.withAppendedId(SipManager.CALLLOG_URI, rowId);
		case ACCOUNTS:
			rowId = db.insert(DBAdapter.ACCOUNTS_TABLE_NAME, null, values);
			if (rowId < 0) {
				return null;
			}
			getContext().getContentResolver().notifyChange(SipProfile.ACCOUNT_URI, null);
			return ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, rowId);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		int count;
		switch (URI_MATCHER.match(uri)) {
		case MESSAGES:
			count = db.update(DBAdapter.MESSAGES_TABLE_NAME, values, selection, selectionArgs);
			break;
		case MESSAGES_ID:
			count = db.update(DBAdapter.MESSAGES_TABLE_NAME, values, whereWith("_id=?", selection),
					argsWith(uri.getLastPathSegment(), selectionArgs));
			break;
		case CALLLOGS:
			count = db.update(DBAdapter.CALLLOGS_TABLE_NAME, values, selection, selectionArgs);
			break;
		case CALLLOGS_ID:
			count = db.update(DBAdapter.CALLLOGS_TABLE_NAME, values, whereWith("_id=?", selection),
					argsWith(uri.getLastPathSegment(), selectionArgs));
			break;
		case ACCOUNTS:
			count = db.update(DBAdapter.ACCOUNTS_TABLE_NAME, values, selection, selectionArgs);
			break;
		case ACCOUNTS_ID:
			count = db.update(DBAdapter.ACCOUNTS_TABLE_NAME, values, whereWith("id=?", selection),
					argsWith(uri.getLastPathSegment(), selectionArgs));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		notifyFor(uri);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		int count;
		switch (URI_MATCHER.match(uri)) {
		case MESSAGES:
			count = db.delete(DBAdapter.MESSAGES_TABLE_NAME, selection, selectionArgs);
			break;
		case MESSAGES_ID:
			count = db.delete(DBAdapter.MESSAGES_TABLE_NAME, whereWith("_id=?", selection),
					argsWith(uri.getLastPathSegment(), selectionArgs));
			break;
		case THREADS_ID:
			count = db.delete(DBAdapter.MESSAGES_TABLE_NAME, whereWith("sender=?", selection),
					argsWith(uri.getLastPathSegment(), selectionArgs));
			break;
		case CALLLOGS:
			count = db.delete(DBAdapter.CALLLOGS_TABLE_NAME, selection, selectionArgs);
			break;
		case CALLLOGS_ID:
			count = db.delete(DBAdapter.CALLLOGS_TABLE_NAME, whereWith("_id=?", selection),
					argsWith(uri.getLastPathSegment(), selectionArgs));
			break;
		case ACCOUNTS:
			count = db.delete(DBAdapter.ACCOUNTS_TABLE_NAME, selection, selectionArgs);
			break;
		case ACCOUNTS_ID:
			count = db.delete(DBAdapter.ACCOUNTS_TABLE_NAME, whereWith("id=?", selection),
					argsWith(uri.getLastPathSegment(), selectionArgs));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		notifyFor(uri);
		return count;
	}

	private void notifyFor(Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case CALLLOGS:
		case CALLLOGS_ID:
			getContext().getContentResolver().notifyChange(SipManager.CALLLOG_URI, null);
			break;
		case ACCOUNTS:
		case ACCOUNTS_ID:
			getContext().getContentResolver().notifyChange(SipProfile.ACCOUNT_URI, null);
			break;
		default:
			notifyMessages();
			break;
		}
	}

	private void notifyMessages() {
		getContext().getContentResolver().notifyChange(SipMessage.MESSAGE_URI, null);
		getContext().getContentResolver().notifyChange(SipMessage.THREAD_URI, null);
	}

	/** "key=?" alone, or joined to the caller's selection with AND. */
	private static String whereWith(String key, String selection) {
		return TextUtils.isEmpty(selection) ? key : key + " AND (" + selection + ")";
	}

	/** value followed by the caller's selection arguments. */
	private static String[] argsWith(String value, String[] selectionArgs) {
		List<String> args = new ArrayList<String>();
		args.add(value);
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		return args.toArray(new String[args.size()]);
	}
}
