/*
 * Returns a new StreamsFragment_ViewBinding for each bind call; that object fills the fragment's
 * view fields and later clears them through unbind.
 */
package ch.beekeeper.sdk.ui.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class StreamsFragment_ViewBinder implements ViewBinder<StreamsFragment> {
  @Override
  public Unbinder bind(Finder finder, StreamsFragment target, Object source) {
    return new StreamsFragment_ViewBinding<>(target, finder, source);
  }
}
