/*
 * Callback that runs one query against a supplied Realm and returns its live results.
 */
package ch.beekeeper.sdk.core.database;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

public interface DatabaseQuery<T extends RealmObject> {

    RealmResults<T> run(Realm realm);

}
