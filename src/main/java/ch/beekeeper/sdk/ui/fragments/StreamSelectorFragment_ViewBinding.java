/*
 * Sets StreamSelectorFragment's streamsList RecyclerView when constructed and clears it and the
 * held target on unbind. After the first unbind, another call throws IllegalStateException.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;

/**
 * The stream list is required, so a layout without streams_list fails at bind time.
 */
public class StreamSelectorFragment_ViewBinding<T extends StreamSelectorFragment> implements Unbinder {
  protected T target;

  public StreamSelectorFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Also checks that the view is a RecyclerView, and the failure message names the field given
    // here.
    target.streamsList = finder.findRequiredViewAsType(source, R.id.streams_list, "field 'streamsList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.streamsList = null;

    this.target = null;
  }
}
