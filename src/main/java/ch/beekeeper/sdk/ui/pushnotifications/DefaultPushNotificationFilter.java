/*
 * Both checks return true for any input, so this filter holds back no conversation or stream push.
 */
package ch.beekeeper.sdk.ui.pushnotifications;

/**
 * Lets every notification through; subclasses override only the checks they care about.
 */
public class DefaultPushNotificationFilter implements PushNotificationFilter {

    @Override
    public boolean shouldDisplayConversationNotification(int conversationId) {
        return true;
    }

    @Override
    public boolean shouldDisplayStreamNotification() {
        return true;
    }

}
