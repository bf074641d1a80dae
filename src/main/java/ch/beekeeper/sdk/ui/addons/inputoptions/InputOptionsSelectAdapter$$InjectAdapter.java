/*
 * Injects members into an existing InputOptionsSelectAdapter. attach resolves a binding for
 * BeekeeperColors and the members binding of the HeaderFooterAdapter superclass, and
 * getDependencies reports both as members-injection dependencies. injectMembers then sets the
 * colors field and delegates to the superclass injection. attach has to run before injectMembers,
 * because both bindings are null until then.
 */
package ch.beekeeper.sdk.ui.addons.inputoptions;

import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.ui.adapters.HeaderFooterAdapter;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class InputOptionsSelectAdapter$$InjectAdapter extends Binding<InputOptionsSelectAdapter> implements MembersInjector<InputOptionsSelectAdapter> {
  private Binding<BeekeeperColors> colors;
  private Binding<HeaderFooterAdapter> supertype;

  public InputOptionsSelectAdapter$$InjectAdapter() {
    // No provide key is passed, so this binding only fills fields on an instance created
    // elsewhere, such as the adapter injecting itself in its constructor.
    super(null, "members/ch.beekeeper.sdk.ui.addons.inputoptions.InputOptionsSelectAdapter", false, InputOptionsSelectAdapter.class);
  }

  @Override
  public void attach(Linker linker) {
    colors = (Binding<BeekeeperColors>) linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", InputOptionsSelectAdapter.class, getClass().getClassLoader());
    supertype = (Binding<HeaderFooterAdapter>) linker.requestBinding("members/ch.beekeeper.sdk.ui.adapters.HeaderFooterAdapter", InputOptionsSelectAdapter.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(colors);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(InputOptionsSelectAdapter object) {
    object.colors = colors.get();
    supertype.injectMembers(object);
  }
}
