/*
 * Thin wrappers that pass the tag, message and throwable straight to android.util.Log.
 */
package com.zalralor.helpers;

import android.util.Log;

/**
 * Logging shortcuts over android.util.Log.
 */
public class L {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
