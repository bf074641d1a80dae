/*
 * Creates a SupportActivity_ViewBinding for the given target and source and returns it as the
 * Unbinder that later clears it.
 */
package ch.beekeeper.sdk.ui.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

@SuppressWarnings("ALL")
public final class SupportActivity_ViewBinder implements ViewBinder<SupportActivity> {
  @Override public Unbinder bind(Finder finder, SupportActivity target, Object source) {
    return new SupportActivity_ViewBinding<>(target, finder, source);
  }
}
