/*
 * Transaction that stores one object or a collection, inserting new ones and overwriting those
 * whose primary key already exists.
 */
package ch.beekeeper.sdk.core.realmio;

import ch.beekeeper.sdk.core.utils.RealmUtils;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.Collection;
import java.util.Collections;

public class CreateOrUpdateTransaction<T extends RealmObject> extends SafeTransaction {

    private final Collection<T> realmObjects;

    public CreateOrUpdateTransaction(final T realmObject) {
        this.realmObjects = Collections.singleton(realmObject);
    }

    public CreateOrUpdateTransaction(final Collection<T> realmObjects) {
        this.realmObjects = realmObjects;
    }

    @Override
    public void executeSafely(final Realm realm) {
        // Both utilities run before the copy, so whatever they change on the objects is what gets
        // written.
        RealmUtils.updateTimestamps(realmObjects);
        RealmUtils.transform(realmObjects);

        realm.copyToRealmOrUpdate(realmObjects);
    }
}
