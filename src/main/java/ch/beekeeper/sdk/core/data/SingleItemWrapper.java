/*
 * This file implements the wrapper's forwarding: reads go to the current inner SingleItemData, and
 * its change events are re-broadcast to this wrapper's listeners. setData moves the forwarding
 * listener to the new inner holder and always notifies, so the underlying source can be replaced
 * while observers stay registered on the wrapper.
 */
package ch.beekeeper.sdk.core.data;

import android.support.annotation.Nullable;

import ch.beekeeper.sdk.core.listeners.DataChangedListener;

/**
 * Thin wrapper around another SingleItemData
 */
public class SingleItemWrapper<T> extends SingleItemData<T> {

    /**
     * This is the inner holder; when it is null the wrapper has no item.
     */
    private SingleItemData<T> data;

    public SingleItemWrapper() {
        super();
    }

    public SingleItemWrapper(@Nullable SingleItemData<T> data) {
        setData(data);
    }

    /**
     * A single listener instance is kept so that the same object can be removed from the old inner
     * holder.
     */
    private final DataChangedListener changedListener = new DataChangedListener() {
        @Override
        public void dataChanged() {
            notifyChangeListeners();
        }
    };

    @Override
    public T getItem() {
        // A missing inner holder yields null, so hasItem reports false.
        return data == null ? null : data.getItem();
    }

    public void setData(SingleItemData<T> data) {
        // Detaching first prevents the replaced holder's later changes from reaching this
        // wrapper's observers.
        if (this.data != null) {
            this.data.removeChangeListener(changedListener);
        }

        this.data = data;

        if (this.data != null) {
            this.data.addChangeListener(changedListener);
        }

        // This notifies even for null or the same holder, since the visible item may differ.
        notifyChangeListeners();
    }

    @Override
    public <U> void setUpdateHandle(@Nullable UpdateHandle<U> updateHandle) {
        // This stores the handle on the inner holder, so an inner holder must be set first.
        // Reading the handle returns whatever the current inner holder carries.
        data.setUpdateHandle(updateHandle);
    }

    @Nullable
    @Override
    public <U> UpdateHandle<U> getUpdateHandle() {
        return data.getUpdateHandle();
    }
}
