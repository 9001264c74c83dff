/*
 * Turns backend paths into absolute URLs and picks an item's list image URL.
 */
package com.zalralor.helpers;

import com.zalralor.app_1396.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.models.DataRow;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtils {

    public static final String TAG = UrlUtils.class.getName();

    /**
     * Resolves a path that the backend hands out (such as /files/a.png) against the backend URL;
     * absolute URLs stay as they are.
     */
    public static String toAbsolute(String url) {
        if (Utils.isEmpty(url)) {
            return url;
        }
        try {
            // Uses java.net.URL resolution: a path starting with / replaces the backend URL's
            // whole path, a relative path replaces its last segment, and a full URL replaces it
            // outright.
            return new URL(new URL(ConfigManager.get().getBackendUrl()), url).toString();
        } catch (MalformedURLException e) {
            L.e(TAG, url, e);
            return url;
        }
    }

    public static String getListImageUrl(DataRow item) {
        return toAbsolute(item.getValue(R.string.K_IMAGE_URL));
    }
}
