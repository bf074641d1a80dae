/*
 * Assigns each view field of a profile row holder by finding its id in the source through the
 * Finder. The field name is passed along so a failed lookup can name it. Unbind reverses this by
 * nulling every field and then the target.
 */
package ch.beekeeper.sdk.ui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.customviews.AvatarView;
import ch.beekeeper.sdk.ui.customviews.TintableCheckBox;

/**
 * Binds a profile row's views; all are required, so a row layout missing one fails at bind time.
 */
public class ProfileAdapter$ViewHolder_ViewBinding<T extends ProfileAdapter.ViewHolder> implements Unbinder {
  /**
   * Set to null on unbind, which marks the bindings as cleared.
   */
  protected T target;

  public ProfileAdapter$ViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.alphabet = finder.findRequiredViewAsType(source, R.id.beekeeper_user_alphabet, "field 'alphabet'", TextView.class);
    // Kept as a plain View, so no type check is made.
    target.alphabetDivider = finder.findRequiredView(source, R.id.beekeeper_user_alphabet_divider, "field 'alphabetDivider'");
    target.avatar = finder.findRequiredViewAsType(source, R.id.beekeeper_user_avatar, "field 'avatar'", AvatarView.class);
    target.displayName = finder.findRequiredViewAsType(source, R.id.beekeeper_user_display_name, "field 'displayName'", TextView.class);
    target.displayNameExtension = finder.findRequiredViewAsType(source, R.id.beekeeper_user_display_name_extension, "field 'displayNameExtension'", TextView.class);
    target.checkBox = finder.findRequiredViewAsType(source, R.id.beekeeper_user_checkbox, "field 'checkBox'", TintableCheckBox.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.alphabet = null;
    target.alphabetDivider = null;
    target.avatar = null;
    target.displayName = null;
    target.displayNameExtension = null;
    target.checkBox = null;

    // Drops the holder reference once its fields are cleared.
    this.target = null;
  }
}
