/*
 * Binds ImageFragment's image view, circular progress view and play button overlay from the source
 * when constructed, and clears all three plus the held target on unbind. Each lookup is required,
 * so a missing id fails the bind, and a second unbind throws.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.customviews.ThemedCircularProgressBar;

public class ImageFragment_ViewBinding<T extends ImageFragment> implements Unbinder {
  protected T target;

  public ImageFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.imageView = finder.findRequiredViewAsType(source, R.id.beekeeper_image_view, "field 'imageView'", ImageView.class);
    target.progressView = finder.findRequiredViewAsType(source, R.id.beekeeper_image_progress, "field 'progressView'", ThemedCircularProgressBar.class);
    // Kept as a plain View, so no type check is made.
    target.playButton = finder.findRequiredView(source, R.id.play_button_overlay, "field 'playButton'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageView = null;
    target.progressView = null;
    target.playButton = null;

    this.target = null;
  }
}
