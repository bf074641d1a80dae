package ch.beekeeper.sdk.ui.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Returns a new binding that wires ConversationShareActivity's tabs, pager and app bar.
 */
@SuppressWarnings("ALL")
public final class ConversationShareActivity_ViewBinder implements ViewBinder<ConversationShareActivity> {
  @Override public Unbinder bind(Finder finder, ConversationShareActivity target, Object source) {
    return new ConversationShareActivity_ViewBinding<>(target, finder, source);
  }
}
