/*
 * Dagger 1 member-injection binding for LinkHandler. attach resolves the RealmFactory and
 * BeekeeperCredentials bindings by key through the linker, and getDependencies reports both as
 * member-injection dependencies. injectMembers then copies their values into LinkHandler's
 * package-private fields. attach must run before injectMembers, since both binding fields stay
 * null until then.
 */
package ch.beekeeper.sdk.ui.utils;

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials;
import ch.beekeeper.sdk.core.database.RealmFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class LinkHandler$$InjectAdapter extends Binding<LinkHandler> implements MembersInjector<LinkHandler> {
  private Binding<RealmFactory> realmFactory;
  private Binding<BeekeeperCredentials> credentials;

  /**
   * The null provide key and the "members/" key make this binding only fill fields of an existing
   * instance, never construct one; false marks it as not a singleton.
   */
  public LinkHandler$$InjectAdapter() {
    super(null, "members/ch.beekeeper.sdk.ui.utils.LinkHandler", false, LinkHandler.class);
  }

  @Override public void attach(Linker linker) {
    realmFactory = (Binding<RealmFactory>) linker.requestBinding("ch.beekeeper.sdk.core.database.RealmFactory", LinkHandler.class, getClass().getClassLoader());
    credentials = (Binding<BeekeeperCredentials>) linker.requestBinding("ch.beekeeper.sdk.core.authentication.BeekeeperCredentials", LinkHandler.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(realmFactory);
    injectMembersBindings.add(credentials);
  }

  @Override public void injectMembers(LinkHandler object) {
    object.realmFactory = realmFactory.get();
    object.credentials = credentials.get();
  }
}
