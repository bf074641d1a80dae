/*
 * Injects BeekeeperColors into ConversationProgressView through Dagger 1's binding API. attach
 * resolves the colors binding from the linker. getDependencies reports it as a members-injection
 * dependency, and injectMembers copies its value into the view. attach has to run before
 * injectMembers, or colors is still null.
 */
package ch.beekeeper.sdk.ui.customviews;

import ch.beekeeper.sdk.core.config.BeekeeperColors;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ConversationProgressView$$InjectAdapter extends Binding<ConversationProgressView> implements MembersInjector<ConversationProgressView> {
  private Binding<BeekeeperColors> colors;

  public ConversationProgressView$$InjectAdapter() {
    // There is no provider key, only a members key, and the binding is not a singleton, so this
    // adapter can inject fields but cannot create views.
    super(null, "members/ch.beekeeper.sdk.ui.customviews.ConversationProgressView", false, ConversationProgressView.class);
  }

  @Override
  public void attach(Linker linker) {
    colors = (Binding<BeekeeperColors>) linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", ConversationProgressView.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(colors);
  }

  @Override
  public void injectMembers(ConversationProgressView object) {
    object.colors = colors.get();
  }

}
