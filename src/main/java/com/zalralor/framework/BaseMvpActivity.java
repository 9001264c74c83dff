/*
 * Ties a presenter's life to the screen: the presenter is created and given this activity as its
 * view right after super.onCreate, and it is detached before super.onDestroy.
 */
package com.zalralor.framework;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

/**
 * A screen driven by a presenter, which is attached from creation to destruction. Views are
 * bound with ButterKnife once the content view is set.
 */
public abstract class BaseMvpActivity<V extends BaseMvpView, P extends BaseMvpPresenter<V>> extends AppCompatActivity
        implements BaseMvpView {

    protected P presenter;

    protected abstract P createPresenter();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
        // An unchecked cast: the subclass must itself implement V, or the presenter holds a view
        // of the wrong type.
        presenter.attachView((V) this);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // onContentChanged runs each time setContentView installs a layout, so the fields are
        // bound again to the new views.
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }
}
