/*
 * Creates the binding that fills a profile row holder's view fields.
 */
package ch.beekeeper.sdk.ui.adapters;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Entry point that binds a ProfileAdapter.ViewHolder's view fields from the given source.
 */
@SuppressWarnings("ALL")
public final class ProfileAdapter$ViewHolder_ViewBinder implements ViewBinder<ProfileAdapter.ViewHolder> {
  @Override public Unbinder bind(Finder finder, ProfileAdapter.ViewHolder target, Object source) {
    // The returned Unbinder clears those fields again.
    return new ProfileAdapter$ViewHolder_ViewBinding<>(target, finder, source);
  }
}
