/*
 * Sends nothing: each event is only written to the debug log.
 */
package com.zalralor.stubs;

import android.util.Log;

/**
 * Stand-in for the analytics service: logs each hit that GATrackingHelper hands it.
 */
public class AnalyticsTracker {

    public static final String TAG = "AnalyticsTracker";
    private static final AnalyticsTracker instance = new AnalyticsTracker();

    public static AnalyticsTracker get() {
        return instance;
    }

    public void sendEvent(String category, String action, String label) {
        Log.d(TAG, category + "/" + action + "/" + label);
    }
}
