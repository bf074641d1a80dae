/*
 * Binds ComposerMediumFragment's image and play-button views from the source, routes taps on the
 * image to onClickImage, and undoes both in unbind.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.customviews.GlideImageView;

public class ComposerMediumFragment_ViewBinding<T extends ComposerMediumFragment> implements Unbinder {
  protected T target;

  private View fullscreenMediaView;

  public ComposerMediumFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView fails if the layout lacks the view; the description names the field and
    // method in that error.
    view = finder.findRequiredView(source, R.id.fullscreen_media, "field 'imageView' and method 'onClickImage'");
    target.imageView = finder.castView(view, R.id.fullscreen_media, "field 'imageView'", GlideImageView.class);
    // Kept so unbind can remove the click listener.
    fullscreenMediaView = view;
    // DebouncingOnClickListener collapses rapid repeated taps into a single onClickImage call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickImage();
      }
    });
    target.playButton = finder.findRequiredView(source, R.id.play_button_overlay, "field 'playButton'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind a second time throws, because target is cleared at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageView = null;
    target.playButton = null;

    fullscreenMediaView.setOnClickListener(null);
    fullscreenMediaView = null;

    this.target = null;
  }
}
