/*
 * Looks up the header's container, icon and prompt views by id in the source and assigns them to
 * the target's fields. Each lookup fails if the view is missing or has the wrong type, and the
 * quoted field name identifies it in that error. unbind nulls the fields and the target reference,
 * so calling it a second time throws IllegalStateException.
 */
package ch.beekeeper.sdk.ui.addons.inputoptions;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;

public class InputOptionsHeaderView_ViewBinding<T extends InputOptionsHeaderView> implements Unbinder {
  protected T target;

  public InputOptionsHeaderView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.container = finder.findRequiredViewAsType(source, R.id.input_options_header_container, "field 'container'", LinearLayout.class);
    target.iconView = finder.findRequiredViewAsType(source, R.id.input_options_icon, "field 'iconView'", ImageView.class);
    target.promptView = finder.findRequiredViewAsType(source, R.id.input_options_prompt, "field 'promptView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.container = null;
    target.iconView = null;
    target.promptView = null;

    this.target = null;
  }
}
