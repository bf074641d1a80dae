/*
 * Holds the profile data of one group member as a Realm object: names, email, profile, avatar and
 * a string id. Gson fills the three display-name fields from snake_case JSON keys and every other
 * field from a key spelled like the field. Unlike GroupConversationDetails, the id here has no
 * primary key annotation.
 */
package ch.beekeeper.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class GroupMemberUser extends RealmObject {

    /**
     * Matches the name of the id field below, not a JSON key.
     */
    public static final String FIELD_ID = "id";

    private String name;
    private String email;
    private String profile;
    private String avatar;

    /**
     * Maps the JSON key "display_name" onto this camelCase field; without the annotation Gson
     * would look for a key named "displayName" and leave the field null.
     */
    @SerializedName("display_name")
    private String displayName;

    @SerializedName("display_name_short")
    private String displayNameShort;

    @SerializedName("display_name_extension")
    private String displayNameExtension;

    private String id;

    public GroupMemberUser() {
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayNameExtension() {
        return displayNameExtension;
    }

    public void setDisplayNameExtension(final String displayNameExtension) {
        this.displayNameExtension = displayNameExtension;
    }

    public String getDisplayNameShort() {
        return displayNameShort;
    }

    public void setDisplayNameShort(final String displayNameShort) {
        this.displayNameShort = displayNameShort;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(final String profile) {
        this.profile = profile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(final String avatar) {
        this.avatar = avatar;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

}
