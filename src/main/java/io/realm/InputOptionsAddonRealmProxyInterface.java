/*
 * Declares the Realm accessor pairs for an input-options add-on record: its uuid, prompt, icon and
 * input type strings, plus its options.
 */
package io.realm;

import ch.beekeeper.sdk.core.model.addons.InputOptionsOption;

public interface InputOptionsAddonRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String value);
    public String realmGet$prompt();
    public void realmSet$prompt(String value);
    public String realmGet$icon();
    public void realmSet$icon(String value);
    public String realmGet$inputType();
    public void realmSet$inputType(String value);
    /**
     * Options are a to-many link, a RealmList of InputOptionsOption records.
     */
    public RealmList<InputOptionsOption> realmGet$options();
    public void realmSet$options(RealmList<InputOptionsOption> value);
}
