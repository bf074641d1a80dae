/*
 * Passes the Finder, the activity and the source to a new StreamPostActivity_ViewBinding, whose
 * constructor does the view lookup; the returned Unbinder clears it.
 */
package ch.beekeeper.sdk.ui.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Returns a new binding that wires StreamPostActivity's progress bar.
 */
@SuppressWarnings("ALL")
public final class StreamPostActivity_ViewBinder implements ViewBinder<StreamPostActivity> {
  @Override public Unbinder bind(Finder finder, StreamPostActivity target, Object source) {
    return new StreamPostActivity_ViewBinding<>(target, finder, source);
  }
}
