/*
 * Holds one chat message as Realm stores it. The JSON keys conversation_id, user_id, display_name
 * and message_type map onto camel-case fields; the other fields keep their names. The constructor
 * gives each of the four list fields an empty RealmList, so getPhotos, getFiles, getLinks and
 * getAddons return an empty list until a setter replaces it. HasDate is served by the created
 * date, and isEvent classifies a message by messageType.
 */
package ch.beekeeper.sdk.core.model;

import ch.beekeeper.sdk.core.model.addons.AddonWrapper;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * Persisted chat message; id is the primary key. A message sent from the app is built from an
 * UnsavedMessage and carries its id as uuid, so the server's copy can be matched to it. Every field
 * has a public getter and setter because real-time updates merge the received fields into the stored
 * message by reflection.
 */
public class Message extends RealmObject implements HasDate {

    /**
     * isEvent compares messageType with this constant; any other value, or null, counts as an
     * ordinary message.
     */
    public static final String TYPE_EVENT = "event";

    /**
     * Primary key, so Realm keeps one message per id. On a managed message it cannot be changed,
     * so set it before the object is copied into Realm.
     */
    @PrimaryKey
    private int id;
    @SerializedName("conversation_id")
    private int conversationId;
    @SerializedName("user_id")
    private String userId;
    private String profile;
    @SerializedName("display_name")
    private String displayName;
    private String avatar;
    private String text;
    private Date created;
    @SerializedName("message_type")
    private String messageType;
    private String uuid;
    private RealmList<Medium> photos;
    private RealmList<FileAttachment> files;
    private RealmList<Link> links;
    private RealmList<AddonWrapper> addons;

    public Message() {
        photos = new RealmList<>();
        files = new RealmList<>();
        links = new RealmList<>();
        addons = new RealmList<>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getConversationId() {
        return conversationId;
    }

    public void setConversationId(int conversationId) {
        this.conversationId = conversationId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public RealmList<Medium> getPhotos() {
        return photos;
    }

    /**
     * Each list setter replaces the whole list; passing null makes the getter return null, unlike
     * a freshly constructed message.
     */
    public void setPhotos(RealmList<Medium> photos) {
        this.photos = photos;
    }

    public RealmList<FileAttachment> getFiles() {
        return files;
    }

    public void setFiles(RealmList<FileAttachment> files) {
        this.files = files;
    }

    public RealmList<Link> getLinks() {
        return links;
    }

    public void setLinks(RealmList<Link> links) {
        this.links = links;
    }

    public RealmList<AddonWrapper> getAddons() {
        return addons;
    }

    public void setAddons(RealmList<AddonWrapper> addons) {
        this.addons = addons;
    }

    /**
     * Returns created itself, so lists ordered through HasDate sort messages by creation time, and
     * a message without created yields null.
     */
    @Override
    public Date getDate() {
        return created;
    }

    /**
     * Event messages report something that happened in the conversation (e.g. a member joined)
     * rather than something a user wrote.
     */
    public boolean isEvent() {
        // Calling equals on the constant makes a null messageType return false instead of
        // throwing.
        return TYPE_EVENT.equals(messageType);
    }
}
