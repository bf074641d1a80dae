/*
 * Collects Destroyable items, including promises wrapped so they cancel, and tears them all down
 * when destroy() is called. Items live in a HashSet, so an item equal to one already owned is kept
 * only once.
 */
package ch.beekeeper.sdk.core.util;

import ch.beekeeper.sdk.core.client.v2.CancellablePromise;

import java.util.HashSet;
import java.util.Set;

public class Destroyer {

    private final Set<Destroyable> items = new HashSet<>();

    public <T extends Destroyable> T own(final T destroyable) {
        items.add(destroyable);
        return destroyable;
    }

    public <T, K, D> CancellablePromise<T, K, D> own(final CancellablePromise<T, K, D> promise) {
        // The wrapper is a fresh object, so destroy(Destroyable) cannot single out this promise;
        // only destroy() cancels it.
        items.add(new Destroyable() {
            @Override
            public void destroy() {
                promise.cancel();
            }
        });
        return promise;
    }

    public void destroy(Destroyable destroyable) {
        items.remove(destroyable);
        destroyable.destroy();
    }

    public void destroy() {
        for (Destroyable item : items) {
            item.destroy();
        }
        items.clear();
    }

}
