/*
 * Declares get and set accessors for an int id and a version string.
 */
package io.realm;

public interface AppVersionSentinelRealmProxyInterface {
    public int realmGet$id();
    public String realmGet$version();
    public void realmSet$id(int value);
    public void realmSet$version(String value);
}
