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
		int match = URI_MATCHER.match(uri);
		Cursor c;
		if (match == THREADS) {
			c = queryThreads(db, projection, selectionArgs, sortOrder);
		} else {
			if (match == THREADS_ID && TextUtils.isEmpty(sortOrder)) {
				sortOrder = "date ASC";
			}
			c = db.query(tableOf(uri, match), projection, whereWith(match, selection),
					argsWith(uri, match, selectionArgs), null, null, sortOrder);
		}
		c.setNotificationUri(getContext().getContentResolver(), watched(match));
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
		int match = URI_MATCHER.match(uri);
		if (keyOf(match) != null) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long rowId = db.insert(tableOf(uri, match), null, values);
		if (rowId < 0) {
			return null;
		}
		notifyFor(match);
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		int match = URI_MATCHER.match(uri);
		if (match == THREADS_ID) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		int count = db.update(tableOf(uri, match), values, whereWith(match, selection),
				argsWith(uri, match, selectionArgs));
		notifyFor(match);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		int match = URI_MATCHER.match(uri);
		int count = db.delete(tableOf(uri, match), whereWith(match, selection), argsWith(uri, match, selectionArgs));
		notifyFor(match);
		return count;
	}

	/** The table of a matched uri; thread (the conversation list) and unknown uris have none. */
	private static String tableOf(Uri uri, int match) {
		switch (match) {
		case MESSAGES:
		case MESSAGES_ID:
		case THREADS_ID:
			return DBAdapter.MESSAGES_TABLE_NAME;
		case CALLLOGS:
		case CALLLOGS_ID:
			return DBAdapter.CALLLOGS_TABLE_NAME;
		case ACCOUNTS:
		case ACCOUNTS_ID:
			return DBAdapter.ACCOUNTS_TABLE_NAME;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/** The column named by the uri's last segment (row id or conversation), or null for a whole table. */
	private static String keyOf(int match) {
		switch (match) {
		case MESSAGES_ID:
		case CALLLOGS_ID:
			return "_id";
		case THREADS_ID:
			return "sender";
		case ACCOUNTS_ID:
			return "id";
		default:
			return null;
		}
	}

	/** The uri announcing changes to the table of a matched uri. */
	private static Uri watched(int match) {
		switch (match) {
		case CALLLOGS:
		case CALLLOGS_ID:
			return SipManager.CALLLOG_URI;
		case ACCOUNTS:
		case ACCOUNTS_ID:
			return SipProfile.ACCOUNT_URI;
		default:
			return SipMessage.MESSAGE_URI;
		}
	}

	private void notifyFor(int match) {
		Uri changed = watched(match);
		getContext().getContentResolver().notifyChange(changed, null);
		if (changed == SipMessage.MESSAGE_URI) {
			getContext().getContentResolver().notifyChange(SipMessage.THREAD_URI, null);
		}
	}

	/** The caller's selection, narrowed with AND to the row id or conversation that ends the uri. */
	private static String whereWith(int match, String selection) {
		String key = keyOf(match);
		if (key == null) {
			return selection;
		}
		return TextUtils.isEmpty(selection) ? key + "=?" : key + "=? AND (" + selection + ")";
	}

	/** The uri's last segment followed by the caller's selection arguments (these alone for a whole table). */
	private static String[] argsWith(Uri uri, int match, String[] selectionArgs) {
		if (keyOf(match) == null) {
			return selectionArgs;
		}
		List<String> args = new ArrayList<String>();
		args.add(uri.getLastPathSegment());
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		return args.toArray(new String[args.size()]);
	}
}
