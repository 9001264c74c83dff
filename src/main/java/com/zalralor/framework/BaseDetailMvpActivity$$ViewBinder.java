/*
 * Binds the view with id toolbar_view into the activity's toolbar field and returns an unbinder
 * that clears that field again. bind finds the required view, casts it, stores it, and hands back
 * the InnerUnbinder made by createUnbinder.
 */
package com.zalralor.framework;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.zalralor.app_1396.R;
import com.zalralor.views.ToolbarView;

public class BaseDetailMvpActivity$$ViewBinder<T extends BaseDetailMvpActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> viewBinding = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_view, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar_view, "field 'toolbar'");
    return viewBinding;
  }

  /**
   * Protected so a subclass binder can return its own unbinder that clears more fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  public static class InnerUnbinder<T extends com.zalralor.framework.BaseDetailMvpActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is nulled after unbind(target), so a second unbind throws instead of touching
      // the activity again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.toolbar = null;
    }
  }
}
