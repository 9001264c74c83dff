/*
 * A JUnit TemporaryFolder rule that starts a BackendServer on the configured backend URL before
 * each test, serving items.json and the rule's folder, and stops it after. start also serves tests
 * that manage the server themselves.
 */
package com.zalralor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.zalralor.config.ConfigManager;
import com.zalralor.stubs.BackendServer;

import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The backend stand-in as the app finds it, serving a new media folder (this rule's) in each test;
 * and a wait for the app's background work.
 */
public class Backend extends TemporaryFolder {

    private BackendServer server;

    @Override
    protected void before() throws Throwable {
        // Creates the root folder first, because the server is given it.
        super.before();
        server = start(getRoot());
    }

    @Override
    protected void after() {
        // The server stops before the folder is deleted.
        stop();
        super.after();
    }

    public void stop() {
        // A second call does nothing, since the field is nulled.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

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
        // Checked before each pause, so a condition already true returns at once; sleeping gives
        // background threads real time, and idling moves the main looper's clock by the same 20 ms
        // so posted work runs.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.call());
    }
}
