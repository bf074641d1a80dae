/*
 * Realm model for a set of input options: a uuid, a prompt, an icon, an inputType and an ordered
 * RealmList of InputOptionsOption. The public getters read through realmGet$ rather than the
 * fields, so a managed proxy, which overrides those accessors, answers from the database. Gson
 * fills the fields when it builds one from JSON.
 */
package ch.beekeeper.sdk.core.model.addons;

import com.google.gson.annotations.SerializedName;

import io.realm.InputOptionsAddonRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * Replaces the free text input with a set of options; inputType picks the view that shows them
 * and a new uuid marks a new set of options.
 */
public class InputOptionsAddon extends RealmObject implements Addon, InputOptionsAddonRealmProxyInterface {

  public static final String TYPE_NAME = "input_options";

  private String uuid;
  private String prompt;
  private String icon;
  /**
   * Gson reads and writes this field under the JSON key "input_type".
   */
  @SerializedName("input_type")
  private String inputType;
  private RealmList<InputOptionsOption> options;

  public InputOptionsAddon() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    // Starts with an empty list, so a new unmanaged instance has a list to add to, including one
    // that Gson builds from JSON lacking an "options" key.
    realmSet$options(new RealmList<InputOptionsOption>());
  }

  public String getUuid() {
    return realmGet$uuid();
  }

  public String getPrompt() {
    return realmGet$prompt();
  }

  public String getIcon() {
    return realmGet$icon();
  }

  public String getInputType() {
    return realmGet$inputType();
  }

  public RealmList<InputOptionsOption> getOptions() {
    return realmGet$options();
  }

  @Override
  public String realmGet$icon() {
    return icon;
  }

  @Override
  public String realmGet$inputType() {
    return inputType;
  }

  /**
   * The raw RealmList type comes from the proxy interface; getOptions hands the same list out with
   * its element type.
   */
  @Override
  public RealmList realmGet$options() {
    return options;
  }

  @Override
  public String realmGet$prompt() {
    return prompt;
  }

  @Override
  public String realmGet$uuid() {
    return uuid;
  }

  @Override
  public void realmSet$icon(String icon) {
    this.icon = icon;
  }

  @Override
  public void realmSet$inputType(String inputType) {
    this.inputType = inputType;
  }

  @Override
  public void realmSet$options(RealmList options) {
    this.options = options;
  }

  @Override
  public void realmSet$prompt(String prompt) {
    this.prompt = prompt;
  }

  @Override
  public void realmSet$uuid(String uuid) {
    this.uuid = uuid;
  }
}
