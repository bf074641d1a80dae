/*
 * Template method: Realm calls execute, which delegates to the subclass's executeSafely. Only
 * RuntimeExceptions are logged; Errors pass through unlogged.
 */
package ch.beekeeper.sdk.core.realmio;

import com.crashlytics.android.Crashlytics;

import io.realm.Realm;

/**
 * Base of the app's transactions. A failure is reported to Crashlytics and passed on, so that
 * Realm cancels the whole transaction instead of committing part of it.
 */
public abstract class SafeTransaction implements Realm.Transaction {

    @Override
    public void execute(Realm realm) {
        try {
            executeSafely(realm);
        } catch (RuntimeException e) {
            Crashlytics.logException(e);
            // Rethrowing the same exception keeps its stack trace for Realm's caller.
            throw e;
        }
    }

    public abstract void executeSafely(Realm realm);
}
