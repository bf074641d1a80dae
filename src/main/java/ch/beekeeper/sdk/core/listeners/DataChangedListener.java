/*
 * The callback passes no details, so a listener must re-read the data itself.
 */
package ch.beekeeper.sdk.core.listeners;

/**
 * Told when the data it listens to has changed.
 */
public interface DataChangedListener {

    void dataChanged();
}
