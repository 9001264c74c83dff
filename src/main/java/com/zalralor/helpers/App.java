/*
 * The Application object, kept in a static field from onCreate on, so App.get() returns null
 * before the application is created.
 */
package com.zalralor.helpers;

import android.app.Application;

public class App extends Application {

    private static App instance;

    public static App get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
