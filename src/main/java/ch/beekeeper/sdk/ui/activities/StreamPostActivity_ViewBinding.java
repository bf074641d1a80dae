/*
 * On construction, looks up the progress bar in the source by id and expected class and assigns it
 * to the activity's field; unbind nulls that field and drops the target.
 */
package ch.beekeeper.sdk.ui.activities;


import butterknife.Unbinder;
import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar;

/**
 * The progress bar is required, so a layout without progress_bar fails at bind time.
 */
public class StreamPostActivity_ViewBinding<T extends StreamPostActivity> implements Unbinder {
  protected T target;

  public StreamPostActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.progressBar = finder.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ThemedSmoothProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The first unbind sets target to null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progressBar = null;

    this.target = null;
  }
}
