/*
 * Pages through a ListData by asking its controller for an initial update, then for further
 * fetches. The loads are serialized through one cached promise: a call to next() while a load is
 * pending gets the same promise back instead of starting another. Each finished load stores its
 * Boolean result as hasNext and notifies listeners, and errors are forwarded the same way. Reset
 * drops the cached promise and restarts with a fresh update unless an initial update is already
 * running. Every load is optionally wrapped by the LoadingIndicator.
 */
package ch.beekeeper.sdk.ui.controllers;

import android.support.annotation.Nullable;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.ui.utils.LoadingIndicator;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.DoneFilter;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class SimpleDataIterator<T> extends AbstractDataIterator implements DataIterator {

    private final AbstractController controller;
    private final ListData<T> data;
    private final LoadingIndicator loadingIndicator;

    /**
     * Starts true so the first next() is allowed; afterwards it holds the result of the last
     * successful load.
     */
    private boolean hasNext = true;
    /**
     * Null means the next load must be an initial update rather than a fetch-more; reset sets it
     * back to null.
     */
    private Promise<Void, BeekeeperServiceException, Void> cachedNext;
    /**
     * True from the start of an initial update until that load settles, whether it succeeds or
     * fails.
     */
    private boolean resetting = false;

    public SimpleDataIterator(AbstractController controller, ListData<T> data) {
        this(controller, data, null);
    }

    public SimpleDataIterator(AbstractController controller, ListData<T> data, @Nullable LoadingIndicator loadingIndicator) {
        this.controller = controller;
        this.data = data;
        this.loadingIndicator = loadingIndicator;
    }

    @Override
    public Promise<Void, BeekeeperServiceException, Void> reset() {
        // A reset during an initial update just hands back that in-flight load: cachedNext is set
        // and pending, so next() returns it unchanged.
        if (resetting) {
            return next();
        }

        cachedNext = null;
        hasNext = true;

        notifyReset();

        return next();
    }

    @Override
    public Promise<Void, BeekeeperServiceException, Void> next() {
        if (cachedNext == null) {
            resetting = true;
            setNext(track(controller.update(data)));
        } else if (!cachedNext.isPending()) {
            setNext(track(controller.fetchMore(data)));
        }
        return cachedNext;
    }

    private <U, V, W> Promise<U, V, W> track(Promise<U, V, W> promise) {
        return loadingIndicator != null
                ? loadingIndicator.withPromise(promise)
                : promise;
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    private void setNext(Promise<Boolean, BeekeeperServiceException, Void> promise) {

        promise.done(new DoneCallback<Boolean>() {
            @Override
            public void onDone(Boolean result) {
                // The controller's Boolean becomes hasNext, and this callback is the only place
                // that changes it after a reset.
                hasNext = result;
                notifyNext(result);
            }
        }).fail(new FailCallback<BeekeeperServiceException>() {
            @Override
            public void onFail(BeekeeperServiceException result) {
                notifyError(result);
            }
        }).always(new AlwaysCallback<Boolean, BeekeeperServiceException>() {
            @Override
            public void onAlways(Promise.State state, Boolean resolved, BeekeeperServiceException rejected) {
                resetting = false;
            }
        });

        // Callers receive a Void-typed view of the load, so the Boolean is only seen through
        // hasNext and notifyNext.
        cachedNext = promise.then(new DoneFilter<Boolean, Void>() {
            @Override
            public Void filterDone(Boolean result) {
                return null;
            }
        });
    }
}
