/*
 * Send-message action that ActionWrapper returns when its type string equals TYPE_NAME; it carries
 * a message type, text and a list of addon wrappers.
 */
package ch.beekeeper.sdk.core.model.addons.actions;

import ch.beekeeper.sdk.core.model.addons.AddonWrapper;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

public class SendMessageAction extends RealmObject implements Action {

  public static final String TYPE_NAME = "send_message";

  @SerializedName("message_type")
  private String messageType;
  private String text;
  private RealmList<AddonWrapper> addons;

  /**
   * Defaults the message type to regular and starts with an empty addon list, so getAddons is
   * non-null unless setAddons is later given null.
   */
  public SendMessageAction() {
    setMessageType("regular");
    setAddons(new RealmList<>());
  }

  public String getMessageType() {
    return messageType;
  }

  public void setMessageType(String messageType) {
    this.messageType = messageType;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public RealmList<AddonWrapper> getAddons() {
    return addons;
  }

  public void setAddons(RealmList<AddonWrapper> addons) {
    this.addons = addons;
  }
}
