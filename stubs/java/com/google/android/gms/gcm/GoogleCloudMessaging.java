// Stand-in for Google Cloud Messaging (Google Play services gcm), which can't be had here: there is no
// push service to register with. register() answers at once with a registration id made from the
// app's package name and the sender ids, the same for the same inputs, so the callers store it and
// go on as after a real registration. No push message ever arrives through it.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {
	private static GoogleCloudMessaging instance;
	private final String packageName;

	private GoogleCloudMessaging(Context context) {
		packageName = context.getPackageName();
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null)
			instance = new GoogleCloudMessaging(context.getApplicationContext() != null
					? context.getApplicationContext() : context);
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		StringBuilder key = new StringBuilder(packageName);
		for (String id : senderIds)
			key.append(':').append(id);
		return "local-" + Integer.toHexString(key.toString().hashCode());
	}
}
