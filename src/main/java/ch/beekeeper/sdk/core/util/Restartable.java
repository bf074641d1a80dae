package ch.beekeeper.sdk.core.util;

/**
 * Something that can be started and stopped again, e.g. with the resume/pause cycle of its owner.
 */
public interface Restartable {

    void start();

    void stop();
}
