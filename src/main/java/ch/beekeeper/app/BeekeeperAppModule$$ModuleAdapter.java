/*
 * Describes BeekeeperAppModule to Dagger's runtime. The constructor hands ModuleAdapter the module
 * class, the one injection key, no static injections and BeekeeperUiModule as the included module.
 */
package ch.beekeeper.app;

import ch.beekeeper.sdk.ui.dagger.BeekeeperUiModule;

import dagger.internal.ModuleAdapter;

/**
 * A manifestation of {@link BeekeeperAppModule} for Dagger's internal use only.
 */
public final class BeekeeperAppModule$$ModuleAdapter extends ModuleAdapter<BeekeeperAppModule> {
  /**
   * Uses Dagger's members/ prefix with the fully qualified class name, matching the module's
   * injects entry.
   */
  private static final String[] INJECTS = { "members/ch.beekeeper.app.BeekeeperApplication", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { BeekeeperUiModule.class, };

  public BeekeeperAppModule$$ModuleAdapter() {
    // Flags mirror the module annotation: no overrides, not complete, not a library.
    super(BeekeeperAppModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, false /*complete*/, false /*library*/);
  }
}
