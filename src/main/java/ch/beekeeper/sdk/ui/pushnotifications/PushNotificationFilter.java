/*
 * Conversation pushes are judged per conversation id; stream pushes are judged without an
 * argument.
 */
package ch.beekeeper.sdk.ui.pushnotifications;

/**
 * Asked by PushNotificationHandler before a push is shown; a single false suppresses it.
 */
public interface PushNotificationFilter {

    boolean shouldDisplayConversationNotification(int conversationId);

    boolean shouldDisplayStreamNotification();

}
