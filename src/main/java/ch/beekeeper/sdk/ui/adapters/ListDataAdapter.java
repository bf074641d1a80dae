/*
 * Binds a HeaderFooterAdapter to a ListData source and redraws whenever the source reports a
 * change while started. start attaches the change listener and starts the restarter; stop detaches
 * and stops both.
 */
package ch.beekeeper.sdk.ui.adapters;

import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.core.util.Restartable;
import ch.beekeeper.sdk.core.util.Restarter;

public abstract class ListDataAdapter<T> extends HeaderFooterAdapter<T> implements Restartable, DataChangedListener {

    final Restarter restarter = new Restarter();
    private ListData<T> items;

    public void setItems(ListData<T> items) {
        // Detaches from the previous source first; the new source gets a listener only on the next
        // start call.
        stop();
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void start() {
        if (items != null) {
            items.addChangeListener(this);
            dataChanged();
        }
        restarter.start();
    }

    @Override
    public void stop() {
        if (items != null) {
            items.removeChangeListener(this);
        }
        restarter.stop();
    }

    @Override
    protected final T getItemAt(int idx) {
        // Assumes items has been set; getCount returns 0 while it is null.
        return items.getItem(idx);
    }

    @Override
    protected int getCount() {
        return items == null ? 0 : items.getCount();
    }

    @Override
    public void dataChanged() {
        notifyDataSetChanged();
    }
}
