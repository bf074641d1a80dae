/*
 * Opens Realm instances backed by either an encrypted persisted database or an in-memory one, and
 * recovers from failures while opening them. getInstance first builds a configuration and falls
 * back to the in-memory database when none can be built. It then wipes data written by a different
 * app version and stores a fresh version sentinel. On any other open error it logs to Crashlytics,
 * deletes the database file and opens it again. clearRealm empties the persisted database and
 * closes its handle.
 */
package ch.beekeeper.sdk.core.database;

import android.content.Context;
import android.support.annotation.NonNull;

import ch.beekeeper.sdk.core.model.AppVersionSentinel;
import ch.beekeeper.sdk.core.realmio.SafeTransaction;
import ch.beekeeper.sdk.core.security.EncryptionException;
import ch.beekeeper.sdk.core.security.EncryptionHelper;

import com.crashlytics.android.Crashlytics;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class RealmFactory {

    public static final int TYPE_TEMPORARY = 0;
    public static final int TYPE_PERSISTED = 1;

    private static final String TEMPORARY_DB_NAME = "temporary_db";

    private final Context context;

    public RealmFactory(Context context) {
        this.context = context;
    }

    public boolean isValid() {
        // A failing EncryptionHelper yields EncryptionHelper.FALLBACK_KEY, so the result then
        // depends on that constant.
        return getEncryptionKey() != null;
    }

    @NonNull
    public Realm getInstance() {
        return getInstance(TYPE_PERSISTED);
    }

    @NonNull
    public Realm getInMemoryInstance() {
        return getInstance(TYPE_TEMPORARY);
    }

    public Realm getInstance(int databaseType) {
        // Declared outside the try so the catch can tell whether a configuration was built before
        // the failure.
        RealmConfiguration realmConfiguration = null;
        try {
            realmConfiguration = getRealmConfiguration(databaseType);

            if (realmConfiguration == null) {
                // Reached for an unsupported type or a configuration the builder rejected; the
                // caller still gets a usable, non-persisted Realm.
                return Realm.getInstance(getTemporaryRealmConfiguration()); // fall back to an in-memory database
            }

            Realm realm = Realm.getInstance(realmConfiguration);
            // Clearing and writing the sentinel happen in one transaction, so the file never keeps
            // old data without a sentinel.
            if (shouldClear(realm)) {
                realm.executeTransaction(new SafeTransaction() {
                    @Override
                    public void executeSafely(Realm realm) {
                        realm.deleteAll();
                        realm.copyToRealmOrUpdate(new AppVersionSentinel());
                    }
                });
            }

            return realm;
        } catch (Exception e) {
            // A null configuration here means the in-memory fallback itself failed to open, so
            // there is no file to delete and the error is rethrown.
            if (realmConfiguration == null) {
                throw new IllegalStateException("Unable to create Realm instance", e); // Invalid in memory config
            } else {
                Crashlytics.logException(e);
                // Deletes the file and retries once; if the retry fails, its exception is not
                // caught and reaches the caller.
                deleteRealmFile(realmConfiguration);
                return Realm.getInstance(realmConfiguration);
            }
        }
    }

    /**
     * Build a configuration
     *
     * @return null - if the build configuration is invalid
     */
    private RealmConfiguration getRealmConfiguration(int databaseType) {
        try {
            // For example, getInstance(5) throws in the default branch, is logged below and ends
            // at the null return, which gives the in-memory fallback.
            switch (databaseType) {
                case TYPE_TEMPORARY: {
                    return getTemporaryRealmConfiguration();
                }
                // The builder also throws IllegalArgumentException for an encryption key Realm
                // rejects, such as one not 64 bytes long, and that too ends at the null return.
                case TYPE_PERSISTED: {
                    return new RealmConfiguration.Builder()
                            .name("RELEASE_DATABASE")
                            .modules(new BeekeeperCoreRealmModule())
                            .encryptionKey(getEncryptionKey())
                            .deleteRealmIfMigrationNeeded()
                            .build();
                }
                default: {
                    throw new IllegalArgumentException("Unsupported type: " + databaseType);
                }
            }
        } catch (IllegalArgumentException e) {
            // Catch invalid configuration exceptions to prevent crashes
            Crashlytics.logException(e);
        }

        return null;
    }

    private boolean shouldClear(Realm realm) {
        // the database is cleared when it was written by a different app version
        AppVersionSentinel appVersion = realm.where(AppVersionSentinel.class).findFirst();
        // A missing sentinel, as in a newly created file, also triggers clearing.
        return appVersion == null || !appVersion.matchesWithCurrentVersion();
    }

    private byte[] getEncryptionKey() {
        try {
            EncryptionHelper encryptionHelper = new EncryptionHelper(context);
            return encryptionHelper.getEncryptionKey();

        } catch (EncryptionException e) {
            return EncryptionHelper.FALLBACK_KEY;
        }
    }

    /**
     * Unencrypted and held only in memory; used both for TYPE_TEMPORARY and as the fallback when
     * no other configuration can be built.
     */
    private RealmConfiguration getTemporaryRealmConfiguration() {
        return new RealmConfiguration.Builder()
                .name(TEMPORARY_DB_NAME)
                .inMemory()
                .modules(new BeekeeperCoreRealmModule())
                .deleteRealmIfMigrationNeeded()
                .build();
    }

    private void deleteRealmFile(RealmConfiguration realmConfiguration) {
        try {
            // Realm.deleteRealm throws IllegalStateException while an instance of that file is
            // still open; that case is only logged, and the reopen then runs on the existing file.
            Realm.deleteRealm(realmConfiguration);
        } catch (IllegalStateException e) {
            Crashlytics.logException(e);
        }
    }

    public void clearRealm() {
        // Opening through getInstance may already wipe or recreate the file before the explicit
        // delete below.
        Realm realm = getInstance();
        try {
            realm.executeTransaction(new SafeTransaction() {
                @Override
                public void executeSafely(Realm realm) {
                    realm.deleteAll();
                }
            });

        } finally {
            // Rolls back a transaction left open by an exception so the Realm can be closed.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
        }
    }
}
