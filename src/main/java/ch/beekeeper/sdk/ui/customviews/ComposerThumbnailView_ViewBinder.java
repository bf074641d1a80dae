/*
 * Binds a composer thumbnail view by taking the resources from the finder's context and passing
 * them with the target and source to a new ComposerThumbnailView_ViewBinding. That binding fills
 * the view's fields and is returned as the Unbinder.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ComposerThumbnailView_ViewBinder implements ViewBinder<ComposerThumbnailView> {
  @Override
  public Unbinder bind(Finder finder, ComposerThumbnailView target, Object source) {
    Resources res = finder.getContext(source).getResources();
    return new ComposerThumbnailView_ViewBinding<>(target, finder, source, res);
  }
}
