/*
 * Declares accessor pairs for a send-message action: the message text and type as strings, and an
 * ordered RealmList of AddonWrapper objects.
 */
package io.realm;

import ch.beekeeper.sdk.core.model.addons.AddonWrapper;

public interface SendMessageActionRealmProxyInterface {
    public String realmGet$text();
    public void realmSet$text(String value);
    public String realmGet$messageType();
    public void realmSet$messageType(String value);
    public RealmList<AddonWrapper> realmGet$addons();
    public void realmSet$addons(RealmList<AddonWrapper> value);
}
