/*
 * Stores a translated title and text under the id of the post they belong to, with the state_id
 * that came with them. Only title and text have public getters; id and stateId are reached through
 * the realm accessors, which a managed proxy overrides.
 */
package ch.beekeeper.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import io.realm.PostTranslationRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

/**
 * Translation of a post into the device language, stored under the post's id so each post keeps
 * the one translation fetched last.
 */
public class PostTranslation extends RealmObject implements PostTranslationRealmProxyInterface {

    @PrimaryKey
    private int id;
    /**
     * From state_id, the same JSON key Post reads into its stateId.
     */
    @SerializedName("state_id")
    private String stateId;
    private String title;
    private String text;

    /**
     * Only constructor; with no public setters, fields are written by Gson or the realmSet$
     * methods.
     */
    public PostTranslation() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getTitle() {
        return realmGet$title();
    }

    public String getText() {
        return realmGet$text();
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$stateId() {
        return stateId;
    }

    @Override
    public String realmGet$text() {
        return text;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$stateId(String stateId) {
        this.stateId = stateId;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }
}
