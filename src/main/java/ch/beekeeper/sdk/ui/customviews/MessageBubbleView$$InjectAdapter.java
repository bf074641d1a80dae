/*
 * Dagger binding that fills the colors field of MessageBubbleView. The linker first calls attach
 * to resolve the colors binding by its key, and getDependencies then reports it as a
 * member-injection dependency. injectMembers copies the current value into the view, so attach has
 * to run before any injection.
 */
package ch.beekeeper.sdk.ui.customviews;

import ch.beekeeper.sdk.core.config.BeekeeperColors;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class MessageBubbleView$$InjectAdapter extends Binding<MessageBubbleView> implements MembersInjector<MessageBubbleView> {
  private Binding<BeekeeperColors> colors;

  public MessageBubbleView$$InjectAdapter() {
    // No provide key and no singleton: this binding only injects members of an existing view and
    // never constructs one.
    super(null, "members/ch.beekeeper.sdk.ui.customviews.MessageBubbleView", false, MessageBubbleView.class);
  }

  @Override
  public void attach(Linker linker) {
    colors = (Binding<BeekeeperColors>) linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", MessageBubbleView.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(colors);
  }

  @Override
  public void injectMembers(MessageBubbleView object) {
    // Reads the colors binding on each call, so a null field here means attach was skipped.
    object.colors = colors.get();
  }

}
