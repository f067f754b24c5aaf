// Stand-in for the legacy Facebook SDK session object (the Facebook SDK, a sign-in service, can't be
// had here): there is never a session, so isSessionValid() is always false.
package com.facebook.android;

public class Facebook {
	public Facebook(String appId) {
	}

	public boolean isSessionValid() {
		return false;
	}
}
