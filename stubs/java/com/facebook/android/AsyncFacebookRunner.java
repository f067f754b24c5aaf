// Stand-in for the legacy Facebook SDK request runner (the Facebook SDK, a sign-in service, can't be
// had here): no request is ever made.
package com.facebook.android;

public class AsyncFacebookRunner {
	public AsyncFacebookRunner(Facebook facebook) {
	}
}
