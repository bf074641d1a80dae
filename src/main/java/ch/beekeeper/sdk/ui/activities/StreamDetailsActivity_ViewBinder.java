/*
 * Gets the Resources from the source's context through the Finder and passes them, with the
 * activity, to a new StreamDetailsActivity_ViewBinding, which needs them to read an integer
 * resource.
 */
package ch.beekeeper.sdk.ui.activities;

import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Builds the binding for StreamDetailsActivity's header views and image filter percentage.
 */
@SuppressWarnings("ALL")
public final class StreamDetailsActivity_ViewBinder implements ViewBinder<StreamDetailsActivity> {
  @Override public Unbinder bind(Finder finder, StreamDetailsActivity target, Object source) {
    Resources res = finder.getContext(source).getResources();
    return new StreamDetailsActivity_ViewBinding<>(target, finder, source, res);
  }
}
