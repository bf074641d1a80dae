/*
 * Implemented by FileDestroyer and by the handles that EventSource.add returns.
 */
package ch.beekeeper.sdk.core.util;

/**
 * Something that holds on to listeners, callbacks or other resources and lets go of them on destroy.
 */
public interface Destroyable {

    void destroy();
}
