/*
 * Tests the detail screens on both bases, MusicDetailActivity and SampleMvpDetailActivity, against
 * the served items and two header images written into the rule's folder. It covers the app bar's
 * collapsed and expanded colours, blurred and plain header images, the photo viewer, and the
 * action panel following ConfigManager's feature flags. It also covers sharing and the
 * preference-gated re-share, the favourite flag, the buy link online and offline, and how activity
 * results are routed. Helpers open a music detail screen by extras, read theme colours and idle
 * the main looper.
 */
package com.zalralor.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultBus;
import com.inthecheesefactory.thecheeselibrary.fragment.support.v4.app.bus.ActivityResultEvent;
import com.squareup.otto.Subscribe;
import com.zalralor.Backend;
import com.zalralor.app_1396.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.devpackage.PhotoViewActivity;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.stubs.AnalyticsTracker;
import com.zalralor.stubs.TwitterSignIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {

    @Rule
    public Backend backend = new Backend();
    /**
     * Used to read started activities through its shadow and to reach the default shared
     * preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void writeImages() throws Exception {
        // Black left half, white right half: a sharp edge at x = 200.
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        // Column 199 is the last black one, and the header tests sample it.
        for (int x = 200; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        // Two files, song-1.png and song-2.png, in the folder the rule's server serves as media.
        ImageIO.write(image, "png", new File(backend.getRoot(), "song-1.png"));
        ImageIO.write(image, "png", new File(backend.getRoot(), "song-2.png"));
    }

    /**
     * Builds a music detail screen for the guid and song title, with a fixed artist, through
     * create, start and resume.
     */
    public static MusicDetailActivity open(String guid, String song) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicDetailActivity.class)
                .putExtra("guid", guid).putExtra("song", song).putExtra("artist", "Artist");
        return Robolectric.buildActivity(MusicDetailActivity.class, intent).setup().get();
    }

    private static int color(int key) {
        // Reads the theme colour for a string-resource key, the value the screens are expected to
        // show.
        return ThemeManager.get().getColor(key);
    }

    private static void idle() {
        // Advances the main looper by a second, so work posted after an app-bar change runs before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private static void checkAppBar(AppBarLayout appBar, ViewGroup toolbar, TextView titleTV, TextView descriptionTV) {
        // The screen starts expanded: title and description in the header colours, and the toolbar
        // title fully transparent.
        assertEquals(color(R.string.K_HEADER_TITLE_COLOR), titleTV.getCurrentTextColor());
        assertEquals(color(R.string.K_HEADER_SUBTITLE_COLOR), descriptionTV.getCurrentTextColor());
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        TextView upButton = (TextView) ((ViewGroup) toolbar.findViewById(R.id.up_button_layout)).getChildAt(0);
        assertEquals(0f, toolbarTitle.getAlpha(), 0f);

        // Collapsing without animation must make the toolbar title opaque, give the up button the
        // navigation-bar icon colour and give the toolbar the navigation-bar background.
        appBar.setExpanded(false, false);
        idle();
        assertEquals(1f, toolbarTitle.getAlpha(), 0f);
        assertEquals(color(R.string.K_NAVIGATION_BAR_ICON_COLOR), upButton.getCurrentTextColor());
        assertEquals(color(R.string.K_NAVIGATION_BAR_BG_COLOR), ((ColorDrawable) toolbar.getBackground()).getColor());

        // Expanding again must undo it: the up button returns to the action-panel icon colour and
        // the toolbar background to transparent.
        appBar.setExpanded(true, false);
        idle();
        assertEquals(0f, toolbarTitle.getAlpha(), 0f);
        assertEquals(color(R.string.K_ACTION_PANEL_ICON_COLOR), upButton.getCurrentTextColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) toolbar.getBackground()).getColor());
    }

    @Test
    public void appBarShowsTheTitleWhenCollapsedOnBothBases() {
        MusicDetailActivity detail = open("song-1", "Morning Tide");
        checkAppBar(detail.appBarLayout, detail.toolbar, detail.titleTV, detail.descriptionTV);

        // The same checks run on the MVP base, whose toolbar field must be the view with id
        // toolbar_view.
        SampleMvpDetailActivity mvp = Robolectric.buildActivity(SampleMvpDetailActivity.class).setup().get();
        assertSame(mvp.findViewById(R.id.toolbar_view), mvp.toolbar);
        checkAppBar(mvp.appBarLayout, mvp.toolbar, mvp.titleTV, mvp.descriptionTV);

        mvp.showGradient();
        assertEquals(View.VISIBLE, mvp.findViewById(R.id.gradient_layout).getVisibility());
    }

    private static Bitmap headerBitmap(final AppBarLayout appBar) throws Exception {
        // Polls for up to about five seconds until the app bar's background is a Glide bitmap
        // drawable.
        Backend.waitFor(() -> appBar.getBackground() instanceof GlideBitmapDrawable);
        GlideBitmapDrawable drawable = (GlideBitmapDrawable) appBar.getBackground();
        Object state = drawable.getConstantState();
        // The paint sits in a private field of the drawable's constant state and is read by
        // reflection, to check that the header is drawn with BaseDetailActivity.ALPHA.
        Field paint = state.getClass().getDeclaredField("paint");
        paint.setAccessible(true);
        assertEquals(BaseDetailActivity.ALPHA, ((android.graphics.Paint) paint.get(state)).getAlpha());
        return drawable.getBitmap();
    }

    @Test
    public void headerImageIsBlurredOrPlainAndTheThumbnailOpensThePhoto() throws Exception {
        MusicDetailActivity detail = open("song-1", "Morning Tide");
        Bitmap blurred = headerBitmap(detail.appBarLayout);
        // The low byte is the blue channel, 0 in the black half; blurring mixes in the white half,
        // so column 199 must lie strictly between 0 and 255.
        int edge = blurred.getPixel(199, 10) & 0xFF;
        assertTrue("edge softened: " + edge, edge > 0 && edge < 0xFF);

        // Clearing the background first means the next wait sees only the new image.
        detail.appBarLayout.setBackground(null);
        // The same image without blur: the blurred one cached on disk must not stand in for it.
        detail.setHeaderImage(detail.imageUrl);
        detail.appBarLayout.requestLayout();
        Bitmap plain = headerBitmap(detail.appBarLayout);
        // Unblurred, column 199 stays pure black.
        assertEquals(0, plain.getPixel(199, 10) & 0xFF);
        // Blurred on the MVP base, under a lower app bar: neither of the two cached on disk fits.
        SampleMvpDetailActivity mvp = Robolectric.buildActivity(SampleMvpDetailActivity.class).setup().get();
        // Set to 200 before loading, so the loaded header must be 200 pixels high and, blurred the
        // same way, must have the same edge value as the first.
        mvp.appBarLayout.getLayoutParams().height = 200;
        mvp.setBlurredHeaderImage(detail.imageUrl);
        mvp.appBarLayout.requestLayout();
        Bitmap lower = headerBitmap(mvp.appBarLayout);
        assertEquals(200, lower.getHeight());
        assertEquals(edge, lower.getPixel(199, 10) & 0xFF);

        // The thumbnail opens the photo viewer with the header URL, an empty id and the song title
        // as extras.
        detail.thumbnailIV.performClick();
        Intent photo = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(detail.imageUrl, photo.getStringExtra("thumbnail"));
        assertEquals("", photo.getStringExtra("id"));
        assertEquals("Morning Tide", photo.getStringExtra("title"));
        // The viewer's image is the first child of its content view.
        PhotoViewActivity view = Robolectric.buildActivity(PhotoViewActivity.class, photo).setup().get();
        final ImageView image = (ImageView) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
        // Glide cross-fades from the placeholder to the loaded image.
        Backend.waitFor(() -> image.getDrawable() instanceof TransitionDrawable);
        // Layer 1 of the transition is the loaded image; layer 0 is what it fades from.
        Bitmap shown = ((GlideBitmapDrawable) ((TransitionDrawable) image.getDrawable()).getDrawable(1)).getBitmap();
        // The served 400 x 400 image, fitted to the screen's width (the placeholder is 64 x 64).
        assertEquals(320, shown.getWidth());
        assertEquals(320, shown.getHeight());
    }

    private static List<View> shown(ViewGroup panel) {
        // Lists the panel's children in display order, for comparison with the expected buttons.
        List<View> children = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) {
            children.add(panel.getChildAt(i));
        }
        return children;
    }

    @Test
    public void actionPanelFollowsTheFeatureFlags() throws Exception {
        MusicDetailActivity detail = open("song-1", "Morning Tide");
        // With every feature on, both bases show share, favourite, like and comment in that order.
        assertArrayEquals(new View[]{detail.actionShare, detail.actionFavorite, detail.actionLike, detail.actionComment},
                shown(detail.actionPanel).toArray());
        SampleMvpDetailActivity mvp = Robolectric.buildActivity(SampleMvpDetailActivity.class).setup().get();
        assertArrayEquals(new View[]{mvp.actionShare, mvp.actionFavorite, mvp.actionLike, mvp.actionComment},
                shown(mvp.actionPanel).toArray());

        // ConfigManager's private config object is changed in place, so screens opened afterwards
        // read the new flags.
        Field field = ConfigManager.class.getDeclaredField("config");
        field.setAccessible(true);
        JSONObject config = (JSONObject) field.get(ConfigManager.get());
        config.put("sharing_enabled", false).put("comments_enabled", false);
        try {
            detail = open("song-1", "Morning Tide");
            // Without sharing and comments, only favourite and like remain, on both bases.
            assertArrayEquals(new View[]{detail.actionFavorite, detail.actionLike}, shown(detail.actionPanel).toArray());
            mvp = Robolectric.buildActivity(SampleMvpDetailActivity.class).setup().get();
            assertArrayEquals(new View[]{mvp.actionFavorite, mvp.actionLike}, shown(mvp.actionPanel).toArray());
            // Without comments the tabs go: the app bar of 300dp loses their 48dp.
            assertEquals(View.GONE, detail.tabLayout.getVisibility());
            assertEquals(252, detail.appBarLayout.getLayoutParams().height);
        } finally {
            // Restored in finally, so a failed assertion does not leave the flags off for later
            // screens that share ConfigManager.
            config.put("sharing_enabled", true).put("comments_enabled", true);
        }
    }

    @Test
    public void shareOpensTheChooserAndResumesOnlyPastTheAgeGate() {
        MusicDetailActivity detail = open("song-1", "Morning Tide");
        // The share button starts a chooser whose wrapped intent carries the item's absolute link.
        detail.actionShare.performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ConfigManager.get().getBackendUrl() + "/items/song-1", share.getStringExtra(Intent.EXTRA_TEXT));

        // Each getNextStartedActivity call consumes one recorded start, so null means nothing new
        // was started. Result 7 for request 216 starts nothing until the age_gate preference holds
        // passed; after that, result 6 still starts nothing and result 7 starts the chooser again.
        detail.onActivityResult(216, 7, null);
        assertNull(shadowOf(app).getNextStartedActivity());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("age_gate", "passed").commit();
        detail.onActivityResult(216, 6, null);
        assertNull(shadowOf(app).getNextStartedActivity());
        detail.onActivityResult(216, 7, null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void favouriteFlipsAndIsShownOnTheNextStart() {
        MusicDetailActivity detail = open("song-1", "Morning Tide");
        // A fresh screen shows the stored flag, and a click flips both the button and the
        // favortie_music_song-1 preference.
        assertFalse(detail.actionFavorite.isSelected());
        detail.actionFavorite.performClick();
        assertTrue(detail.actionFavorite.isSelected());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("favortie_music_song-1", false));
        // Reopened screens read the stored flag: song-1 shows selected, while song-2 has its own
        // key and stays unselected.
        assertTrue(open("song-1", "Morning Tide").actionFavorite.isSelected());
        assertFalse(open("song-2", "Night Train").actionFavorite.isSelected());

        // A second click on the first screen clears the flag again, and a new screen shows that
        // too.
        detail.actionFavorite.performClick();
        assertFalse(detail.actionFavorite.isSelected());
        assertFalse(open("song-1", "Morning Tide").actionFavorite.isSelected());
    }

    @Test
    public void buyOpensTheLinkOnlyOnline() throws Exception {
        final MusicDetailActivity withoutLink = open("song-2", "Night Train");
        final MusicDetailActivity detail = open("song-1", "Morning Tide");
        // Waiting also for song-2's image URL gives its data time to load before its missing buy
        // button is checked.
        Backend.waitFor(() -> detail.buyButton != null && withoutLink.imageUrl != null);
        assertNull(withoutLink.buyButton);

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the click shows the offline toast and starts nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        detail.buyButton.performClick();
        assertEquals(app.getString(R.string.not_available_offline), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Restores the saved network info, so the same click now opens the link.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        detail.buyButton.performClick();
        Intent buy = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals("https://shop.example.com/albums/morning-tide", buy.getDataString());
        // Exactly the no-history flag, nothing else.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, buy.getFlags());
        // Both clicks, offline and online, are expected to log the buy event.
        assertEquals(2, ShadowLog.getLogsForTag(AnalyticsTracker.TAG).stream()
                .filter(log -> log.msg.equals("commerce/buy/BUY_MUSIC")).count());
    }

    @Test
    public void resultsGoToTwitterOrToTheBus() {
        MusicDetailActivity detail = open("song-1", "Morning Tide");
        final List<ActivityResultEvent> events = new ArrayList<>();
        // An Otto subscriber whose @Subscribe method receives every ActivityResultEvent posted on
        // the bus.
        Object subscriber = new Object() {
            @Subscribe
            public void onResult(ActivityResultEvent event) {
                events.add(event);
            }
        };
        ActivityResultBus.getInstance().register(subscriber);
        try {
            Intent data = new Intent("result");
            // Request 140 is expected in the TwitterSignIn log as request/result/data, and request
            // 99 on the bus with its codes and the same Intent instance.
            detail.onActivityResult(140, 1, data);
            detail.onActivityResult(99, 2, data);
            // Runs work posted to the main looper before the checks.
            idle();
            assertEquals(1, ShadowLog.getLogsForTag(TwitterSignIn.TAG).size());
            assertEquals("140/1/" + data, ShadowLog.getLogsForTag(TwitterSignIn.TAG).get(0).msg);
            assertEquals(1, events.size());
            assertEquals(99, events.get(0).getRequestCode());
            assertEquals(2, events.get(0).getResultCode());
            assertSame(data, events.get(0).getData());
        } finally {
            // The bus is a shared instance, so the subscriber is removed even when an assertion
            // fails.
            ActivityResultBus.getInstance().unregister(subscriber);
        }
    }
}
