// In-memory stand-in for Realm Java (io.realm), written for this project: only the members the app calls.
package io.realm;

/**
 * Base class of the model classes. An object is managed once a Realm has stored it (the stored
 * instance is the one queries return); deleting it makes it invalid. Unmanaged objects are plain
 * Java objects and always valid.
 */
public abstract class RealmObject {

    /** The store holding this instance, or null while unmanaged. */
    transient RealmStore realm$store;
    /** Set when the stored instance has been deleted. */
    transient boolean realm$removed;

    public final boolean isValid() {
        return !realm$removed;
    }

    public final boolean isManaged() {
        return realm$store != null;
    }

    public final void deleteFromRealm() {
        if (realm$store == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        if (realm$removed) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        realm$store.checkInTransaction();
        realm$store.delete(java.util.Collections.singletonList(this));
    }

    public final <E extends RealmObject> void addChangeListener(RealmChangeListener<E> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (realm$store == null) {
            throw new IllegalArgumentException("Cannot add listener from this unmanaged RealmObject (created outside of Realm)");
        }
        // There is no looper check here; the real addChangeListener throws IllegalStateException
        // on a thread without a looper.
        realm$store.addObjectListener(this, listener);
    }

    public final <E extends RealmObject> void removeChangeListener(RealmChangeListener<E> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (realm$store != null) {
            realm$store.removeObjectListener(this, listener);
        }
    }
}
