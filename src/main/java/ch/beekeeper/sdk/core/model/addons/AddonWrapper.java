/*
 * Stores one message addon in Realm, whatever its kind. Gson fills the type tag, the uuid and
 * whichever payload keys the JSON contains. There is one payload field for each known addon type,
 * and getAddon returns the single payload named by addonType. Accessors follow the realmGet$ and
 * realmSet$ pattern, so a managed proxy serves the stored row.
 */
package ch.beekeeper.sdk.core.model.addons;

import com.google.gson.annotations.SerializedName;

import io.realm.AddonWrapperRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * Holds one addon payload per known type next to the type tag, so the stored object can be
 * resolved back to a single Addon; uuid identifies the addon instance.
 */
public class AddonWrapper extends RealmObject implements AddonWrapperRealmProxyInterface {

  /**
   * JSON key addon_type; getAddon compares it against each addon class's TYPE_NAME.
   */
  @SerializedName("addon_type")
  private String addonType;
  /**
   * Exposed only through realmGet$uuid; there is no public getter.
   */
  private String uuid;
  /**
   * Each payload has its own JSON key. A wrapper may hold several, but getAddon returns only the
   * one that matches addonType.
   */
  @SerializedName("text_override")
  private TextOverrideAddon textOverrideAddon;
  @SerializedName("highlight_last_message")
  private HighlightLastMessageAddon highlightLastMessageAddon;
  @SerializedName("await_incoming_message")
  private AwaitIncomingMessageAddon awaitIncomingMessageAddon;
  @SerializedName("input_options")
  private InputOptionsAddon inputOptionsAddon;
  @SerializedName("progress")
  private ProgressAddon progressAddon;
  /**
   * The addon's source JSON text; nothing in the app fills or reads it yet.
   */
  private String rawJson;

  /**
   * A managed proxy needs its Realm context before any accessor runs; an unmanaged wrapper skips
   * this.
   */
  public AddonWrapper() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  /**
   * Picks the payload matching addon_type, so only the field named by the type is read. An unknown
   * type gives null.
   */
  public Addon getAddon() {
    // A switch on a null String throws NullPointerException, so addonType must be set before this
    // is called. For example, if addonType equals ProgressAddon.TYPE_NAME, this returns
    // progressAddon even when textOverrideAddon is also set. The result can still be null if the
    // matching payload key was missing from the JSON.
    switch (realmGet$addonType()) {
      case TextOverrideAddon.TYPE_NAME:
        return realmGet$textOverrideAddon();
      case HighlightLastMessageAddon.TYPE_NAME:
        return realmGet$highlightLastMessageAddon();
      case AwaitIncomingMessageAddon.TYPE_NAME:
        return realmGet$awaitIncomingMessageAddon();
      case InputOptionsAddon.TYPE_NAME:
        return realmGet$inputOptionsAddon();
      case ProgressAddon.TYPE_NAME:
        return realmGet$progressAddon();
      default:
        return null;
    }
  }

  /**
   * Plain field accessors for unmanaged instances; a managed proxy overrides each one.
   */
  @Override
  public String realmGet$addonType() {
    return addonType;
  }

  @Override
  public AwaitIncomingMessageAddon realmGet$awaitIncomingMessageAddon() {
    return awaitIncomingMessageAddon;
  }

  @Override
  public HighlightLastMessageAddon realmGet$highlightLastMessageAddon() {
    return highlightLastMessageAddon;
  }

  @Override
  public InputOptionsAddon realmGet$inputOptionsAddon() {
    return inputOptionsAddon;
  }

  @Override
  public ProgressAddon realmGet$progressAddon() {
    return progressAddon;
  }

  @Override
  public String realmGet$rawJson() {
    return rawJson;
  }

  @Override
  public TextOverrideAddon realmGet$textOverrideAddon() {
    return textOverrideAddon;
  }

  @Override
  public String realmGet$uuid() {
    return uuid;
  }

  @Override
  public void realmSet$addonType(String addonType) {
    this.addonType = addonType;
  }

  @Override
  public void realmSet$awaitIncomingMessageAddon(AwaitIncomingMessageAddon awaitIncomingMessageAddon) {
    this.awaitIncomingMessageAddon = awaitIncomingMessageAddon;
  }

  @Override
  public void realmSet$highlightLastMessageAddon(HighlightLastMessageAddon highlightLastMessageAddon) {
    this.highlightLastMessageAddon = highlightLastMessageAddon;
  }

  @Override
  public void realmSet$inputOptionsAddon(InputOptionsAddon inputOptionsAddon) {
    this.inputOptionsAddon = inputOptionsAddon;
  }

  @Override
  public void realmSet$progressAddon(ProgressAddon progressAddon) {
    this.progressAddon = progressAddon;
  }

  @Override
  public void realmSet$rawJson(String rawJson) {
    this.rawJson = rawJson;
  }

  @Override
  public void realmSet$textOverrideAddon(TextOverrideAddon textOverrideAddon) {
    this.textOverrideAddon = textOverrideAddon;
  }

  @Override
  public void realmSet$uuid(String uuid) {
    this.uuid = uuid;
  }
}
