/*
 * Declares the Realm accessor pairs for a file attachment record: an int id, a name, a size held
 * as a long, and a url.
 */
package io.realm;

public interface FileAttachmentRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public long realmGet$size();
    public void realmSet$size(long value);
    public String realmGet$url();
    public void realmSet$url(String value);
}
