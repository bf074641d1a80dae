package ch.beekeeper.sdk.ui.fragments;

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding that creates an {@link InternalBrowserFragment} and injects its members.
 */
public final class InternalBrowserFragment$$InjectAdapter extends Binding<InternalBrowserFragment>
    implements Provider<InternalBrowserFragment>, MembersInjector<InternalBrowserFragment> {
  /**
   * Binding for InternalBrowserFragment's own injected field. The supertype binding covers
   * BaseFragment's members.
   */
  private Binding<BeekeeperCredentials> credentials;
  private Binding<BaseFragment> supertype;

  public InternalBrowserFragment$$InjectAdapter() {
    super("ch.beekeeper.sdk.ui.fragments.InternalBrowserFragment", "members/ch.beekeeper.sdk.ui.fragments.InternalBrowserFragment", false, InternalBrowserFragment.class);
  }

  /**
   * Links the dependencies.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    credentials = (Binding<BeekeeperCredentials>) linker.requestBinding("ch.beekeeper.sdk.core.authentication.BeekeeperCredentials", InternalBrowserFragment.class, getClass().getClassLoader());
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/ch.beekeeper.sdk.ui.fragments.BaseFragment", InternalBrowserFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Adds the dependencies that will be injected. This should add all dependencies
   * including those from the superclasses.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are members bindings. No constructor dependencies exist, so nothing is added to
    // getBindings.
    injectMembersBindings.add(credentials);
    injectMembersBindings.add(supertype);
  }

  @Override
  @SuppressWarnings("unchecked")
  public InternalBrowserFragment get() {
    InternalBrowserFragment result = new InternalBrowserFragment();
    // Creates the fragment with its no-argument constructor, then fills the injected fields.
    injectMembers(result);
    return result;
  }

  /**
   * Injects the {@code @Inject} annotated fields in the supplied {@code object}, then
   * those of the supertype.
   */
  @Override
  public void injectMembers(InternalBrowserFragment object) {
    // Sets this class's own field first, then injects BaseFragment's members.
    object.credentials = credentials.get();
    supertype.injectMembers(object);
  }

}
