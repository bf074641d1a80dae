/*
 * Builds and updates one Android notification per channel: conversations, stream posts and
 * comments, and Zendesk tickets, keyed by MESSAGE_ID, STREAM_ID and ZENDESK_ID. Each add call
 * stores a PushNotification in that channel's PushNotificationStorage and then redraws the whole
 * notification from the stored list, so the title, count, inbox lines and tap intent follow
 * storage. Registered filters can veto conversation and stream notifications. The remove methods
 * edit storage and redraw silently, cancelling the notification when nothing is left. context and
 * beekeeperConfig must be injected before any add or remove call.
 */
package ch.beekeeper.sdk.ui.pushnotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import ch.beekeeper.sdk.core.config.BeekeeperConfig;
import ch.beekeeper.sdk.core.model.NotificationDataType;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.activities.HomeActivity;
import ch.beekeeper.sdk.ui.utils.QuantityStrings;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PushNotificationHandler {

    public static final String EXTRA_DATA_TYPE = "data_type";

    public static final String EXTRA_POST_ID = "post_id";
    public static final String EXTRA_COMMENT_ID = "comment_id";
    public static final String EXTRA_CONVERSATION_ID = "conversation_id";
    public static final String EXTRA_ZENDESK_TICKET_ID = "zendesk_ticket_id";

    private static final int MAX_LINES_IN_NOTIFICATION = 6;

    /**
     * These serve both as Android notification ids and as the suffix of each channel's preference
     * file name in PushNotificationStorage.
     */
    static final int MESSAGE_ID = 1;
    static final int STREAM_ID = 2;
    static final int ZENDESK_ID = 3;

    @Inject
    protected Context context;

    @Inject
    protected BeekeeperConfig beekeeperConfig;

    /**
     * A notification is shown only if every registered filter agrees; an empty list allows
     * everything.
     */
    private List<PushNotificationFilter> filters;

    public PushNotificationHandler() {
        filters = new ArrayList<>();
    }

    void addPostNotification(int postId, String message) {
        // Posts reuse the comment path with commentId 0, which PushNotification reads as no
        // secondary id.
        addCommentNotification(postId, 0, message);
    }

    void addCommentNotification(int postId, int commentId, String message) {
        if (shouldDisplayStreamNotification()) {
            createPushNotification(STREAM_ID, null, message, String.valueOf(postId), commentId);
        }
    }

    void addConversationNotification(int conversationId, String message) {
        if (shouldDisplayConversationNotification(conversationId)) {
            // The sender is the text before the first colon, so "X: hi" gives "X". Without a colon
            // indexOf returns -1, Math.max turns it into 0, and the sender is empty.
            String senderName = message.substring(0, Math.max(0, message.indexOf(":")));
            createPushNotification(MESSAGE_ID, senderName, message, String.valueOf(conversationId), 0);
        }
    }

    public void addZendeskNotification(String ticketId, String message) {
        // This path checks no filters.
        createPushNotification(ZENDESK_ID, null, message, ticketId, 0);
    }

    private void createPushNotification(int notificationId, String senderName, String message, String itemId,
                                        int secondaryItemId) {
        PushNotification pushNotification = new PushNotification(itemId, secondaryItemId, senderName, message);
        PushNotificationStorage storage = new PushNotificationStorage(context, notificationId);
        storage.addNotification(pushNotification);
        // Not silent, so each new push can sound and vibrate again.
        updateNotification(notificationId, false, storage);
    }

    private void updateNotification(int notificationId, boolean silent, PushNotificationStorage storage) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // count sums the per-item counts, so it can exceed the number of entries: two pushes for
        // post 5 and one for post 7 give count 3 but two entries.
        int count = storage.getCount();
        List<PushNotification> notifications = storage.getNotifications();

        if (notifications.isEmpty()) {
            // Empty storage cancels the notification instead of posting an empty one.
            notificationManager.cancel(notificationId);
        } else {
            PushNotification lastNotification = notifications.get(notifications.size() - 1);

            CharSequence title = getCountString(notificationId, count);
            String message = lastNotification.getMessage();

            Intent intent = getIntent(notificationId, storage);

            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            addLinesToStyle(notifications, style);

            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), beekeeperConfig.getLauncherIconResId());

            // The PendingIntent request code is the notification id, and FLAG_UPDATE_CURRENT
            // replaces the extras of an earlier intent for the same channel, so a tap opens the
            // latest target.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setStyle(style)
                    .setAutoCancel(true)
                    .setWhen(lastNotification.getTimestamp())
                    .setContentIntent(PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                    .setDeleteIntent(getDismissIntent(notificationId))
                    .setTicker(title)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setNumber(count)
                    .setSmallIcon(R.drawable.beekeeper_ic_notification_small)
                    .setLargeIcon(icon)
                    .setColor(0xFF000000)
                    .setLights(context.getResources().getColor(R.color.main), 500, 2000);

            // Silent redraws after removals use setOnlyAlertOnce, so an already shown notification
            // is updated without alerting again; new pushes turn sound and vibration back on.
            if(silent) {
                builder = builder.setOnlyAlertOnce(true);
            } else {
                builder = builder.setOnlyAlertOnce(false)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            }

            notificationManager.notify(notificationId, builder.build());
        }
    }

    private PendingIntent getDismissIntent(int notificationId) {
        // The broadcast carries the channel id, so whoever receives it can tell which channel was
        // dismissed.
        Intent dismissIntent = new Intent("ch.beekeeper.sdk.ui.dismiss_pushnotification");
        dismissIntent.putExtra("ch.beekeeper.sdk.ui.pushnotifications.PushNotificationDismissReceiver.notification_id",
                notificationId);
        return PendingIntent.getBroadcast(context, notificationId, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Storage must not be empty, or get(size - 1) throws; updateNotification calls this only in
     * its non-empty branch.
     */
    private Intent getIntent(int notificationId, PushNotificationStorage storage) {
        List<PushNotification> notifications = storage.getNotifications();
        PushNotification lastNotification = notifications.get(notifications.size() - 1);

        Intent intent = new Intent(context, HomeActivity.class);
        intent.setAction("ch.beekeeper.action.push_notification");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        switch (notificationId) {
            case MESSAGE_ID:
                // The specific conversation id is added only when storage holds a single entry;
                // with several entries the intent carries only the data type. parseInt expects an
                // id that was stored from an int.
                if (storage.isSingleItem()) {
                    intent.putExtra(EXTRA_CONVERSATION_ID, Integer.parseInt(lastNotification.getItemId()));
                }
                intent.putExtra(EXTRA_DATA_TYPE, NotificationDataType.CONVERSATION.getName());
                break;
            case STREAM_ID:
                if (storage.isSingleItem()) {
                    intent.putExtra(EXTRA_POST_ID, Integer.parseInt(lastNotification.getItemId()));
                }
                // Whether the intent says comment or post depends only on the latest entry, even
                // when several posts are stored.
                if (lastNotification.hasSecondaryItemId()) {
                    intent.putExtra(EXTRA_COMMENT_ID, lastNotification.getSecondaryItemId());
                    intent.putExtra(EXTRA_DATA_TYPE, NotificationDataType.COMMENT.getName());
                } else {
                    intent.putExtra(EXTRA_DATA_TYPE, NotificationDataType.POST.getName());
                }
                break;
            case ZENDESK_ID:
                if (storage.isSingleItem()) {
                    intent.putExtra(EXTRA_ZENDESK_TICKET_ID, lastNotification.getItemId());
                }
                intent.putExtra(EXTRA_DATA_TYPE, NotificationDataType.ZENDESK.getName());
                break;
            default:
                throw new IllegalArgumentException("Unknown notification id: " + notificationId);
        }

        return intent;
    }

    private CharSequence getCountString(int notificationId, int count) {
        switch (notificationId) {
            case MESSAGE_ID:
                return QuantityStrings.get(context, R.plurals.title_new_messages, count);
            case STREAM_ID:
                return QuantityStrings.get(context, R.plurals.title_new_notification, count);
            case ZENDESK_ID:
                return QuantityStrings.get(context, R.plurals.title_new_zendesk_response, count);
            default:
                throw new IllegalArgumentException("Unknown notification id: " + notificationId);
        }
    }

    private void addLinesToStyle(List<PushNotification> notifications, NotificationCompat.InboxStyle style) {
        int numberOfNotifications = notifications.size();
        // Only the newest six entries become lines. With 9 stored, subList(3, 9) keeps indices 3
        // to 8 in stored order.
        for (PushNotification notification : numberOfNotifications > MAX_LINES_IN_NOTIFICATION ? notifications.subList(numberOfNotifications - MAX_LINES_IN_NOTIFICATION, numberOfNotifications) : notifications) {
            SpannableString sLine = new SpannableString(notification.getMessage());
            // Bold the "Sender:" prefix of the line
            if (!TextUtils.isEmpty(notification.getSender()) && notification.getMessage().startsWith(notification.getSender())) {
                // The span runs to the sender's length plus one so the colon after the name is
                // bold too; sender "X" in "X: hi" bolds "X:".
                sLine.setSpan(new StyleSpan(Typeface.BOLD), 0, notification.getSender().length() + 1, 0);
            }
            style.addLine(sLine);
        }
    }

    public void registerPushNotificationFilter(PushNotificationFilter filter) {
        filters.add(filter);
    }

    public void unregisterPushNotificationFilter(PushNotificationFilter filter) {
        filters.remove(filter);
    }

    /**
     * Stops at the first filter that rejects the conversation.
     */
    private boolean shouldDisplayConversationNotification(int conversationId) {
        for (PushNotificationFilter filter : filters) {
            if (!filter.shouldDisplayConversationNotification(conversationId)) {
                return false;
            }
        }
        return true;
    }

    private boolean shouldDisplayStreamNotification() {
        for (PushNotificationFilter filter : filters) {
            if (!filter.shouldDisplayStreamNotification()) {
                return false;
            }
        }
        return true;
    }

    public void removeStreamNotifications() {
        PushNotificationStorage storage = new PushNotificationStorage(context, STREAM_ID);
        storage.removeAllNotifications();
        // Storage is now empty, so this silent redraw cancels the stream notification.
        updateNotification(STREAM_ID, true, storage);
    }

    public void removeStreamNotifications(int postId) {
        PushNotificationStorage storage = new PushNotificationStorage(context, STREAM_ID);
        // Removes only the entries for that post, then silently redraws the rest, or cancels the
        // notification if none remain.
        storage.removeNotifications(String.valueOf(postId));
        updateNotification(STREAM_ID, true, storage);
    }

    public void removeConversationNotifications() {
        PushNotificationStorage storage = new PushNotificationStorage(context, MESSAGE_ID);
        storage.removeAllNotifications();
        updateNotification(MESSAGE_ID, true, storage);
    }

    public void removeConversationNotifications(int conversationId) {
        PushNotificationStorage storage = new PushNotificationStorage(context, MESSAGE_ID);
        storage.removeNotifications(String.valueOf(conversationId));
        updateNotification(MESSAGE_ID, true, storage);
    }

    public void removeZendeskNotifications() {
        PushNotificationStorage storage = new PushNotificationStorage(context, ZENDESK_ID);
        storage.removeAllNotifications();
        updateNotification(ZENDESK_ID, true, storage);
    }

}
