/*
 * Creates action buttons wired to their listeners, then shows a given set of them, replacing the
 * panel's children each time.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of action buttons under a detail screen.
 */
public class ActionPanel extends LinearLayout {

    public ActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does not add the button to the panel; only setUpActionButtons does.
     */
    public ActionButton createDefaultActionButton(ActionButton.Type type, View.OnClickListener listener) {
        ActionButton button = new ActionButton(getContext(), type);
        button.setOnClickListener(listener);
        return button;
    }

    /**
     * Shows these buttons, in this order, in place of any shown before.
     */
    public void setUpActionButtons(ActionButton[] buttons) {
        removeAllViews();
        for (ActionButton button : buttons) {
            // Zero width with weight 1 gives each button an equal share: four buttons get a
            // quarter each, two get half.
            addView(button, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }
}
