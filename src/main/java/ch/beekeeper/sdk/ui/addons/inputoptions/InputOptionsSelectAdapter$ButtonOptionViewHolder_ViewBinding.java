/*
 * Finds the required InputOptionsButton by id in the source and assigns it to the holder's button
 * field. unbind nulls that field and the target, so a second unbind throws IllegalStateException.
 */
package ch.beekeeper.sdk.ui.addons.inputoptions;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.customviews.InputOptionsButton;

public class InputOptionsSelectAdapter$ButtonOptionViewHolder_ViewBinding<T extends InputOptionsSelectAdapter.ButtonOptionViewHolder> implements Unbinder {
  protected T target;

  public InputOptionsSelectAdapter$ButtonOptionViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.button = finder.findRequiredViewAsType(source, R.id.input_options_button, "field 'button'", InputOptionsButton.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.button = null;

    this.target = null;
  }
}
