/*
 * On construction, looks up five header views in the source, each by id and expected class,
 * assigns them to the activity's fields and reads one integer resource into filterPercentage.
 * unbind later nulls the five view fields and drops the target reference, so each binding can be
 * unbound once.
 */
package ch.beekeeper.sdk.ui.activities;

import android.content.res.Resources;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;

/**
 * Binds the collapsing header views; each is required. The filter percentage is an integer
 * resource and stays set after unbind.
 */
public class StreamDetailsActivity_ViewBinding<T extends StreamDetailsActivity> implements Unbinder {
  protected T target;

  public StreamDetailsActivity_ViewBinding(T target, Finder finder, Object source, Resources res) {
    this.target = target;

    // The description string names the field in the error raised when a view is missing or has
    // another class.
    target.imageView = finder.findRequiredViewAsType(source, R.id.stream_image, "field 'imageView'", ImageView.class);
    target.appBar = finder.findRequiredViewAsType(source, R.id.app_bar, "field 'appBar'", AppBarLayout.class);
    target.collapsingToolbar = finder.findRequiredViewAsType(source, R.id.collapsing_toolbar, "field 'collapsingToolbar'", CollapsingToolbarLayout.class);
    target.toolbar = finder.findRequiredViewAsType(source, R.id.transparent_toolbar, "field 'toolbar'", Toolbar.class);
    target.descriptionView = finder.findRequiredViewAsType(source, R.id.stream_description, "field 'descriptionView'", TextView.class);

    // Read once here; the value is whatever the resource holds for the current configuration.
    target.filterPercentage = res.getInteger(R.integer.stream_image_filter_percentage);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Target is null once a first unbind has finished, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageView = null;
    target.appBar = null;
    target.collapsingToolbar = null;
    target.toolbar = null;
    target.descriptionView = null;

    this.target = null;
  }
}
