/*
 * Realm model of an addon whose only stored value is its uuid; it has no public getter, so the
 * realmGet$/realmSet$ pair is the only way to reach it.
 */
package ch.beekeeper.sdk.core.model.addons;

import io.realm.HighlightLastMessageAddonRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * Asks the message list to highlight the last message. Carries only its uuid.
 */
public class HighlightLastMessageAddon extends RealmObject implements Addon, HighlightLastMessageAddonRealmProxyInterface {

  public static final String TYPE_NAME = "highlight_last_message";

  private String uuid;

  public HighlightLastMessageAddon() {
    // Plain instances skip this, while a managed proxy attaches its object context.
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
