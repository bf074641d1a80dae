/*
 * Called by ButterKnife with a MessageBarView target; no resources or theme are needed, and the
 * returned Unbinder undoes the binding.
 */
package ch.beekeeper.sdk.ui.customviews;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Builds the binding that fills MessageBarView's view fields from the given source.
 */
@SuppressWarnings("ALL")
public final class MessageBarView_ViewBinder implements ViewBinder<MessageBarView> {
  @Override public Unbinder bind(Finder finder, MessageBarView target, Object source) {
    return new MessageBarView_ViewBinding<>(target, finder, source);
  }
}
