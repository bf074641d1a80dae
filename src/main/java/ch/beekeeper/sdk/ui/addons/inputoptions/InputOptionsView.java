/*
 * Base Android view for an input-options addon that subclasses fill in. The constructor inflates
 * the given layout into itself, binds its views, stores the action source and runs the init hook.
 * It then attaches a change listener to the held addon data, so that onAddonChanged fires on each
 * change, and hands that attachment to the restarter that start and stop drive. start also sends
 * one message-bar update event. setInputOptionsAddon always runs the subclass reset before the new
 * addon item is set.
 */
package ch.beekeeper.sdk.ui.addons.inputoptions;

import android.content.Context;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import ch.beekeeper.sdk.core.data.RealmSingleItemData;
import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.core.model.addons.InputOptionsAddon;
import ch.beekeeper.sdk.core.model.addons.actions.Action;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.util.Restartable;
import ch.beekeeper.sdk.core.util.Restarter;
import ch.beekeeper.sdk.ui.utils.RestarterUtil;

public abstract class InputOptionsView extends FrameLayout implements Restartable {

    private final EventSource<Action> actionSource;
    private final EventSource<Void> messageBarUpdateSource = new EventSource<>();
    protected final Restarter restarter = new Restarter();
    protected final RealmSingleItemData<InputOptionsAddon> inputOptionsAddon = new RealmSingleItemData<>();

    public InputOptionsView(Context context, EventSource<Action> actionSource, int viewResourceId) {
        super(context);
        inflate(getContext(), viewResourceId, this);
        ButterKnife.bind(this);
        this.actionSource = actionSource;

        // init runs after views are bound and the action source is stored, so a subclass can use
        // both here, but before the addon listener exists.
        init();

        restarter.own(RestarterUtil.attach(inputOptionsAddon, new DataChangedListener() {
            @Override
            public void dataChanged() {
                onAddonChanged();
            }
        }));
    }

    protected void init() {
    }

    @Override
    public void start() {
        restarter.start();
        // The message-bar event is sent only after the restarter has started, each time start is
        // called.
        messageBarUpdateSource.notifyObservers(null);
    }

    @Override
    public void stop() {
        restarter.stop();
    }

    protected final EventSource<Action> getActionSource() {
        return actionSource;
    }

    public final EventSource<Void> getMessageBarUpdateSource() {
        return messageBarUpdateSource;
    }

    public final void setInputOptionsAddon(InputOptionsAddon inputOptionsAddon) {
        // reset runs before the new item is set, so the subclass clears old state before any
        // change notification for the new addon can reach it.
        reset();
        this.inputOptionsAddon.setItem(inputOptionsAddon);
    }

    protected void onAddonChanged() {
    }

    protected abstract void reset();

}
