/*
 * A vertical view showing a type's constant name above a counter that stays hidden until
 * setCounterVisible(true); selecting it also paints the background.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_1396.R;
import com.zalralor.config.ThemeManager;

/**
 * A button of the action panel: its label over its counter; a selected button shows the accent
 * colour behind it.
 */
public class ActionButton extends LinearLayout {

    /**
     * The constant names are shown as the labels, so renaming a constant changes the visible text.
     */
    public enum Type {
        SHARE, FAVORITE, LIKE, COMMENT
    }

    private final TextView counter;

    public ActionButton(Context context, Type type) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TextView label = new TextView(context);
        label.setText(type.name());
        addView(label);
        counter = new TextView(context);
        counter.setVisibility(View.GONE);
        addView(counter);
    }

    public void setCounterValue(String value) {
        counter.setText(value);
    }

    public void setCounterVisible(boolean visible) {
        counter.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setSelected(boolean selected) {
        // super comes first so isSelected reports the new value; the accent colour is read from
        // ThemeManager on each call, and deselecting clears the background to transparent.
        super.setSelected(selected);
        setBackgroundColor(selected ? ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR) : Color.TRANSPARENT);
    }
}
