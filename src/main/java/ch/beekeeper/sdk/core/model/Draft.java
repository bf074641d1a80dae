/*
 * Stores a message text under a string key as a Realm object whose primary key is that key, so
 * each key maps to one stored draft. Public accessors pass through realmGet$/realmSet$ methods
 * that read or write the plain fields.
 */
package ch.beekeeper.sdk.core.model;

import io.realm.DraftRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class Draft extends RealmObject implements DraftRealmProxyInterface {
    public static final String FIELD_KEY = "key";

    @PrimaryKey
    private String key;

    private String message;

    public Draft() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getKey() {
        return realmGet$key();
    }

    /**
     * Writes the key field, the primary key, under the name setId. No setKey exists, so this is
     * the only public way to set it, and getKey reads the same value back.
     */
    public void setId(String id) {
        realmSet$key(id);
    }

    public String getMessage() {
        return realmGet$message();
    }

    public void setMessage(String message) {
        realmSet$message(message);
    }

    @Override
    public String realmGet$key() {
        return key;
    }

    @Override
    public String realmGet$message() {
        return message;
    }

    @Override
    public void realmSet$key(String key) {
        this.key = key;
    }

    @Override
    public void realmSet$message(String message) {
        this.message = message;
    }
}
