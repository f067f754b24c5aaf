package com.velnenia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.velnenia.R;
import com.velnenia.ui.SipHome;
import com.velnenia.ui.notification;

/**
 * Status-bar notifications for new chat messages and missed calls. Both open
 * com.velnenia.ui.notification, which hands their extras on to SipHome.
 */
public class SipNotifications {

	private static final int MESSAGE_NOTIF_ID = 1;
	private static final int MISSED_CALL_NOTIF_ID = 2;

	/** The conversation on screen; no message notification is shown for it. */
	private static String viewingRemoteFrom = null;

	private final Context context;
	private final NotificationManager notificationManager;

	public SipNotifications(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Records the conversation now on screen; null when none is.
	 */
	public void setViewingMessageFrom(String remoteFrom) {
		viewingRemoteFrom = remoteFrom;
	}

	public void cancelMessages() {
		notificationManager.cancel(MESSAGE_NOTIF_ID);
	}

	/**
	 * Shows the latest message of a conversation, unless that conversation is on screen. The
	 * extras sender, full_sender and contact are those MessageFragment.getArguments takes.
	 */
	public void showNotificationForMessage(String conversation, String contact, String title, String text) {
		if (conversation.equalsIgnoreCase(viewingRemoteFrom)) {
			return;
		}
		Intent intent = new Intent(context, notification.class);
		intent.setAction("com.velnenia.phone.action.MESSAGES");
		intent.putExtra("sender", conversation);
		intent.putExtra("full_sender", conversation);
		intent.putExtra("contact", contact);
		notify(MESSAGE_NOTIF_ID, android.R.drawable.stat_notify_chat, title, text, intent);
	}

	/**
	 * Shows a missed call; the extra number is the caller.
	 */
	public void showNotificationForMissedCall(String number) {
		Intent intent = new Intent(context, notification.class);
		intent.setAction("com.velnenia.phone.action.CALLLOG");
		intent.putExtra("number", number);
		notify(MISSED_CALL_NOTIF_ID, android.R.drawable.stat_notify_missed_call,
				context.getString(R.string.sip_missed_call), number, intent);
	}

	private void notify(int id, int icon, String title, String text, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// ui.notification hands on the extras alone: the action goes with them.
		intent.putExtra(SipHome.EXTRA_ACTION, intent.getAction());
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent, flags);
		Notification notif = new Notification.Builder(context)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(text)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setContentIntent(contentIntent)
				.build();
		notificationManager.notify(id, notif);
	}
}
