/*
 * Binds MediaConfirmationFragment's full-screen GlideImageView on construction and clears it
 * together with the target on unbind. The lookup is required, and unbinding twice throws
 * IllegalStateException.
 */
package ch.beekeeper.sdk.ui.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.customviews.GlideImageView;

public class MediaConfirmationFragment_ViewBinding<T extends MediaConfirmationFragment> implements Unbinder {
  protected T target;

  public MediaConfirmationFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.imageView = finder.findRequiredViewAsType(source, R.id.fullscreen_media, "field 'imageView'", GlideImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageView = null;

    this.target = null;
  }
}
