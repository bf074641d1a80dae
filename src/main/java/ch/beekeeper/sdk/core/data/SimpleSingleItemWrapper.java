/*
 * This is a single-item holder that stores a plain value and notifies its listeners on every set.
 */
package ch.beekeeper.sdk.core.data;

import android.support.annotation.Nullable;

/**
 * Simple Single-Item data holder
 */
public class SimpleSingleItemWrapper<T> extends SingleItemData<T> {

    public SimpleSingleItemWrapper() {
        super();
    }

    public SimpleSingleItemWrapper(@Nullable T data) {
        // The data field has no initialiser, so the value set here is kept even though the field
        // is declared below this constructor.
        setData(data);
    }

    private T data;

    @Override
    public T getItem() {
        return data;
    }

    public void setData(T data) {
        this.data = data;

        // This notifies on every call, including when the same value is set again.
        notifyChangeListeners();
    }
}
