/*
 * Gives ButterKnife a ViewBinding that fills ProfileFieldView's bound fields from the given source
 * and can later clear them.
 */
package ch.beekeeper.sdk.ui.customviews;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ProfileFieldView_ViewBinder implements ViewBinder<ProfileFieldView> {
  @Override public Unbinder bind(Finder finder, ProfileFieldView target, Object source) {
    return new ProfileFieldView_ViewBinding<>(target, finder, source);
  }
}
