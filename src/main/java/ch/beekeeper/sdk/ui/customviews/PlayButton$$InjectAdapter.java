/*
 * Dagger binding that sets the colors field of PlayButton. attach resolves the colors binding by
 * key, getDependencies declares it for member injection, and injectMembers copies its value into
 * the button. attach must run before injectMembers.
 */
package ch.beekeeper.sdk.ui.customviews;

import ch.beekeeper.sdk.core.config.BeekeeperColors;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PlayButton$$InjectAdapter extends Binding<PlayButton> implements MembersInjector<PlayButton> {
  private Binding<BeekeeperColors> colors;

  public PlayButton$$InjectAdapter() {
    // Members-only binding that is not a singleton; it never constructs a PlayButton itself.
    super(null, "members/ch.beekeeper.sdk.ui.customviews.PlayButton", false, PlayButton.class);
  }

  @Override
  public void attach(Linker linker) {
    colors = (Binding<BeekeeperColors>) linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", PlayButton.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(colors);
  }

  @Override
  public void injectMembers(PlayButton object) {
    object.colors = colors.get();
  }

}
