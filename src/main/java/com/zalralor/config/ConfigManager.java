package com.zalralor.config;

import com.zalralor.helpers.App;
import com.zalralor.helpers.L;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The app's settings from assets/config.json, read once.
 */
public class ConfigManager {

    public static final String TAG = ConfigManager.class.getName();
    private static ConfigManager instance;

    private JSONObject config;

    public static synchronized ConfigManager get() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    private ConfigManager() {
        try {
            InputStream in = App.get().getAssets().open("config.json");
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int numRead;
            while ((numRead = in.read(buffer)) != -1) {
                content.write(buffer, 0, numRead);
            }
            in.close();
            config = new JSONObject(content.toString("UTF-8"));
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
