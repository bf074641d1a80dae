/*
 * Transaction that deletes every object in the given query results from the Realm they belong to.
 */
package ch.beekeeper.sdk.core.realmio;

import io.realm.Realm;
import io.realm.RealmResults;

public class ClearResultsTransaction extends SafeTransaction {

    private final RealmResults<?> data;

    public ClearResultsTransaction(final RealmResults<?> data) {
        this.data = data;
    }

    @Override
    public void executeSafely(final Realm realm) {
        data.deleteAllFromRealm();
    }
}
