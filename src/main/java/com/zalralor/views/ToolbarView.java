/*
 * A horizontal toolbar that can set its background and recolour the text of its button children.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The detail screens' toolbar: a row of buttons (LinearLayouts whose first child is a TextView)
 * and the title.
 */
public class ToolbarView extends LinearLayout {

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBg(Drawable background) {
        setBackground(background);
    }

    public void setIconsColor(int color) {
        for (int i = 0; i < getChildCount(); i++) {
            View button = getChildAt(i);
            // Only direct children shaped like ViewBuilder's buttons, a LinearLayout whose first
            // child is a TextView, are recoloured; other children, such as a bare TextView, are
            // skipped.
            if (button instanceof LinearLayout && ((LinearLayout) button).getChildAt(0) instanceof TextView) {
                ((TextView) ((LinearLayout) button).getChildAt(0)).setTextColor(color);
            }
        }
    }
}
