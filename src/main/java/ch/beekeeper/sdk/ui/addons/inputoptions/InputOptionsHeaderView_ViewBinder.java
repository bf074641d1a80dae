/*
 * Binds an InputOptionsHeaderView by creating its view binding from the given finder and source;
 * the returned Unbinder later clears those fields.
 */
package ch.beekeeper.sdk.ui.addons.inputoptions;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class InputOptionsHeaderView_ViewBinder implements ViewBinder<InputOptionsHeaderView> {
  @Override public Unbinder bind(Finder finder, InputOptionsHeaderView target, Object source) {
    return new InputOptionsHeaderView_ViewBinding<>(target, finder, source);
  }
}
