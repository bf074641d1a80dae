/*
 * Realm model for a progress addon with a uuid, a float percentage and a label text; the getters
 * read through realmGet$ so that a managed proxy answers from the database.
 */
package ch.beekeeper.sdk.core.model.addons;

import io.realm.ProgressAddonRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * Progress shown above the message bar: a percentage and a label.
 */
public class ProgressAddon extends RealmObject implements Addon, ProgressAddonRealmProxyInterface {

  public static final String TYPE_NAME = "progress";

  private String uuid;
  /**
   * A primitive float, so it reads 0 until it is set and is never null.
   */
  private float percentage;
  private String text;

  public ProgressAddon() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  /**
   * Returns the value exactly as stored; nothing here clamps it or checks its range.
   */
  public float getPercentage() {
    return realmGet$percentage();
  }

  public String getText() {
    return realmGet$text();
  }

  @Override
  public float realmGet$percentage() {
    return percentage;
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
  public void realmSet$percentage(float percentage) {
    this.percentage = percentage;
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
