/*
 * Supplies Dagger member injection for LabelsView. attach looks up a binding for BeekeeperColors
 * and one for FlowLayout's own members. getDependencies reports both, and injectMembers sets
 * colors and then lets the FlowLayout binding fill the inherited fields on the same object. attach
 * has to run before injectMembers, because both binding fields stay null until then.
 */
package ch.beekeeper.sdk.ui.customviews;

import ch.beekeeper.sdk.core.config.BeekeeperColors;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code MembersInjector} binding for {@link LabelsView}.
 */
public final class LabelsView$$InjectAdapter extends Binding<LabelsView> implements MembersInjector<LabelsView> {
    private Binding<BeekeeperColors> colors;
    private Binding<FlowLayout> supertype;

    public LabelsView$$InjectAdapter() {
        // Only a members key is given, so this binding fills fields of an existing LabelsView and
        // does not create one.
        super(null, "members/ch.beekeeper.sdk.ui.customviews.LabelsView", false, LabelsView.class);
    }

    @Override
    public void attach(Linker linker) {
        colors = (Binding<BeekeeperColors>) linker.requestBinding("ch.beekeeper.sdk.core.config.BeekeeperColors", LabelsView.class, getClass().getClassLoader());
        // The supertype is requested by its members key, so its injection runs on this same
        // LabelsView instance.
        supertype = (Binding<FlowLayout>) linker.requestBinding("members/ch.beekeeper.sdk.ui.customviews.FlowLayout", LabelsView.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(colors);
        injectMembersBindings.add(supertype);
    }

    @Override
    public void injectMembers(LabelsView object) {
        object.colors = colors.get();
        supertype.injectMembers(object);
    }

}
