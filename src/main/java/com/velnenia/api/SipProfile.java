package com.velnenia.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * A SIP account as stored in the accounts table of com.velnenia.db.DBProvider. The column names
 * are the field names, except that proxies is stored in the column proxy, joined with "|".
 */
public class SipProfile {

	public static final Uri ACCOUNT_URI = Uri.parse("content://com.velnenia.db/accounts");
	/** Append an account id to address one account. */
	public static final Uri ACCOUNT_ID_URI_BASE = Uri.parse("content://com.velnenia.db/accounts/");

	public static final String FIELD_ID = "id";
	public static final String FIELD_DISPLAY_NAME = "display_name";
	public static final String FIELD_ACC_ID = "acc_id";
	public static final String FIELD_REG_URI = "reg_uri";
	public static final String FIELD_PROXY = "proxy";
	public static final String FIELD_REALM = "realm";
	public static final String FIELD_USERNAME = "username";
	public static final String FIELD_DATA = "data";
	public static final String FIELD_SCHEME = "scheme";
	public static final String FIELD_DATATYPE = "datatype";
	public static final String FIELD_TRANSPORT = "transport";
	public static final String FIELD_USE_SRTP = "use_srtp";
	public static final String FIELD_USE_ZRTP = "use_zrtp";
	public static final String FIELD_WIZARD = "wizard";

	private static final String PROXIES_SEPARATOR = "|";

	/** Row id; -1 until the account is stored. */
	public long id = -1;
	public String display_name = "";
	/** Own address, e.g. "<sip:123@sip.voipservice.example>". */
	public String acc_id;
	/** Registrar, e.g. "sip:sip.voipservice.example:6070". */
	public String reg_uri;
	public String[] proxies;
	public String realm;
	public String username;
	/** The password when datatype is 0. */
	public String data;
	public String scheme;
	public int datatype;
	public int transport;
	public int use_srtp;
	public int use_zrtp;
	public String wizard;

	public SipProfile() {
	}

	/**
	 * Reads the current row of a cursor over the accounts table.
	 */
	public SipProfile(Cursor c) {
		id = c.getLong(c.getColumnIndex(FIELD_ID));
		display_name = c.getString(c.getColumnIndex(FIELD_DISPLAY_NAME));
		acc_id = c.getString(c.getColumnIndex(FIELD_ACC_ID));
		reg_uri = c.getString(c.getColumnIndex(FIELD_REG_URI));
		String proxy = c.getString(c.getColumnIndex(FIELD_PROXY));
		proxies = TextUtils.isEmpty(proxy) ? null : TextUtils.split(proxy, "\\" + PROXIES_SEPARATOR);
		realm = c.getString(c.getColumnIndex(FIELD_REALM));
		username = c.getString(c.getColumnIndex(FIELD_USERNAME));
		data = c.getString(c.getColumnIndex(FIELD_DATA));
		scheme = c.getString(c.getColumnIndex(FIELD_SCHEME));
		datatype = c.getInt(c.getColumnIndex(FIELD_DATATYPE));
		transport = c.getInt(c.getColumnIndex(FIELD_TRANSPORT));
		use_srtp = c.getInt(c.getColumnIndex(FIELD_USE_SRTP));
		use_zrtp = c.getInt(c.getColumnIndex(FIELD_USE_ZRTP));
		wizard = c.getString(c.getColumnIndex(FIELD_WIZARD));
	}

	/**
	 * The values of a row of the accounts table. The id is included only once the profile has one.
	 */
	public ContentValues getDbContentValues() {
		ContentValues cv = new ContentValues();
		if (id != -1) {
			cv.put(FIELD_ID, id);
		}
		cv.put(FIELD_DISPLAY_NAME, display_name);
		cv.put(FIELD_ACC_ID, acc_id);
		cv.put(FIELD_REG_URI, reg_uri);
		cv.put(FIELD_PROXY, proxies == null ? null : TextUtils.join(PROXIES_SEPARATOR, proxies));
		cv.put(FIELD_REALM, realm);
		cv.put(FIELD_USERNAME, username);
		cv.put(FIELD_DATA, data);
		cv.put(FIELD_SCHEME, scheme);
		cv.put(FIELD_DATATYPE, datatype);
		cv.put(FIELD_TRANSPORT, transport);
		cv.put(FIELD_USE_SRTP, use_srtp);
		cv.put(FIELD_USE_ZRTP, use_zrtp);
		cv.put(FIELD_WIZARD, wizard);
		return cv;
	}
}
