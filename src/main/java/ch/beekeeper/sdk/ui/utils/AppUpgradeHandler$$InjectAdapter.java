/*
 * Supplies the preferences and config fields of an AppUpgradeHandler from the dependency graph.
 * attach resolves one binding per field by its class-name key, and getDependencies reports both as
 * members-injection dependencies. injectMembers copies each binding's current value into the
 * object, so attach must run before injectMembers.
 */
package ch.beekeeper.sdk.ui.utils;

import ch.beekeeper.sdk.core.config.BeekeeperConfig;
import ch.beekeeper.sdk.core.preferences.BeekeeperPreferences;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class AppUpgradeHandler$$InjectAdapter extends Binding<AppUpgradeHandler>
    implements MembersInjector<AppUpgradeHandler> {
  private Binding<BeekeeperPreferences> preferences;
  private Binding<BeekeeperConfig> config;

  /** Constructs a new instance. */
  public AppUpgradeHandler$$InjectAdapter() {
    // No provider key is given because only members are injected, and false marks the binding as
    // not a singleton.
    super(null, "members/ch.beekeeper.sdk.ui.utils.AppUpgradeHandler", false, AppUpgradeHandler.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(final Linker linker) {
    preferences = (Binding<BeekeeperPreferences>) linker.requestBinding("ch.beekeeper.sdk.core.preferences.BeekeeperPreferences",
        AppUpgradeHandler.class, getClass().getClassLoader());
    config = (Binding<BeekeeperConfig>) linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperConfig",
        AppUpgradeHandler.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(final Set<Binding<?>> getBindings,
      final Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(preferences);
    injectMembersBindings.add(config);
  }

  @Override
  public void injectMembers(final AppUpgradeHandler object) {
    object.preferences = preferences.get();
    object.config = config.get();
  }
}
