/*
 * Connects InternalBrowserFragment to ButterKnife binding by returning an
 * InternalBrowserFragment_ViewBinding for the given target, finder and source.
 */
package ch.beekeeper.sdk.ui.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class InternalBrowserFragment_ViewBinder
    implements ViewBinder<InternalBrowserFragment> {
  @Override
  public Unbinder bind(Finder finder, InternalBrowserFragment target, Object source) {
    return new InternalBrowserFragment_ViewBinding<>(target, finder, source);
  }
}
