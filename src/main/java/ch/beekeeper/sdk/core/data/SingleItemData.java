/*
 * This is the observable single-item base. hasItem treats a null item as absent, and an optional
 * update handle describes how the item is fetched.
 */
package ch.beekeeper.sdk.core.data;

import android.support.annotation.Nullable;

public abstract class SingleItemData<T> extends ObservableData {

    /**
     * The field is a raw type so that one field can hold a handle of any type argument chosen by
     * callers.
     */
    private UpdateHandle updateHandle;

    public abstract T getItem();

    public boolean hasItem() {
        return getItem() != null;
    }

    /**
     * U is chosen per call and is not linked to T. The getter casts back to whatever U the caller
     * requests, without a check.
     */
    public <U> void setUpdateHandle(@Nullable UpdateHandle<U> updateHandle) {
        this.updateHandle = updateHandle;
    }

    @Nullable
    public <U> UpdateHandle<U> getUpdateHandle() {
        return updateHandle;
    }
}
