/*
 * This exposes the first row of a Realm query as a single item and forwards Realm change events as
 * ObservableData notifications. setQuery swaps the observed query and notifies observers only when
 * the visible first item changes.
 */
package ch.beekeeper.sdk.core.data;

import io.realm.RealmChangeListener;
import io.realm.RealmObject;
import io.realm.RealmResults;

public class RealmResultsSingleItemData<T extends RealmObject> extends SingleItemData<T> {

    /**
     * This is the current query; null or empty yields no item.
     */
    private RealmResults<T> query;

    public RealmResultsSingleItemData(RealmResults<T> query) {
        // Assigning before setQuery makes setQuery compare the query with itself, so notify is
        // false and only the listener is attached. For example, with a query whose first row is A,
        // A != A is false and nothing is sent.
        this.query = query;

        setQuery(query);
    }

    private final RealmChangeListener<RealmResults<T>> listener = new RealmChangeListener<RealmResults<T>>() {
        @Override
        public void onChange(RealmResults<T> element) {
            notifyChangeListeners();
        }
    };

    @Override
    public T getItem() {
        // This delegates to the helper on the current query.
        return getItem(query);
    }

    private T getItem(RealmResults<T> query) {
        // The result is null when the query is null or has no rows, otherwise the first row.
        return query == null || query.size() == 0 ? null : query.first();
    }

    /**
     * Remove the realm change listener from the old results and add to the new one.
     * Notify listeners if the value of the single object changed.
     */
    public void setQuery(RealmResults<T> query) {
        // The comparison is by reference. For instance, if the old first row is A and the new
        // query's first row is B, observers are told; if both queries are empty, null != null is
        // false and they are not.
        boolean notify = getItem(this.query) != getItem(query);

        if (this.query != null && this.query.isValid()) {
            this.query.removeChangeListener(listener);
        }

        this.query = query;

        if (this.query != null && this.query.isValid()) {
            this.query.addChangeListener(listener);
        }

        if (notify) {
            notifyChangeListeners();
        }
    }
}
