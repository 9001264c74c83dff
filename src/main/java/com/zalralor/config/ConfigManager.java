/*
 * Loads config.json from the app's assets into one shared JSONObject on first use and answers
 * typed lookups from it: the backend URL, two feature flags and named colours. Every later get()
 * returns the same instance, so the file is read at most once per process. A read or parse failure
 * leaves an empty object, so each lookup falls back to its default.
 */
package com.zalralor.config;

import com.zalralor.helpers.App;
import com.zalralor.helpers.L;
import com.zalralor.helpers.Utils;

import org.json.JSONObject;

/**
 * The app's settings from assets/config.json, read once.
 */
public class ConfigManager {

    public static final String TAG = ConfigManager.class.getName();
    private static ConfigManager instance;

    private JSONObject config;

    /**
     * Synchronized so that two threads asking first can't each build an instance and read the file
     * twice.
     */
    public static synchronized ConfigManager get() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    private ConfigManager() {
        try {
            // Needs App.get() to be set, so the first get() must come after the Application's
            // onCreate has run.
            config = new JSONObject(Utils.readText(App.get().getAssets().open("config.json")));
        } catch (Exception e) {
            L.e(TAG, "config.json can't be read", e);
            config = new JSONObject();
        }
    }

    public String getBackendUrl() {
        return config.optString("backend_url");
    }

    public boolean isSharingFeatureEnabled() {
        return config.optBoolean("sharing_enabled");
    }

    public boolean isCommentFeatureEnabled() {
        return config.optBoolean("comments_enabled");
    }

    /**
     * The colour under that name, as written in config.json (#RRGGBB), or null.
     */
    String getColor(String name) {
        JSONObject colors = config.optJSONObject("colors");
        return colors == null ? null : colors.optString(name, null);
    }
}
