/*
 * Binds a ButtonOptionViewHolder by creating the view binding that finds its button inside the
 * given source, and returns it as the Unbinder.
 */
package ch.beekeeper.sdk.ui.addons.inputoptions;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class InputOptionsSelectAdapter$ButtonOptionViewHolder_ViewBinder implements ViewBinder<InputOptionsSelectAdapter.ButtonOptionViewHolder> {
  @Override public Unbinder bind(Finder finder, InputOptionsSelectAdapter.ButtonOptionViewHolder target, Object source) {
    return new InputOptionsSelectAdapter$ButtonOptionViewHolder_ViewBinding<>(target, finder, source);
  }
}
