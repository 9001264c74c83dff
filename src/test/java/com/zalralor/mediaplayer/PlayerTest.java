/*
 * Robolectric tests of the streaming player, driven through the detail screen, the
 * MediaPlayerHelper singleton and the notification service. Each song is served by the backend
 * rule, downloaded into the app cache, and registered with ShadowMediaPlayer so that the shadow
 * player can prepare it. An observer records every state change and network change in order.
 * Because the player lives in statics, setup resets those statics before each test. Tests then
 * wait on the latest recorded state or check it right away.
 */
package com.zalralor.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalralor.Backend;
import com.zalralor.app_1396.R;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.devpackage.home.HomeActivity;
import com.zalralor.devpackage.home.HomeActivityTest;
import com.zalralor.devpackage.home.MediaPlayerTask;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.framework.DetailScreenTest;
import com.zalralor.helpers.HttpClient;
import com.zalralor.models.DataRow;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Each song file is this many bytes; the download has finished once the cached file reaches
     * this length.
     */
    private static final int SONG_SIZE = 300000;

    @Rule
    public Backend backend = new Backend();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A single shared instance across tests, which is why startApp clears its service field.
     */
    private final MediaPlayerHelper player = MediaPlayerHelper.getInstance();
    /**
     * Holds every state the observer received, in arrival order; lastState reads the last entry.
     */
    private final List<MediaPlayerStates> states = new ArrayList<>();
    private final List<Boolean> networkStates = new ArrayList<>();

    /**
     * Sets a declared field to null by reflection; pass null as the target for a static field.
     */
    private static void clear(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, null);
    }

    @Before
    public void startApp() throws Exception {
        // The player lives in statics: each test starts it anew, as the app does on its start.
        clear(MediaPlayerTask.class, null, "mediaStreamer");
        // The static observer list is emptied too, so observers left by earlier tests, which write
        // into other lists, are no longer notified.
        clear(MediaPlayerHelper.class, player, "mediaPlayerService");
        Field observers = MediaPlayerService.class.getDeclaredField("observers");
        observers.setAccessible(true);
        ((List<?>) observers.get(null)).clear();

        // Seeded random bytes give the same content on every run. Both songs get identical files
        // in the backend's root folder before the app is launched.
        byte[] song = new byte[SONG_SIZE];
        new Random(1).nextBytes(song);
        for (String guid : new String[]{"song-1", "song-2"}) {
            FileOutputStream out = new FileOutputStream(new File(backend.getRoot(), guid + ".mp3"));
            out.write(song);
            out.close();
        }
        HomeActivityTest.launchHome();
        player.registerObserver(new MediaPlayerObserverAdapter() {
            @Override
            public void handleStateChanged(MediaPlayerStates state) {
                states.add(state);
            }

            @Override
            public void handleNetworkStateChanged(boolean isNetworkUp) {
                networkStates.add(isNetworkUp);
            }
        });
    }

    /**
     * Fetches the item's JSON from the backend and wraps it as the DataRow that startStreaming
     * takes.
     */
    private static DataRow item(String guid) throws Exception {
        return new DataRow(new JSONObject(HttpClient.get().getString("/items/" + guid)));
    }

    /** The downloaded file, registered as playable media of two seconds. */
    private File playable(String guid) {
        // The download target is livestream/<guid>.mp3 in the cache dir. Registering it with a
        // 2000 ms duration and a preparation delay of 0 lets the shadow player prepare it, and the
        // file need not exist yet; an unregistered path makes playing fail.
        File file = new File(app.getCacheDir(), "livestream/" + guid + ".mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        return file;
    }

    private MediaPlayerStates lastState() {
        // Returns null before any state arrives.
        return states.isEmpty() ? null : states.get(states.size() - 1);
    }

    private void waitForState(final MediaPlayerStates state) throws Exception {
        // Looks only at the latest state, so a state that was passed through and then left is
        // never matched.
        Backend.waitFor(() -> lastState() == state);
    }

    @Test
    public void streamsTheDownloadedFileOnceBuffered() throws Exception {
        final MusicDetailActivity detail = DetailScreenTest.open("song-2", "Night Train");
        // The toolbar button appears asynchronously; its parent is the clickable play control.
        Backend.waitFor(() -> detail.findViewById(R.id.icon_toolbar_button) != null);
        View play = (View) detail.findViewById(R.id.icon_toolbar_button).getParent();
        final File file = playable("song-2");
        play.performClick();
        // The first two states arrive synchronously on the click: HIDE_NEXT, then LOADING.
        assertEquals(MediaPlayerStates.HIDE_NEXT, states.get(0));
        assertEquals(MediaPlayerStates.LOADING, states.get(1));
        waitForState(MediaPlayerStates.PLAYING);
        // Playing begins only after at least BUFFER_BEFORE_PLAY bytes have been downloaded.
        assertTrue(file.length() >= DownloadThread.BUFFER_BEFORE_PLAY);
        assertTrue(player.isPlaying());
        // downloadThread is a private field of the streamer service, reached by reflection.
        Field thread = MediaPlayerService.class.getDeclaredField("downloadThread");
        thread.setAccessible(true);
        // The descriptor of the downloaded file, for a player to read: it must still be open.
        assertTrue(((DownloadThread) thread.get(MediaPlayerTask.getMediaStreamer())).getFd().valid());
        play.performClick();
        // Pause and resume change state synchronously, with no waiting.
        assertEquals(MediaPlayerStates.PAUSED, lastState());
        play.performClick();
        assertEquals(MediaPlayerStates.PLAYING, lastState());
        // Completion is awaited only after the whole file has been downloaded.
        Backend.waitFor(() -> file.length() == SONG_SIZE);
        waitForState(MediaPlayerStates.COMPLETED);
        assertFalse(player.isPlaying());
    }

    @Test
    public void aStreamShorterThanTheBufferNeverPlays() throws Exception {
        // One byte short of the play threshold: the whole file downloads, but the buffer is never
        // reached.
        final byte[] almost = new byte[DownloadThread.BUFFER_BEFORE_PLAY - 1];
        FileOutputStream out = new FileOutputStream(new File(backend.getRoot(), "song-1.mp3"));
        out.write(almost);
        out.close();
        final File file = playable("song-1");
        player.startStreaming(item("song-1"));
        Backend.waitFor(() -> file.length() == almost.length);
        // After a short sleep, the main looper is advanced by the media's two seconds so that any
        // queued playback would run; the state must still be LOADING.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(MediaPlayerStates.LOADING, lastState());
    }

    @Test
    public void togglesPausesResumesRestartsAndMovesToTheNextItem() throws Exception {
        // Not yet registered as media: playing fails and the player goes idle.
        player.startStreaming(item("song-1"));
        // IDLE is the state after the failed attempt.
        waitForState(MediaPlayerStates.IDLE);
        playable("song-1");
        // Toggling from IDLE retries the same item, which is now playable.
        player.togglePlay();
        waitForState(MediaPlayerStates.PLAYING);
        player.togglePlay();
        assertEquals(MediaPlayerStates.PAUSED, lastState());
        assertFalse(player.isPlaying());
        player.togglePlay();
        assertEquals(MediaPlayerStates.PLAYING, lastState());

        playable("song-2");
        // Streaming a second item while one plays adds it to the playlist (count 2), emits
        // SHOW_NEXT and plays the new item.
        player.startStreaming(item("song-2"));
        assertTrue(states.contains(MediaPlayerStates.SHOW_NEXT));
        assertEquals(2, player.getPlaylistCount());
        waitForState(MediaPlayerStates.PLAYING);
        assertTrue(player.isStreamAlreadyPlaying("song-2"));
        assertFalse(player.isStreamAlreadyPlaying("song-1"));

        // From song-2, the last of the two items, the next item is song-1. REFRESH_TITLE is
        // emitted and the playlist keeps both items.
        player.playNextItem();
        assertTrue(states.contains(MediaPlayerStates.REFRESH_TITLE));
        waitForState(MediaPlayerStates.PLAYING);
        assertTrue(player.isStreamAlreadyPlaying("song-1"));
        assertEquals(2, player.getPlaylistCount());
    }

    private MediaPlayerNotificationService startNotificationService() {
        // Takes the service intent that the app started and builds the service from it, running
        // create and one start command.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MediaPlayerNotificationService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(MediaPlayerNotificationService.class, started).create().startCommand(0, 1).get();
    }

    private static View views(Notification notification) {
        // Inflates the notification's RemoteViews into real views so that texts and visibilities
        // can be read.
        return notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    private static String text(View views, int id) {
        return ((TextView) views.findViewById(id)).getText().toString();
    }

    private static int size(Notification notification) {
        // Parcels the content view and measures its byte size; a larger size after a rebuild would
        // mean the views piled up extra content.
        Parcel parcel = Parcel.obtain();
        notification.contentView.writeToParcel(parcel, 0);
        int size = parcel.dataSize();
        parcel.recycle();
        return size;
    }

    @Test
    public void notificationFollowsAndControlsThePlayer() throws Exception {
        MediaPlayerNotificationService service = startNotificationService();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        playable("song-1");
        playable("song-2");
        player.startStreaming(item("song-1"));
        // No foreground notification exists before playback reaches PLAYING.
        assertNull(shadowOf(service).getLastForegroundNotification());
        waitForState(MediaPlayerStates.PLAYING);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The ticker reads "Now playing <song> - <artist>".
        assertEquals("Now playing Morning Tide - The Harbour Lights", notification.tickerText.toString());
        View views = views(notification);
        int size = size(notification);
        assertEquals("Morning Tide", text(views, R.id.track));
        assertEquals("The Harbour Lights", text(views, R.id.artist));
        assertEquals(View.VISIBLE, views.findViewById(R.id.pause_button).getVisibility());
        // Tapping the notification opens the detail screen with the guid, artist and song extras.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MusicDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("song-1", open.getStringExtra("guid"));
        assertEquals("The Harbour Lights", open.getStringExtra("artist"));
        assertEquals("Morning Tide", open.getStringExtra("song"));

        // Notification buttons arrive as start commands with increasing start ids; pausing swaps
        // the pause button for the play button.
        service.onStartCommand(new Intent(MediaPlayerNotificationService.ACTION_PAUSE), 0, 2);
        assertFalse(player.isPlaying());
        // Later notifications are read from the manager by the id TAG.hashCode().
        views = views(shadowOf(manager).getNotification(MediaPlayerNotificationService.TAG.hashCode()));
        assertEquals(View.VISIBLE, views.findViewById(R.id.play_button).getVisibility());
        assertEquals(View.GONE, views.findViewById(R.id.pause_button).getVisibility());
        service.onStartCommand(new Intent(MediaPlayerNotificationService.ACTION_PLAY), 0, 3);
        assertTrue(player.isPlaying());
        // Rebuilt for the same track: the notification holds what it held before, no more.
        assertEquals(size, size(shadowOf(manager).getNotification(MediaPlayerNotificationService.TAG.hashCode())));

        player.startStreaming(item("song-2"));
        waitForState(MediaPlayerStates.PLAYING);
        // With has_music_section off, the rebuilt notification opens HomeActivity instead of the
        // detail screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("has_music_section", false).commit();
        service.onStartCommand(new Intent(MediaPlayerNotificationService.ACTION_NEXT), 0, 4);
        waitForState(MediaPlayerStates.PLAYING);
        assertTrue(player.isStreamAlreadyPlaying("song-1"));
        notification = shadowOf(manager).getNotification(MediaPlayerNotificationService.TAG.hashCode());
        assertEquals("Morning Tide", text(views(notification), R.id.track));
        assertEquals(HomeActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Cancel stops playback, leaves the foreground and removes every notification.
        service.onStartCommand(new Intent(MediaPlayerNotificationService.ACTION_CANCEL), 0, 5);
        assertFalse(player.isPlaying());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void connectivityChangeReachesObserversAndRemovesTheNotification() throws Exception {
        MediaPlayerNotificationService service = startNotificationService();
        playable("song-1");
        player.startStreaming(item("song-1"));
        waitForState(MediaPlayerStates.PLAYING);
        assertFalse(shadowOf(service).isForegroundStopped());

        // The connectivity broadcast reaches the observers once, with true, and also removes the
        // foreground notification.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Backend.waitFor(() -> networkStates.size() == 1);
        assertTrue(networkStates.get(0));
        assertTrue(shadowOf(service).isForegroundStopped());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
