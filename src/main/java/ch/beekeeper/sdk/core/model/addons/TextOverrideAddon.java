/*
 * Realm model of an addon that carries a uuid and a replacement text; only the text has a public
 * getter, which reads through realmGet$ so that a managed proxy returns the stored value.
 */
package ch.beekeeper.sdk.core.model.addons;

import io.realm.RealmObject;
import io.realm.TextOverrideAddonRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Replaces the text shown for a message with its own text.
 */
public class TextOverrideAddon extends RealmObject implements Addon, TextOverrideAddonRealmProxyInterface {

  public static final String TYPE_NAME = "text_override";

  private String uuid;
  private String text;

  public TextOverrideAddon() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  /**
   * Null when the addon was stored without a text.
   */
  public String getText() {
    return realmGet$text();
  }

  @Override
  public String realmGet$text() {
    return text;
  }

  @Override
  public String realmGet$uuid() {
    return uuid;
  }

  @Override
  public void realmSet$text(String text) {
    this.text = text;
  }

  @Override
  public void realmSet$uuid(String uuid) {
    this.uuid = uuid;
  }
}
