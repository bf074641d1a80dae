/*
 * Dagger binding that builds DraftsDatabase. attach must run first to resolve the RealmFactory
 * binding. getDependencies then reports that binding to the graph, and get passes its instance to
 * the constructor, creating a new DraftsDatabase on each call.
 */
package ch.beekeeper.sdk.core.database;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Injector for ch.beekeeper.sdk.core.database.DraftsDatabase
 */
public final class DraftsDatabase$$InjectAdapter extends Binding<DraftsDatabase> implements Provider<DraftsDatabase> {
  private Binding<RealmFactory> realmFactory;

  public DraftsDatabase$$InjectAdapter() {
    // The false argument marks the binding as not a singleton, which matches get building a fresh
    // object on each call.
    super("ch.beekeeper.sdk.core.database.DraftsDatabase", "members/ch.beekeeper.sdk.core.database.DraftsDatabase", false, DraftsDatabase.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    realmFactory = (Binding<RealmFactory>) linker.requestBinding("ch.beekeeper.sdk.core.database.RealmFactory", DraftsDatabase.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(realmFactory);
  }

  @Override
  public DraftsDatabase get() {
    // realmFactory is only set by attach, so calling get before linking fails here.
    DraftsDatabase result = new DraftsDatabase(realmFactory.get());
    return result;
  }

}
