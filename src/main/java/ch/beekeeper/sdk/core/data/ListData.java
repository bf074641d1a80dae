/*
 * This is an observable list abstraction. Subclasses supply indexed access and a count, and an
 * optional update handle describes how the list is loaded from the network.
 */
package ch.beekeeper.sdk.core.data;

import android.support.annotation.Nullable;

public abstract class ListData<T> extends ObservableData {

    /**
     * The handle is stored as given; null means the list has no network loading attached.
     */
    private ListUpdateHandle<T> updateHandle;

    public abstract T getItem(int position);

    public abstract int getCount();

    public boolean isEmpty() {
        // Emptiness is derived from getCount, so it follows whatever count a subclass reports,
        // such as zero for invalid results.
        return getCount() == 0;
    }

    public void setUpdateHandle(@Nullable ListUpdateHandle<T> updateHandle) {
        this.updateHandle = updateHandle;
    }

    @Nullable
    public ListUpdateHandle<T> getUpdateHandle() {
        return updateHandle;
    }

}
