package ch.beekeeper.sdk.ui.controllers;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;

import org.jdeferred.Promise;

/**
 * Loads a list page by page: reset() loads it from the start, next() loads the following page
 * while hasNext() says there is one. Callbacks report resets, loaded pages and errors.
 */
public interface DataIterator {

    interface ResetCallback {
        void reset();
    }

    interface NextCallback {
        /**
         * @param hasMoved whether more pages are left after the loaded one
         */
        void next(boolean hasMoved);
    }

    interface ErrorCallback {
        void error(BeekeeperServiceException error);
    }

    Promise<Void, BeekeeperServiceException, Void> reset();

    Promise<Void, BeekeeperServiceException, Void> next();

    boolean hasNext();

    void onReset(ResetCallback callback);

    void onNext(NextCallback callback);

    void onError(ErrorCallback callback);

    /**
     * Drops every callback registered, e.g. when the views they update are gone.
     */
    void clearCallbacks();
}
