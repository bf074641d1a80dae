/*
 * Creates a new MediumCardView_ViewBinding for each bind call, and that binding is what unbind
 * later clears.
 */
package ch.beekeeper.sdk.ui.customviews;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MediumCardView_ViewBinder implements ViewBinder<MediumCardView> {
  @Override public Unbinder bind(Finder finder, MediumCardView target, Object source) {
    return new MediumCardView_ViewBinding<>(target, finder, source);
  }
}
