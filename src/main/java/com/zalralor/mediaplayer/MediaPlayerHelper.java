/*
 * Gives the rest of the app one shared entry point to the media player service that
 * MediaPlayerTask provides. Each call first tries to obtain the service and then forwards to it.
 * While no service is available, a call does nothing or returns null, 0 or false instead. Observer
 * registration goes straight to static methods on MediaPlayerService and never looks the service
 * up.
 */
package com.zalralor.mediaplayer;

import com.zalralor.app_1396.R;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.MediaPlayerTask;
import com.zalralor.models.DataRow;

import java.util.List;

public class MediaPlayerHelper {

    public static final String TAG = MediaPlayerHelper.class.getName();

    /**
     * Created eagerly when the class loads, so the constructor's lookup may run before any service
     * exists; later calls retry it.
     */
    private static MediaPlayerHelper instance = new MediaPlayerHelper();
    private MediaPlayerService mediaPlayerService;

    public static MediaPlayerHelper getInstance() {
        return instance;
    }

    private MediaPlayerHelper() {
        updateMediaPlayerService();
    }

    public void registerObserver(IMediaPlayerObserver observer) {
        MediaPlayerService.registerObserver(observer);
    }

    public void unRegisterObserver(IMediaPlayerObserver observer) {
        MediaPlayerService.unRegisterObserver(observer);
    }

    /**
     * Keeps the service once it is found and repeats the lookup on every call while it is still
     * null; returns whether a service is now available.
     */
    private boolean updateMediaPlayerService() {
        if (mediaPlayerService == null) {
            mediaPlayerService = MediaPlayerTask.getMediaStreamer();
        }
        return mediaPlayerService != null;
    }

    public void startStreaming(DataRow item) {
        if (updateMediaPlayerService()) {
            mediaPlayerService.startStreaming(item);
        }
    }

    void pause() {
        if (updateMediaPlayerService()) {
            mediaPlayerService.pause();
        }
    }

    public DataRow getCurrentPlayingItem() {
        // Null when there is no service or when the service has no current item.
        return updateMediaPlayerService() ? mediaPlayerService.getCurrentPlayingItem() : null;
    }

    /**
     * Returns 0 both without a service and when the service reports a null playlist.
     */
    public int getPlaylistCount() {
        if (updateMediaPlayerService()) {
            List<DataRow> pl = mediaPlayerService.getCurrentPlaylist();
            if (pl != null) {
                return pl.size();
            }
        }
        return 0;
    }

    public boolean isPlaying() {
        return updateMediaPlayerService() ? mediaPlayerService.isPlaying() : false;
    }

    /**
     * False when nothing is playing or the current item has no GUID; a null guid argument also
     * gives false.
     */
    public boolean isStreamAlreadyPlaying(String guid) {
        DataRow item = getCurrentPlayingItem();
        return item != null && item.getValue(R.string.K_GUID) != null &&
                item.getValue(R.string.K_GUID).equals(guid);
    }

    void playNextItem() {
        if (updateMediaPlayerService()) {
            mediaPlayerService.playNextItem();
        }
    }

    /**
     * Paused resumes, idle calls the no-argument startStreaming, and playing pauses; any other
     * state that is not playing, such as loading, leaves the player unchanged.
     */
    public void togglePlay() {
        if (updateMediaPlayerService()) {
            if (!mediaPlayerService.isPlaying() && mediaPlayerService.getPlayerState() == MediaPlayerStates.PAUSED) {
                mediaPlayerService.resume();
            } else if (!mediaPlayerService.isPlaying() && mediaPlayerService.getPlayerState() == MediaPlayerStates.IDLE) {
                mediaPlayerService.startStreaming();
            } else if (mediaPlayerService.isPlaying()) {
                mediaPlayerService.pause();
            }
        }
    }

}
