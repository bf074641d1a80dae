/*
 * Getter and setter pairs for DropdownOption's key and its String value.
 */
package io.realm;

/**
 * Accessor contract for DropdownOption; the key is a boxed Integer, so it may be null.
 */
public interface DropdownOptionRealmProxyInterface {
    public Integer realmGet$key();
    public void realmSet$key(Integer value);
    public String realmGet$value();
    public void realmSet$value(String value);
}
