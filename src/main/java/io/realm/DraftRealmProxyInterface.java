/*
 * Getter and setter pairs for Draft's two persisted fields, both Strings.
 */
package io.realm;

/**
 * Accessor contract for Draft; the key is the string primary key and message the draft text.
 */
public interface DraftRealmProxyInterface {
    public String realmGet$key();
    public void realmSet$key(String value);
    public String realmGet$message();
    public void realmSet$message(String value);
}
