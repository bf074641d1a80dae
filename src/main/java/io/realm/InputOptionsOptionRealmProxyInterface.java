/*
 * Declares the Realm accessor pairs for one option of an input-options add-on: its prompt, option
 * type and message type strings, and its actions.
 */
package io.realm;

import ch.beekeeper.sdk.core.model.addons.actions.ActionWrapper;

public interface InputOptionsOptionRealmProxyInterface {
    public String realmGet$prompt();
    public void realmSet$prompt(String value);
    public String realmGet$optionType();
    public void realmSet$optionType(String value);
    public String realmGet$messageType();
    public void realmSet$messageType(String value);
    /**
     * Actions are a to-many link, a RealmList of ActionWrapper objects, so one option can carry
     * several actions.
     */
    public RealmList<ActionWrapper> realmGet$actions();
    public void realmSet$actions(RealmList<ActionWrapper> value);
}
