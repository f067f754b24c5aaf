// Stand-in for the legacy Facebook SDK's dialog error (the Facebook SDK, a sign-in service, can't be
// had here): the error that Facebook.authorize hands to its listener.
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message, int errorCode, String failingUrl) {
		super(message);
	}
}
