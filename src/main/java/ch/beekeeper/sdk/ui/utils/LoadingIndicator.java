/*
 * Tracks pending promises and reports busy/idle transitions. Each unresolved promise passed to
 * withPromise gets a UUID key in a set, and its always-callback removes that key. After each add
 * or remove, the busy flag is recomputed from the set size. onChanged fires only when the flag
 * actually flips.
 */
package ch.beekeeper.sdk.ui.utils;

import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.utils.UUIDUtils;

import java.util.HashSet;
import java.util.Set;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;

public class LoadingIndicator {

    public final EventSource<LoadingIndicator> onChanged = new EventSource<>();

    private boolean inProgress = false;

    private Set<String> inProgressQueue = new HashSet<>();


    public <T, U, V> Promise<T, U, V> withPromise(Promise<T, U, V> promise) {
        // A promise already resolved is never tracked; the fresh UUID keeps two calls distinct
        // even when the same promise is passed twice.
        if (!promise.isResolved()) {
            final String uuid = UUIDUtils.createUUID();
            inProgressQueue.add(uuid);

            promise.always(new AlwaysCallback() {
                @Override
                public void onAlways(Promise.State state, Object resolved, Object rejected) {
                    inProgressQueue.remove(uuid);
                    setInProgress(inProgressQueue.size() > 0);
                }
            });
        }

        // When the set grows from 0 to 1, the flag flips to true and observers are notified once;
        // further pending promises change nothing until the set drains back to 0.
        setInProgress(inProgressQueue.size() > 0);

        return promise;
    }

    private void setInProgress(boolean inProgress) {
        if (this.inProgress != inProgress) {
            this.inProgress = inProgress;
            onChanged.notifyObservers(this);
        }
    }

    public boolean isInProgress() {
        return this.inProgress;
    }
}
