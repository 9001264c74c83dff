/*
 * Builds a plain-text send intent carrying the item's absolute link and starts it through a
 * chooser; execute can also run without a click.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalralor.ga.GAScreen;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;

/**
 * Shares the item's link (its address on the backend) through the system's share chooser.
 */
public class OnShareClickListener implements View.OnClickListener {

    private final Activity activity;
    private final String guid;

    public OnShareClickListener(Activity activity, String guid, String shareType, GAScreen gaScreen) {
        this.activity = activity;
        this.guid = guid;
    }

    @Override
    public void onClick(View v) {
        execute();
    }

    public void execute() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // For guid song-1 the text is the backend URL followed by /items/song-1.
        share.putExtra(Intent.EXTRA_TEXT, UrlUtils.toAbsolute(Strings.build("/items/", guid)));
        // A null title leaves the chooser's heading to the system.
        activity.startActivity(Intent.createChooser(share, null));
    }
}
