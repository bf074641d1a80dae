/*
 * Looks up the four views that ProfileFieldView binds, assigns them to its fields, and clears them
 * again on unbind. Every lookup is required, so a layout that lacks one of the ids fails at bind
 * time, and the message names the field in quotes.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;

public class ProfileFieldView_ViewBinding<T extends ProfileFieldView> implements Unbinder {
  protected T target;

  public ProfileFieldView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.nameView = finder.findRequiredViewAsType(source, R.id.profile_field_name, "field 'nameView'", TextView.class);
    target.valueContainerView = finder.findRequiredViewAsType(source, R.id.profile_field_value_container, "field 'valueContainerView'", ViewGroup.class);
    target.requiredWarning = finder.findRequiredView(source, R.id.profile_field_required_warning, "field 'requiredWarning'");
    target.requiredIndicator = finder.findRequiredView(source, R.id.profile_field_required_indicator, "field 'requiredIndicator'");
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one nulls target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.nameView = null;
    target.valueContainerView = null;
    target.requiredWarning = null;
    target.requiredIndicator = null;

    this.target = null;
  }
}
