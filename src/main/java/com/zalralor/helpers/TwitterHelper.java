/*
 * Static relay from an activity's onActivityResult to the shared TwitterSignIn instance, with the
 * arguments passed on unchanged.
 */
package com.zalralor.helpers;

import android.content.Intent;

import com.zalralor.stubs.TwitterSignIn;

public class TwitterHelper {

    /**
     * Hands a sign-in activity result to the Twitter sign-in client.
     */
    public static void proceedTwitterOperation(int requestCode, int resultCode, Intent data) {
        TwitterSignIn.get().onActivityResult(requestCode, resultCode, data);
    }
}
