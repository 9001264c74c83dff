/*
 * Keeps an item's like count and this device's liked flag in step with the backend. getLikesCount
 * and a click each send one request to the item's likes URL on a new thread and read the count
 * from the JSON reply. The flag is written and the listener called only after success, through the
 * main-thread handler. GET reports the stored flag unchanged; a click sends POST to like or DELETE
 * to unlike.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.L;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;

import org.json.JSONObject;

/**
 * Likes and unlikes the item on the backend. The backend keeps the count; this device's liked
 * state is kept in the preference liked_<controller>_<guid>. Results reach the listener on the
 * main thread; a failed request reaches it not at all.
 */
public class OnLikeClickListener implements View.OnClickListener {

    public static final String TAG = OnLikeClickListener.class.getName();

    private final String likesUrl;
    private final String likedKey;
    private final OnUserActionLiked listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public OnLikeClickListener(Activity activity, String guid, String controller, OnUserActionLiked listener) {
        this.likesUrl = Strings.build("/items/", guid, "/likes");
        this.likedKey = Strings.build("liked", "_", controller, "_", guid);
        this.listener = listener;
    }

    public void getLikesCount() {
        request("GET", PreferenceManager.get().getBoolean(likedKey));
    }

    @Override
    public void onClick(View v) {
        boolean isLiked = !PreferenceManager.get().getBoolean(likedKey);
        // The stored flag is not changed yet, so a failed request leaves it as it was and the next
        // click sends the same method again.
        request(isLiked ? "POST" : "DELETE", isLiked);
    }

    private void request(final String method, final boolean isLiked) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blocking network call, hence the new thread; a reply without an integer
                    // count throws into the catch below.
                    final int count = new JSONObject(HttpClient.get().send(method, likesUrl, null)).getInt("count");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            PreferenceManager.get().setBoolean(likedKey, isLiked);
                            listener.onLikedSuccess(count, isLiked);
                        }
                    });
                } catch (Exception e) {
                    L.e(TAG, Strings.build(method, " ", likesUrl), e);
                }
            }
        }).start();
    }
}
