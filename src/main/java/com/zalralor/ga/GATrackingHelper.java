/*
 * Maps screens and actions to analytics events sent through AnalyticsTracker, each as a fixed
 * category and action with a label.
 */
package com.zalralor.ga;

import com.zalralor.stubs.AnalyticsTracker;

/**
 * Sends the app's analytics hits as category, action and label.
 */
public class GATrackingHelper {

    public static GAScreen getDetailScreenByController(String controller) {
        // Only the exact controller string music maps to MUSIC_DETAIL; any other value, null
        // included, gives DETAIL.
        return "music".equals(controller) ? GAScreen.MUSIC_DETAIL : GAScreen.DETAIL;
    }

    public static void trackComment(GAScreen screen) {
        AnalyticsTracker.get().sendEvent("comment", "open", String.valueOf(screen));
    }

    public static void trackBuyEvent(GAAction action) {
        AnalyticsTracker.get().sendEvent("commerce", "buy", String.valueOf(action));
    }

    public static void trackPlayTrack() {
        AnalyticsTracker.get().sendEvent("player", "play", "notification");
    }
}
