/*
 * ButterKnife entry point that creates a PendingPostView_ViewBinding for the given target and
 * source.
 */
package ch.beekeeper.sdk.ui.customviews;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PendingPostView_ViewBinder implements ViewBinder<PendingPostView> {
  @Override public Unbinder bind(Finder finder, PendingPostView target, Object source) {
    return new PendingPostView_ViewBinding<>(target, finder, source);
  }
}
