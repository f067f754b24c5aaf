package com.velnenia.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.CallLog;
import android.text.TextUtils;

import com.velnenia.api.ISipService;
import com.velnenia.api.SipManager;
import com.velnenia.api.SipMessage;
import com.velnenia.api.SipProfile;
import com.velnenia.pjsip.PjSipService;
import com.velnenia.screens.GroupDetail;
import com.velnenia.ui.messages.MessageAdapter;
import com.velnenia.ui.messages.MessageFragment;
import com.velnenia.utils.SipChatManage;
import com.velnenia.utils.Utils;
import com.velnenia.utils.json.MyArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The SIP service: registers the stored accounts, sends chat messages and places calls for the
 * screens (ISipService), and stores, notifies and broadcasts what arrives.
 * <p>
 * Message bodies travel as the screens build them: content, ID_MARKER, a unique id and, for
 * groups, GROUP_MARKER and the group name (the markers are SipChatManage's). Read receipts
 * (ACK_MARKER id ACK_MARKER status) and typing notices (TYPING_MARKER) are only sent, never
 * stored. Everything else is stored in SipMessage.MESSAGE_URI with the content as body; group
 * events (GROUP_EVENT_MARKER) also update the group name or tell the open chat about participants.
 */
public class SipService extends Service {

	private static final String THIS_FILE = "SipService";

	private static final String ACK_MARKER = "@@ACK##@@##NOL##@@##EDG@@";
	private static final String TYPING_MARKER = "TYPING!@!@!H5D4B21!@ZX0";

	/**
	 * Thrown by work that must run on the service's own thread when called from elsewhere.
	 */
	public static class SameThreadException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/** A wire body split into its parts. */
	private static final class Body {
		String content;
		String uniqueId;
		String groupName;
	}

	private PjSipService pjService;
	private SipNotifications notifications;
	private String ignoreNextOutgoingCall;

	private final ISipService.Stub binder = new ISipService.Stub() {
		@Override
		public void sendMessage(String body, String to, int accId) {
			SipService.this.sendMessage(body, to, accId);
		}

		@Override
		public void makeCallWithOptions(String number, int accId, Bundle options) {
			makeCall(number, accId, options.getBoolean("opt_call_video"));
		}

		@Override
		public void ignoreNextOutgoingCallFor(String number) {
			ignoreNextOutgoingCall = number;
		}
	};

	private final BroadcastReceiver restartReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			registerAccounts();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		notifications = new SipNotifications(this);
		pjService = new PjSipService(this);
		pjService.start();
		registerReceiver(restartReceiver, new IntentFilter(SipManager.ACTION_SIP_REQUEST_RESTART));
		registerAccounts();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(restartReceiver);
		pjService.stop();
		super.onDestroy();
	}

	/**
	 * Registers every account of SipProfile.ACCOUNT_URI with the engine.
	 */
	private void registerAccounts() {
		List<SipProfile> profiles = new ArrayList<SipProfile>();
		Cursor c = getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, SipProfile.FIELD_ID + " ASC");
		if (c != null) {
			try {
				while (c.moveToNext()) {
					profiles.add(new SipProfile(c));
				}
			} finally {
				c.close();
			}
		}
		pjService.setAccounts(profiles);
	}

	private static Body parse(String wire) {
		Body body = new Body();
		int idAt = wire.indexOf(SipChatManage.ID_MARKER);
		if (idAt < 0) {
			body.content = wire;
			return body;
		}
		body.content = wire.substring(0, idAt);
		String rest = wire.substring(idAt + SipChatManage.ID_MARKER.length());
		int groupAt = rest.indexOf(SipChatManage.GROUP_MARKER);
		if (groupAt >= 0) {
			body.groupName = rest.substring(groupAt + SipChatManage.GROUP_MARKER.length());
			rest = rest.substring(0, groupAt);
		}
		body.uniqueId = rest;
		return body;
	}

	private static boolean isMedia(String content) {
		return content.startsWith("ImageFile" + SipChatManage.MEDIA_SEPARATOR)
				|| content.startsWith("VideoFile" + SipChatManage.MEDIA_SEPARATOR)
				|| content.startsWith("AudioFile" + SipChatManage.MEDIA_SEPARATOR);
	}

	/**
	 * Stores the outgoing message as not yet sent (STATUS_FAILED), hands it to the engine and
	 * records the answer: 200 delivered, 202 sent, anything else failed with "code reason" in the
	 * error column. Receipts and typing notices are only sent.
	 */
	void sendMessage(String wire, String to, int accId) {
		if (wire.startsWith(ACK_MARKER) || wire.contains(TYPING_MARKER)) {
			PjSipService.Answer answer = pjService.sendMessage(accId, to, wire);
			Utils.e(THIS_FILE, "Notice to " + to + ": " + answer.code);
			return;
		}
		Body body = parse(wire);
		if (body.uniqueId == null) {
			body.uniqueId = SipChatManage.generateRandom(32);
		}
		long rowId = storeOutgoing(body, to, wire);
		PjSipService.Answer answer = pjService.sendMessage(accId, to, wire);
		ContentValues cv = new ContentValues();
		if (answer.code == 200) {
			cv.put(SipMessage.FIELD_STATUS, SipMessage.STATUS_DELIVERED);
			cv.putNull(SipMessage.FIELD_ERROR);
		} else if (answer.code >= 200 && answer.code < 300) {
			cv.put(SipMessage.FIELD_STATUS, SipMessage.STATUS_SENT);
			cv.putNull(SipMessage.FIELD_ERROR);
		} else {
			cv.put(SipMessage.FIELD_STATUS, SipMessage.STATUS_FAILED);
			cv.put(SipMessage.FIELD_ERROR, answer.code + " " + answer.reason);
		}
		getContentResolver().update(ContentUris.withAppendedId(SipMessage.MESSAGE_ID_URI_BASE, rowId), cv, null, null);
	}

	/**
	 * Gives the row of the outgoing message. A row already stored for it is reused: one carrying
	 * its id (a resend) or, for media, the row the upload stored (its id is the upload code, field
	 * 2 of the content) or the latest outgoing row with the same content (a forward). Otherwise a
	 * new row is inserted.
	 */
	private long storeOutgoing(Body body, String to, String wire) {
		long rowId = findOutgoingRow(to, SipMessage.FIELD_UNIQUE_ID, body.uniqueId);
		if (rowId < 0 && isMedia(body.content)) {
			String[] fields = body.content.split(Pattern.quote(SipChatManage.MEDIA_SEPARATOR));
			if (fields.length > 2) {
				rowId = findOutgoingRow(to, SipMessage.FIELD_UNIQUE_ID, fields[2]);
			}
			if (rowId < 0) {
				rowId = findOutgoingRow(to, SipMessage.FIELD_BODY, body.content);
			}
		}
		ContentResolver cr = getContentResolver();
		if (rowId >= 0) {
			ContentValues cv = new ContentValues();
			cv.put(SipMessage.FIELD_UNIQUE_ID, body.uniqueId);
			cv.put(SipMessage.FIELD_STATUS, SipMessage.STATUS_FAILED);
			cv.put(SipMessage.FIELD_UNSENT_MESSAGE, wire);
			cr.update(ContentUris.withAppendedId(SipMessage.MESSAGE_ID_URI_BASE, rowId), cv, null, null);
			return rowId;
		}
		String contact = "";
		if (body.groupName != null) {
			String known = SipChatManage.getGroupName(this, to);
			if (TextUtils.isEmpty(known) && body.content.startsWith("GROUPCREATED")) {
				// A new group: the name it carries.
				known = body.content.split(Pattern.quote(SipChatManage.GROUP_EVENT_MARKER))[1];
			}
			contact = TextUtils.isEmpty(known) ? body.groupName : known;
		}
		SipMessage msg = new SipMessage(to, to, contact, body.content, "text/plain", System.currentTimeMillis(),
				SipMessage.MESSAGE_TYPE_CHAT, SipMessage.SELF, body.uniqueId, SipMessage.STATUS_FAILED, wire, "", 0);
		msg.setRead(true);
		return ContentUris.parseId(cr.insert(SipMessage.MESSAGE_URI, msg.getContentValues()));
	}

	private long findOutgoingRow(String to, String column, String value) {
		return SipChatManage.firstLong(getContentResolver().query(SipMessage.MESSAGE_URI,
				new String[] { SipMessage.FIELD_ID },
				SipMessage.FIELD_FROM + "=? AND " + SipMessage.FIELD_FROM_FULL + "=? AND " + column + "=?",
				new String[] { to, SipMessage.SELF, value }, SipMessage.FIELD_ID + " DESC"));
	}

	/**
	 * An event of the engine (main thread): a message from a peer. A message addressed to a group
	 * code belongs to that group's conversation, any other to the sender's (the one stored for
	 * that number, as SipChatManage.getDatabaseRemoteNumber finds it).
	 */
	public void onIncomingMessage(String from, String to, String wire) {
		if (wire.startsWith(ACK_MARKER)) {
			applyReceipt(wire);
			return;
		}
		boolean group = Utils.isAlphaNumeric(to);
		String conversation = group ? to : SipChatManage.getDatabaseRemoteNumber(from, this);
		if (wire.contains(TYPING_MARKER)) {
			showTyping(conversation, from);
			return;
		}
		Body body = parse(wire);
		if (body.uniqueId == null) {
			body.uniqueId = SipChatManage.generateRandom(32);
		}
		String contact = "";
		if (group) {
			String known = SipChatManage.getGroupName(this, conversation);
			contact = !TextUtils.isEmpty(known) ? known : (body.groupName == null ? "" : body.groupName);
		}
		SipMessage msg = new SipMessage(conversation, to, contact, body.content, "text/plain",
				System.currentTimeMillis(), SipMessage.MESSAGE_TYPE_CHAT, from, body.uniqueId,
				SipMessage.STATUS_DELIVERED, wire, "", 0);
		getContentResolver().insert(SipMessage.MESSAGE_URI, msg.getContentValues());
		if (group && body.content.contains(SipChatManage.GROUP_EVENT_MARKER)) {
			applyGroupEvent(conversation, from, body.content);
			String renamed = SipChatManage.getGroupName(this, conversation);
			if (renamed != null) {
				contact = renamed;
			}
		}
		notifications.showNotificationForMessage(conversation, contact,
				group && !TextUtils.isEmpty(contact) ? contact : conversation,
				SipChatManage.getChatSimpletext(this, body.content));
		Intent intent = new Intent(SipManager.ACTION_SIP_MESSAGE_RECEIVED);
		intent.putExtra("sender", conversation);
		intent.putExtra("body", body.content);
		broadcast(intent);
	}

	/**
	 * ACK_MARKER id ACK_MARKER status: the outgoing message with that id gets that status.
	 */
	private void applyReceipt(String wire) {
		String[] parts = wire.split(Pattern.quote(ACK_MARKER));
		if (parts.length < 3) {
			return;
		}
		int status;
		try {
			status = Integer.parseInt(parts[2].trim());
		} catch (NumberFormatException e) {
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put(SipMessage.FIELD_STATUS, status);
		getContentResolver().update(SipMessage.MESSAGE_URI, cv,
				SipMessage.FIELD_UNIQUE_ID + "=? AND " + SipMessage.FIELD_FROM_FULL + "=?",
				new String[] { parts[1], SipMessage.SELF });
	}

	/**
	 * Adds the typer to MyArray.Typinglist (number: the conversation, number1: who types) and
	 * tells the screens; they clear the list after 8 s.
	 */
	private void showTyping(String conversation, String from) {
		if (MyArray.Typinglist == null) {
			MyArray.Typinglist = new ArrayList<HashMap<String, String>>();
		}
		Iterator<HashMap<String, String>> it = MyArray.Typinglist.iterator();
		while (it.hasNext()) {
			HashMap<String, String> entry = it.next();
			if (conversation.equals(entry.get("number")) && from.equals(entry.get("number1"))) {
				it.remove();
			}
		}
		HashMap<String, String> entry = new HashMap<String, String>();
		entry.put("number", conversation);
		entry.put("number1", from);
		MyArray.Typinglist.add(entry);
		broadcast(new Intent(MessageFragment.TYPING_Broadcast));
	}

	/**
	 * Group events (kind GROUP_EVENT_MARKER value ...): a new name (NAME, GROUPCREATED) is kept for
	 * the conversation, and participant changes are told to the open chat.
	 */
	private void applyGroupEvent(String conversation, String from, String content) {
		String[] fields = content.split(Pattern.quote(SipChatManage.GROUP_EVENT_MARKER));
		String value = fields.length > 1 ? fields[1] : "";
		if (content.startsWith("NAME") || content.startsWith("GROUPCREATED")) {
			SipChatManage.updateGroupName(value, conversation, this);
			if (content.startsWith("NAME")) {
				Intent intent = new Intent(MessageFragment.UPDATE_GROUPBroadcast);
				intent.putExtra("sender", from);
				broadcast(intent);
			}
		} else if (content.startsWith("PARTICIPANT") || content.startsWith("DELETEPARTICIPANT")
				|| content.startsWith("REMOVEPARTICIPANT")) {
			Intent intent = new Intent(MessageFragment.UPDATE_PARTICIPANTBroadcast);
			intent.putExtra("sender", from);
			intent.putExtra("old", conversation);
			intent.putExtra("new", conversation);
			if (content.startsWith("REMOVEPARTICIPANT")) {
				intent.putExtra("state", GroupDetail.removeParticipantString);
				intent.putExtra("removeNumber", value);
			} else {
				intent.putExtra("state", " " + MessageAdapter.message_interprate(content, this));
			}
			broadcast(intent);
		}
	}

	private void broadcast(Intent intent) {
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private void makeCall(String number, int accId, boolean video) {
		if (number != null && number.equals(ignoreNextOutgoingCall)) {
			ignoreNextOutgoingCall = null;
			return;
		}
		long date = System.currentTimeMillis();
		PjSipService.Answer answer = pjService.makeCall(accId, number, date, video);
		if (answer.callId < 0) {
			onCallEnded(accId, number, false, date, false, 0, answer.code, answer.reason);
		}
	}

	/**
	 * An event of the engine (main thread): a call is over. It goes to SipManager.CALLLOG_URI as
	 * answered (200 "Answer"), missed (incoming, 180 "No Answer", notified) or not answered
	 * (outgoing, with the engine's code and reason).
	 */
	public void onCallEnded(long accountId, String number, boolean incoming, long date, boolean confirmed,
			long durationSeconds, int statusCode, String reason) {
		int type;
		if (confirmed) {
			type = incoming ? CallLog.Calls.INCOMING_TYPE : CallLog.Calls.OUTGOING_TYPE;
			statusCode = 200;
			reason = "Answer";
		} else if (incoming) {
			type = CallLog.Calls.MISSED_TYPE;
			statusCode = 180;
			reason = "No Answer";
		} else {
			type = CallLog.Calls.OUTGOING_TYPE;
		}
		ContentValues cv = new ContentValues();
		cv.put(CallLog.Calls.NUMBER, number);
		cv.put(CallLog.Calls.DATE, date);
		cv.put(CallLog.Calls.DURATION, confirmed ? durationSeconds : 0);
		cv.put(CallLog.Calls.TYPE, type);
		cv.put(CallLog.Calls.NEW, type == CallLog.Calls.MISSED_TYPE);
		cv.put("account_id", accountId);
		cv.put("status_code", statusCode);
		cv.put("status_text", reason);
		getContentResolver().insert(SipManager.CALLLOG_URI, cv);
		if (type == CallLog.Calls.MISSED_TYPE) {
			notifications.showNotificationForMissedCall(number);
		}
	}
}
