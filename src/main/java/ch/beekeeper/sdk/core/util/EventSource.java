/*
 * Synchronous observer list: notifyObservers calls each observer on the caller's thread before it
 * returns. The list is not synchronized, so adding, removing and notifying belong on one thread.
 */
package ch.beekeeper.sdk.core.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each notified event to its observers, in the order they were added.
 */
public class EventSource<T> {

    public interface Observer<T> {
        void on(T item);
    }

    private final List<Observer<T>> observers = new ArrayList<>();

    /**
     * Adds the observer; destroying the returned Destroyable removes it again.
     */
    public Destroyable add(final Observer<T> observer) {
        // Duplicates are kept: adding one observer twice makes it hear each event twice, and
        // remove takes away one entry at a time.
        observers.add(observer);
        return new Destroyable() {
            @Override
            public void destroy() {
                remove(observer);
            }
        };
    }

    /**
     * Hands the current value to the observer at once, then keeps it informed like add.
     */
    public Destroyable bind(T current, Observer<T> observer) {
        // The observer hears current before it is added, so an event notified from inside that
        // call does not reach it.
        observer.on(current);
        return add(observer);
    }

    public void remove(Observer<T> observer) {
        observers.remove(observer);
    }

    public void removeAll() {
        observers.clear();
    }

    public void notifyObservers(T item) {
        // A copy, so observers may add or remove observers while being notified.
        for (Observer<T> observer : new ArrayList<>(observers)) {
            observer.on(item);
        }
    }
}
