/*
 * Starts the server on stubs/data, launches the home screen through HomeActivityTest.launchHome
 * and prints each listed item; it asserts nothing itself.
 */
package com.zalralor;

import android.widget.ListView;

import com.zalralor.devpackage.home.HomeActivityTest;
import com.zalralor.stubs.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The README's start: the backend stand-in on stubs/data, the launcher activity in Robolectric,
 * and what the home screen lists.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = Backend.start(new File("stubs/data"));
        try {
            ListView list = HomeActivityTest.launchHome();
            System.out.println("Home screen lists:");
            // Items are printed through their string form, in adapter order.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println("  " + list.getAdapter().getItem(i));
            }
        } finally {
            // Stops the server even when launching or printing fails.
            backend.stop();
        }
    }
}
