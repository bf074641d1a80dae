/*
 * Declares one get and set accessor pair for the addon's uuid string.
 */
package io.realm;

public interface AwaitIncomingMessageAddonRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String value);
}
