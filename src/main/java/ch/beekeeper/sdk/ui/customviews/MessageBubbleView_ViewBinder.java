/*
 * Resolves the context from the source through the finder and hands its resources and theme to the
 * binding, so colours and dimensions match that context.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Builds the binding that fills MessageBubbleView's views, colours and dimensions, the colours
 * resolved with the source's theme.
 */
@SuppressWarnings("ALL")
public final class MessageBubbleView_ViewBinder implements ViewBinder<MessageBubbleView> {
  @Override public Unbinder bind(Finder finder, MessageBubbleView target, Object source) {
    Context context = finder.getContext(source);
    return new MessageBubbleView_ViewBinding<>(target, finder, source, context.getResources(), context.getTheme());
  }
}
