/*
 * Declares the Realm accessor pairs for a comment translation record: its String state id, int id
 * and text.
 */
package io.realm;

public interface CommentTranslationRealmProxyInterface {
    public String realmGet$stateId();
    public void realmSet$stateId(String value);
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$text();
    public void realmSet$text(String value);
}
