// Stand-in for the legacy Facebook SDK request runner (the Facebook SDK, a sign-in service, can't be
// had here): it only holds its Facebook object; no request is ever made.
package com.facebook.android;

public class AsyncFacebookRunner {
	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}
}
