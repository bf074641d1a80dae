/*
 * Models the one stored status row, with unread counts and an optional app update and
 * announcement. Each public getter and setter passes through a matching realmGet$ or realmSet$
 * accessor and never touches a field directly. A managed Realm proxy subclass overrides those
 * accessors to read and write the stored row, while a Status made with new keeps the values in its
 * own fields. The timestamp pair satisfies Updatable, so shared code can stamp this row like any
 * other updatable model.
 */
package ch.beekeeper.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.StatusRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * The single persisted status row: unread notification and message counts, plus an available app
 * update and an announcement when the server has one. Every field has a public getter and setter
 * because real-time updates merge the received fields into the stored row by reflection.
 */
public class Status extends RealmObject implements Updatable, StatusRealmProxyInterface {

    /**
     * The server sends no id, so every status gets 0 and replaces the one stored row.
     */
    @PrimaryKey
    private int id;
    /**
     * Write stamp handled through the Updatable methods below; it has no SerializedName, so JSON
     * fills it only under the key "timestamp".
     */
    private long timestamp;
    private int notifications;
    /**
     * The JSON key is unread_messages; the other two counts use their field names as keys.
     */
    @SerializedName("unread_messages")
    private int unreadMessages;
    /**
     * Update and Announcement are linked Realm objects, and both are null on a fresh Status until
     * JSON or a setter fills them.
     */
    private Update update;
    private Announcement announcement;

    public Status() {
        // Only a managed instance is a RealmObjectProxy, and it needs its Realm context before any
        // accessor runs; a Status made with new skips this branch.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getId() {
        // Goes through the accessor and not the field, so a managed proxy, which overrides
        // realmGet$id, returns the stored value and not the empty Java field.
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    @Override
    public long getTimestamp() {
        return realmGet$timestamp();
    }

    @Override
    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    public int getNotifications() {
        return realmGet$notifications();
    }

    public void setNotifications(int notifications) {
        realmSet$notifications(notifications);
    }

    public int getUnreadMessages() {
        return realmGet$unreadMessages();
    }

    public void setUnreadMessages(int unreadMessages) {
        realmSet$unreadMessages(unreadMessages);
    }

    public Update getUpdate() {
        return realmGet$update();
    }

    public void setUpdate(Update update) {
        realmSet$update(update);
    }

    public Announcement getAnnouncement() {
        return realmGet$announcement();
    }

    public void setAnnouncement(Announcement announcement) {
        realmSet$announcement(announcement);
    }

    /**
     * Plain field accessors used by unmanaged instances; a managed proxy overrides every one of
     * them, so changing a body here has no effect on stored rows.
     */
    @Override
    public Announcement realmGet$announcement() {
        return announcement;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$notifications() {
        return notifications;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public int realmGet$unreadMessages() {
        return unreadMessages;
    }

    @Override
    public Update realmGet$update() {
        return update;
    }

    @Override
    public void realmSet$announcement(Announcement announcement) {
        this.announcement = announcement;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$notifications(int notifications) {
        this.notifications = notifications;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$unreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    @Override
    public void realmSet$update(Update update) {
        this.update = update;
    }
}
