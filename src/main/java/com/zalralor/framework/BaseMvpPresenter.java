/*
 * Holds its view only between attachView and detachView; getView returns null outside that span,
 * so callers must check it.
 */
package com.zalralor.framework;

/**
 * Drives one view while it is attached.
 */
public class BaseMvpPresenter<V extends BaseMvpView> {

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }
}
