/*
 * This file implements the wrapper's forwarding: reads go to the current inner list, and the inner
 * list's change events are re-broadcast to the wrapper's own listeners. setData moves the
 * forwarding listener from the old list to the new one and always notifies, so the inner list can
 * be swapped while observers stay attached to the wrapper.
 */
package ch.beekeeper.sdk.core.data;

import android.support.annotation.Nullable;

import ch.beekeeper.sdk.core.listeners.DataChangedListener;

/**
 * Thin wrapper around another list data
 */
public class ListDataWrapper<T> extends ListData<T> {

    /**
     * This is the inner list; it may be null, in which case the count is zero.
     */
    private ListData<T> data;

    public ListDataWrapper() {
        super();
    }

    public ListDataWrapper(ListData<T> data) {
        setData(data);
    }

    /**
     * One listener instance is reused, so the exact object added to an inner list can be removed
     * from it later.
     */
    private final DataChangedListener changedListener = new DataChangedListener() {
        @Override
        public void dataChanged() {
            notifyChangeListeners();
        }
    };

    @Override
    public T getItem(int position) {
        // This forwards without a null check. Callers bound their index by getCount, which is zero
        // when no inner list is set.
        return data.getItem(position);
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.getCount();
    }

    public void setData(ListData<T> data) {
        // Detaching from the old list first stops its later changes from reaching this wrapper's
        // observers.
        if (this.data != null) {
            this.data.removeChangeListener(changedListener);
        }

        this.data = data;

        if (this.data != null) {
            this.data.addChangeListener(changedListener);
        }

        // Observers are notified even when the new list is null or the same list, because the
        // contents they see may have changed.
        notifyChangeListeners();
    }

    @Override
    public void setUpdateHandle(@Nullable ListUpdateHandle<T> updateHandle) {
        // The handle is stored on the inner list rather than on the wrapper, so an inner list must
        // be set before this is called.
        data.setUpdateHandle(updateHandle);
    }

    @Nullable
    @Override
    public ListUpdateHandle<T> getUpdateHandle() {
        // This reads the handle from the current inner list, so swapping lists also swaps the
        // visible handle.
        return data.getUpdateHandle();
    }
}
