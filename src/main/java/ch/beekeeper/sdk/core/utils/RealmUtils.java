/*
 * Helpers around Realm: converting between String and RealmString lists, stamping objects with an
 * update time, running their transform step, and detaching managed objects. It also builds
 * transactions that write a batch and optionally delete stale rows, or that delete one row by
 * field.
 */
package ch.beekeeper.sdk.core.utils;

import android.content.Context;
import android.support.annotation.Nullable;

import ch.beekeeper.sdk.core.database.DatabaseQuery;
import ch.beekeeper.sdk.core.database.RealmFactory;
import ch.beekeeper.sdk.core.database.RealmString;
import ch.beekeeper.sdk.core.model.Transformable;
import ch.beekeeper.sdk.core.model.Updatable;
import ch.beekeeper.sdk.core.realmio.CreateOrUpdateTransaction;
import ch.beekeeper.sdk.core.realmio.SafeTransaction;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RealmUtils {

    public static List<String> toStringList(List<RealmString> realmStrings) {
        List<String> strings = new ArrayList<>();
        for (RealmString realmString : realmStrings) {
            strings.add(realmString.getString());
        }
        return strings;
    }

    public static RealmList<RealmString> toRealmStringList(List<String> strings, Realm realm) {
        RealmList<RealmString> realmStrings = new RealmList<>();
        for (String string : strings) {
            // With a null realm each RealmString stays unmanaged. Otherwise each one is copied in,
            // so the realm must be inside a write transaction.
            if (realm == null) {
                realmStrings.add(new RealmString(string));
            } else {
                realmStrings.add(realm.copyToRealm(new RealmString(string)));
            }
        }
        return realmStrings;
    }

    public static String linkedFields(String... fields) {
        // linkedFields("author", "name") gives "author.name", a field path across a link.
        return StringUtils.join(fields, ".");
    }

    public static <T extends RealmObject> T detachFromRealm(Realm realm, T object) {
        // copyFromRealm returns an unmanaged copy, which stays usable after the realm is closed.
        return realm.copyFromRealm(object);
    }

    public static <T extends RealmObject> T detachFromRealm(Context context, T object) {
        Realm realm = null;
        try {
            // Opens a separate instance just for the copy, and the finally block always closes it.
            realm = new RealmFactory(context).getInstance();
            return detachFromRealm(realm, object);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Method is intended as a helper to modify objects before putting them into Realm.
     *
     * @return timestamp
     */
    public static long updateTimestamps(Collection objects) {
        // One timestamp is shared by every object in the collection. It is returned even when no
        // object is Updatable.
        final long timestamp = System.currentTimeMillis();
        Iterator iterator = objects.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            if (obj instanceof Updatable) {
                ((Updatable) obj).setTimestamp(timestamp);
            }
        }
        return timestamp;
    }

    public static void updateTimestamp(Object object) {
        // Unlike updateTimestamps, the clock is read only when the object is Updatable.
        if (object instanceof Updatable) {
            final long timestamp = System.currentTimeMillis();
            ((Updatable) object).setTimestamp(timestamp);
        }
    }

    /**
     * Invalidate object and mark it as old
     * @param object to invalidate
     */
    public static void invalidateTimestamp(Updatable object) {
        if (object != null) {
            // Zero predates any currentTimeMillis stamp, so the object reads as the oldest
            // possible.
            object.setTimestamp(0L);
        }
    }

    public static <T extends RealmObject> Realm.Transaction getReplaceInRealmTransaction(final T object) {
        return new CreateOrUpdateTransaction<>(object);
    }

    public static void transform(Collection objects) {
        Iterator iterator = objects.iterator();
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            transform(obj);
        }
    }

    public static void transform(Object object) {
        // Objects that are not Transformable are passed over.
        if (object instanceof Transformable) {
            ((Transformable)object).transform();
        }
    }

    /**
     * Method is intended to be used when the only necessary operation is putting new (perhaps updated) rows
     * into the database doesn't requiring deleting of any rows that are not present in the current collection.
     * If you need to provide such an ability use getReplaceInRealmTransaction method instead.
     *
     * @return transaction
     */
    public static <T extends RealmObject & Updatable> Realm.Transaction getAppendInRealmTransaction(
            final List<T> objects) {
        return getReplaceInRealmTransaction(objects, null);
    }

    public static <T extends RealmObject & Updatable> Realm.Transaction getReplaceInRealmTransaction(
           final List<T> objects, @Nullable final DatabaseQuery<T> oldObjectsQuery) {
        return new SafeTransaction() {
            @Override
            public void executeSafely(Realm realm) {
                // Stamping must come before the copy, so that stored rows carry the timestamp the
                // delete filter below compares against.
                long timestamp = updateTimestamps(objects);
                transform(objects);
                realm.copyToRealmOrUpdate(objects);
                if (oldObjectsQuery != null) {
                    RealmResults<T> oldObjects = oldObjectsQuery.run(realm);
                    // Deletes the rows the query matched that this batch did not write. With
                    // stored ids 1, 2 and 3 and a batch of 1 and 3, rows 1 and 3 get the new
                    // timestamp, and row 2 keeps its old one and is deleted.
                    oldObjects.where().notEqualTo("timestamp", timestamp).findAll().deleteAllFromRealm();
                }
            }
        };
    }

    public static <T extends RealmObject> Realm.Transaction getDeleteIfExistsTransaction(
            final Class<T> clazz, final String fieldName, final int id) {
        return new SafeTransaction() {
            @Override
            public void executeSafely(Realm realm) {
                // Only the first row with that field value is deleted, and a missing row is not an
                // error.
                T object = realm.where(clazz).equalTo(fieldName, id).findFirst();
                if (object != null) {
                    object.deleteFromRealm();
                }
            }
        };
    }

}
