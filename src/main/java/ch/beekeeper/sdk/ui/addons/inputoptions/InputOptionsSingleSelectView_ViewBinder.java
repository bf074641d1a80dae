/*
 * Binds an InputOptionsSingleSelectView by creating its view binding for the given finder and
 * source and returning it as the Unbinder.
 */
package ch.beekeeper.sdk.ui.addons.inputoptions;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class InputOptionsSingleSelectView_ViewBinder implements ViewBinder<InputOptionsSingleSelectView> {
  @Override public Unbinder bind(Finder finder, InputOptionsSingleSelectView target, Object source) {
    return new InputOptionsSingleSelectView_ViewBinding<>(target, finder, source);
  }
}
