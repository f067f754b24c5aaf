// STAND-IN: not the real crash reporting and update distribution service, which can't be had here.
// Nothing is recorded or sent, nothing goes over the network, and no newer build is ever offered.
package com.velnenia.reporting;

import android.app.Activity;

public final class ReportingService {

	private ReportingService() {
	}

	/** Sends the crash reports stored by earlier runs; here there are none and nothing is sent. */
	public static void checkForCrashes(Activity activity) {
	}

	/** Asks whether a newer build of the app is offered; here none is, so nothing is shown. */
	public static void checkForUpdates(Activity activity) {
	}
}
