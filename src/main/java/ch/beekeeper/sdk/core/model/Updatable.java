/*
 * Gives shared code one way to stamp and compare any model's write time; Status, Stream and User
 * implement it.
 */
package ch.beekeeper.sdk.core.model;

/**
 * A model stamped with the time it was last written from the server; the stamp decides whether it
 * is stale and which stored rows a replace leaves behind.
 */
public interface Updatable {

    long getTimestamp();

    void setTimestamp(long timestamp);
}
