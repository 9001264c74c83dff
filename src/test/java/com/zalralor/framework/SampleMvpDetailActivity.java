/*
 * Minimal MVP detail activity for tests: it uses a plain presenter and the app's detail layout,
 * fixed to item "song-1" under the "music" controller.
 */
package com.zalralor.framework;

import android.os.Bundle;

import com.zalralor.app_1396.R;

/** A detail screen on the MVP base with a plain presenter, on the app's detail layout. */
public class SampleMvpDetailActivity extends BaseDetailMvpActivity<BaseMvpView, BaseMvpPresenter<BaseMvpView>> {

    @Override
    protected BaseMvpPresenter<BaseMvpView> createPresenter() {
        return new BaseMvpPresenter<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // The item id is assigned before init() runs.
        itemId = "song-1";
        init();
        initAppBar(false);
    }

    @Override
    public String getController() {
        return "music";
    }
}
