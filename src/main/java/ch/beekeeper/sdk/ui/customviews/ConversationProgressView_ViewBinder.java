package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Builds the binding that fills ConversationProgressView's views and its background colour, the
 * colour resolved with the source's theme.
 */
@SuppressWarnings("ALL")
public final class ConversationProgressView_ViewBinder implements ViewBinder<ConversationProgressView> {
  @Override public Unbinder bind(Finder finder, ConversationProgressView target, Object source) {
    Context context = finder.getContext(source);
    return new ConversationProgressView_ViewBinding<>(target, finder, source, context.getResources(), context.getTheme());
  }
}
