/*
 * Adds the app bar binding on top of the base list bindings and clears it again after the base
 * unbind.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.content.res.Resources;
import android.support.design.widget.AppBarLayout;

import butterknife.internal.Finder;

import ch.beekeeper.sdk.ui.R;

public class NotificationsFragment_ViewBinding<T extends NotificationsFragment> extends BaseListFragment_ViewBinding<T> {
  public NotificationsFragment_ViewBinding(T target, Finder finder, Object source, Resources res,
      Resources.Theme theme) {
    super(target, finder, source, res, theme);

    target.appBar = finder.findRequiredViewAsType(source, R.id.app_bar, "field 'appBar'", AppBarLayout.class);
  }

  @Override
  public void unbind() {
    // Kept in a local before super.unbind runs, so appBar can still be cleared on the same target
    // afterward.
    T target = this.target;

    super.unbind();

    target.appBar = null;
  }
}
