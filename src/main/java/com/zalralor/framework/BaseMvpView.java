package com.zalralor.framework;

/**
 * The view side of a presenter: marks the screens that a BaseMvpPresenter drives.
 */
public interface BaseMvpView {
}
