package ch.beekeeper.sdk.ui.customviews;

import ch.beekeeper.sdk.core.config.BeekeeperColors;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding represents one or more field or method injections. The descriptor string should
 * be unique to the injected type.
 *
 * @generated
 */
public final class MentionEditText$$InjectAdapter extends Binding<MentionEditText> implements MembersInjector<MentionEditText> {
  private Binding<BeekeeperColors> colors;
  private Binding<EmojiEditText> supertype;

  public MentionEditText$$InjectAdapter() {
    super(null, "members/ch.beekeeper.sdk.ui.customviews.MentionEditText", false, MentionEditText.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    colors = (Binding<BeekeeperColors>) linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", MentionEditText.class, getClass().getClassLoader());
    supertype = (Binding<EmojiEditText>) linker.requestBinding("members/ch.beekeeper.sdk.ui.customviews.EmojiEditText", MentionEditText.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Returns the binding's transitive dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(colors);
    injectMembersBindings.add(supertype);
  }

  /**
   * Injects dependencies into the fields and methods of {@code object}.
   */
  @Override
  public void injectMembers(MentionEditText object) {
    object.colors = colors.get();
    supertype.injectMembers(object);
  }

}
