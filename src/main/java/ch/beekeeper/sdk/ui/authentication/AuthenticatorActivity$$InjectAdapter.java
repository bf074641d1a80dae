/*
 * Dagger binding that builds an AuthenticatorActivity and fills its four injected fields (config,
 * credentials, colors, analytics). attach must run first: it asks the Linker for each dependency's
 * binding by its fully qualified type name. getDependencies then reports those bindings as
 * members-injection dependencies, and get or injectMembers reads a value from each one into the
 * matching field.
 */
package ch.beekeeper.sdk.ui.authentication;

import ch.beekeeper.sdk.core.analytics.Analytics;
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials;
import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.config.BeekeeperConfig;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AuthenticatorActivity$$InjectAdapter extends Binding<AuthenticatorActivity> implements Provider<AuthenticatorActivity>, MembersInjector<AuthenticatorActivity> {
    private Binding<BeekeeperConfig> beekeeperConfig;
    private Binding<BeekeeperCredentials> credentials;
    private Binding<BeekeeperColors> colors;
    private Binding<Analytics> analytics;

    public AuthenticatorActivity$$InjectAdapter() {
      // Passes the provide key (the class name), the members key (prefixed "members/"), false for
      // the singleton flag, and the class. Each get therefore returns a new instance.
      super("ch.beekeeper.sdk.ui.authentication.AuthenticatorActivity", "members/ch.beekeeper.sdk.ui.authentication.AuthenticatorActivity", false, AuthenticatorActivity.class);
    }

    @Override
    public void attach(Linker linker) {
      // The dependencies are looked up by type-name string. If this method has not run, the fields
      // stay null and injectMembers fails with a NullPointerException.
      beekeeperConfig = (Binding<BeekeeperConfig>) linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperConfig", AuthenticatorActivity.class, getClass().getClassLoader());
      credentials = (Binding<BeekeeperCredentials>) linker.requestBinding("ch.beekeeper.sdk.core.authentication.BeekeeperCredentials", AuthenticatorActivity.class, getClass().getClassLoader());
      colors = (Binding<BeekeeperColors>) linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", AuthenticatorActivity.class, getClass().getClassLoader());
      analytics = (Binding<Analytics>) linker.requestBinding("ch.beekeeper.sdk.core.analytics.Analytics", AuthenticatorActivity.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // All four go into the members-injection set and none into the get set, because the activity
      // is built with its no-argument constructor.
      injectMembersBindings.add(beekeeperConfig);
      injectMembersBindings.add(credentials);
      injectMembersBindings.add(colors);
      injectMembersBindings.add(analytics);
    }

    @Override
    public AuthenticatorActivity get() {
      AuthenticatorActivity result = new AuthenticatorActivity();
      // get only creates the activity and then runs the same field injection that injectMembers
      // applies to an existing instance.
      injectMembers(result);
      return result;
    }

    @Override
    public void injectMembers(AuthenticatorActivity object) {
      object.beekeeperConfig = beekeeperConfig.get();
      object.credentials = credentials.get();
      object.colors = colors.get();
      object.analytics = analytics.get();
    }
  }
