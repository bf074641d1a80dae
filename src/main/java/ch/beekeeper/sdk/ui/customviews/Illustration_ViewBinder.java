/*
 * Creates an Illustration_ViewBinding for a target; that object binds the target's three views
 * from the source and later unbinds them.
 */
package ch.beekeeper.sdk.ui.customviews;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

@SuppressWarnings("ALL")
public final class Illustration_ViewBinder implements ViewBinder<Illustration> {
  @Override public Unbinder bind(Finder finder, Illustration target, Object source) {
    return new Illustration_ViewBinding<>(target, finder, source);
  }
}
