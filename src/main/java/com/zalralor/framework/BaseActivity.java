/*
 * Common base for the app's screens: init() fills in the shared managers and must run before a
 * subclass reads prefMan or confMan. initToolBar wires the toolbar_view of the current layout, so
 * it needs setContentView first. It must also come before addTextButtonToToolBar, which adds
 * buttons to that toolbar.
 */
package com.zalralor.framework;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_1396.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.ToolbarView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base screen with the app's managers and the toolbar of the detail layout.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context context;
    protected PreferenceManager prefMan;
    protected ConfigManager confMan;
    protected ToolbarView toolbar;
    /**
     * Every button added through addTextButtonToToolBar, in the order added.
     */
    protected List<View> toolbarButtons = new ArrayList<>();
    protected String imageUrl;
    protected String title;
    protected String commentType;
    protected String itemId;

    protected void init() {
        context = this;
        prefMan = PreferenceManager.get();
        confMan = ConfigManager.get();
    }

    /**
     * Shows title in the toolbar; the up button finishes the screen.
     */
    protected void initToolBar() {
        toolbar = (ToolbarView) findViewById(R.id.toolbar_view);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(title);
        toolbar.findViewById(R.id.up_button_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Adds a text button to the toolbar, in the accent colour when asked.
     */
    protected View addTextButtonToToolBar(int nameId, boolean accent) {
        // The returned view is cast to a LinearLayout whose first child is a TextView; a button of
        // any other shape makes the accent branch throw ClassCastException.
        View button = ViewBuilder.addFontIconToToolBar(toolbar, nameId);
        if (accent) {
            ((TextView) ((LinearLayout) button).getChildAt(0)).setTextColor(ThemeManager.get().getColor(R.string.K_ACCENT_TEXT_COLOR));
        }
        toolbarButtons.add(button);
        return button;
    }
}
