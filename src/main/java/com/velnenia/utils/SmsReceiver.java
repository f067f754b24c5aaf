package com.velnenia.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Hands the text of an incoming SMS to the code screen (ScreenHomeDemo), which listens for
 * "com.velnenia.APP.BroadcastSMS" with the text in the "sms" extra and picks the code out of it.
 */
public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
			return;
		}
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null || messages.length == 0) {
			return;
		}
		StringBuilder body = new StringBuilder();
		for (SmsMessage message : messages) {
			if (message != null && message.getMessageBody() != null) {
				body.append(message.getMessageBody());
			}
		}
		Intent broadcast = new Intent("com.velnenia.APP.BroadcastSMS");
		broadcast.setPackage(context.getPackageName());
		broadcast.putExtra("sms", body.toString());
		context.sendBroadcast(broadcast);
	}
}
