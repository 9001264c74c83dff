/*
 * Runs a foreground service that shows playback controls in an ongoing notification and turns taps
 * on those controls back into player commands. Taps arrive as intents in onStartCommand, which
 * drives MediaPlayerHelper; player state changes come back through the registered observer, which
 * rebuilds or re-posts the notification. The first PLAYING state creates the builder, enters
 * foreground and takes a Wi-Fi lock. removeNotification leaves foreground, cancels the
 * notification, releases the lock and clears notification, which the other methods test before
 * posting. notificationPlayer points at the RemoteViews of the latest build, and the show and hide
 * helpers edit those in place before re-posting.
 */
package com.zalralor.mediaplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.zalralor.app_1396.R;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.framework.AbstractService;
import com.zalralor.ga.GATrackingHelper;
import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class MediaPlayerNotificationService extends AbstractService {

    public static final String TAG = MediaPlayerNotificationService.class.getName();
    public static final String ACTION_PLAY = "com.zalralor.devpackage.ACTION_PLAY";
    public static final String ACTION_PAUSE = "com.zalralor.devpackage.ACTION_PAUSE";
    public static final String ACTION_NEXT = "com.zalralor.devpackage.ACTION_NEXT";
    public static final String ACTION_CANCEL = "com.zalralor.devpackage.ACTION_CANCEL";
    private NotificationCompat.Builder mBuilder;
    private RemoteViews notificationPlayer;
    private NotificationManager notificationMan;
    private Notification notification;
    private MediaPlayerHelper mediaPlayerHelper;
    private WifiManager.WifiLock wifiLock;
    /**
     * The same instance is registered in onCreate and unregistered in onDestroy, so it has to be
     * the object held in this field.
     */
    private MediaPlayerObserverImpl observer = new MediaPlayerObserverImpl();

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayerHelper = MediaPlayerHelper.getInstance();
        mediaPlayerHelper.registerObserver(observer);
        notificationMan = (NotificationManager) App.get().
                getSystemService(Context.NOTIFICATION_SERVICE);
        L.d(TAG, "onCreate()");
    }

    @Override
    public void onDestroy() {
        // Removing the notification here also leaves foreground state and releases a held Wi-Fi
        // lock before the observer is dropped.
        removeNotification();
        mediaPlayerHelper.unRegisterObserver(observer);
        stopSelf();
        super.onDestroy();
    }

    // Service interface

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // When the system restarts a sticky service it can pass a null intent; then no action
        // runs.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
                // The isPlaying checks keep the buttons one-way: togglePlay alone would pause on a
                // play tap, or resume on a pause tap, if the player state had changed since the
                // notification was drawn.
                if (!mediaPlayerHelper.isPlaying()) {
                    mediaPlayerHelper.togglePlay();
                    GATrackingHelper.trackPlayTrack();
                }
            } else if (ACTION_PAUSE.equals(action)) {
                if (mediaPlayerHelper.isPlaying()) {
                    mediaPlayerHelper.togglePlay();
                }
            } else if (ACTION_NEXT.equals(action)) {
                mediaPlayerHelper.playNextItem();
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancel pauses and then removes the notification; a later PLAYING state builds a
                // new one, because notification is null by then.
                mediaPlayerHelper.pause();
                removeNotification();
            }
        }

        // START_STICKY asks the system to recreate the service after the process is killed.
        return START_STICKY;
    }

    /**
     * Maps each player state to a notification change. Only makeControlsForPlayingState creates a
     * notification; every other case checks notification before posting, so before the first
     * PLAYING state, and after a removal, those cases post nothing.
     */
    private class MediaPlayerObserverImpl extends MediaPlayerObserverAdapter {

        @Override
        public void handleStateChanged(MediaPlayerStates state) {
            L.d(TAG, "********* New Play State " + state.toString());
            switch (state) {
                case PLAYING:
                makeControlsForPlayingState();
                break;
                case LOADING:
                makeControlsForLoadingState();
                break;
                case PAUSED:
                case COMPLETED:
                case IDLE:
                // Paused, completed and idle all switch to the play button.
                makeControlsForPausedState();
                break;
                case REFRESH_TITLE:
                updatePlayerContent(false);
                break;
                // DESTROYED keeps the notification and switches it to the loading placeholder.
                case DESTROYED:
                updatePlayerContent(true);
                break;
                case SHOW_NEXT:
                showNextControls();
                break;
                case HIDE_NEXT:
                hideNextControls();
                break;
                // Any state not listed above is treated like LOADING.
                default:
                makeControlsForLoadingState();
                break;
            }
        }

        @Override
        public void handleNetworkStateChanged(boolean isNetworkUp) {
            // Either kind of network change removes the notification; the play button is set
            // first, while notification is still non-null.
            makeControlsForPausedState();
            removeNotification();
        }

        /**
         * notificationPlayer can outlive a removed notification, but updateNotification posts
         * nothing while notification is null.
         */
        private void hideNextControls() {
            if (notificationPlayer != null) {
                notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
                updateNotification();
            }
        }

        private void showNextControls() {
            if (notificationPlayer != null) {
                notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
                updateNotification();
            }
        }

        /**
         * true swaps in the loading placeholder and false rebuilds from the current item; both
         * need an existing notification, so neither creates one.
         */
        private void updatePlayerContent(boolean removeAll) {
            if (notification != null) {
                if (removeAll) {
                    clearNotification();
                } else {
                    buildNotification();
                    updateNotification();
                }
            }
        }

        /**
         * Loading shows the placeholder: an empty artist, the loading string as title and no
         * thumbnail.
         */
        private void makeControlsForLoadingState() {
            updatePlayerContent(true);
        }

        private void makeControlsForPausedState() {
            if (notification != null) {
                showPlay();
                updateNotification();
            }
        }

        /**
         * With no notification, this creates one and posts it as the foreground notification;
         * otherwise it sets the pause button and rebuilds the content from the current item.
         */
        private void makeControlsForPlayingState() {
            if (notification == null) {
                createNotification();
            } else {
                showPause();
                updatePlayerContent(false);
            }
        }

    }

    private void showPlay() {
        if (notificationPlayer != null) {
            notificationPlayer.setViewVisibility(R.id.pause_button, View.GONE);
            notificationPlayer.setViewVisibility(R.id.play_button, View.VISIBLE);
        }
    }

    private void showPause() {
        if (notificationPlayer != null) {
            notificationPlayer.setViewVisibility(R.id.play_button, View.GONE);
            notificationPlayer.setViewVisibility(R.id.pause_button, View.VISIBLE);
        }
    }

    /**
     * Needs a current item and an mBuilder; it is reached only from createNotification, after the
     * builder is made, or from updatePlayerContent while a notification exists. It stores the
     * result in notification but does not post it.
     */
    private void buildNotification() {
        DataRow currentItem = mediaPlayerHelper.getCurrentPlayingItem();
        String guid = currentItem.getValue(R.string.K_GUID);
        String songTitle = currentItem.getValue(R.string.K_TITLE);
        String artist = currentItem.getValue(R.string.K_ARTIST);
        String thumbUrl = UrlUtils.getListImageUrl(currentItem);

        CharSequence tickerText = buildTickerText(artist, songTitle);
        mBuilder.setTicker(tickerText);
        mBuilder.setContent(buildNotificationPlayer(artist, songTitle, thumbUrl));

        // A tap on the body opens the music detail screen when the has_music_section preference is
        // set, otherwise the home screen; the GUID, artist and title travel as extras.
        Class mainOrMusic = prefMan.getBoolean("has_music_section") ? MusicDetailActivity.class : HomeActivity.class;
        Intent notificationIntent = new Intent(this, mainOrMusic);
        notificationIntent.putExtra("guid", guid);
        notificationIntent.putExtra("artist", artist);
        notificationIntent.putExtra("song", songTitle);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means each rebuild updates the extras of the
        // same pending intent instead of adding another.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);

        notification = mBuilder.build();
    }

    private void clearNotification() {
        // The null thumbnail URL skips the Glide load, so the placeholder keeps the default icon.
        mBuilder.setContent(buildNotificationPlayer("", getString(R.string.loading), null));

        notification = mBuilder.build();
        updateNotification();
    }

    /**
     * For the title Song and the artist Band, this gives the now_playing string followed by " Song
     * - Band".
     */
    private String buildTickerText(String artist, String songTitle) {
        return Strings.build(getResources().getString(R.string.now_playing), " ",
                songTitle, " ", "-", " ", artist);
    }

    /**
     * Each build makes new RemoteViews, so actions and bitmaps do not pile up in one; showPlay,
     * showPause and the next controls change those of the notification last built.
     */
    private RemoteViews buildNotificationPlayer(String artist, String songTitle, String thumbUrl) {
        notificationPlayer = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_player);
        final RemoteViews views = notificationPlayer;

        notificationPlayer.setTextViewText(R.id.track, songTitle);
        notificationPlayer.setTextViewText(R.id.artist, artist);
        // The default icon shows first. Glide fills in the thumbnail later, in the views it was
        // loaded for, and re-posts the notification from its callback.
        notificationPlayer.setImageViewResource(R.id.thumbnail, R.drawable.notification_icon);
        if (!Utils.isEmpty(thumbUrl)) {
            Glide.with(getApplicationContext())
                    .load(thumbUrl)
                    .asBitmap()
                    .centerCrop()
                    .skipMemoryCache(true)
                    .error(Utils.getPlaceholderId())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            views.setImageViewBitmap(R.id.thumbnail, resource);
                            updateNotification();
                        }

                    });
        }

        // The button state is read from the helper at build time, so a rebuilt notification
        // matches whether the player is playing.
        if (mediaPlayerHelper.isPlaying()) {
            showPause();
        } else {
            showPlay();
        }

        // The next button shows only with two or more playlist items; with no service the count is
        // 0 and the button is hidden.
        if (mediaPlayerHelper.getPlaylistCount() > 1) {
            notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
        } else {
            notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
        }


        // Listen for playback button clicks
        Intent playIntent = new Intent(this, MediaPlayerNotificationService.class);
        playIntent.setAction(ACTION_PLAY);
        // All four buttons use request code 0, but their intents differ in action, so each gets
        // its own pending intent.
        PendingIntent playPendingIntent = PendingIntent.getService(this, 0, playIntent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.play_button, playPendingIntent);

        Intent pauseIntent = new Intent(this, MediaPlayerNotificationService.class);
        pauseIntent.setAction(ACTION_PAUSE);
        PendingIntent pausePendingIntent = PendingIntent.getService(this, 0, pauseIntent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.pause_button, pausePendingIntent);

        Intent nextIntent = new Intent(this, MediaPlayerNotificationService.class);
        nextIntent.setAction(ACTION_NEXT);
        PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.next_button, nextPendingIntent);

        Intent closeIntent = new Intent(this, MediaPlayerNotificationService.class);
        closeIntent.setAction(ACTION_CANCEL);
        PendingIntent closePendingIntent = PendingIntent.getService(this, 0, closeIntent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.cancel_button, closePendingIntent);

        return notificationPlayer;
    }

    private void createNotification() {
        try {
            // The builder is made only here and is reused by every later build, so
            // buildNotification and clearNotification depend on this call having run.
            mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setSmallIcon(R.drawable.notification_icon);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setOngoing(true);

            buildNotification();

            // Send the notification.
            startForeground(TAG.hashCode(), notification);
            // A new full-mode lock is made on each call and replaces the field; it keeps Wi-Fi
            // active for streaming while the service runs.
            wifiLock = ((WifiManager) getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "mediaPlayerServiceLock");
            if (!wifiLock.isHeld()) {
                wifiLock.acquire();
            }
        } catch (Exception e) {
            // A failure is only logged; notification may stay null, and then the next PLAYING
            // state tries to create it again.
            L.e(TAG, "Error in createNotification", e);
        }
    }

    private void removeNotification() {
        // stopForeground(true) also removes the foreground notification, and the cancel clears any
        // notification posted under the shared id.
        stopForeground(true);
        notificationMan.cancel(TAG.hashCode());
        // With notification null, every later update posts nothing until a PLAYING state creates
        // the notification again.
        notification = null;
        if (wifiLock != null) {
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        }
    }

    /**
     * Posting again with the same id replaces the shown notification in place.
     */
    private void updateNotification() {
        if (notification != null) {
            notificationMan.notify(TAG.hashCode(), notification);
        }
    }

}
