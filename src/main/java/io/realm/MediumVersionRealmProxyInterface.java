/*
 * Declares getter/setter pairs for each persisted field of one medium version: name, url,
 * mediaType, width and height, all scalar columns with no object links.
 */
package io.realm;

public interface MediumVersionRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$url();
    public void realmSet$url(String value);
    public String realmGet$mediaType();
    public void realmSet$mediaType(String value);
    public int realmGet$width();
    public void realmSet$width(int value);
    public int realmGet$height();
    public void realmSet$height(int value);
}
