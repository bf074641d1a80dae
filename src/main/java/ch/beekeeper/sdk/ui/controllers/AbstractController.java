/*
 * Base for UI controllers. It wraps Retrofit calls in jdeferred promises and can run a response
 * handler whose Realm transaction is committed before the promise resolves. It tracks every
 * in-flight call and promise so destroy() can cancel them. When the credentials lack a token or a
 * domain name, calls are parked as DelayedCall entries and run once a credentials change event
 * finds both present; that observer is registered only for controllers built on the main looper.
 * The controller opens its own Realm instances on demand and closes them in destroy(). The
 * trackedCalls monitor guards all three sets, and delayedCalls is always locked inside it.
 */
package ch.beekeeper.sdk.ui.controllers;

import android.content.Context;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.support.annotation.NonNull;

import ch.beekeeper.sdk.core.analytics.Analytics;
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials;
import ch.beekeeper.sdk.core.client.v2.BeekeeperClient;
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.client.v2.BeekeeperServices;
import ch.beekeeper.sdk.core.client.v2.CancellableDeferredObject;
import ch.beekeeper.sdk.core.client.v2.CancellablePromise;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.database.RealmFactory;
import ch.beekeeper.sdk.core.model.Updatable;
import ch.beekeeper.sdk.core.network.ConnectivityService;
import ch.beekeeper.sdk.core.realmio.RealmTransactionHandler;
import ch.beekeeper.sdk.core.util.Destroyable;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.utils.ResponseHandler;
import ch.beekeeper.sdk.ui.utils.ErrorHandler;

import com.crashlytics.android.Crashlytics;

import io.realm.Realm;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Deferred;
import org.jdeferred.DoneCallback;
import org.jdeferred.DoneFilter;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredObject;
import org.jdeferred.impl.DeferredObject;

import retrofit2.Call;

public abstract class AbstractController implements Destroyable {

    /**
     * Minimum age in milliseconds (5000, five seconds) that an Updatable's timestamp must exceed
     * before shouldUpdate asks for a refresh.
     */
    private static final long UPDATE_MIN_AGE = 5 * 1000;

    /**
     * Retrofit calls that were handed to BeekeeperServices and have not settled yet; destroy()
     * cancels them. This set's monitor is also the outer lock for all three sets.
     */
    private final Set<Call<?>> trackedCalls = new HashSet<>();
    /**
     * Cancellable promises for both tracked and parked calls; destroy() cancels and clears them.
     */
    private final Set<CancellablePromise<?, ?, ?>> promises = new HashSet<>();
    /**
     * Calls parked until the credentials have both a token and a domain name;
     * executeDelayedCalls() drains them.
     */
    private final Set<DelayedCall> delayedCalls = new HashSet<>();

    /**
     * These injected fields are filled by ApplicationGraphUtils.inject at the start of the
     * constructor, so they can be used only after that line has run.
     */
    @Inject
    protected
    @NonNull
    RealmFactory realmFactory;
    @Inject
    protected
    @NonNull
    BeekeeperClient client;
    @Inject
    protected
    @NonNull
    ErrorHandler errorHandler;
    @Inject
    protected
    @NonNull
    ConnectivityService connectivityService;
    @Inject
    protected
    @NonNull
    BeekeeperCredentials credentials;
    /**
     * Injected like the fields above but package-visible; CommentController uses it to record
     * analytics events.
     */
    @Inject
    Analytics analytics;

    protected final Context context;
    /**
     * Handle for the credentials change observer, or null when the controller was built off the
     * main looper; destroy() removes the observer through it.
     */
    private final Destroyable tokenObserver;
    /**
     * Opened on first use by getRealm() and closed in destroy(); null means it has not been
     * opened.
     */
    private Realm persistedRealm;
    private Realm inMemoryRealm;

    public AbstractController(@NonNull Context context) {
        // Injection must come first, because the branch below reads credentials, which stays null
        // until it is injected.
        ApplicationGraphUtils.inject(context, this);

        this.context = context;

        // Off the main looper no observer is registered, so nothing in this class will trigger
        // executeDelayedCalls for that controller.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Controller created on main thread
            tokenObserver = credentials.getOnChange().add(new EventSource.Observer<Void>() {
                @Override
                public void on(Void object) {
                    // A change event alone is not enough: parked calls run only once both a token
                    // and a domain name exist, the same test enqueue() uses.
                    if (credentials.hasToken() && credentials.hasDomainName()) {
                        executeDelayedCalls();
                    }
                }
            });
        } else {
            tokenObserver = null;
        }
    }

    /**
     * Returns true when nothing is cached, even offline. With a cached item it returns false when
     * offline; otherwise it returns true unless the item is an Updatable refreshed within
     * UPDATE_MIN_AGE.
     */
    public <T> boolean shouldUpdate(@NonNull SingleItemData<T> data) {
        if (!data.hasItem()) {
            return true;
        } else {
            if (!connectivityService.isOnline()) {
                return false;
            } else if (data.getItem() instanceof Updatable) {
                return shouldUpdate((Updatable) data.getItem());
            } else {
                return true;
            }
        }
    }

    /**
     * Offline it returns false and for an empty list true. Otherwise it returns true at the first
     * item that is not Updatable or is older than UPDATE_MIN_AGE. For example, items aged 2 s and
     * 7 s give true at the second item.
     */
    public <T> boolean shouldUpdate(@NonNull ListData<T> data) {
        if (!connectivityService.isOnline()) {
            return false;
        } else if (!data.isEmpty()) {
            for (int i = 0; i < data.getCount(); i++) {
                if (!(data.getItem(i) instanceof Updatable)) {
                    return true;
                } else if (shouldUpdate((Updatable) data.getItem(i))) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * The test is strict, so a timestamp exactly 5000 ms old still counts as fresh. Example: now
     * 20000, timestamp 14000, age 6000 > 5000, so the result is true.
     */
    private boolean shouldUpdate(@NonNull Updatable updatable) {
        return (System.currentTimeMillis() - updatable.getTimestamp()) > UPDATE_MIN_AGE;
    }

    @NonNull
    public <T> Promise<Boolean, BeekeeperServiceException, Void> update(@NonNull ListData<T> data) {
        // Reloads from the first page with the handle's initial call and handler, and resolves
        // with the handler's success flag.
        return call(data.getUpdateHandle().getInitialCall(), data.getUpdateHandle().getInitialResponseHandler());
    }

    @NonNull
    public <T> Promise<Boolean, BeekeeperServiceException, Void> fetchMore(@NonNull ListData<T> data) {
        // When there is no next-page call, a promise already resolved with false is returned and
        // no request is made.
        if (data.getUpdateHandle().getFetchMoreCall() == null) {
            Deferred<Boolean, BeekeeperServiceException, Void> deferred = new DeferredObject<>();
            deferred.resolve(false);
            return deferred.promise();
        } else {
            return call(data.getUpdateHandle().getFetchMoreCall(), data.getUpdateHandle().getFetchMoreResponseHandler());
        }
    }

    @NonNull
    public <T> Promise<Boolean, BeekeeperServiceException, Void> update(@NonNull SingleItemData<T> data) {
        // Same flow as the list update, using the single item's call and handler.
        return call(data.getUpdateHandle().getCall(), data.getUpdateHandle().getResponseHandler());
    }

    /**
     * Drops the response body, so only completion or failure reaches the caller.
     */
    protected <T> Promise<Void, BeekeeperServiceException, Void> callWithoutResult(@NonNull Call<T> call) {
        return noResult(call(call));
    }

    protected <T> Promise<Void, BeekeeperServiceException, Void> callWithoutResult(@NonNull Call<T> call, @NonNull final ResponseHandler<T> responseHandler) {
        return noResult(call(call, responseHandler));
    }

    /**
     * The DoneFilter maps any result to null and leaves a rejection unchanged.
     */
    private static <T> Promise<Void, BeekeeperServiceException, Void> noResult(Promise<T, BeekeeperServiceException, Void> promise) {
        return promise.then(new DoneFilter<T, Void>() {
            @Override
            public Void filterDone(T result) {
                return null;
            }
        });
    }

    /**
     * The success flag from process() is held back until the handler's Realm transaction, if there
     * is one, has been committed, so listeners find the database already updated. A failed commit
     * rejects with the commit's exception, and a failed call rejects with the call's exception.
     */
    @NonNull
    protected <T> Promise<Boolean, BeekeeperServiceException, Void> call(@NonNull Call<T> call, @NonNull final ResponseHandler<T> responseHandler) {
        final DeferredObject<Boolean, BeekeeperServiceException, Void> deferred = new DeferredObject<>();
        call(call).done(new DoneCallback<T>() {
            @Override
            public void onDone(T result) {
                // process() runs before createTransaction(), so a handler can rely on that order.
                final boolean success = responseHandler.process(result);
                final Realm.Transaction transaction = responseHandler.createTransaction(result);
                // A handler that returns no transaction resolves at once without touching Realm.
                if (transaction == null) {
                    deferred.resolve(success);
                } else {
                    // The handler's getRealmType() picks the Realm that receives the write.
                    RealmTransactionHandler.commit(context, transaction, responseHandler.getRealmType()).done(new DoneCallback<Void>() {
                        @Override
                        public void onDone(Void result) {
                            deferred.resolve(success);
                        }
                    }).fail(new FailCallback<BeekeeperServiceException>() {
                        @Override
                        public void onFail(BeekeeperServiceException result) {
                            deferred.reject(result);
                        }
                    });
                }
            }
        }).fail(new FailCallback<BeekeeperServiceException>() {
            @Override
            public void onFail(BeekeeperServiceException result) {
                deferred.reject(result);
            }
        });
        return deferred.promise();
    }

    /**
     * Shared fail hook on every promise from call(Call): only authentication failures are
     * forwarded to the error handler, and other errors are left to the caller.
     */
    private final FailCallback<BeekeeperServiceException> failCallback = new FailCallback<BeekeeperServiceException>() {
        @Override
        public void onFail(BeekeeperServiceException exception) {
            if (exception.isAuthenticationError()) {
                errorHandler.notifyAuthenticationErrorListener();
            }
        }
    };

    /**
     * Sends or parks the call through enqueue, removes its bookkeeping once it settles either way,
     * and attaches the authentication failure hook to the returned chain.
     */
    protected <T> Promise<T, BeekeeperServiceException, Void> call(@NonNull final Call<T> call) {
        final Promise<T, BeekeeperServiceException, Void> promise = enqueue(call);
        return promise.always(new AlwaysCallback<T, BeekeeperServiceException>() {
            @Override
            public void onAlways(Promise.State state, T resolved, BeekeeperServiceException rejected) {
                // This is the lock track() and destroy() take, so removal cannot interleave with
                // cancellation.
                synchronized (trackedCalls) {
                    trackedCalls.remove(call);
                    promises.remove(promise);
                }
            }
        }).fail(failCallback);
    }

    /**
     * Runs each parked call through track(), which settles that call's own deferred, and then
     * empties the set.
     */
    private void executeDelayedCalls() {
        synchronized (trackedCalls) {
            synchronized (delayedCalls) {
                if (!delayedCalls.isEmpty()) {
                    // Each parked call is tracked while both locks are held, taken in the same
                    // order as destroy(): trackedCalls first, then delayedCalls.
                    for (DelayedCall delayedCall : delayedCalls) {
                        delayedCall.execute();
                    }
                }
                // The set is cleared inside the same locks, so a call executed above is not run
                // again by a later event.
                delayedCalls.clear();
            }
        }
    }

    /**
     * Calls go out at once only when both a token and a domain name are present; otherwise they
     * wait for executeDelayedCalls.
     */
    private <T> Promise<T, BeekeeperServiceException, Void> enqueue(@NonNull Call<T> call) {
        if (credentials.hasToken() && credentials.hasDomainName()) {
            return track(call);
        } else {
            return delayCall(call);
        }
    }

    /**
     * The caller's promise is the DelayedCall's deferred, wrapped in an AndroidDeferredObject and
     * then made cancellable. It settles only after the call has been executed and has completed.
     */
    private <T> Promise<T, BeekeeperServiceException, Void> delayCall(@NonNull Call<T> call) {
        synchronized (trackedCalls) {
            synchronized (delayedCalls) {
                DelayedCall<T> delayedCall = new DelayedCall<>(call);
                delayedCalls.add(delayedCall);

                CancellablePromise<T, BeekeeperServiceException, Void> promise = new CancellableDeferredObject<>(
                        new AndroidDeferredObject<>(delayedCall.getPromise()));
                promises.add(promise);
                return promise;
            }
        }
    }

    /**
     * BeekeeperServices.enqueue starts the request. The call and its promise are registered under
     * the lock so that destroy() can cancel both.
     */
    private <T> Promise<T, BeekeeperServiceException, Void> track(@NonNull final Call<T> call) {
        synchronized (trackedCalls) {
            final CancellablePromise<T, BeekeeperServiceException, Void> promise = BeekeeperServices.enqueue(call);
            trackedCalls.add(call);
            promises.add(promise);
            return promise;
        }
    }

    /**
     * Opened on first use and reused afterwards. The controller owns it and closes it in
     * destroy().
     */
    protected Realm getRealm() {
        if (persistedRealm == null) {
            persistedRealm = realmFactory.getInstance();
        }
        return persistedRealm;
    }

    protected Realm getInMemoryRealm() {
        if (inMemoryRealm == null) {
            inMemoryRealm = realmFactory.getInMemoryInstance();
        }
        return inMemoryRealm;
    }

    /**
     * Stops observing credentials, closes the Realms, then cancels every tracked call and promise.
     * Parked calls are dropped without being executed.
     */
    @Override
    public void destroy() {
        if (tokenObserver != null) {
            tokenObserver.destroy();
        }
        if (persistedRealm != null) {
            persistedRealm.close();
        }
        if (inMemoryRealm != null) {
            inMemoryRealm.close();
        }
        synchronized (trackedCalls) {
            synchronized (delayedCalls) {
                for (Call<?> call : trackedCalls) {
                    try {
                        call.cancel();
                    } catch (NetworkOnMainThreadException e) {
                        Crashlytics.logException(e);
                    }
                }
                for (CancellablePromise<?, ?, ?> promise : promises) {
                    promise.cancel();
                }
                delayedCalls.clear();
                promises.clear();
                trackedCalls.clear();
            }
        }
    }

    /**
     * Holds a call until the credentials are ready. Its own deferred is what the caller's promise
     * ends up following.
     */
    private class DelayedCall<T> {

        private final Call<T> call;
        private final Deferred<T, BeekeeperServiceException, Void> promise;

        public DelayedCall(@NonNull Call<T> call) {
            this.call = call;
            this.promise = new DeferredObject<>();
        }

        public Promise<T, BeekeeperServiceException, Void> getPromise() {
            return promise;
        }

        /**
         * Called from executeDelayedCalls while both locks are held; track() takes the
         * trackedCalls monitor again, which Java allows because monitors are reentrant.
         */
        public void execute() {
            track(call)
                    .done(new DoneCallback<T>() {
                        @Override
                        public void onDone(T result) {
                            promise.resolve(result);
                        }
                    })
                    .fail(new FailCallback<BeekeeperServiceException>() {
                        @Override
                        public void onFail(BeekeeperServiceException result) {
                            promise.reject(result);
                        }
                    });
        }
    }
}
