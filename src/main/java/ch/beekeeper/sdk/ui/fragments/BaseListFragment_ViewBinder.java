/*
 * Entry point ButterKnife calls to bind a BaseListFragment. It takes the Context from the source
 * and passes that Context's resources and theme into a new BaseListFragment_ViewBinding, which
 * does the view and color lookups.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.content.Context;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Also found for list fragments without a binder of their own, since ButterKnife looks up the
 * superclasses.
 */
public final class BaseListFragment_ViewBinder implements ViewBinder<BaseListFragment> {
  @Override
  public Unbinder bind(Finder finder, BaseListFragment target, Object source) {
    Context context = finder.getContext(source);
    return new BaseListFragment_ViewBinding<>(target, finder, source, context.getResources(), context.getTheme());
  }
}
