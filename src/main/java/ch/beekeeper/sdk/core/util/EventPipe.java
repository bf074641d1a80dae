/*
 * Once added as an observer to other sources, it forwards each item synchronously, merging several
 * sources into one.
 */
package ch.beekeeper.sdk.core.util;

/**
 * An EventSource that can observe other sources and passes on everything they send to its own
 * observers.
 */
public class EventPipe<T> extends EventSource<T> implements EventSource.Observer<T> {

    @Override
    public void on(T item) {
        notifyObservers(item);
    }
}
