/*
 * Models a stream as Realm stores it and as Gson parses it from JSON. Every public getter and
 * setter delegates to a realmGet$ or realmSet$ accessor, so a managed proxy can serve the stored
 * row and an unmanaged copy can use its plain fields. Snake-case JSON keys are mapped onto
 * camel-case fields. The signed-in user's relation to the stream is held in a linked StreamSelf,
 * and the cover image in a linked Medium. The Updatable timestamp pair lets shared code stamp the
 * stream when it is written.
 */
package ch.beekeeper.sdk.core.model;

import ch.beekeeper.sdk.core.database.RealmString;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.StreamRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Persisted stream (a channel of posts); id is the primary key. self holds the signed-in user's
 * subscription, unread count and permissions. Every field has a public getter and setter because
 * real-time updates merge the received fields into the stored stream by reflection.
 */
public class Stream extends RealmObject implements Updatable, StreamRealmProxyInterface {

    /**
     * Primary key, so a Realm holds at most one Stream row for each id.
     */
    @PrimaryKey
    private int id;
    private String name;
    private String type;
    private String description;
    /**
     * Updatable stamp, exposed through getTimestamp and setTimestamp.
     */
    private long timestamp;
    /**
     * Linked StreamSelf; it is null on a new Stream until JSON or setSelf fills it, so check it
     * before calling canWrite or isStreamAdmin.
     */
    private StreamSelf self;
    private String path;
    /**
     * JSON key is_default; its public accessors are named isDefault and setDefault, not after the
     * field.
     */
    @SerializedName("is_default")
    private boolean isDefault;
    /**
     * JSON key read_only.
     */
    @SerializedName("read_only")
    private boolean readOnly;
    private Date created;
    /**
     * Position in the server's stream list, set when the list is stored; the local list is sorted
     * by it.
     */
    private int localPosition;
    /**
     * JSON key highlighted_title.
     */
    @SerializedName("highlighted_title")
    private String highlightedTitle;
    /**
     * JSON key highlighted_labels; each label is wrapped in a RealmString so the labels can be
     * held in a RealmList.
     */
    @SerializedName("highlighted_labels")
    private RealmList<RealmString> highlightedLabels;
    /**
     * JSON key cover_image; it stays null when the stream has no cover, and hasCoverImage tests
     * exactly that.
     */
    @SerializedName("cover_image")
    private Medium coverImage;
    /**
     * JSON key channel_credentials.
     */
    @SerializedName("channel_credentials")
    private ChannelCredentials channelCredentials;

    /**
     * A managed proxy needs its Realm context before any accessor is used; an unmanaged Stream
     * skips this and starts with every field at its Java default.
     */
    public Stream() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getType() {
        return realmGet$type();
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    @Override
    public long getTimestamp() {
        return realmGet$timestamp();
    }

    @Override
    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    public StreamSelf getSelf() {
        return realmGet$self();
    }

    public void setSelf(StreamSelf self) {
        realmSet$self(self);
    }

    public String getPath() {
        return realmGet$path();
    }

    public void setPath(String path) {
        realmSet$path(path);
    }

    /**
     * Reads the is_default flag through the accessor, so it also works on a managed stream.
     */
    public boolean isDefault() {
        return realmGet$isDefault();
    }

    /**
     * Named setDefault and not setIsDefault; code that looks up setters by field name will not
     * find it under "setIsDefault".
     */
    public void setDefault(boolean isDefault) {
        realmSet$isDefault(isDefault);
    }

    public boolean isReadOnly() {
        return realmGet$readOnly();
    }

    public void setReadOnly(boolean readOnly) {
        realmSet$readOnly(readOnly);
    }

    public Date getCreated() {
        return realmGet$created();
    }

    public void setCreated(Date created) {
        realmSet$created(created);
    }

    public int getLocalPosition() {
        return realmGet$localPosition();
    }

    public void setLocalPosition(int localPosition) {
        realmSet$localPosition(localPosition);
    }

    public String getHighlightedTitle() {
        return realmGet$highlightedTitle();
    }

    public void setHighlightedTitle(String highlightedTitle) {
        realmSet$highlightedTitle(highlightedTitle);
    }

    public RealmList<RealmString> getHighlightedLabels() {
        return realmGet$highlightedLabels();
    }

    public void setHighlightedLabels(RealmList<RealmString> highlightedLabels) {
        realmSet$highlightedLabels(highlightedLabels);
    }

    public Medium getCoverImage() {
        return realmGet$coverImage();
    }

    public void setCoverImage(Medium coverImage) {
        realmSet$coverImage(coverImage);
    }

    public ChannelCredentials getChannelCredentials() {
        return realmGet$channelCredentials();
    }

    public void setChannelCredentials(ChannelCredentials channelCredentials) {
        realmSet$channelCredentials(channelCredentials);
    }

    /**
     * True exactly when a cover Medium is linked. It reads through the accessor, so it gives the
     * right answer for both managed and unmanaged streams.
     */
    public boolean hasCoverImage() {
        return realmGet$coverImage() != null;
    }

    /**
     * Plain field accessors used by unmanaged instances; a managed proxy overrides each one, so
     * these bodies never serve a stored row.
     */
    @Override
    public ChannelCredentials realmGet$channelCredentials() {
        return channelCredentials;
    }

    @Override
    public Medium realmGet$coverImage() {
        return coverImage;
    }

    @Override
    public Date realmGet$created() {
        return created;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    /**
     * The raw RealmList type here is returned by getHighlightedLabels as RealmList<RealmString>
     * through an unchecked conversion.
     */
    @Override
    public RealmList realmGet$highlightedLabels() {
        return highlightedLabels;
    }

    @Override
    public String realmGet$highlightedTitle() {
        return highlightedTitle;
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isDefault() {
        return isDefault;
    }

    @Override
    public int realmGet$localPosition() {
        return localPosition;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$path() {
        return path;
    }

    @Override
    public boolean realmGet$readOnly() {
        return readOnly;
    }

    @Override
    public StreamSelf realmGet$self() {
        return self;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$channelCredentials(ChannelCredentials channelCredentials) {
        this.channelCredentials = channelCredentials;
    }

    @Override
    public void realmSet$coverImage(Medium coverImage) {
        this.coverImage = coverImage;
    }

    @Override
    public void realmSet$created(Date created) {
        this.created = created;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$highlightedLabels(RealmList highlightedLabels) {
        this.highlightedLabels = highlightedLabels;
    }

    @Override
    public void realmSet$highlightedTitle(String highlightedTitle) {
        this.highlightedTitle = highlightedTitle;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$isDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    @Override
    public void realmSet$localPosition(int localPosition) {
        this.localPosition = localPosition;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$path(String path) {
        this.path = path;
    }

    @Override
    public void realmSet$readOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    @Override
    public void realmSet$self(StreamSelf self) {
        this.self = self;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }
}
