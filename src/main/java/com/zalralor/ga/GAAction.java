/*
 * Analytics actions; GATrackingHelper uses the name as an event label.
 */
package com.zalralor.ga;

public enum GAAction {
    BUY_MUSIC
}
