/*
 * A fixed set of named values for the media player's states and updates.
 */
package com.zalralor.constants;

public enum MediaPlayerStates {
    PLAYING, LOADING, PAUSED, COMPLETED, IDLE, REFRESH_TITLE, DESTROYED, SHOW_NEXT, HIDE_NEXT
}
