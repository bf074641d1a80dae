/*
 * Dagger binding that creates AuthenticationFragment instances and fills their six injected
 * fields. The linker first calls attach, which requests a binding for each field type by its class
 * name. getDependencies then reports those bindings as members-injection dependencies. get builds
 * a fragment with the no-argument constructor, and injectMembers copies each binding's value into
 * the matching package-private field. attach must run before get or injectMembers, since the
 * binding fields stay null until then.
 */
package ch.beekeeper.sdk.ui.authentication;

import ch.beekeeper.sdk.core.analytics.Analytics;
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials;
import ch.beekeeper.sdk.core.client.v2.BeekeeperClient;
import ch.beekeeper.sdk.core.config.BeekeeperConfig;
import ch.beekeeper.sdk.core.database.RealmFactory;
import ch.beekeeper.sdk.core.preferences.BeekeeperPreferences;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing members injected into AuthenticationFragment.
 */
public final class AuthenticationFragment$$InjectAdapter extends Binding<AuthenticationFragment>
    implements Provider<AuthenticationFragment>, MembersInjector<AuthenticationFragment> {
  private Binding<BeekeeperClient> client;
  private Binding<BeekeeperPreferences> preferences;
  private Binding<BeekeeperConfig> beekeeperConfig;
  private Binding<RealmFactory> realmFactory;
  private Binding<BeekeeperCredentials> credentials;
  private Binding<Analytics> analytics;

  public AuthenticationFragment$$InjectAdapter() {
    // The first key names the class for provision and the second names it for members injection;
    // false marks the binding as not a singleton, so each get builds a new fragment.
    super("ch.beekeeper.sdk.ui.authentication.AuthenticationFragment", "members/ch.beekeeper.sdk.ui.authentication.AuthenticationFragment", false, AuthenticationFragment.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    client = (Binding<BeekeeperClient>) linker.requestBinding("ch.beekeeper.sdk.core.client.v2.BeekeeperClient", AuthenticationFragment.class, getClass().getClassLoader());
    preferences = (Binding<BeekeeperPreferences>) linker.requestBinding("ch.beekeeper.sdk.core.preferences.BeekeeperPreferences", AuthenticationFragment.class, getClass().getClassLoader());
    beekeeperConfig = (Binding<BeekeeperConfig>) linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperConfig", AuthenticationFragment.class, getClass().getClassLoader());
    realmFactory = (Binding<RealmFactory>) linker.requestBinding("ch.beekeeper.sdk.core.database.RealmFactory", AuthenticationFragment.class, getClass().getClassLoader());
    credentials = (Binding<BeekeeperCredentials>) linker.requestBinding("ch.beekeeper.sdk.core.authentication.BeekeeperCredentials", AuthenticationFragment.class, getClass().getClassLoader());
    analytics = (Binding<Analytics>) linker.requestBinding("ch.beekeeper.sdk.core.analytics.Analytics", AuthenticationFragment.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only members-injection dependencies are listed; getBindings stays empty because the
    // constructor takes no arguments.
    injectMembersBindings.add(client);
    injectMembersBindings.add(preferences);
    injectMembersBindings.add(beekeeperConfig);
    injectMembersBindings.add(realmFactory);
    injectMembersBindings.add(credentials);
    injectMembersBindings.add(analytics);
  }

  @Override
  public AuthenticationFragment get() {
    AuthenticationFragment result = new AuthenticationFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AuthenticationFragment object) {
    // Field order matches attach. A new injected field on the fragment needs a matching line in
    // attach, in getDependencies and here.
    object.client = client.get();
    object.preferences = preferences.get();
    object.beekeeperConfig = beekeeperConfig.get();
    object.realmFactory = realmFactory.get();
    object.credentials = credentials.get();
    object.analytics = analytics.get();
  }
}
