/*
 * Declares get and set accessors for an announcement's id, url, type string and a boolean
 * dismissible flag.
 */
package io.realm;

public interface AnnouncementRealmProxyInterface {
    public String realmGet$id();
    public String realmGet$url();
    public String realmGet$type();
    public boolean realmGet$dismissible();
    public void realmSet$id(String value);
    public void realmSet$url(String value);
    public void realmSet$type(String value);
    public void realmSet$dismissible(boolean value);
}
