package com.velnenia.api;

import android.net.Uri;

/**
 * Names shared by the SIP service and the screens that talk to it.
 */
public final class SipManager {

	/**
	 * Call log of SIP calls, served by com.velnenia.db.DBProvider. Columns: _id, number, date (ms),
	 * duration (s), type (android.provider.CallLog.Calls types: 1 incoming, 2 outgoing, 3
	 * missed), new, account_id, status_code, status_text, name, numberlabel, numbertype.
	 */
	public static final Uri CALLLOG_URI = Uri.parse("content://com.velnenia.db/calllogs");

	/** Broadcast asking the running service to register the stored accounts again. */
	public static final String ACTION_SIP_REQUEST_RESTART = "com.velnenia.service.ACTION_SIP_REQUEST_RESTART";

	/** Broadcast sent for each stored incoming message, with the extras sender and body. */
	public static final String ACTION_SIP_MESSAGE_RECEIVED = "com.velnenia.service.MESSAGE_RECEIVED";

	private SipManager() {
	}
}
