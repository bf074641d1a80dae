/*
 * Tests the push path from MessageService to PushNotificationHandler without any screen. A filter
 * that hides one conversation id is registered on the handler the service holds, two conversation
 * pushes are delivered, and the posted notifications are read back through Robolectric's
 * NotificationManager shadow. The server is seeded with an empty notification list, and the tenant
 * config is loaded and stored before each test. The filter is removed in a finally block because
 * the handler is shared app-wide and would otherwise keep hiding that conversation in later tests.
 */
package ch.beekeeper.sdk.ui.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import ch.beekeeper.sdk.ui.pushnotifications.DefaultPushNotificationFilter;
import ch.beekeeper.sdk.ui.pushnotifications.MessageService;
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler;

import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Push rule below the screens: a push for the conversation on screen, which
 * ConversationFragment filters out, is not shown. The notification list, pushes and push
 * registration through the screens are in NotificationScreenTest.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest extends StandInServerTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        // Only an empty notification list is added to the shared users, tokens and config.
        server = startServer(seed("\"notifications\": []"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The app loads the tenant config (with its feature flags) after sign-in. */
    @Before
    public void loadConfig() {
        // The controller is used only to fetch and store the config, then destroyed at once.
        ConfigController controller = new ConfigController(context);
        await(controller.update(controller.getConfig()));
        controller.destroy();
    }

    private static MessageService createMessageService() {
        // create() runs the service's onCreate, so whatever the service sets up there is in place
        // before any push is delivered.
        return Robolectric.buildService(MessageService.class).create().get();
    }

    /** The app-wide handler the service got injected, the one ConversationFragment registers filters on. */
    private static PushNotificationHandler pushHandler(MessageService service) throws Exception {
        // The handler is read from a private field by reflection, so renaming that field makes
        // this throw NoSuchFieldException.
        Field field = MessageService.class.getDeclaredField("pushHandler");
        field.setAccessible(true);
        return (PushNotificationHandler) field.get(service);
    }

    /** The push service's part: it hands the message's data payload to the app's service. */
    private static void receivePush(MessageService service, Bundle data) {
        // The bundle becomes the message's data payload; idling afterwards runs due main-looper
        // tasks, so any notification posted there exists before the assertions.
        service.onMessageReceived(new RemoteMessage(data));
        idle();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushForTheOpenConversationIsFilteredOut() throws Exception {
        // ConversationFragment registers a filter for the conversation on screen.
        DefaultPushNotificationFilter openConversation = new DefaultPushNotificationFilter() {
            @Override
            public boolean shouldDisplayConversationNotification(int conversationId) {
                // Returns false only for conversation 21, so pushes for 21 are hidden and pushes
                // for every other conversation are shown.
                return conversationId != 21;
            }
        };
        MessageService service = createMessageService();
        PushNotificationHandler handler = pushHandler(service);
        handler.registerPushNotificationFilter(openConversation);
        try {
            Bundle onScreen = new Bundle();
            onScreen.putString("data_type", "conversation");
            // The conversation id travels as a string in the data payload, alongside the data type
            // that marks it as a conversation push.
            onScreen.putString("data_id", "21");
            onScreen.putString("text", "Bob Keller: Sure, what's up?");
            receivePush(service, onScreen);

            // Both pushes are checked under notification id 1, so the later non-null check proves
            // something only because this first push posted nothing under that id.
            assertNull(shadowOf(notificationManager()).getNotification(1));

            Bundle other = new Bundle();
            other.putString("data_type", "conversation");
            other.putString("data_id", "22");
            other.putString("text", "Carla Rossi: Pizza today?");
            receivePush(service, other);

            android.app.Notification shown = shadowOf(notificationManager()).getNotification(1);
            assertNotNull(shown);
            Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
            // Tapping the notification must open conversation 22; the default of 0 makes a missing
            // extra fail the assertion.
            assertEquals(22, tap.getIntExtra(PushNotificationHandler.EXTRA_CONVERSATION_ID, 0));
        } finally {
            // Runs even when an assertion fails, so the shared handler never keeps this filter.
            handler.unregisterPushNotificationFilter(openConversation);
        }
    }
}
