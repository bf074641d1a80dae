/*
 * Supplies InputOptionsButton's colours dependency. attach asks the linker for the BeekeeperColors
 * binding by its class-name key, getDependencies reports that binding as a member dependency, and
 * injectMembers sets the button's colors field from it. attach must therefore run before
 * injectMembers.
 */
package ch.beekeeper.sdk.ui.customviews;

import ch.beekeeper.sdk.core.config.BeekeeperColors;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class InputOptionsButton$$InjectAdapter extends Binding<InputOptionsButton> implements MembersInjector<InputOptionsButton> {
  private Binding<BeekeeperColors> colors;

  public InputOptionsButton$$InjectAdapter() {
    super(null, "members/ch.beekeeper.sdk.ui.customviews.InputOptionsButton", false, InputOptionsButton.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    colors = (Binding<BeekeeperColors>) linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", InputOptionsButton.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(colors);
  }

  @Override
  public void injectMembers(InputOptionsButton object) {
    object.colors = colors.get();
  }
}
