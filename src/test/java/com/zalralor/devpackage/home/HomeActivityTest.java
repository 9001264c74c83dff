/*
 * Tests the home screen: it launches the launcher activity against the served items, checks the
 * listed titles, and checks that tapping one opens its detail screen with the title in the
 * toolbar. launchHome is also used by StartApp.
 */
package com.zalralor.devpackage.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.Backend;
import com.zalralor.app_1396.R;
import com.zalralor.devpackage.music.MusicDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Rule
    public Backend backend = new Backend();

    /** Starts the launcher activity as the host does and returns its list once it is filled. */
    public static ListView launchHome() throws Exception {
        // Asks the package manager for the launch intent, so the test follows whichever activity
        // the manifest makes the launcher.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs the activity through create, start and resume.
        Activity home = Robolectric.buildActivity(launcher, launch).setup().get();
        final ListView list = (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        // Polls for up to about five seconds until an adapter is set; the test fails if none
        // appears.
        Backend.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void listsTheItemsAndOpensTheTappedOne() throws Exception {
        ListView list = launchHome();
        // Expects two items, in this order, from the served items.json.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Morning Tide", list.getAdapter().getItem(0));
        assertEquals("Night Train", list.getAdapter().getItem(1));

        // Tapping the second item only records the started activity; the recorded intent is then
        // used to build the detail screen and check its toolbar title.
        shadowOf(list).performItemClick(1);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MusicDetailActivity.class.getName(), opened.getComponent().getClassName());
        MusicDetailActivity detail = Robolectric.buildActivity(MusicDetailActivity.class, opened).setup().get();
        assertEquals("Night Train", ((TextView) detail.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
