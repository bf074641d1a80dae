/*
 * Declares accessor pairs for a post translation: an int id, a stateId string, and title and text
 * strings, all scalar columns named like the matching post fields.
 */
package io.realm;

public interface PostTranslationRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$stateId();
    public void realmSet$stateId(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$text();
    public void realmSet$text(String value);
}
