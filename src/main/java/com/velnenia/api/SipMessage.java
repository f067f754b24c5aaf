package com.velnenia.api;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * One chat message, a row of the messages table of com.velnenia.db.DBProvider.
 * <p>
 * sender always holds the conversation: the peer's number for a one-to-one chat, the group code
 * for a group chat, whichever way the message went. full_sender holds who wrote it: "SELF" for
 * an outgoing message, the writer's number otherwise. body is the message content without the
 * id and group markers the wire text carries; unsentmessage keeps the wire text itself.
 */
public class SipMessage {

	public static final Uri MESSAGE_URI = Uri.parse("content://com.velnenia.db/messages");
	/** Append a row id to address one message. */
	public static final Uri MESSAGE_ID_URI_BASE = Uri.parse("content://com.velnenia.db/messages/");
	/** One row per conversation: its last message, with read = 0 while any message is unread. */
	public static final Uri THREAD_URI = Uri.parse("content://com.velnenia.db/thread");
	/** Append a conversation (the sender value) to address its messages. */
	public static final Uri THREAD_ID_URI_BASE = Uri.parse("content://com.velnenia.db/thread/");

	public static final String FIELD_ID = "_id";
	public static final String FIELD_FROM = "sender";
	public static final String FIELD_TO = "receiver";
	public static final String FIELD_CONTACT = "contact";
	public static final String FIELD_BODY = "body";
	public static final String FIELD_MIME_TYPE = "mime_type";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_DATE = "date";
	public static final String FIELD_STATUS = "status";
	public static final String FIELD_READ = "read";
	public static final String FIELD_FROM_FULL = "full_sender";
	public static final String FIELD_UNIQUE_ID = "unique_id";
	public static final String FIELD_UNSENT_MESSAGE = "unsentmessage";
	public static final String FIELD_TRANSLATE = "translate";
	public static final String FIELD_TRANSLATE_TYPE = "translate_type";
	public static final String FIELD_ERROR = "error";

	/** full_sender of an outgoing message. */
	public static final String SELF = "SELF";

	/** The type every writer of the table gives a chat message. */
	public static final int MESSAGE_TYPE_CHAT = 6;

	/** Outgoing: accepted by the server (one tick). */
	public static final int STATUS_SENT = 0;
	/** Outgoing: delivered to the peer (two ticks). */
	public static final int STATUS_DELIVERED = 1;
	/** Outgoing: not sent yet or refused; the screens offer to send it again. */
	public static final int STATUS_FAILED = 2;

	private String from;
	private String to;
	private String contact;
	private String body;
	private String mimeType;
	private long date;
	private int type;
	private String fullFrom;
	private String uniqueId;
	private int status;
	private String unsentMessage;
	private String translate;
	private int translateType;
	private boolean read;
	private String errorContent;

	public SipMessage(String from, String to, String contact, String body, String mimeType, long date, int type,
			String fullFrom, String uniqueId, int status, String unsentMessage, String translate, int translateType) {
		this.from = from;
		this.to = to;
		this.contact = contact;
		this.body = body;
		this.mimeType = mimeType;
		this.date = date;
		this.type = type;
		this.fullFrom = fullFrom;
		this.uniqueId = uniqueId;
		this.status = status;
		this.unsentMessage = unsentMessage;
		this.translate = translate;
		this.translateType = translateType;
	}

	/**
	 * Reads the current row of a cursor over messages or threads. Columns the cursor lacks keep
	 * their defaults.
	 */
	public SipMessage(Cursor c) {
		int i;
		if ((i = c.getColumnIndex(FIELD_FROM)) >= 0) from = c.getString(i);
		if ((i = c.getColumnIndex(FIELD_TO)) >= 0) to = c.getString(i);
		if ((i = c.getColumnIndex(FIELD_CONTACT)) >= 0) contact = c.getString(i);
		if ((i = c.getColumnIndex(FIELD_BODY)) >= 0) body = c.getString(i);
		if ((i = c.getColumnIndex(FIELD_MIME_TYPE)) >= 0) mimeType = c.getString(i);
		if ((i = c.getColumnIndex(FIELD_DATE)) >= 0) date = c.getLong(i);
		if ((i = c.getColumnIndex(FIELD_TYPE)) >= 0) type = c.getInt(i);
		if ((i = c.getColumnIndex(FIELD_FROM_FULL)) >= 0) fullFrom = c.getString(i);
		if ((i = c.getColumnIndex(FIELD_UNIQUE_ID)) >= 0) uniqueId = c.getString(i);
		if ((i = c.getColumnIndex(FIELD_STATUS)) >= 0) status = c.getInt(i);
		if ((i = c.getColumnIndex(FIELD_UNSENT_MESSAGE)) >= 0) unsentMessage = c.getString(i);
		if ((i = c.getColumnIndex(FIELD_TRANSLATE)) >= 0) translate = c.getString(i);
		if ((i = c.getColumnIndex(FIELD_TRANSLATE_TYPE)) >= 0) translateType = c.getInt(i);
		if ((i = c.getColumnIndex(FIELD_READ)) >= 0) read = c.getInt(i) == 1;
		if ((i = c.getColumnIndex(FIELD_ERROR)) >= 0) errorContent = c.getString(i);
	}

	/**
	 * The values of this message as a row of the messages table (without _id).
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(FIELD_FROM, from);
		cv.put(FIELD_TO, to);
		cv.put(FIELD_CONTACT, contact);
		cv.put(FIELD_BODY, body);
		cv.put(FIELD_MIME_TYPE, mimeType);
		cv.put(FIELD_DATE, date);
		cv.put(FIELD_TYPE, type);
		cv.put(FIELD_FROM_FULL, fullFrom);
		cv.put(FIELD_UNIQUE_ID, uniqueId);
		cv.put(FIELD_STATUS, status);
		cv.put(FIELD_UNSENT_MESSAGE, unsentMessage);
		cv.put(FIELD_TRANSLATE, translate);
		cv.put(FIELD_TRANSLATE_TYPE, translateType);
		cv.put(FIELD_READ, read);
		cv.put(FIELD_ERROR, errorContent);
		return cv;
	}

	/** The conversation: the peer's number or the group code. */
	public String getFrom() {
		return from;
	}

	/** Who wrote the message: "SELF" or the writer's number. */
	public String getFullFrom() {
		return fullFrom;
	}

	/** The peer of the conversation; sender holds it for both directions. */
	public String getRemoteNumber() {
		return from;
	}

	public String getBody() {
		return body;
	}

	/** The content to show, never null. */
	public String getBodyContent() {
		return body == null ? "" : body;
	}

	public String getMimeType() {
		return mimeType;
	}

	public long getDate() {
		return date;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public String getUnique_id() {
		return uniqueId;
	}

	public String getTranslate() {
		return translate;
	}

	/** 1 while the translation is shown, 0 for the original. */
	public int getTranslate_state() {
		return translateType;
	}

	/** Why sending failed, as "code reason"; empty or null otherwise. */
	public String getErrorContent() {
		return errorContent;
	}

	/** The contact (group) name when there is one, else the conversation. */
	public String getDisplayName() {
		return TextUtils.isEmpty(contact) ? from : contact;
	}

	public boolean isOutgoing() {
		return SELF.equalsIgnoreCase(fullFrom);
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
