/*
 * Holds three callback lists, for resets, loaded pages and errors; the on methods append to them,
 * and subclasses call the matching notify method to run each callback in order of registration.
 */
package ch.beekeeper.sdk.ui.controllers;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the callbacks of a DataIterator; subclasses report through the notify methods.
 */
public abstract class AbstractDataIterator {

    private final List<DataIterator.ResetCallback> resetCallbacks = new ArrayList<>();
    private final List<DataIterator.NextCallback> nextCallbacks = new ArrayList<>();
    private final List<DataIterator.ErrorCallback> errorCallbacks = new ArrayList<>();

    /**
     * Duplicates are kept, so adding the same callback twice calls it twice.
     */
    public void onReset(DataIterator.ResetCallback callback) {
        resetCallbacks.add(callback);
    }

    public void onNext(DataIterator.NextCallback callback) {
        nextCallbacks.add(callback);
    }

    public void onError(DataIterator.ErrorCallback callback) {
        errorCallbacks.add(callback);
    }

    public void clearCallbacks() {
        resetCallbacks.clear();
        nextCallbacks.clear();
        errorCallbacks.clear();
    }

    protected void notifyReset() {
        // Loops over a copy, so a callback may add or clear callbacks while being notified without
        // a ConcurrentModificationException; such changes apply from the next notification.
        for (DataIterator.ResetCallback callback : new ArrayList<>(resetCallbacks)) {
            callback.reset();
        }
    }

    protected void notifyNext(boolean hasMoved) {
        for (DataIterator.NextCallback callback : new ArrayList<>(nextCallbacks)) {
            callback.next(hasMoved);
        }
    }

    protected void notifyError(BeekeeperServiceException error) {
        for (DataIterator.ErrorCallback callback : new ArrayList<>(errorCallbacks)) {
            callback.error(error);
        }
    }
}
