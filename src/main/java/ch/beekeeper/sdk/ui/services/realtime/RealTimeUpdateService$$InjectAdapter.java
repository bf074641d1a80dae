/*
 * Dagger binding that creates RealTimeUpdateService instances and fills their three injected
 * fields. The linker first calls attach, which looks up the bindings for the client, the
 * preferences and the Realm factory by their type keys. getDependencies reports those bindings as
 * members-injection dependencies. get or injectMembers then reads each binding and assigns the
 * service's package-private fields, so attach must run before either of them.
 */
package ch.beekeeper.sdk.ui.services.realtime;

import ch.beekeeper.sdk.core.client.v2.BeekeeperClient;
import ch.beekeeper.sdk.core.database.RealmFactory;
import ch.beekeeper.sdk.core.preferences.BeekeeperPreferences;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class RealTimeUpdateService$$InjectAdapter extends Binding<RealTimeUpdateService> implements Provider<RealTimeUpdateService>, MembersInjector<RealTimeUpdateService> {
  private Binding<BeekeeperClient> client;
  private Binding<BeekeeperPreferences> preferences;
  private Binding<RealmFactory> realmFactory;

  public RealTimeUpdateService$$InjectAdapter() {
    // The false argument marks the binding as not a singleton, so each get() call builds a new
    // service; the second key is the members-injection key for the same class.
    super("ch.beekeeper.sdk.ui.services.realtime.RealTimeUpdateService", "members/ch.beekeeper.sdk.ui.services.realtime.RealTimeUpdateService", false,RealTimeUpdateService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    client = (Binding<BeekeeperClient>) linker.requestBinding("ch.beekeeper.sdk.core.client.v2.BeekeeperClient", RealTimeUpdateService.class, getClass().getClassLoader());
    preferences = (Binding<BeekeeperPreferences>) linker.requestBinding("ch.beekeeper.sdk.core.preferences.BeekeeperPreferences", RealTimeUpdateService.class, getClass().getClassLoader());
    realmFactory = (Binding<RealmFactory>) linker.requestBinding("ch.beekeeper.sdk.core.database.RealmFactory", RealTimeUpdateService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three go into the members-injection set because they are assigned to fields rather than
    // passed to a constructor.
    injectMembersBindings.add(client);
    injectMembersBindings.add(preferences);
    injectMembersBindings.add(realmFactory);
  }

  @Override
  public RealTimeUpdateService get() {
    RealTimeUpdateService result = new RealTimeUpdateService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RealTimeUpdateService object) {
    object.client = client.get();
    object.preferences = preferences.get();
    object.realmFactory = realmFactory.get();
  }

}
