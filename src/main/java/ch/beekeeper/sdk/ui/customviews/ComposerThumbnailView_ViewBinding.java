/*
 * Fills a composer thumbnail view's fields from its own layout and clears them again on unbind.
 * The constructor looks up each required view by id and attaches a debounced click listener to the
 * whole view that calls onClick. It also reads the thumbnail width in pixels. unbind nulls the
 * view fields and the listener and may run only once.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.res.Resources;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;

public class ComposerThumbnailView_ViewBinding<T extends ComposerThumbnailView> implements Unbinder {
  protected T target;

  public ComposerThumbnailView_ViewBinding(final T target, Finder finder, Object source, Resources res) {
    this.target = target;

    // Each required lookup fails if the id is missing; the quoted field name identifies the field
    // in the error.
    target.imageContainer = finder.findRequiredView(source, R.id.thumbnail_container, "field 'imageContainer'");
    target.imageView = finder.findRequiredViewAsType(source, R.id.thumbnail, "field 'imageView'", GlideImageView.class);
    target.playButton = finder.findRequiredView(source, R.id.play_button_overlay, "field 'playButton'");
    target.overlayContainer = finder.findRequiredView(source, R.id.overlay_container, "field 'overlayContainer'");
    target.alertIcon = finder.findRequiredView(source, R.id.alert_overlay, "field 'alertIcon'");
    target.progressBar = finder.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.progressText = finder.findRequiredViewAsType(source, R.id.progress_text, "field 'progressText'", TextView.class);
    target.textOverlay = finder.findRequiredViewAsType(source, R.id.text_overlay, "field 'textOverlay'", TextView.class);
    // The listener goes on the target itself, so a tap anywhere on the thumbnail reaches onClick;
    // debouncing drops rapid repeat taps.
    target.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });

    target.width = res.getDimensionPixelSize(R.dimen.thumbnail_width);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the target reference is dropped at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageContainer = null;
    target.imageView = null;
    target.playButton = null;
    target.overlayContainer = null;
    target.alertIcon = null;
    target.progressBar = null;
    target.progressText = null;
    target.textOverlay = null;

    // Removing the listener stops clicks from reaching onClick once the view fields are null.
    target.setOnClickListener(null);
    this.target = null;
  }
}
