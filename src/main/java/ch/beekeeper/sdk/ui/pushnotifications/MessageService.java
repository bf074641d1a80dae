/*
 * Receives Firebase data messages and turns them into app badge updates and grouped notifications.
 * onCreate injects pushHandler and preferences from the application graph, so both fields are null
 * until it has run. For each message, the badge is updated when the feature flag allows it. Stream
 * or conversation notifications are cleared when their counter is zero, and then data_type picks
 * which PushNotificationHandler method gets the text and ids. Any exception during handling is
 * logged to Crashlytics and the message is dropped.
 */
package ch.beekeeper.sdk.ui.pushnotifications;

import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.model.NotificationDataType;
import ch.beekeeper.sdk.core.preferences.BeekeeperPreferences;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import javax.inject.Inject;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MessageService extends FirebaseMessagingService {

    private static final String KEY_TEXT = "text";
    private static final String KEY_DATA_ID = "data_id";
    private static final String KEY_DATA_TYPE = "data_type";
    private static final String KEY_POST_ID = "post_id";
    private static final String KEY_TICKET_ID = "ticket_id";

    private static final String KEY_NOTIFICATIONS = "notifications";
    private static final String KEY_UNREAD_MESSAGES = "unread_messages";

    @Inject
    PushNotificationHandler pushHandler;

    @Inject
    BeekeeperPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationGraphUtils.inject(this, this);
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        handleDataAndCreatePushNotification(remoteMessage.getData());
    }

    /**
     * The badge and clearing steps run before the text check, so a message that carries only
     * counters, with no text or an UNKNOWN type, still updates the badge and clears notifications.
     */
    private void handleDataAndCreatePushNotification(Map<String, String> receivedData) {
        try {
            NotificationDataType dataType = NotificationDataType.parse(receivedData.get(KEY_DATA_TYPE));

            if (isBadgeEnabled()) {
                updateBadge(receivedData);
            }
            clearNotificationsIfNecessary(receivedData);

            if (dataType != NotificationDataType.UNKNOWN) {
                String message = receivedData.get(KEY_TEXT);

                if (message != null) {

                    switch (dataType) {
                        case CONVERSATION:
                            if (receivedData.containsKey(KEY_DATA_ID)) {
                                // Integer.valueOf throws NumberFormatException on a non-numeric
                                // id; the outer catch logs it and no notification is shown.
                                int conversationId = Integer.valueOf(receivedData.get(KEY_DATA_ID));
                                pushHandler.addConversationNotification(conversationId, message);
                            }
                            break;
                        case POST:
                        case COMMENT:
                            if (receivedData.containsKey(KEY_POST_ID)) {
                                int postId = Integer.valueOf(receivedData.get(KEY_POST_ID));
                                // A COMMENT without data_id falls back to a post notification; a
                                // POST never reads data_id.
                                if (dataType == NotificationDataType.COMMENT && receivedData.containsKey(KEY_DATA_ID)) {
                                    int commentId = Integer.valueOf(receivedData.get(KEY_DATA_ID));
                                    pushHandler.addCommentNotification(postId, commentId, message);
                                } else {
                                    pushHandler.addPostNotification(postId, message);
                                }
                            }
                            break;
                        case ZENDESK:
                            // The ticket id is passed on as a string and is null when the key is
                            // absent.
                            String ticketId = receivedData.get(KEY_TICKET_ID);
                            pushHandler.addZendeskNotification(ticketId, message);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private boolean isBadgeEnabled() {
        return preferences.getFeatureFlags().isNotificationBadgeEnabled();
    }

    /**
     * The badge is the sum of both counters: notifications "3" and unread_messages "2" give 5. A
     * missing key adds nothing, so a message with neither key sets the badge to 0.
     */
    private void updateBadge(final Map<String, String> data) {
        int badgeCount = 0;
        if (data.containsKey(KEY_NOTIFICATIONS)) {
            badgeCount += parseInt(data.get(KEY_NOTIFICATIONS));
        }
        if (data.containsKey(KEY_UNREAD_MESSAGES)) {
            badgeCount += parseInt(data.get(KEY_UNREAD_MESSAGES));
        }
        try {
            ShortcutBadger.applyCount(getApplicationContext(), badgeCount);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns 0 instead of throwing for null or non-numeric input, so "abc" gives 0.
     */
    private static int parseInt(String integer) {
        int i = 0;
        try {
            i = Integer.parseInt(integer);
        } catch (NumberFormatException e) {
            //nothing to do
        }
        return i;
    }

    private void clearNotificationsIfNecessary(Map<String, String> data) {
        try {
            // Because an unparsable value reads as 0, a non-numeric counter also clears its
            // notifications.
            if (data.containsKey(KEY_NOTIFICATIONS) && parseInt(data.get(KEY_NOTIFICATIONS)) == 0) {
                pushHandler.removeStreamNotifications();
            }
            if (data.containsKey(KEY_UNREAD_MESSAGES) && parseInt(data.get(KEY_UNREAD_MESSAGES)) == 0) {
                pushHandler.removeConversationNotifications();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

}
