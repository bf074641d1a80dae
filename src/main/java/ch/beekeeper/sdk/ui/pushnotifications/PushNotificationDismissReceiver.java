/*
 * On a delete intent, the receiver injects the handler from the application graph and reads the
 * notification id extra. It then calls the handler's remove method for the matching group:
 * messages, stream or Zendesk. A missing extra is read as 0, and any value matching none of the
 * three ids removes nothing.
 */
package ch.beekeeper.sdk.ui.pushnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;

import javax.inject.Inject;

/**
 * Receives the delete intent of a grouped push notification (see
 * PushNotificationHandler.getDismissIntent) and forgets the stored entries of that group, so the
 * next push starts a new list and count.
 */
public class PushNotificationDismissReceiver extends BroadcastReceiver {

    private static final String EXTRA_NOTIFICATION_ID = "ch.beekeeper.sdk.ui.pushnotifications.PushNotificationDismissReceiver.notification_id";

    @Inject
    PushNotificationHandler pushHandler;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Android creates receivers itself, so pushHandler is filled here, before the switch uses
        // it.
        ApplicationGraphUtils.inject(context, this);

        switch (intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0)) {
            case PushNotificationHandler.MESSAGE_ID:
                pushHandler.removeConversationNotifications();
                break;
            case PushNotificationHandler.STREAM_ID:
                pushHandler.removeStreamNotifications();
                break;
            case PushNotificationHandler.ZENDESK_ID:
                pushHandler.removeZendeskNotifications();
                break;
        }
    }

}
