package ch.beekeeper.sdk.core.data;

import io.realm.RealmChangeListener;
import io.realm.RealmObject;

public class RealmSingleItemData<T extends RealmObject> extends SingleItemData<T> {

    private T item;

    public RealmSingleItemData() {
        super();
    }

    public RealmSingleItemData(T item) {
        this.item = item;

        // The item was already assigned, so the comparison is equal and no notification is sent.
        // The call only registers the listener.
        setItem(item);
    }

    private final RealmChangeListener<T> listener = new RealmChangeListener<T>() {
        @Override
        public void onChange(T element) {
            notifyChangeListeners();
        }
    };

    @Override
    public T getItem() {
        return getItem(item);
    }

    private T getItem(T item) {
        // An item that has been deleted or whose Realm has closed is reported as absent.
        return item == null || !item.isValid() ? null : item;
    }

    /**
     * Remove the realm change listener from the old item and add to the new one.
     * Notify listeners if the value of the single object changed.
     */
    public void setItem(T item) {
        // Reference comparison of the visible item, where an invalid item counts as null.
        boolean notify = getItem(this.item) != getItem(item);

        if (this.item != null && this.item.isValid()) {
            this.item.removeChangeListener(listener);
        }

        this.item = item;

        if (this.item != null && this.item.isValid()) {
            this.item.addChangeListener(listener);
        }

        if (notify) {
            notifyChangeListeners();
        }
    }
}
