/*
 * Getter and setter pairs for every persisted field of Field: five Strings, two boolean flags
 * (required and editable) and the options list. The flags are primitives, so unlike the Strings
 * they cannot be null.
 */
package io.realm;

import ch.beekeeper.sdk.core.model.DropdownOption;

/**
 * Accessor contract for Field; the dropdown choices are linked DropdownOption objects.
 */
public interface FieldRealmProxyInterface {
    public String realmGet$key();
    public void realmSet$key(String value);
    public String realmGet$label();
    public void realmSet$label(String value);
    public String realmGet$type();
    public void realmSet$type(String value);
    public boolean realmGet$required();
    public void realmSet$required(boolean value);
    public String realmGet$visibility();
    public void realmSet$visibility(String value);
    public boolean realmGet$editable();
    public void realmSet$editable(boolean value);
    public RealmList<DropdownOption> realmGet$options();
    public void realmSet$options(RealmList<DropdownOption> value);
    public String realmGet$value();
    public void realmSet$value(String value);
}
