// Stand-in for a Google Analytics tracker (Google Play services analytics can't be had here): it only
// remembers what it was created for; nothing is recorded or sent.
package com.google.android.gms.analytics;

public class Tracker {
	private final String id;

	Tracker(String id) {
		this.id = id;
	}
}
