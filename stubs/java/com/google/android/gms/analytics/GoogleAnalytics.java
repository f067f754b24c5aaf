// Stand-in for Google Analytics (Google Play services analytics), which can't be had here: it hands
// out Tracker objects that record nothing and send nothing, and takes screen start/stop reports
// without sending them.
package com.google.android.gms.analytics;

import android.app.Activity;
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

	/** A screen started (nothing is sent). */
	public void reportActivityStart(Activity activity) {
	}

	/** A screen stopped (nothing is sent). */
	public void reportActivityStop(Activity activity) {
	}
}
