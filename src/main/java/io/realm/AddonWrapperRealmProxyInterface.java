/*
 * Declares realmGet$ and realmSet$ accessor pairs for an addon wrapper: an addon type string, a
 * uuid, five typed addon objects, and the raw JSON text, with each accessor named after its field.
 */
package io.realm;

import ch.beekeeper.sdk.core.model.addons.AwaitIncomingMessageAddon;
import ch.beekeeper.sdk.core.model.addons.HighlightLastMessageAddon;
import ch.beekeeper.sdk.core.model.addons.InputOptionsAddon;
import ch.beekeeper.sdk.core.model.addons.ProgressAddon;
import ch.beekeeper.sdk.core.model.addons.TextOverrideAddon;

public interface AddonWrapperRealmProxyInterface {
    public String realmGet$addonType();
    public String realmGet$uuid();
    /**
     * Five typed addon accessors follow, one per addon class; this interface does not tie which of
     * them is set to the addonType value.
     */
    public TextOverrideAddon realmGet$textOverrideAddon();
    public HighlightLastMessageAddon realmGet$highlightLastMessageAddon();
    public AwaitIncomingMessageAddon realmGet$awaitIncomingMessageAddon();
    public InputOptionsAddon realmGet$inputOptionsAddon();
    public ProgressAddon realmGet$progressAddon();
    /**
     * Unlike the typed addons, the raw JSON is held as a plain String.
     */
    public String realmGet$rawJson();
    /**
     * Setters take the getters' value types, in the same field order.
     */
    public void realmSet$addonType(String value);
    public void realmSet$uuid(String value);
    public void realmSet$textOverrideAddon(TextOverrideAddon value);
    public void realmSet$highlightLastMessageAddon(HighlightLastMessageAddon value);
    public void realmSet$awaitIncomingMessageAddon(AwaitIncomingMessageAddon value);
    public void realmSet$inputOptionsAddon(InputOptionsAddon value);
    public void realmSet$progressAddon(ProgressAddon value);
    public void realmSet$rawJson(String value);
}
