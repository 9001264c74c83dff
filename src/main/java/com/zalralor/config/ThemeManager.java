/*
 * Turns a string resource into a colour: the resource's text is the key looked up in config.json's
 * colors object through ConfigManager, and the value is parsed with Color.parseColor. The nested
 * Factory builds drawables from those colours through the shared instance.
 */
package com.zalralor.config;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.zalralor.app_1396.R;
import com.zalralor.helpers.App;

/**
 * The theme colours of config.json, by the key names that string resources hold.
 */
public class ThemeManager {

    private static final ThemeManager instance = new ThemeManager();

    public static final Factory FACTORY = new Factory();

    public static ThemeManager get() {
        return instance;
    }

    /**
     * The colour that config.json gives for the key name held by keyResId; black where it gives
     * none.
     */
    public int getColor(int keyResId) {
        String color = ConfigManager.get().getColor(App.get().getString(keyResId));
        // Color.parseColor throws IllegalArgumentException for a value it can't parse, so each
        // configured colour must be in a form it accepts.
        return color == null ? Color.BLACK : Color.parseColor(color);
    }

    public static class Factory {

        /**
         * The navigation bar's colour; translucent at BG alpha 153 when asked to be.
         */
        public Drawable newActionBarBackground(boolean translucent) {
            ColorDrawable background = new ColorDrawable(instance.getColor(R.string.K_NAVIGATION_BAR_BG_COLOR));
            if (translucent) {
                background.setAlpha(153);
            }
            return background;
        }
    }
}
