/*
 * Binds ComposerMediumFragment by creating a ComposerMediumFragment_ViewBinding for the given
 * target and source and returning it as its Unbinder.
 */
package ch.beekeeper.sdk.ui.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ComposerMediumFragment_ViewBinder implements ViewBinder<ComposerMediumFragment> {
  @Override public Unbinder bind(Finder finder, ComposerMediumFragment target, Object source) {
    return new ComposerMediumFragment_ViewBinding<>(target, finder, source);
  }
}
