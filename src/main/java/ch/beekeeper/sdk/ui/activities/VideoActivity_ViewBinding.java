/*
 * Assigns the video view, progress spinner and click interceptor found in source to
 * VideoActivity's fields, failing when any of them is missing. unbind nulls those fields and the
 * target; a second call throws IllegalStateException.
 */
package ch.beekeeper.sdk.ui.activities;

import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.customviews.ThemedCircularProgressBar;

@SuppressWarnings("ALL")
public class VideoActivity_ViewBinding<T extends VideoActivity> implements Unbinder {
  protected T target;

  public VideoActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.videoView = finder.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", VideoView.class);
    target.progressSpinner = finder.findRequiredViewAsType(source, R.id.progress_spinner, "field 'progressSpinner'", ThemedCircularProgressBar.class);
    target.clickInterceptor = finder.findRequiredView(source, R.id.click_interceptor, "field 'clickInterceptor'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.videoView = null;
    target.progressSpinner = null;
    target.clickInterceptor = null;

    this.target = null;
  }
}
