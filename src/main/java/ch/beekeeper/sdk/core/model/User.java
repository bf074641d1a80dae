/*
 * Models the signed-in user as Gson parses it and Realm stores it under its string id. Unlike
 * Stream or Status, the getters and setters read and write the fields directly. Only the editable
 * properties have setters; id, profile and the admin flag have getters alone. The Updatable
 * timestamp lets shared code stamp the row when it is written.
 */
package ch.beekeeper.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The signed-in user as returned by users/me, stored in Realm under its id. The editable
 * properties (name, email, mobile, avatar, custom fields) are sent back as a whole with
 * updateCurrentUser.
 */
public class User extends RealmObject implements Updatable {

    /**
     * String primary key; there is no setter, so it comes only from JSON or Realm.
     */
    @PrimaryKey
    private String id;
    private String name;
    private String email;
    private String mobile;
    private String avatar;
    /**
     * Getter only; it is not among the properties this class lets callers edit.
     */
    private String profile;
    /**
     * JSON key is_admin; read-only, exposed through isAdmin.
     */
    @SerializedName("is_admin")
    private boolean admin;
    /**
     * JSON key custom_fields.
     */
    @SerializedName("custom_fields")
    private RealmList<Field> customFields;
    private long timestamp;

    /**
     * Gson uses this constructor, so a response without custom_fields leaves an empty list instead
     * of null.
     */
    public User() {
        customFields = new RealmList<>();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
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

    public boolean isAdmin() {
        return admin;
    }

    /**
     * Returns the list object itself and there is no setter, so edits to custom fields are made on
     * this list's contents.
     */
    public RealmList<Field> getCustomFields() {
        return customFields;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
