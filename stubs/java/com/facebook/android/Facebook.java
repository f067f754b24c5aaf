// Stand-in for the legacy Facebook SDK session object (the Facebook SDK, a sign-in service, can't be
// had here): there is never a session, so isSessionValid() is always false, and authorize answers
// the listener's onError that no session could be opened.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
	}

	public boolean isSessionValid() {
		return false;
	}

	public void authorize(Activity activity, DialogListener listener) {
		listener.onError(new DialogError("no session could be opened", -1, null));
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** Nothing to revoke: forgets the token it was given. */
	public String logout(Context context) {
		accessToken = null;
		accessExpires = 0;
		return "true";
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
