/*
 * Needs only Resources and no theme, because the binding reads dimensions but no colors. It takes
 * them from the source's Context and returns the new binding as the Unbinder.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Builds the binding for StreamDetailsFragment's views and label spacings.
 */
@SuppressWarnings("ALL")
public final class StreamDetailsFragment_ViewBinder implements ViewBinder<StreamDetailsFragment> {
  @Override public Unbinder bind(Finder finder, StreamDetailsFragment target, Object source) {
    Resources res = finder.getContext(source).getResources();
    return new StreamDetailsFragment_ViewBinding<>(target, finder, source, res);
  }
}
