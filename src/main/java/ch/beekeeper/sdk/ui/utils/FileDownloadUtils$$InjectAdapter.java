/*
 * Dagger binding that fills FileDownloadUtils.realmFactory. attach resolves the RealmFactory
 * binding by its key, getDependencies lists it for members injection, and injectMembers assigns
 * the resolved instance, so attach must run first.
 */
package ch.beekeeper.sdk.ui.utils;

import ch.beekeeper.sdk.core.database.RealmFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class FileDownloadUtils$$InjectAdapter extends Binding<FileDownloadUtils> implements MembersInjector<FileDownloadUtils> {
  private Binding<RealmFactory> realmFactory;

  public FileDownloadUtils$$InjectAdapter() {
    // The null provide key registers members injection only; false marks the binding as
    // non-singleton.
    super(null, "members/ch.beekeeper.sdk.ui.utils.FileDownloadUtils", false, FileDownloadUtils.class);
  }

  @Override
  public void attach(Linker linker) {
    realmFactory = (Binding<RealmFactory>) linker.requestBinding("ch.beekeeper.sdk.core.database.RealmFactory", FileDownloadUtils.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(realmFactory);
  }

  @Override
  public void injectMembers(FileDownloadUtils object) {
    object.realmFactory = realmFactory.get();
  }

}
