/*
 * Creates a PostPreviewView_ViewBinding for the target, which binds both the base PostView views
 * and the preview's own views.
 */
package ch.beekeeper.sdk.ui.customviews;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PostPreviewView_ViewBinder implements ViewBinder<PostPreviewView> {
  @Override public Unbinder bind(Finder finder, PostPreviewView target, Object source) {
    return new PostPreviewView_ViewBinding<>(target, finder, source);
  }
}
