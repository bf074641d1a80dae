/*
 * Creates a MediaConfirmationFragment_ViewBinding for the given target and source and returns it
 * as the Unbinder that later clears those bindings.
 */
package ch.beekeeper.sdk.ui.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MediaConfirmationFragment_ViewBinder implements ViewBinder<MediaConfirmationFragment> {
  @Override
  public Unbinder bind(Finder finder, MediaConfirmationFragment target, Object source) {
    return new MediaConfirmationFragment_ViewBinding<>(target, finder, source);
  }
}
