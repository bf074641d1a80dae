/*
 * Getter and setter pairs for the url key, the download manager's id as a long, and the state as a
 * plain int.
 */
package io.realm;

/**
 * Accessor contract for FileDownload; url is the string primary key.
 */
public interface FileDownloadRealmProxyInterface {
    public String realmGet$url();
    public void realmSet$url(String value);
    public long realmGet$downloadManagerId();
    public void realmSet$downloadManagerId(long value);
    public int realmGet$state();
    public void realmSet$state(int value);
}
