/*
 * Wraps another jdeferred promise by registering done, fail and progress callbacks on it. Each
 * callback forwards its outcome to this deferred unless cancel has already set the flag. cancel
 * neither stops the source promise nor settles this one, so a cancelled object stays pending and
 * its own callbacks never run.
 */
package ch.beekeeper.sdk.core.client.v2;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.ProgressCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

/**
 * Follows the given promise until cancel is called. After that, whatever the given promise still
 * does (for example fail because its call was cancelled) is no longer passed on, so callbacks of
 * torn-down owners are not run.
 */
public class CancellableDeferredObject<D, F, P> extends DeferredObject<D, F, P> implements CancellablePromise<D, F, P> {

    /**
     * volatile, so a cancel on one thread is seen by callbacks that run on another.
     */
    private volatile boolean cancelled;

    public CancellableDeferredObject(Promise<D, F, P> promise) {
        promise.done(new DoneCallback<D>() {
            @Override
            public void onDone(D result) {
                if (!cancelled) {
                    resolve(result);
                }
            }
        }).fail(new FailCallback<F>() {
            @Override
            public void onFail(F result) {
                if (!cancelled) {
                    reject(result);
                }
            }
        }).progress(new ProgressCallback<P>() {
            @Override
            public void onProgress(P progress) {
                if (!cancelled) {
                    // Qualified because inside the anonymous callback a bare notify resolves to
                    // the callback's own Object.notify, which takes no argument.
                    CancellableDeferredObject.this.notify(progress);
                }
            }
        });
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
