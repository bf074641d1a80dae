/*
 * Sets an Illustration's icon, title and text fields to views found by id in the source, and sets
 * them back to null on unbind.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;

public class Illustration_ViewBinding<T extends Illustration> implements Unbinder {
  protected T target;

  public Illustration_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup requires the view and casts it to the given type; the quoted field name appears
    // in the failure message.
    target.iconView = finder.findRequiredViewAsType(source, R.id.illustration_icon, "field 'iconView'", ImageView.class);
    target.titleView = finder.findRequiredViewAsType(source, R.id.illustration_title, "field 'titleView'", TextView.class);
    target.textView = finder.findRequiredViewAsType(source, R.id.illustration_text, "field 'textView'", TextView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iconView = null;
    target.titleView = null;
    target.textView = null;

    this.target = null;
  }
}
