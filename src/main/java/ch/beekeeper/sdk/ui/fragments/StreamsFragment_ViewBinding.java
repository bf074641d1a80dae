/*
 * Looks up the StreamsFragment's required views in the given source and stores them on the
 * target's fields, then sets those fields back to null on unbind. Every lookup happens in the
 * constructor, and unbind can run only once because it also clears its own target reference.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.support.design.widget.AppBarLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.customviews.StreamBackgroundImageView;
import ch.beekeeper.sdk.ui.customviews.StreamSelectorIcon;
import ch.beekeeper.sdk.ui.customviews.ThemedFloatingActionButton;

public class StreamsFragment_ViewBinding<T extends StreamsFragment> implements Unbinder {
  protected T target;

  public StreamsFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each required lookup throws if the view is absent or of another type, and the quoted text
    // names the field in that error.
    target.floatingActionButton = finder.findRequiredViewAsType(source, R.id.floating_action_button, "field 'floatingActionButton'", ThemedFloatingActionButton.class);
    target.streamHeaderBackground = finder.findRequiredViewAsType(source, R.id.stream_header_background, "field 'streamHeaderBackground'", StreamBackgroundImageView.class);
    target.appBar = finder.findRequiredViewAsType(source, R.id.app_bar, "field 'appBar'", AppBarLayout.class);
    // toolbarWrapper is fetched as a plain view with no type check.
    target.toolbarWrapper = finder.findRequiredView(source, R.id.toolbar_wrapper, "field 'toolbarWrapper'");
    target.streamSelectorIcon = finder.findRequiredViewAsType(source, R.id.stream_selector, "field 'streamSelectorIcon'", StreamSelectorIcon.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call ends here, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.floatingActionButton = null;
    target.streamHeaderBackground = null;
    target.appBar = null;
    target.toolbarWrapper = null;
    target.streamSelectorIcon = null;

    this.target = null;
  }
}
