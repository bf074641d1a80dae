/*
 * Dagger members-injection binding for ConversationAdapter. attach must run first: it asks the
 * linker for the BeekeeperColors binding and for the ListDataAdapter members binding, and
 * getDependencies reports both of them. injectMembers then sets the colors field and passes the
 * same object to the supertype binding, so the fields ListDataAdapter declares are injected too.
 */
package ch.beekeeper.sdk.ui.adapters;

import ch.beekeeper.sdk.core.config.BeekeeperColors;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class ConversationAdapter$$InjectAdapter extends Binding<ConversationAdapter> implements MembersInjector<ConversationAdapter> {
    private Binding<BeekeeperColors> colors;
    private Binding<ListDataAdapter> supertype;

    public ConversationAdapter$$InjectAdapter() {
        super(null, "members/ch.beekeeper.sdk.ui.adapters.ConversationAdapter", false, ConversationAdapter.class);
    }

    @Override
    public void attach(Linker linker) {
        this.colors = (Binding<BeekeeperColors>) linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", ConversationAdapter.class, getClass().getClassLoader());
        this.supertype = (Binding<ListDataAdapter>) linker.requestBinding("members/ch.beekeeper.sdk.ui.adapters.ListDataAdapter", ConversationAdapter.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(colors);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(ConversationAdapter object) {
        // The colors field is set before the inherited members are injected.
        object.colors = colors.get();
        supertype.injectMembers(object);
    }
}
