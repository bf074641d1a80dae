// In-memory stand-in for Realm Java (io.realm), written for this project: only the members the app calls.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Live result of a query: it runs its query again once its Realm instance reaches a newer version
 * (see Realm.readVersion), so on a looper thread it stays the same between looper runs. Iterating goes over a snapshot, so
 * deleting objects while iterating is safe. Invalid once its Realm instance is closed.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final RealmQuery<E> query;
    private List<E> items;
    private long itemsVersion = -1;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    private List<E> items() {
        realm.checkOpen();
        synchronized (realm.store) {
            long version = realm.readVersion();
            // Inside its own write transaction a thread also sees changes made through setters.
            if (items == null || itemsVersion != version || realm.store.isInTransaction()) {
                items = query.run();
                itemsVersion = version;
            }
            return items;
        }
    }

    /** A fresh run of the query; called by the store with its monitor held. */
    @SuppressWarnings("unchecked")
    List<Object> evaluate() {
        return (List<Object>) (List<?>) query.run();
    }

    @Override
    public E get(int location) {
        return items().get(location);
    }

    @Override
    public int size() {
        return items().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(items()).iterator();
    }

    public E first() {
        List<E> items = items();
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return items.get(0);
    }

    public boolean isValid() {
        return !realm.isClosed();
    }

    /**
     * A query over the objects of these results.
     */
    public RealmQuery<E> where() {
        realm.checkOpen();
        return new RealmQuery<>(realm, query.type(), this);
    }

    /**
     * Deletes every object in the results; needs a write transaction.
     *
     * @return whether anything was deleted
     */
    public boolean deleteAllFromRealm() {
        realm.checkOpen();
        realm.store.checkInTransaction();
        List<E> toDelete = new ArrayList<>(items());
        realm.store.delete(toDelete);
        return !toDelete.isEmpty();
    }

    /**
     * The listener is called, on this thread's looper, after each commit that changes what these
     * results hold or an object in them.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        // No check is made for a looper on this thread, unlike Realm, which throws an
        // IllegalStateException when a change listener is added on a thread without one; here such
        // a listener is called directly by a commit made on that same thread, and never by a
        // commit made on another thread.
        realm.checkOpen();
        RealmStore.Registration registration = new RealmStore.Registration(this, listener);
        synchronized (realm.store) {
            registration.lastItems = evaluate();
        }
        realm.addRegistration(registration);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        realm.removeRegistration(this, listener);
    }
}
