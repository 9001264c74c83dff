/*
 * Robolectric tests that drive the music detail screen of "song-1" against the local backend rule,
 * covering liking, the comments tab and a stopped backend. Each test opens the screen through
 * DetailScreenTest.open and then polls the views with Backend.waitFor until the asynchronous
 * server replies show up. waitForCount ties a button's counter text to its visibility. Where a
 * check needs the server's own view, the tests post to the server or read from it directly through
 * HttpClient.
 */
package com.zalralor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.Backend;
import com.zalralor.app_1396.R;
import com.zalralor.devpackage.music.MusicDetailActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.views.ActionButton;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LikesCommentsTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Takes the count label to be the ActionButton's second child (index 1), so every count check
     * depends on that child order.
     */
    private static TextView counter(ActionButton button) {
        return (TextView) button.getChildAt(1);
    }

    /**
     * Polls until the counter shows exactly the given text, then checks that the counter is
     * visible for any count except "0". For example, "0" means the counter must not be VISIBLE,
     * and "1" means it must be.
     */
    private static void waitForCount(final ActionButton button, final String count) throws Exception {
        Backend.waitFor(() -> count.equals(counter(button).getText().toString()));
        assertEquals(!"0".equals(count), counter(button).getVisibility() == View.VISIBLE);
    }

    private static ListView comments(MusicDetailActivity detail) {
        return (ListView) detail.findViewById(R.id.comments_list);
    }

    @Test
    public void likeAndUnlikeOnTheBackend() throws Exception {
        final MusicDetailActivity detail = DetailScreenTest.open("song-1", "Morning Tide");
        // Starting at "0" also proves that the counter is hidden before any like.
        waitForCount(detail.actionLike, "0");
        detail.actionLike.performClick();
        waitForCount(detail.actionLike, "1");
        assertTrue(detail.actionLike.isSelected());
        detail.actionLike.performClick();
        waitForCount(detail.actionLike, "0");
        assertFalse(detail.actionLike.isSelected());
        detail.actionLike.performClick();
        waitForCount(detail.actionLike, "1");

        // Another device's like counts too; this device's state stays its own.
        HttpClient.get().send("POST", "/items/song-1/likes", null);
        // A fresh screen reloads from the server: this device's like plus the direct POST makes 2,
        // and the button still shows as selected.
        MusicDetailActivity again = DetailScreenTest.open("song-1", "Morning Tide");
        waitForCount(again.actionLike, "2");
        assertTrue(again.actionLike.isSelected());
    }

    @Test
    public void commentsTabListsPostsAndCounts() throws Exception {
        HttpClient.get().send("POST", "/items/song-1/comments", "First!");
        final MusicDetailActivity detail = DetailScreenTest.open("song-1", "Morning Tide");
        // The comment is posted before the screen opens, so the list is filled from the server on
        // load; the adapter item is the plain text, not a JSON object.
        Backend.waitFor(() -> comments(detail).getCount() == 1 && "First!".equals(comments(detail).getItemAtPosition(0)));
        waitForCount(detail.actionComment, "1");

        detail.actionComment.performClick();
        // Opening comments shows a single selected tab, focuses the input and raises the soft
        // keyboard.
        assertEquals(1, detail.tabLayout.getTabCount());
        assertTrue(detail.tabLayout.getTabAt(0).getCustomView().isSelected());
        EditText input = (EditText) detail.findViewById(R.id.comment_input);
        assertTrue(input.hasFocus());
        InputMethodManager keyboard = (InputMethodManager) detail.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        // Sends once with an empty input and once with only spaces; the later count of 2 shows
        // that neither of them was posted.
        detail.findViewById(R.id.send_button).performClick();
        input.setText("   ");
        detail.findViewById(R.id.send_button).performClick();
        input.setText("Great song");
        detail.findViewById(R.id.send_button).performClick();
        Backend.waitFor(() -> comments(detail).getCount() == 2);
        assertEquals("Great song", comments(detail).getItemAtPosition(1));
        // A successful send clears the input.
        assertEquals("", input.getText().toString());
        waitForCount(detail.actionComment, "2");
        // Checks the server itself, not just the local list, so it proves exactly two comments
        // were stored.
        assertEquals(2, new JSONArray(HttpClient.get().getString("/items/song-1/comments")).length());
    }

    @Test
    public void backendDownLeavesTheScreenUsable() throws Exception {
        // Stopping the backend before the screen opens makes every request fail.
        backend.stop();
        final MusicDetailActivity detail = DetailScreenTest.open("song-1", "Morning Tide");
        Backend.waitFor(() -> comments(detail).getCount() == 0);
        detail.actionLike.performClick();
        // The sleep gives the failed like request time to return. Afterwards the counter must stay
        // GONE and the button unselected, so a failed like leaves no state on screen.
        Thread.sleep(300);
        Backend.waitFor(() -> comments(detail).getCount() == 0);
        assertEquals(View.GONE, counter(detail.actionLike).getVisibility());
        assertFalse(detail.actionLike.isSelected());
        // Favorite still toggles with the server down.
        detail.actionFavorite.performClick();
        assertTrue(detail.actionFavorite.isSelected());
    }
}
