/*
 * Declares paired realmGet$ and realmSet$ accessors, named after each field, for an action wrapper
 * that holds an action type string plus a send-message action and an archive-conversation action.
 */
package io.realm;

import ch.beekeeper.sdk.core.model.addons.actions.ArchiveConversationAction;
import ch.beekeeper.sdk.core.model.addons.actions.SendMessageAction;

public interface ActionWrapperRealmProxyInterface {
    public String realmGet$actionType();
    public SendMessageAction realmGet$sendMessageAction();
    public ArchiveConversationAction realmGet$archiveConversationAction();
    public void realmSet$actionType(String value);
    public void realmSet$sendMessageAction(SendMessageAction value);
    public void realmSet$archiveConversationAction(ArchiveConversationAction value);
}
