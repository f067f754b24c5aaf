/*
 * Application subclass that lazily builds one Analytics Tracker per TrackerName and caches it in
 * mTrackers, so later calls for the same name return the same instance.
 */
package com.velnenia.ui;

import android.app.Application;

import com.velnenia.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class GoogleAnalyticsApp extends Application {

    public static int GENERAL_TRACKER = 0;
    private static final String PROPERTY_ID = "UA-00000000-0";

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    public HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Synchronized so two threads cannot both miss the cache and build separate trackers for one
     * name.
     */
    @SuppressWarnings("deprecation")
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			
			 Tracker t;
             // APP_TRACKER is built from the PROPERTY_ID string, GLOBAL_TRACKER from the
             // global_tracker XML config, and every other name, ECOMMERCE_TRACKER included, from
             // the ecommerce_tracker XML config.
             if (trackerId == TrackerName.APP_TRACKER) {
                t=analytics.newTracker(PROPERTY_ID);
             } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                 t = analytics.newTracker(R.xml.global_tracker);
             } else {
                t = analytics
                 .newTracker(R.xml.ecommerce_tracker);
             }
            mTrackers.put(trackerId, t);
		}
        return mTrackers.get(trackerId);
	}

}
