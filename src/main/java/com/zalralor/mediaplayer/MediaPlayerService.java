/*
 * Streams a playlist of DataRow items one at a time. startStreaming(item) puts an item in the
 * playlist and makes it current; startStreaming() stops the previous download and player, starts a
 * DownloadThread for the current item and, when that thread calls back, plays the path it reports.
 * Stored states go through setState, while SHOW_NEXT, HIDE_NEXT and REFRESH_TITLE reach observers
 * without being stored. The observer list is static, so every instance and the constructor's
 * connectivity receiver notify the same observers.
 */
package com.zalralor.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.zalralor.app_1396.R;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the items of a playlist, each from the file that a DownloadThread streams into the cache,
 * and tells the registered observers of every state change and connectivity change.
 */
public class MediaPlayerService {

    public static final String TAG = MediaPlayerService.class.getName();

    /**
     * Shared by all instances; the copy-on-write list lets an observer unregister inside a
     * callback, since each loop iterates over a snapshot.
     */
    private static final List<IMediaPlayerObserver> observers = new CopyOnWriteArrayList<>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<DataRow> playlist = new ArrayList<>();
    private MediaPlayer mediaPlayer;
    private DownloadThread downloadThread;
    /**
     * Null until startStreaming(item) is first called, and startStreaming() returns at once while
     * it is null.
     */
    private DataRow currentItem;
    private MediaPlayerStates state = MediaPlayerStates.IDLE;

    public MediaPlayerService(Context context) {
        this.context = context.getApplicationContext();
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast only triggers a recheck; the up or down value comes from
                // Utils.isNetworkUp, not from the intent.
                boolean isNetworkUp = Utils.isNetworkUp();
                for (IMediaPlayerObserver observer : observers) {
                    observer.handleNetworkStateChanged(isNetworkUp);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void registerObserver(IMediaPlayerObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static void unRegisterObserver(IMediaPlayerObserver observer) {
        observers.remove(observer);
    }

    /**
     * Makes the item current, adding it to the playlist unless an item with its guid is there,
     * and streams it.
     */
    public void startStreaming(DataRow item) {
        // Matching is by guid, and a matching entry already listed becomes current instead of the
        // passed item, so the playlist holds one entry per guid.
        currentItem = null;
        for (DataRow listed : playlist) {
            if (listed.getValue(R.string.K_GUID).equals(item.getValue(R.string.K_GUID))) {
                currentItem = listed;
            }
        }
        if (currentItem == null) {
            playlist.add(item);
            currentItem = item;
        }
        // Sent after the add: a first item gives size 1 and HIDE_NEXT, a second distinct guid
        // gives size 2 and SHOW_NEXT.
        notifyObservers(playlist.size() > 1 ? MediaPlayerStates.SHOW_NEXT : MediaPlayerStates.HIDE_NEXT);
        startStreaming();
    }

    /**
     * Streams the current item from its start; it plays once its DownloadThread has buffered.
     */
    public void startStreaming() {
        if (currentItem == null) {
            return;
        }
        stop();
        setState(MediaPlayerStates.LOADING);
        final DataRow item = currentItem;
        downloadThread = new DownloadThread(context, handler, item, new Runnable() {
            @Override
            public void run() {
                // Ignored when another item became current since this download started, or when
                // the state has moved on from LOADING, for example to IDLE after a failed play.
                if (item == currentItem && state == MediaPlayerStates.LOADING) {
                    play(downloadThread.getPath());
                }
            }
        });
        downloadThread.start();
    }

    private void play(String path) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // Playback starts only after asynchronous preparation, so the state stays LOADING
                // until here.
                player.start();
                setState(MediaPlayerStates.PLAYING);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                // Only marks the item finished; nothing here moves on to the next item.
                setState(MediaPlayerStates.COMPLETED);
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A bad path or data source releases everything and returns to IDLE.
            L.e(TAG, path, e);
            stop();
            setState(MediaPlayerStates.IDLE);
        }
    }

    private void stop() {
        if (downloadThread != null) {
            downloadThread.done();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void pause() {
        if (isPlaying()) {
            mediaPlayer.pause();
            setState(MediaPlayerStates.PAUSED);
        }
    }

    public void resume() {
        if (mediaPlayer != null && state == MediaPlayerStates.PAUSED) {
            mediaPlayer.start();
            setState(MediaPlayerStates.PLAYING);
        }
    }

    /**
     * Streams the item after the current one, the first after the last.
     */
    public void playNextItem() {
        // With one item or none, nothing changes and no event is sent. Otherwise the index wraps:
        // with three items and the third current, (2 + 1) % 3 = 0 picks the first; a current item
        // not in the list gives -1 + 1 = 0, the first too.
        if (playlist.size() > 1) {
            currentItem = playlist.get((playlist.indexOf(currentItem) + 1) % playlist.size());
            notifyObservers(MediaPlayerStates.REFRESH_TITLE);
            startStreaming();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public MediaPlayerStates getPlayerState() {
        return state;
    }

    public DataRow getCurrentPlayingItem() {
        return currentItem;
    }

    /**
     * Returns the service's own list, so changes made by the caller change the playlist.
     */
    public List<DataRow> getCurrentPlaylist() {
        return playlist;
    }

    private void setState(MediaPlayerStates state) {
        this.state = state;
        // Stored before notifying, so an observer calling getPlayerState sees the new state.
        notifyObservers(state);
    }

    private void notifyObservers(MediaPlayerStates state) {
        for (IMediaPlayerObserver observer : observers) {
            observer.handleStateChanged(state);
        }
    }
}
