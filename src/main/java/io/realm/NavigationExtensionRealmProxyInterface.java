/*
 * Declares Realm accessor pairs for a navigation extension record. All of its fields are scalars:
 * string ids and display data, the isInApp flag, a long timestamp and an int localPosition, so
 * each setter writes only a column value.
 */
package io.realm;

public interface NavigationExtensionRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$parentId();
    public void realmSet$parentId(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public String realmGet$icon();
    public void realmSet$icon(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$url();
    public void realmSet$url(String value);
    public boolean realmGet$isInApp();
    public void realmSet$isInApp(boolean value);
    public long realmGet$timestamp();
    public void realmSet$timestamp(long value);
    /**
     * localPosition is a plain int column, and nothing in this interface keeps its values unique
     * or contiguous.
     */
    public int realmGet$localPosition();
    public void realmSet$localPosition(int value);
}
