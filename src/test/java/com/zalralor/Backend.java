package com.zalralor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.zalralor.config.ConfigManager;
import com.zalralor.stubs.BackendServer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Starts the backend stand-in as the app finds it, and waits for the app's background work. */
public class Backend {

    public static BackendServer start(File mediaDir) throws Exception {
        // Glide keeps its first test's application and caches; each test gets a new one.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        BackendServer server = new BackendServer(ConfigManager.get().getBackendUrl(),
                new File("stubs/data/items.json"), mediaDir);
        server.start();
        return server;
    }

    /** Runs the main looper, its clock going with real time, until the condition holds (at most about five seconds). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.call());
    }
}
