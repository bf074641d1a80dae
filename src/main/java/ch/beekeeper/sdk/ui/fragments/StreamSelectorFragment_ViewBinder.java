/*
 * Passes target, finder and source straight to a new StreamSelectorFragment_ViewBinding; no
 * resources are needed because only a view is bound.
 */
package ch.beekeeper.sdk.ui.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Returns a new binding that wires StreamSelectorFragment's stream list.
 */
@SuppressWarnings("ALL")
public final class StreamSelectorFragment_ViewBinder implements ViewBinder<StreamSelectorFragment> {
  @Override public Unbinder bind(Finder finder, StreamSelectorFragment target, Object source) {
    return new StreamSelectorFragment_ViewBinding<>(target, finder, source);
  }
}
