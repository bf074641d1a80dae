/*
 * Declares accessor pairs for a progress addon: a uuid string, a float percentage and a text
 * string, all scalar columns.
 */
package io.realm;

public interface ProgressAddonRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String value);
    public float realmGet$percentage();
    public void realmSet$percentage(float value);
    public String realmGet$text();
    public void realmSet$text(String value);
}
