/*
 * Stores one poll answer and its vote count. Every getter and setter goes through the realmGet$
 * and realmSet$ accessors, which a managed Realm proxy overrides, so the same calls reach plain
 * fields on an unmanaged copy and the stored values on a managed one.
 */
package ch.beekeeper.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import io.realm.PollOptionRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * One answer of a post's poll with the number of votes it got; a new option has no id and no
 * votes yet.
 */
public class PollOption extends RealmObject implements PollOptionRealmProxyInterface {

    private int id;
    private String text;
    @SerializedName("vote_count")
    private int voteCount;

    public PollOption() {
        // A managed proxy needs its object context before any accessor runs, so this comes first.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Lets PostDraft copy an option value by value, giving a new unmanaged object.
     */
    public PollOption(int id, String text, int voteCount) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$id(id);
        realmSet$text(text);
        realmSet$voteCount(voteCount);
    }

    /**
     * No public setter; within this class only the constructor writes the id, through realmSet$id.
     */
    public int getId() {
        return realmGet$id();
    }

    public String getText() {
        return realmGet$text();
    }

    public void setText(String text) {
        realmSet$text(text);
    }

    public int getVoteCount() {
        return realmGet$voteCount();
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$text() {
        return text;
    }

    @Override
    public int realmGet$voteCount() {
        return voteCount;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }

    @Override
    public void realmSet$voteCount(int voteCount) {
        this.voteCount = voteCount;
    }
}
