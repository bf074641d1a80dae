/*
 * Holds a user profile as Gson reads it from JSON and Realm stores it, keyed by a string id.
 * Public methods cover names, avatar, custom fields and the values with public setters (complete,
 * managedByMe, isMe, lastActive); the other fields, such as role, the totals and avatarVersions,
 * are reached only through the realmGet$ and realmSet$ accessors, which a managed proxy overrides.
 * The timestamp pair serves Updatable.
 */
package ch.beekeeper.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import io.realm.ProfileRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Persisted user profile, keyed by the user id. A profile from a list is incomplete; one read
 * from the single-profile endpoint also carries last activity, the caller's relation to it
 * (isMe, managedByMe) and is marked complete.
 */
public class Profile extends RealmObject implements Updatable, ProfileRealmProxyInterface {

    /**
     * Primary key is a String, unlike the int ids of Post and Notification; Post.userId is a
     * String as well.
     */
    @PrimaryKey
    private String id;
    private String profile;
    private String avatar;
    @SerializedName("avatar_versions")
    private Medium avatarVersions;
    @SerializedName("display_name")
    private String displayName;
    @SerializedName("display_name_extension")
    private String displayNameExtension;
    private String name;
    /**
     * Like role, confirmed, created and the three totals, this has no public getter and is read
     * only through its realmGet$ method.
     */
    @SerializedName("first_name")
    private String firstName;
    private String role;
    /**
     * From managed_by_me; setManagedByMe can overwrite it after parsing.
     */
    @SerializedName("managed_by_me")
    private boolean managedByMe;
    private boolean confirmed;
    /**
     * No SerializedName, so a JSON key named complete would fill it; false until set.
     */
    private boolean complete;
    private Date created;
    /**
     * From last_active; the only date with a public setter.
     */
    @SerializedName("last_active")
    private Date lastActive;
    /**
     * Made empty by the constructor, so getCustomFields is non-null on a new unmanaged profile; no
     * setter, so edits go through the returned list.
     */
    @SerializedName("custom_fields")
    private RealmList<Field> customFields;
    /**
     * Totals are ints, so missing keys leave 0.
     */
    @SerializedName("total_posts")
    private int totalPosts;
    @SerializedName("total_comments")
    private int totalComments;
    @SerializedName("total_likes")
    private int totalLikes;
    /**
     * Served to Updatable by getTimestamp and setTimestamp.
     */
    private long timestamp;
    /**
     * Field named isMe with key is_me; its public pair is isMe() and setMe().
     */
    @SerializedName("is_me")
    private boolean isMe;

    /**
     * For Realm and Gson; only customFields gets a starting value, other fields keep Java
     * defaults.
     */
    public Profile() {
        // Object context first, before realmSet$customFields.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$customFields(new RealmList<Field>());
    }

    public String getId() {
        return realmGet$id();
    }

    public String getProfile() {
        return realmGet$profile();
    }

    public String getAvatar() {
        return realmGet$avatar();
    }

    public String getDisplayName() {
        return realmGet$displayName();
    }

    public String getDisplayNameExtension() {
        return realmGet$displayNameExtension();
    }

    public String getName() {
        return realmGet$name();
    }

    public boolean isManagedByMe() {
        return realmGet$managedByMe();
    }

    /**
     * False on a new profile; becomes true only through setComplete or a complete key in the JSON.
     */
    public boolean isComplete() {
        return realmGet$complete();
    }

    public void setManagedByMe(boolean managedByMe) {
        realmSet$managedByMe(managedByMe);
    }

    public void setComplete(boolean complete) {
        realmSet$complete(complete);
    }

    public void setLastActive(Date lastActive) {
        realmSet$lastActive(lastActive);
    }

    @Override
    public long getTimestamp() {
        return realmGet$timestamp();
    }

    @Override
    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    public boolean isMe() {
        return realmGet$isMe();
    }

    /**
     * Setter for isMe; the name drops the is prefix.
     */
    public void setMe(boolean isMe) {
        realmSet$isMe(isMe);
    }

    /**
     * Returns the field itself, so adding to it changes the profile.
     */
    public RealmList<Field> getCustomFields() {
        return realmGet$customFields();
    }

    /**
     * Accessors from here on are the only code in this class that touches the fields; a managed
     * proxy overrides them to reach the stored row.
     */
    @Override
    public String realmGet$avatar() {
        return avatar;
    }

    @Override
    public Medium realmGet$avatarVersions() {
        return avatarVersions;
    }

    @Override
    public boolean realmGet$complete() {
        return complete;
    }

    @Override
    public boolean realmGet$confirmed() {
        return confirmed;
    }

    @Override
    public Date realmGet$created() {
        return created;
    }

    /**
     * Raw RealmList as the proxy interface declares; getCustomFields returns it as
     * RealmList<Field> by unchecked conversion.
     */
    @Override
    public RealmList realmGet$customFields() {
        return customFields;
    }

    @Override
    public String realmGet$displayName() {
        return displayName;
    }

    @Override
    public String realmGet$displayNameExtension() {
        return displayNameExtension;
    }

    @Override
    public String realmGet$firstName() {
        return firstName;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isMe() {
        return isMe;
    }

    @Override
    public Date realmGet$lastActive() {
        return lastActive;
    }

    @Override
    public boolean realmGet$managedByMe() {
        return managedByMe;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$profile() {
        return profile;
    }

    @Override
    public String realmGet$role() {
        return role;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public int realmGet$totalComments() {
        return totalComments;
    }

    @Override
    public int realmGet$totalLikes() {
        return totalLikes;
    }

    @Override
    public int realmGet$totalPosts() {
        return totalPosts;
    }

    @Override
    public void realmSet$avatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public void realmSet$avatarVersions(Medium avatarVersions) {
        this.avatarVersions = avatarVersions;
    }

    @Override
    public void realmSet$complete(boolean complete) {
        this.complete = complete;
    }

    @Override
    public void realmSet$confirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    @Override
    public void realmSet$created(Date created) {
        this.created = created;
    }

    @Override
    public void realmSet$customFields(RealmList customFields) {
        this.customFields = customFields;
    }

    @Override
    public void realmSet$displayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public void realmSet$displayNameExtension(String displayNameExtension) {
        this.displayNameExtension = displayNameExtension;
    }

    @Override
    public void realmSet$firstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Writes the primary key; on a managed profile Realm does not allow changing it.
     */
    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$isMe(boolean isMe) {
        this.isMe = isMe;
    }

    @Override
    public void realmSet$lastActive(Date lastActive) {
        this.lastActive = lastActive;
    }

    @Override
    public void realmSet$managedByMe(boolean managedByMe) {
        this.managedByMe = managedByMe;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$profile(String profile) {
        this.profile = profile;
    }

    @Override
    public void realmSet$role(String role) {
        this.role = role;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$totalComments(int totalComments) {
        this.totalComments = totalComments;
    }

    @Override
    public void realmSet$totalLikes(int totalLikes) {
        this.totalLikes = totalLikes;
    }

    @Override
    public void realmSet$totalPosts(int totalPosts) {
        this.totalPosts = totalPosts;
    }
}
