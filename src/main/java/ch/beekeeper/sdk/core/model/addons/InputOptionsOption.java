/*
 * Realm model for one entry in an InputOptionsAddon's option list, holding a prompt, an
 * optionType, a messageType and an ordered RealmList of ActionWrapper. The getters go through
 * realmGet$ so that a managed proxy reads the stored values, and Gson maps the snake_case keys
 * through SerializedName.
 */
package ch.beekeeper.sdk.core.model.addons;

import ch.beekeeper.sdk.core.model.addons.actions.ActionWrapper;

import com.google.gson.annotations.SerializedName;

import io.realm.InputOptionsOptionRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * One option of an InputOptionsAddon: its prompt, its type (e.g. confirm_button) and the actions
 * run when it is confirmed.
 */
public class InputOptionsOption extends RealmObject implements InputOptionsOptionRealmProxyInterface {

  private String prompt;
  /**
   * Gson maps this field to the JSON key "option_type".
   */
  @SerializedName("option_type")
  private String optionType;
  /**
   * Gson maps this field to the JSON key "message_type".
   */
  @SerializedName("message_type")
  private String messageType;
  private RealmList<ActionWrapper> actions;

  public InputOptionsOption() {
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
    // An empty actions list from the start, so a freshly made option, or one parsed from JSON
    // without an "actions" key, has a list rather than null.
    realmSet$actions(new RealmList<ActionWrapper>());
  }

  public String getPrompt() {
    return realmGet$prompt();
  }

  public String getOptionType() {
    return realmGet$optionType();
  }

  /**
   * Returns the live list itself; on a managed object it can only be changed inside a Realm
   * transaction.
   */
  public RealmList<ActionWrapper> getActions() {
    return realmGet$actions();
  }

  @Override
  public RealmList realmGet$actions() {
    return actions;
  }

  @Override
  public String realmGet$messageType() {
    return messageType;
  }

  @Override
  public String realmGet$optionType() {
    return optionType;
  }

  @Override
  public String realmGet$prompt() {
    return prompt;
  }

  @Override
  public void realmSet$actions(RealmList actions) {
    this.actions = actions;
  }

  @Override
  public void realmSet$messageType(String messageType) {
    this.messageType = messageType;
  }

  @Override
  public void realmSet$optionType(String optionType) {
    this.optionType = optionType;
  }

  @Override
  public void realmSet$prompt(String prompt) {
    this.prompt = prompt;
  }
}
