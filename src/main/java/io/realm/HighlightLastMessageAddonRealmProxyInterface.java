/*
 * Declares the Realm accessor pair for a highlight-last-message add-on record, whose only stored
 * field is a String uuid.
 */
package io.realm;

public interface HighlightLastMessageAddonRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String value);
}
