/*
 * Only logs each activity result; it handles none.
 */
package com.zalralor.stubs;

import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the Twitter sign-in client: logs each activity result that TwitterHelper hands it.
 */
public class TwitterSignIn {

    public static final String TAG = "TwitterSignIn";
    private static final TwitterSignIn instance = new TwitterSignIn();

    public static TwitterSignIn get() {
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, requestCode + "/" + resultCode + "/" + data);
    }
}
