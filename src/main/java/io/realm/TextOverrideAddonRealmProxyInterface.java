/*
 * Declares accessor pairs for a text override addon: a uuid string and its text.
 */
package io.realm;

public interface TextOverrideAddonRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String value);
    public String realmGet$text();
    public void realmSet$text(String value);
}
