/*
 * Reference-counts the holders of one named channel and carries two event streams to them. Callers
 * pair checkForZeroAndIncreaseCount with decreaseCountAndCheckForZero: the call that finds the
 * count at 0 is the one to subscribe, and the call that brings it back to 0 is the one to
 * unsubscribe.
 */
package ch.beekeeper.sdk.ui.services.realtime;

import ch.beekeeper.sdk.core.util.EventSource;

/**
 * Handle of one subscribed PubNub channel, shared by everyone who subscribed to it by name.
 * RealTimeUpdateService counts the holders, reports the connection state through status and the
 * objects it stored from the channel's events through items (both on the main thread).
 */
public class Channel {

    public enum STATUS {
        CONNECTED,
        DISCONNECTED,
        RECONNECTED
    }

    public final EventSource<STATUS> status = new EventSource<>();
    public final EventSource<Object> items = new EventSource<>();

    private final String channelName;
    /**
     * Number of current holders, guarded by the synchronized methods so each zero check happens
     * together with its update.
     */
    private int count;

    public Channel(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelName() {
        return channelName;
    }

    /**
     * Adds a holder.
     *
     * @return whether there was no holder before, i.e. the channel has to be subscribed
     */
    public synchronized boolean checkForZeroAndIncreaseCount() {
        boolean wasZero = count == 0;
        count++;
        return wasZero;
    }

    /**
     * Removes a holder.
     *
     * @return whether that was the last holder, i.e. the channel has to be unsubscribed
     */
    public synchronized boolean decreaseCountAndCheckForZero() {
        count--;
        return count == 0;
    }
}
