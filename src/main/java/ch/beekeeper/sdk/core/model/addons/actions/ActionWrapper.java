/*
 * Holds one conversation action as a stored, JSON-mapped record. It has a type string plus one
 * nullable field per action kind, and getAction picks the field that the type string names.
 */
package ch.beekeeper.sdk.core.model.addons.actions;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class ActionWrapper extends RealmObject {

  @SerializedName("action_type")
  private String actionType;

  @SerializedName("archive_conversation")
  private ArchiveConversationAction archiveConversationAction;

  @SerializedName("send_message")
  private SendMessageAction sendMessageAction;

  public String getActionType() {
    return actionType;
  }

  public void setActionType(String actionType) {
    this.actionType = actionType;
  }

  public ArchiveConversationAction getArchiveConversationAction() {
    return archiveConversationAction;
  }

  public void setArchiveConversationAction(ArchiveConversationAction archiveConversationAction) {
    this.archiveConversationAction = archiveConversationAction;
  }

  public SendMessageAction getSendMessageAction() {
    return sendMessageAction;
  }

  public void setSendMessageAction(SendMessageAction sendMessageAction) {
    this.sendMessageAction = sendMessageAction;
  }

  /**
   * Returns the send-message or archive field that matches actionType, or null for any other type
   * string. actionType must not be null, because switching on a null String throws
   * NullPointerException.
   */
  public Action getAction() {
    switch (getActionType()) {
      case SendMessageAction.TYPE_NAME:
        return getSendMessageAction();
      case ArchiveConversationAction.TYPE_NAME:
        return getArchiveConversationAction();
      default:
        return null;
    }
  }
}
