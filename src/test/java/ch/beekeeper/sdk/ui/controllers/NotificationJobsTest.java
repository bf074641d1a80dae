package ch.beekeeper.sdk.ui.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.model.Notification;
import ch.beekeeper.sdk.ui.activities.HomeActivity;
import ch.beekeeper.sdk.ui.pushnotifications.DefaultPushNotificationFilter;
import ch.beekeeper.sdk.ui.pushnotifications.MessageService;
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler;
import ch.beekeeper.sdk.ui.pushnotifications.PushTokenService;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Notification and push jobs (J38-J40): the in-app notification list as NotificationsFragment
 * drives it, pushes handed to MessageService, and registering the device for push.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest extends StandInServerTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        server = startServer(seed("\"notifications\": ["
                + "{\"id\": 31, \"_for\": \"anna\", \"text\": \"Bob Keller commented on your post\", \"profile\": \"bob\","
                + " \"created\": \"2017-03-01T10:00:00\", \"opened\": false, \"post_id\": 11, \"data_type\": \"comment\", \"data_id\": 111},"
                + "{\"id\": 32, \"_for\": \"anna\", \"text\": \"Carla Rossi liked your post\", \"profile\": \"carla\","
                + " \"created\": \"2017-03-02T10:00:00\", \"opened\": false, \"post_id\": 11, \"data_type\": \"post\", \"data_id\": 11},"
                + "{\"id\": 33, \"_for\": \"bob\", \"text\": \"Anna Meier liked your post\", \"profile\": \"anna\","
                + " \"created\": \"2017-03-03T10:00:00\", \"opened\": false, \"post_id\": 12, \"data_type\": \"post\", \"data_id\": 12}]"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The app loads the tenant config (with its feature flags) after sign-in. */
    @Before
    public void loadConfig() {
        ConfigController controller = new ConfigController(context);
        await(controller.update(controller.getConfig()));
        controller.destroy();
    }

    private static MessageService createMessageService() {
        return Robolectric.buildService(MessageService.class).create().get();
    }

    /** The app-wide handler the service got injected, the one ConversationFragment registers filters on. */
    private static PushNotificationHandler pushHandler(MessageService service) throws Exception {
        Field field = MessageService.class.getDeclaredField("pushHandler");
        field.setAccessible(true);
        return (PushNotificationHandler) field.get(service);
    }

    /** The push service's part: it hands the message's data payload to the app's service. */
    private static void receivePush(MessageService service, Bundle data) {
        service.onMessageReceived(new RemoteMessage(data));
        idle();
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void notificationsListLoadsNewestFirstAndOpeningIsKept() throws Exception {
        NotificationController controller = new NotificationController(context);
        ListData<Notification> notifications = controller.getNotifications();
        await(controller.update(notifications));

        assertEquals(2, notifications.getCount());
        assertEquals("Carla Rossi liked your post", notifications.getItem(0).getText());
        assertEquals(31, notifications.getItem(1).getId());

        // Tapping one marks it opened locally; leaving the tab marks all opened on the server.
        controller.markAsOpenedInRealm(31);
        long deadline = System.currentTimeMillis() + 5000;
        while (!realm.where(Notification.class).equalTo("id", 31).findFirst().isOpened()
                && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(realm.where(Notification.class).equalTo("id", 31).findFirst().isOpened());
        assertFalse(realm.where(Notification.class).equalTo("id", 32).findFirst().isOpened());

        await(controller.markAllOpened());
        JsonArray onServer = serverGet("notifications?limit=15").getAsJsonArray();
        assertEquals(2, onServer.size());
        for (int i = 0; i < onServer.size(); i++) {
            assertTrue(onServer.get(i).getAsJsonObject().get("opened").getAsBoolean());
        }
        controller.destroy();
    }

    @Test
    public void commentPushShowsANotificationThatOpensHome() {
        Bundle data = new Bundle();
        data.putString("data_type", "comment");
        data.putString("post_id", "11");
        data.putString("data_id", "111");
        data.putString("text", "Bob Keller commented on your post");
        data.putString("notifications", "1");

        receivePush(createMessageService(), data);

        android.app.Notification shown = shadowOf(notificationManager()).getNotification(2);
        assertNotNull(shown);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("ch.beekeeper.action.push_notification", tap.getAction());
        assertEquals(11, tap.getIntExtra(PushNotificationHandler.EXTRA_POST_ID, 0));
        assertEquals(111, tap.getIntExtra(PushNotificationHandler.EXTRA_COMMENT_ID, 0));
        assertEquals("comment", tap.getStringExtra(PushNotificationHandler.EXTRA_DATA_TYPE));
    }

    @Test
    public void pushForTheOpenConversationIsFilteredOut() throws Exception {
        // ConversationFragment registers a filter for the conversation on screen.
        DefaultPushNotificationFilter openConversation = new DefaultPushNotificationFilter() {
            @Override
            public boolean shouldDisplayConversationNotification(int conversationId) {
                return conversationId != 21;
            }
        };
        MessageService service = createMessageService();
        PushNotificationHandler handler = pushHandler(service);
        handler.registerPushNotificationFilter(openConversation);
        try {
            Bundle onScreen = new Bundle();
            onScreen.putString("data_type", "conversation");
            onScreen.putString("data_id", "21");
            onScreen.putString("text", "Bob Keller: Sure, what's up?");
            receivePush(service, onScreen);

            assertNull(shadowOf(notificationManager()).getNotification(1));

            Bundle other = new Bundle();
            other.putString("data_type", "conversation");
            other.putString("data_id", "22");
            other.putString("text", "Carla Rossi: Pizza today?");
            receivePush(service, other);

            android.app.Notification shown = shadowOf(notificationManager()).getNotification(1);
            assertNotNull(shown);
            Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
            assertEquals(22, tap.getIntExtra(PushNotificationHandler.EXTRA_CONVERSATION_ID, 0));
        } finally {
            handler.unregisterPushNotificationFilter(openConversation);
        }
    }

    @Test
    public void deviceIsRegisteredForPushOnTheServer() throws Exception {
        ConfigController injected = new ConfigController(context);
        PushTokenService.sendPushToken(context, injected.client, injected.preferences, injected.credentials);

        String token = FirebaseInstanceId.getInstance().getToken();
        Map<String, JsonObject> devices = serverDevices();
        long deadline = System.currentTimeMillis() + 5000;
        while (devices.isEmpty() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(1, devices.size());
        JsonObject device = devices.values().iterator().next();
        assertEquals(token, device.get("token").getAsString());
        assertEquals("anna", device.get("_user").getAsString());
        injected.destroy();
    }

    /** The stand-in server lists no devices over HTTP, so the test reads what it keeps. */
    @SuppressWarnings("unchecked")
    private static Map<String, JsonObject> serverDevices() throws Exception {
        Field storeField = server.getClass().getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(server);
        Field devicesField = store.getClass().getDeclaredField("devices");
        devicesField.setAccessible(true);
        return (Map<String, JsonObject>) devicesField.get(store);
    }
}
