package com.velnenia.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Call handler for the accounts with a negative id, which are not SIP accounts. The one handler
 * here places the call as a regular phone (GSM) call through the phone app.
 */
public class CallHandlerPlugin {

	public interface OnLoadListener {
		void onLoad(CallHandlerPlugin ch);
	}

	private final Context context;
	private PendingIntent intent;
	private String nextExcludeTelNumber;

	public CallHandlerPlugin(Context context) {
		this.context = context;
	}

	/**
	 * Prepares the call of number and hands this handler to the listener.
	 */
	public void loadFrom(Long accountId, String number, OnLoadListener listener) {
		Intent call = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
		call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent = PendingIntent.getActivity(context, 0, call,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The phone call this sends is an outgoing call the SIP service must not take over.
		nextExcludeTelNumber = number;
		if (listener != null) {
			listener.onLoad(this);
		}
	}

	public PendingIntent getIntent() {
		return intent;
	}

	public String getNextExcludeTelNumber() {
		return nextExcludeTelNumber;
	}
}
