/*
 * On construction, looks up the options list in the inflated layout by id and expected class and
 * assigns it to the view's field; unbind nulls that field and drops the target.
 */
package ch.beekeeper.sdk.ui.addons.inputoptions;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;

/**
 * Binds InputOptionsSingleSelectView's options list from the inflated layout; the layout must
 * hold a RecyclerView with that id.
 */
public class InputOptionsSingleSelectView_ViewBinding<T extends InputOptionsSingleSelectView> implements Unbinder {
  protected T target;

  public InputOptionsSingleSelectView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.optionsList = finder.findRequiredViewAsType(source, R.id.input_options_options_list, "field 'optionsList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The first unbind sets target to null, so a second call throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.optionsList = null;

    this.target = null;
  }
}
