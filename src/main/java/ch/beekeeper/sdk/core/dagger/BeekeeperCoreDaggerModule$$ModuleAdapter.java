/*
 * Dagger 1 uses this adapter to bind six types to the provider methods of a
 * BeekeeperCoreDaggerModule instance. getBindings receives that module instance and puts one
 * adapter per provided type into the binding map, keyed by the type's fully qualified name. Each
 * adapter keeps the module and calls the matching provider method whenever get() is invoked. Every
 * binding is flagged as a library binding. All of them are also flagged as singletons except
 * RealmFactory, which mirrors the @Singleton annotations on the module's methods.
 */
package ch.beekeeper.sdk.core.dagger;

import android.content.Context;

import ch.beekeeper.sdk.core.analytics.Analytics;
import ch.beekeeper.sdk.core.application.BeekeeperCoreApplication;
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials;
import ch.beekeeper.sdk.core.database.RealmFactory;
import ch.beekeeper.sdk.core.preferences.BeekeeperPreferences;

import dagger.internal.Binding;
import dagger.internal.ModuleAdapter;

import java.util.Map;

import javax.inject.Provider;

/**
 * A manifestation of {@link BeekeeperCoreDaggerModule} for Dagger's internal use only.
 */
public final class BeekeeperCoreDaggerModule$$ModuleAdapter extends ModuleAdapter<BeekeeperCoreDaggerModule> {
  /**
   * The "members/" prefix makes this a members-injection key for BeekeeperCoreApplication rather
   * than a provided-instance key. It matches the module's injects attribute.
   */
  private static final String[] INJECTS = { "members/ch.beekeeper.sdk.core.application.BeekeeperCoreApplication" };
  /**
   * Both arrays are empty: the module has no static injections and includes no other modules.
   */
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] {
  };
  private static final Class<?>[] INCLUDES = new Class<?>[] {
  };

  public BeekeeperCoreDaggerModule$$ModuleAdapter() {
    // The flags mirror @Module(library = true, complete = false): overrides is off, the graph may
    // depend on bindings from other modules, and unused bindings are tolerated.
    super(BeekeeperCoreDaggerModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, /*complete*/ false, /*library*/ true);
  }

  @Override public void getBindings(Map<String, Binding<?>> bindings, BeekeeperCoreDaggerModule module) {
    // Each key is the fully qualified name of the provided type, and requests for that type are
    // matched against it. Every adapter shares the same module instance passed in here.
    bindings.put("ch.beekeeper.sdk.core.application.BeekeeperCoreApplication", new ProvideAppProvidesAdapter(module));
    bindings.put("android.content.Context", new ProvideContextProvidesAdapter(module));
    bindings.put("ch.beekeeper.sdk.core.preferences.BeekeeperPreferences", new ProvideBeekeeperPreferencesProvidesAdapter(module));
    bindings.put("ch.beekeeper.sdk.core.authentication.BeekeeperCredentials", new ProvideBeekeeperCredentialsProvidesAdapter(module));
    bindings.put("ch.beekeeper.sdk.core.database.RealmFactory", new ProvideRealmFactoryProvidesAdapter(module));
    bindings.put("ch.beekeeper.sdk.core.analytics.Analytics", new ProvideAnalyticsProvidesAdapter(module));
  }

  /**
   * A {@link Binding<ch.beekeeper.sdk.core.application.BeekeeperCoreApplication>} implementation which satisfies
   * Dagger's infrastructure requirements for the provider method {@link BeekeeperCoreDaggerModule#provideApp()}.
   */
  public static final class ProvideAppProvidesAdapter extends Binding<BeekeeperCoreApplication> implements Provider<BeekeeperCoreApplication> {
    /**
     * This is the module instance whose provider method get() delegates to.
     */
    private final BeekeeperCoreDaggerModule module;

    public ProvideAppProvidesAdapter(BeekeeperCoreDaggerModule module) {
      // The super arguments are the provides key, no members key, the singleton flag set to true,
      // and a description naming the provider method that requires this binding.
      super("ch.beekeeper.sdk.core.application.BeekeeperCoreApplication", null, true, "ch.beekeeper.sdk.core.dagger.BeekeeperCoreDaggerModule.provideApp()");
      this.module = module;
      // This marks the binding as library-owned, consistent with the adapter-level library flag.
      setLibrary(true);
    }

    /**
     * Each call goes straight to the module. Keeping a single instance for the singleton flag is
     * left to Dagger's handling of singleton bindings, not done here.
     */
    @Override public BeekeeperCoreApplication get() {
      return module.provideApp();
    }
  }

  /**
   * A {@link Binding<android.content.Context>} implementation which satisfies
   * Dagger's infrastructure requirements for the provider method {@link BeekeeperCoreDaggerModule#provideContext()}.
   */
  public static final class ProvideContextProvidesAdapter extends Binding<Context> implements Provider<Context> {
    private final BeekeeperCoreDaggerModule module;

    public ProvideContextProvidesAdapter(BeekeeperCoreDaggerModule module) {
      // This key is android.content.Context, so any request for a Context resolves to the module's
      // Application.
      super("android.content.Context", null, true, "ch.beekeeper.sdk.core.dagger.BeekeeperCoreDaggerModule.provideContext()");
      this.module = module;
      setLibrary(true);
    }

    @Override public Context get() {
      // This returns the module's stored Application, typed as Context.
      return module.provideContext();
    }
  }

  /**
   * A {@link Binding<ch.beekeeper.sdk.core.preferences.BeekeeperPreferences>} implementation which satisfies
   * Dagger's infrastructure requirements for the provider method {@link BeekeeperCoreDaggerModule#provideBeekeeperPreferences()}.
   */
  public static final class ProvideBeekeeperPreferencesProvidesAdapter extends Binding<BeekeeperPreferences> implements Provider<BeekeeperPreferences> {
    private final BeekeeperCoreDaggerModule module;

    public ProvideBeekeeperPreferencesProvidesAdapter(BeekeeperCoreDaggerModule module) {
      super("ch.beekeeper.sdk.core.preferences.BeekeeperPreferences", null, true, "ch.beekeeper.sdk.core.dagger.BeekeeperCoreDaggerModule.provideBeekeeperPreferences()");
      this.module = module;
      setLibrary(true);
    }

    @Override public BeekeeperPreferences get() {
      // The module constructs a new BeekeeperPreferences around the Application. Because the
      // binding is a singleton, that construction is expected once per graph.
      return module.provideBeekeeperPreferences();
    }
  }

  /**
   * A {@link Binding<ch.beekeeper.sdk.core.authentication.BeekeeperCredentials>} implementation which satisfies
   * Dagger's infrastructure requirements for the provider method {@link BeekeeperCoreDaggerModule#provideBeekeeperCredentials()}.
   */
  public static final class ProvideBeekeeperCredentialsProvidesAdapter extends Binding<BeekeeperCredentials> implements Provider<BeekeeperCredentials> {
    private final BeekeeperCoreDaggerModule module;

    public ProvideBeekeeperCredentialsProvidesAdapter(BeekeeperCoreDaggerModule module) {
      super("ch.beekeeper.sdk.core.authentication.BeekeeperCredentials", null, true, "ch.beekeeper.sdk.core.dagger.BeekeeperCoreDaggerModule.provideBeekeeperCredentials()");
      this.module = module;
      setLibrary(true);
    }

    @Override public BeekeeperCredentials get() {
      // This delegates to the module, which creates a BeekeeperCredentials with no arguments.
      return module.provideBeekeeperCredentials();
    }
  }

  /**
   * A {@link Binding<ch.beekeeper.sdk.core.database.RealmFactory>} implementation which satisfies
   * Dagger's infrastructure requirements for the provider method {@link BeekeeperCoreDaggerModule#provideRealmFactory()}.
   */
  public static final class ProvideRealmFactoryProvidesAdapter extends Binding<RealmFactory> implements Provider<RealmFactory> {
    private final BeekeeperCoreDaggerModule module;

    public ProvideRealmFactoryProvidesAdapter(BeekeeperCoreDaggerModule module) {
      // The singleton flag is false here, unlike the other five bindings. This matches
      // provideRealmFactory lacking @Singleton, so each injection gets a fresh RealmFactory.
      super("ch.beekeeper.sdk.core.database.RealmFactory", null, false, "ch.beekeeper.sdk.core.dagger.BeekeeperCoreDaggerModule.provideRealmFactory()");
      this.module = module;
      setLibrary(true);
    }

    @Override public RealmFactory get() {
      // Each call yields a new RealmFactory built on the Application.
      return module.provideRealmFactory();
    }
  }

  /**
   * A {@link Binding<ch.beekeeper.sdk.core.analytics.Analytics>} implementation which satisfies
   * Dagger's infrastructure requirements for the provider method {@link BeekeeperCoreDaggerModule#provideAnalytics()}.
   */
  public static final class ProvideAnalyticsProvidesAdapter extends Binding<Analytics> implements Provider<Analytics> {
    private final BeekeeperCoreDaggerModule module;

    public ProvideAnalyticsProvidesAdapter(BeekeeperCoreDaggerModule module) {
      super("ch.beekeeper.sdk.core.analytics.Analytics", null, true, "ch.beekeeper.sdk.core.dagger.BeekeeperCoreDaggerModule.provideAnalytics()");
      this.module = module;
      setLibrary(true);
    }

    @Override public Analytics get() {
      // This delegates to the module, which creates an Analytics with no arguments.
      return module.provideAnalytics();
    }
  }
}
