// Stand-in for Google Analytics (Google Play services analytics), which can't be had here: it hands
// out Tracker objects that record nothing and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	/** A tracker configured by an XML resource (the resource is not read here). */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}

	/** A tracker for a property id. */
	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}
}
