/*
 * Receives MediaPlayerService's player-state signals and connectivity changes once registered with
 * it.
 */
package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;

public interface IMediaPlayerObserver {

    void handleStateChanged(MediaPlayerStates state);

    void handleNetworkStateChanged(boolean isNetworkUp);
}
