/*
 * Archive action that carries no data; TYPE_NAME is the key ActionWrapper matches against its
 * action type.
 */
package ch.beekeeper.sdk.core.model.addons.actions;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ArchiveConversationAction extends RealmObject implements Action {

  public static final String TYPE_NAME = "archive_conversation";

  /**
   * The constructor gives every instance the same key value.
   */
  @PrimaryKey
  private String dummy;

  public ArchiveConversationAction() {
    setDummy("");
  }

  public String getDummy() {
    return dummy;
  }

  public void setDummy(String dummy) {
    this.dummy = dummy;
  }
}
