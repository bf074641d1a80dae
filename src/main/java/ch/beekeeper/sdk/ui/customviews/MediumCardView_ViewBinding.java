/*
 * Looks up MediumCardView's six child views in the source and assigns them to its fields, throwing
 * if a required view is missing or has the wrong type. unbind sets those fields and the target to
 * null, so calling it twice throws IllegalStateException.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;

public class MediumCardView_ViewBinding<T extends MediumCardView> implements Unbinder {
  protected T target;

  public MediumCardView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.imageView = finder.findRequiredViewAsType(source, R.id.image, "field 'imageView'", GlideImageView.class);
    target.playButton = finder.findRequiredViewAsType(source, R.id.play_button, "field 'playButton'", ImageView.class);
    target.errorText = finder.findRequiredViewAsType(source, R.id.error_text, "field 'errorText'", TextView.class);
    target.progressBar = finder.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.alertIcon = finder.findRequiredViewAsType(source, R.id.alert_icon, "field 'alertIcon'", ImageView.class);
    // The overlay is taken as a plain View, so no type is checked for it beyond being present.
    target.overlayContainer = finder.findRequiredView(source, R.id.overlay_container, "field 'overlayContainer'");
  }

  @Override public void unbind() {
    T target = this.target;
    // Guards against a second unbind, because the target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageView = null;
    target.playButton = null;
    target.errorText = null;
    target.progressBar = null;
    target.alertIcon = null;
    target.overlayContainer = null;

    this.target = null;
  }
}
