/*
 * Realm model for an addon with no data beyond its uuid, which is read and written only through
 * the realmGet$/realmSet$ pair that its Realm proxy interface requires.
 */
package ch.beekeeper.sdk.core.model.addons;

import io.realm.AwaitIncomingMessageAddonRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * Tells the chat to wait for the other side's reply: while it is the newest addon, the input
 * options are hidden and the conversation is reloaded periodically. Carries only its uuid.
 */
public class AwaitIncomingMessageAddon extends RealmObject implements Addon, AwaitIncomingMessageAddonRealmProxyInterface {

  public static final String TYPE_NAME = "await_incoming_message";

  private String uuid;

  public AwaitIncomingMessageAddon() {
    // Only a Realm-managed proxy subclass passes this check, and it then attaches itself to its
    // Realm before any field is used.
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  @Override
  public String realmGet$uuid() {
    return uuid;
  }

  @Override
  public void realmSet$uuid(String uuid) {
    this.uuid = uuid;
  }
}
