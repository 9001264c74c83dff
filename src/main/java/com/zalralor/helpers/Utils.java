/*
 * Small shared helpers for blank checks, connectivity, screen width, stream reading and the
 * placeholder image.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalralor.app_1396.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

    public static boolean isEmpty(String value) {
        // Whitespace counts as empty, so a value of only spaces is treated like null.
        return value == null || value.trim().length() == 0;
    }

    public static boolean isNetworkUp() {
        ConnectivityManager manager = (ConnectivityManager) App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // False when there is no active network, and also when one exists but isn't connected.
        return info != null && info.isConnected();
    }

    public static int getDeviceWidth() {
        return App.get().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int numRead;
        while ((numRead = in.read(buffer)) != -1) {
            content.write(buffer, 0, numRead);
        }
        in.close();
        // The bytes are decoded once at the end, so a multi-byte character split across two
        // 1024-byte reads still decodes correctly.
        return content.toString("UTF-8");
    }

    public static int getPlaceholderId() {
        return R.drawable.placeholder;
    }
}
