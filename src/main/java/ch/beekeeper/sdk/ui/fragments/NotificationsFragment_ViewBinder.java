/*
 * Binds a NotificationsFragment: it reads resources and theme from the source's Context and hands
 * them, with the finder and source, to a new NotificationsFragment_ViewBinding, which is returned
 * as the Unbinder.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.content.Context;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NotificationsFragment_ViewBinder implements ViewBinder<NotificationsFragment> {
  @Override
  public Unbinder bind(Finder finder, NotificationsFragment target, Object source) {
    Context context = finder.getContext(source);
    return new NotificationsFragment_ViewBinding<>(target, finder, source, context.getResources(), context.getTheme());
  }
}
