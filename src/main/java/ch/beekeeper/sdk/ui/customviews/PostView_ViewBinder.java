/*
 * Creates a PostView_ViewBinding, whose constructor binds the views and whose unbind clears them.
 */
package ch.beekeeper.sdk.ui.customviews;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PostView_ViewBinder implements ViewBinder<PostView> {
  @Override public Unbinder bind(Finder finder, PostView target, Object source) {
    return new PostView_ViewBinding<>(target, finder, source);
  }
}
