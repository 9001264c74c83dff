/*
 * Base for the app's started services. Subclasses get prefMan set in onCreate, so they must call
 * super.onCreate before using it. onBind returns null, so no client can bind.
 */
package com.zalralor.framework;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalralor.helpers.PreferenceManager;

/**
 * A started, unbound service with the app's preferences.
 */
public abstract class AbstractService extends Service {

    protected PreferenceManager prefMan;

    @Override
    public void onCreate() {
        super.onCreate();
        prefMan = PreferenceManager.get();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
