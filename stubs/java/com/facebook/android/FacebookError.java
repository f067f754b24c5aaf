// Stand-in for the legacy Facebook SDK's service error (the Facebook SDK, a sign-in service, can't be
// had here): named by Facebook.DialogListener; the stand-in never raises it.
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
