/*
 * Declares accessor pairs for a status record: an int id, a long timestamp, notification and
 * unread-message counts, and single object links to an Update and an Announcement.
 */
package io.realm;

import ch.beekeeper.sdk.core.model.Announcement;
import ch.beekeeper.sdk.core.model.Update;

public interface StatusRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public long realmGet$timestamp();
    public void realmSet$timestamp(long value);
    public int realmGet$notifications();
    public void realmSet$notifications(int value);
    public int realmGet$unreadMessages();
    public void realmSet$unreadMessages(int value);
    /**
     * update and announcement are to-one links, so each holds one object or null.
     */
    public Update realmGet$update();
    public void realmSet$update(Update value);
    public Announcement realmGet$announcement();
    public void realmSet$announcement(Announcement value);
}
