/*
 * Runs a Realm transaction on an AsyncTask background thread and reports the outcome through a
 * jdeferred promise. The Realm is opened and closed inside the background work. Any exception
 * becomes a BeekeeperServiceException that rejects the promise after the caller's stack trace is
 * logged.
 */
package ch.beekeeper.sdk.core.realmio;

import android.content.Context;
import android.os.AsyncTask;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.database.RealmFactory;

import com.crashlytics.android.Crashlytics;

import io.realm.Realm;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

public class RealmTransactionHandler {
    /**
     * Convenience method to run a Realm transaction in a background thread on the default Realm type.
     */
    public static Promise<Void, BeekeeperServiceException, Void> commit(final Context context,
                                                                        final Realm.Transaction transaction) {
        return commit(context, transaction, 1);
    }

    /**
     *
     * @param realmType specify the type of the Realm.
     */
    public static Promise<Void, BeekeeperServiceException, Void> commit(final Context context, final Realm.Transaction transaction, final int realmType) {
        // Captured on the calling thread, because a failure surfaces later on another thread whose
        // own trace would not show who called commit.
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();

        final DeferredObject<Void, BeekeeperServiceException, Void> deferred = new DeferredObject<>();

        new AsyncTask<Void, Void, BeekeeperServiceException>() {
            @Override
            protected BeekeeperServiceException doInBackground(final Void... params) {
                Realm realm = null;

                try {
                    realm = new RealmFactory(context).getInstance(realmType);
                    realm.executeTransaction(transaction);
                } catch (final Exception e) {
                    // Returned rather than thrown so onPostExecute can reject the promise;
                    // failures while opening the Realm land here too.
                    return new BeekeeperServiceException("Transaction failed", e);
                } finally {
                    // realm is still null when getInstance threw, so close runs only when an
                    // instance was opened.
                    if (realm != null) {
                        realm.close();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(final BeekeeperServiceException error) {
                // onPostExecute runs on the main thread, so promise callbacks fire there; a null
                // error means success and resolves with null.
                if (error != null) {
                    for (final StackTraceElement stackTraceElement : stackTrace) {
                        Crashlytics.log("Stack trace: " + stackTraceElement);
                    }

                    Crashlytics.logException(error);

                    deferred.reject(error);
                } else {
                    deferred.resolve(null);
                }

            }
        }.execute();

        return deferred.promise();
    }
}
