/*
 * Adds only cancel to a jdeferred Promise; CancellableDeferredObject implements it by ignoring any
 * later outcome.
 */
package ch.beekeeper.sdk.core.client.v2;

import org.jdeferred.Promise;

/**
 * A promise whose owner can stop waiting for it: once cancelled, its callbacks are not called any
 * more.
 */
public interface CancellablePromise<D, F, P> extends Promise<D, F, P> {

    void cancel();
}
