/*
 * Builds a toolbar button in code: a centred LinearLayout holding one TextView that shows a string
 * resource, appended after the toolbar's existing children, the shape that
 * ToolbarView.setIconsColor recolours.
 */
package com.zalralor.helpers;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_1396.R;
import com.zalralor.views.ToolbarView;

public class ViewBuilder {

    /**
     * Adds a button to the toolbar: a LinearLayout whose first child, icon_toolbar_button, shows
     * the string.
     */
    public static View addFontIconToToolBar(ToolbarView toolbar, int nameResId) {
        LinearLayout button = new LinearLayout(toolbar.getContext());
        button.setGravity(Gravity.CENTER);
        // Twelve density-independent pixels converted to device pixels and rounded: at density 2.0
        // this is 24 px on each side.
        int padding = Math.round(12 * toolbar.getResources().getDisplayMetrics().density);
        button.setPadding(padding, 0, padding, 0);
        TextView text = new TextView(toolbar.getContext());
        text.setId(R.id.icon_toolbar_button);
        text.setText(nameResId);
        button.addView(text);
        toolbar.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return button;
    }
}
