/*
 * SafeTransaction that deletes one object, or a collection of managed RealmObjects, each through
 * deleteFromRealm.
 */
package ch.beekeeper.sdk.core.realmio;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Deletes the given managed objects; they must belong to the Realm the transaction runs on.
 */
public class RemoveTransaction<T extends RealmObject> extends SafeTransaction {

    private final Collection<T> realmObjects;

    public RemoveTransaction(final T realmObject) {
        // Collections.singleton gives an immutable one-element collection.
        this.realmObjects = Collections.singleton(realmObject);
    }

    public RemoveTransaction(final Collection<T> realmObjects) {
        this.realmObjects = realmObjects;
    }

    /**
     * Works on a copy, since deleting changes live results while they are walked.
     */
    @Override
    public void executeSafely(final Realm realm) {
        // A delete that throws stops the loop, and SafeTransaction passes the exception on, so the
        // earlier deletes are cancelled along with the rest.
        for (final T realmObject : new ArrayList<>(realmObjects)) {
            realmObject.deleteFromRealm();
        }
    }
}
