// Stand-in for a Google Analytics tracker (Google Play services analytics can't be had here): nothing
// is recorded or sent.
package com.google.android.gms.analytics;

public class Tracker {
	Tracker() {
	}
}
