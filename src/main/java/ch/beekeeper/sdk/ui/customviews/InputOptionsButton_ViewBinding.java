/*
 * Binds an InputOptionsButton's three child views and its text color from the given source and
 * resources, and clears the view references on unbind. The constructor does every lookup at once
 * and throws if a required view is missing or has the wrong type.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.res.Resources;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import ch.beekeeper.sdk.ui.R;

public class InputOptionsButton_ViewBinding<T extends InputOptionsButton> implements Unbinder {
  protected T target;

  public InputOptionsButton_ViewBinding(T target, Finder finder, Object source, Resources res, Resources.Theme theme) {
    this.target = target;

    target.container = finder.findRequiredViewAsType(source, R.id.button_container, "field 'container'", FrameLayout.class);
    target.mainText = finder.findRequiredViewAsType(source, R.id.button_text, "field 'mainText'", TextView.class);
    target.secondaryText = finder.findRequiredViewAsType(source, R.id.button_text_secondary, "field 'secondaryText'", TextView.class);

    // The color is resolved against the theme and stored as a plain int, so unbind leaves it in
    // place.
    target.buttonTextColor = Utils.getColor(res, theme, R.color.input_options_button_text);
  }

  @Override public void unbind() {
    T target = this.target;
    // unbind nulls the target field at the end, so a second call fails here with
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.container = null;
    target.mainText = null;
    target.secondaryText = null;

    this.target = null;
  }
}
