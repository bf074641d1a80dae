/*
 * Pairs an integer key with a display string as a Realm object without a primary key, and Field
 * keeps a list of these as its options. toString returns the value, so the object shows its text
 * wherever its string form is taken. Both constructors inject the Realm context first when running
 * as a RealmObjectProxy.
 */
package ch.beekeeper.sdk.core.model;

import io.realm.DropdownOptionRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

public class DropdownOption extends RealmObject implements DropdownOptionRealmProxyInterface {
    /**
     * Boxed Integer, so the key may be null; getKey returns it unchanged.
     */
    private Integer key;
    private String value;

    public DropdownOption() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Writes both values through realmSet$ after the context injection, the same path the setters
     * use.
     */
    public DropdownOption(Integer key, String value) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$key(key);
        realmSet$value(value);
    }

    public void setKey(Integer key) {
        realmSet$key(key);
    }

    public void setValue(String value) {
        realmSet$value(value);
    }

    public Integer getKey() {
        return realmGet$key();
    }

    public String getValue() {
        return realmGet$value();
    }

    /**
     * Returns null when no value has been set.
     */
    @Override
    public String toString() {
        return realmGet$value();
    }

    @Override
    public Integer realmGet$key() {
        return key;
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$key(Integer key) {
        this.key = key;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }
}
