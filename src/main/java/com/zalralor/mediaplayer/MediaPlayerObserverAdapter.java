/*
 * Empty implementations of both observer callbacks, so a subclass registered with
 * MediaPlayerService overrides only the events it handles.
 */
package com.zalralor.mediaplayer;

import com.zalralor.constants.MediaPlayerStates;

/**
 * An observer that ignores every event; subclasses override what they need.
 */
public class MediaPlayerObserverAdapter implements IMediaPlayerObserver {

    @Override
    public void handleStateChanged(MediaPlayerStates state) {
    }

    @Override
    public void handleNetworkStateChanged(boolean isNetworkUp) {
    }
}
