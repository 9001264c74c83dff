/*
 * Holds the process's single MediaPlayerService in a static field. Only the first start call
 * creates it and starts MediaPlayerNotificationService; later calls do nothing.
 */
package com.zalralor.devpackage.home;

import android.content.Context;
import android.content.Intent;

import com.zalralor.mediaplayer.MediaPlayerNotificationService;
import com.zalralor.mediaplayer.MediaPlayerService;

/**
 * Starts the app's player once: the MediaPlayerService and its notification service.
 */
public class MediaPlayerTask {

    private static MediaPlayerService mediaStreamer;

    /**
     * Synchronized so that concurrent first calls can't create two players or start the service
     * twice.
     */
    public static synchronized void start(Context context) {
        if (mediaStreamer == null) {
            mediaStreamer = new MediaPlayerService(context);
            context.startService(new Intent(context, MediaPlayerNotificationService.class));
        }
    }

    /**
     * The player, or null before start.
     */
    public static MediaPlayerService getMediaStreamer() {
        return mediaStreamer;
    }
}
