/*
 * Holds one stream notification as Gson reads it from JSON and Realm stores it, with plain fields
 * and accessors that read and write them directly. The Updatable overrides expose timestamp, and
 * the HasDate override hands out the created date.
 */
package ch.beekeeper.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * Persisted notification about activity in the streams (a post, a comment, a like ...); id is the
 * primary key. dataType says what it points at (see NotificationDataType) and dataId which item of
 * that type. Every field has a public getter and setter because real-time updates merge the
 * received fields into the stored notification by reflection.
 */
public class Notification extends RealmObject implements Updatable, HasDate {

    /**
     * Primary key; an int, so a JSON object without an id leaves it at 0.
     */
    @PrimaryKey
    private int id;
    private String text;
    private String avatar;
    private String profile;
    private Date created;
    private boolean opened;
    /**
     * From post_id; 0 when the key is missing, since it is an int.
     */
    @SerializedName("post_id")
    private int postId;
    /**
     * Kept as the raw string; NotificationDataType.parse turns it into a constant, so values
     * unknown to the enum are still stored unchanged.
     */
    @SerializedName("data_type")
    private String dataType;
    @SerializedName("data_id")
    private int dataId;
    private long timestamp;

    /**
     * Public no-argument constructor that Realm and Gson can use; every field starts at its Java
     * default (0, false or null).
     */
    public Notification() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns created, so it is null whenever created is.
     */
    @Override
    public Date getDate() {
        return created;
    }
}
