/*
 * Holds one sync response, parsed by Gson and stored in Realm. Unlike the proxy-based models, its
 * getters read the fields directly and it has no setters. The change lists are created empty so
 * callers can always iterate them.
 */
package ch.beekeeper.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * Result of a sync: what changed since syncedAt (posts, comments, notifications, conversations)
 * and the credentials of the user's real-time channel. Only one Sync row is kept; the next sync asks
 * for changes since its syncedAt.
 */
public class Sync extends RealmObject {

    /**
     * The server sends no id, so every sync gets 0 and replaces the one stored row.
     */
    @PrimaryKey
    private int id;
    /**
     * JSON key synced_at; this is the point that the next sync asks to receive changes from.
     */
    @SerializedName("synced_at")
    private Date syncedAt;
    private RealmList<Post> posts;
    private RealmList<Comment> comments;
    private RealmList<Notification> notifications;
    private RealmList<Conversation> conversations;
    @SerializedName("channel_credentials")
    private ChannelCredentials channelCredentials;

    /**
     * Gson uses this constructor, so a response that omits any of the four lists leaves an empty
     * list rather than null.
     */
    public Sync() {
        posts = new RealmList<>();
        comments = new RealmList<>();
        notifications = new RealmList<>();
        conversations = new RealmList<>();
    }

    public Date getSyncedAt() {
        return syncedAt;
    }

    public RealmList<Post> getPosts() {
        return posts;
    }

    public RealmList<Comment> getComments() {
        return comments;
    }

    public RealmList<Notification> getNotifications() {
        return notifications;
    }

    public RealmList<Conversation> getConversations() {
        return conversations;
    }

    public ChannelCredentials getChannelCredentials() {
        return channelCredentials;
    }
}
