/*
 * Robolectric tests for notifications, as the signed-in user sees them and as the system shows
 * them. The list tests drive the notifications tab of HomeActivity and compare row colours,
 * started intents and the server's opened flags read back over HTTP. The push tests skip the push
 * service and call MessageService.onMessageReceived with a hand-built data bundle, then read the
 * shadow NotificationManager by the group ids below; taps and dismissals are replayed from the
 * PendingIntents the notifications hold. The registration test reads the server's device map
 * through reflection, since it is not exposed over HTTP. The seed adds a second, newer and
 * unopened notification, so the list is expected to hold exactly two rows.
 */
package ch.beekeeper.sdk.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.activities.HomeActivity;
import ch.beekeeper.sdk.ui.activities.ProfileActivity;
import ch.beekeeper.sdk.ui.activities.StreamPostActivity;
import ch.beekeeper.sdk.ui.customviews.BottomNavigationTab;
import ch.beekeeper.sdk.ui.pushnotifications.MessageService;
import ch.beekeeper.testing.AppTestBase;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Notifications: the home screen's notifications tab lists them and opens one; a push
 * handed to MessageService shows a grouped system notification whose tap opens the right screen
 * through HomeActivity and whose dismissal forgets the group; signing in registers the device for
 * push and logging out unregisters it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationScreenTest extends AppTestBase {

    /**
     * Position of the notifications page in the ViewPager and of its tab in the bottom navigation
     * bar; both must stay aligned for the tests to find it.
     */
    private static final int NOTIFICATIONS_TAB = 2;
    /** PushNotificationHandler's group ids, which are also the system notification ids. */
    private static final int MESSAGE_ID = 1;
    private static final int STREAM_ID = 2;

    /** The example seed plus a newer notification, for a post anna's colleague liked. */
    @Override
    protected String seed() throws IOException {
        // The added notification is newer than the base seed's one and unopened, so it sorts first
        // and keeps the badge visible.
        JsonObject seed = new JsonParser().parse(super.seed()).getAsJsonObject();
        seed.getAsJsonArray("notifications").add(new JsonParser().parse("{\"id\": 32, \"_for\": \"anna\","
                + " \"text\": \"Carla Rossi liked your post\", \"profile\": \"carla\", \"created\": \"2017-03-02T10:00:00\","
                + " \"opened\": false, \"post_id\": 11, \"data_type\": \"post\", \"data_id\": 11}"));
        return seed.toString();
    }

    @Test
    public void notificationsTabListsThemAndOpensThePostAndTheProfile() throws Exception {
        HomeActivity home = openHomeSignedIn();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(NOTIFICATIONS_TAB, false);
        // Lets the page switch and the fragment's first load start before the list is read.
        idle();
        final RecyclerView list = loadedList(home);

        // Newest first.
        assertEquals("Carla Rossi liked your post", text(rowAtPosition(list, 0)));
        // The base seed's notification, older, so second; it carries post 11 and comment 111.
        assertEquals("Bob Keller commented on your post", text(rowAtPosition(list, 1)));

        // Tapping the comment notification shows it opened and opens the post at that comment.
        final int unopened = home.getResources().getColor(R.color.selection_background);
        final int opened = home.getResources().getColor(R.color.cell_background);
        assertEquals(unopened, background(rowAtPosition(list, 1)));
        rowAtPosition(list, 1).performClick();
        // The intent is only queued by the shadow, not run; it is started by hand below.
        Intent post = shadowOf(home).getNextStartedActivity();
        assertEquals(StreamPostActivity.class.getName(), post.getComponent().getClassName());
        // The extras use keys under the StreamPostEditorActivity name, though the started class is
        // StreamPostActivity.
        assertEquals(11, post.getIntExtra("ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity.postId", 0));
        assertEquals(111, post.getIntExtra("ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity.commentId", 0));
        // Marking the row opened is asynchronous, so the test waits for its colour to change.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return background(rowAtPosition(list, 1)) == opened;
            }
        });
        // Only the tapped row changes; the newer one stays unopened.
        assertEquals(unopened, background(rowAtPosition(list, 0)));
        StreamPostActivity postScreen = start(StreamPostActivity.class, post);
        // Starting the post screen from the same intent proves it reaches the post and shows the
        // comment's text.
        waitFor(textShown(postScreen, "Looks great!"));

        // Its avatar opens the profile of who caused it.
        avatar(rowAtPosition(list, 0)).performClick();
        // The avatar of row 0 opens the profile of the user who caused that notification.
        ProfileActivity profile = startNext(home, ProfileActivity.class);
        waitFor(textShown(profile, R.id.profile_display_name, "Carla Rossi"));
    }

    /** The tab's badge shows anna's unread notifications until she opens the tab. */
    @Test
    public void theTabsBadgeClearsWhenTheTabIsOpened() {
        HomeActivity home = openHomeSignedIn();
        // The tab views are the bar's children in page order, so the same index picks the
        // notifications tab.
        final BottomNavigationTab tab = (BottomNavigationTab) ((ViewGroup) home.findViewById(R.id.bottom_navigation_bar)).getChildAt(NOTIFICATIONS_TAB);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return tab.getBadgeVisible();
            }
        });
        // The list loading while another tab is in front leaves the badge on; only opening the tab
        // clears it.
        loadedList(home);
        assertTrue(tab.getBadgeVisible());

        tab.performClick();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return !tab.getBadgeVisible();
            }
        });
    }

    @Test
    public void markAllReadIsConfirmedAndKeptByTheServer() throws Exception {
        HomeActivity home = openHomeSignedIn();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(NOTIFICATIONS_TAB, false);
        idle();
        loadedList(home);
        // The fragment is created with the home screen, so it can be found among its fragments.
        NotificationsFragment fragment = tab(home, NotificationsFragment.class);

        clickToolbarItem(fragment, R.id.menubtn_mark_all_read);
        // Mark-all-read first asks for confirmation; the dialog is taken as the latest one shown.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Saying no changes nothing.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Index 0 is unopened in the seed, so false here shows the cancel sent nothing.
        assertFalse(serverOpened(0));

        clickToolbarItem(fragment, R.id.menubtn_mark_all_read);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                try {
                    // Both entries must turn opened, proving the server keeps the change for all
                    // of them and not just one.
                    return serverOpened(0) && serverOpened(1);
                } catch (IOException e) {
                    // holds cannot throw checked exceptions, so IO failures end the test as
                    // assertion errors.
                    throw new AssertionError(e);
                }
            }
        });
    }

    @Test
    public void streamPushesAreGroupedDismissedAndTheTapOpensThePost() {
        // The app is open on its first tab; its notifications list has loaded, which clears the
        // stream pushes shown before.
        loadedList(openHomeSignedIn());
        // The service is built and created by Robolectric but never bound; pushes reach it only
        // through receivePush.
        MessageService service = Robolectric.buildService(MessageService.class).create().get();

        // Two pushes share one notification, which counts both and lists both.
        receivePush(service, "post", "Carla Rossi liked your post", "post_id", "12");
        // data_id names the comment, which the tap later passes on as the comment id.
        receivePush(service, "comment", "Bob Keller commented on your post", "post_id", "11", "data_id", "111");
        // Both stream pushes share the STREAM_ID notification, so only one is shown.
        assertEquals(1, shadowOf(notificationManager()).size());
        Notification grouped = shadowOf(notificationManager()).getNotification(STREAM_ID);
        // The notification's count is 2, one per push in the group.
        assertEquals(2, grouped.number);
        assertEquals("Bob Keller commented on your post", grouped.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The expanded style lists one line per grouped push.
        assertEquals(2, grouped.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);

        // Dismissed: the group is forgotten, so the next push starts a new one.
        RuntimeEnvironment.getApplication().sendBroadcast(shadowOf(grouped.deleteIntent).getSavedIntent());
        // Lets the broadcast receiver run and forget the group before the next push.
        idle();
        receivePush(service, "comment", "Bob Keller commented on your post", "post_id", "11", "data_id", "111");
        Notification shown = shadowOf(notificationManager()).getNotification(STREAM_ID);
        // The count starting again at 1 shows the earlier pushes were dropped from the group.
        assertEquals(1, shown.number);

        // Tapped: the home screen switches to the notifications tab and opens the post at the comment.
        HomeActivity opened = start(HomeActivity.class, shadowOf(shown.contentIntent).getSavedIntent());
        // The tap switches straight to the notifications tab and then opens the post from there.
        assertEquals(NOTIFICATIONS_TAB, ((ViewPager) opened.findViewById(R.id.viewpager)).getCurrentItem());
        Intent post = shadowOf(opened).getNextStartedActivity();
        assertEquals(StreamPostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(11, post.getIntExtra("ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity.postId", 0));
        assertEquals(111, post.getIntExtra("ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity.commentId", 0));
    }

    /**
     * Payload rules: a message push opens its conversation; pushes without text, of an unknown
     * type or with a broken id show nothing; a zero counter clears its group.
     */
    @Test
    public void pushPayloadRules() {
        openHomeSignedIn();
        MessageService service = Robolectric.buildService(MessageService.class).create().get();

        // A push without text shows nothing even though its type and id are valid.
        receivePush(service, "conversation", null, "data_id", "21");
        receivePush(service, "birthday", "Carla has a birthday", "data_id", "1");
        // An id that is not a number is refused rather than defaulting to some conversation.
        receivePush(service, "conversation", "Bob Keller: hi", "data_id", "twenty-one");
        // None of the three pushes above left a notification.
        assertEquals(0, shadowOf(notificationManager()).size());

        receivePush(service, "conversation", "Bob Keller: Sure, what's up?", "data_id", "21");
        Intent tap = shadowOf(shadowOf(notificationManager()).getNotification(MESSAGE_ID).contentIntent).getSavedIntent();
        // The tap carries the conversation id parsed to an int and the data type as given.
        assertEquals(21, tap.getIntExtra("conversation_id", 0));
        assertEquals("conversation", tap.getStringExtra("data_type"));

        // Reading the chats elsewhere: the server's next push says no unread messages are left.
        receivePush(service, null, null, "unread_messages", "0");
        // A counter of 0 with no type or text removes the message group's notification.
        assertNull(shadowOf(notificationManager()).getNotification(MESSAGE_ID));
    }

    @Test
    public void signingInRegistersTheDeviceAndLoggingOutUnregistersIt() throws Exception {
        final HomeActivity home = openHomeSignedIn();
        // The token the app registers with is read before waiting, to compare it after logout.
        final String token = FirebaseInstanceId.getInstance().getToken();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // serverDevices returns the server's live map, so its size changes while the test
                // waits.
                return serverDevices().size() == 1;
            }
        });
        // Exactly one device, which must hold this token and belong to the signed-in user.
        JsonObject device = serverDevices().values().iterator().next();
        assertEquals(token, device.get("token").getAsString());
        assertEquals("anna", device.get("_user").getAsString());

        logOutFromMoreTab(home);
        // The push token is dropped, so pushes for that token no longer reach this device and the
        // next sign-in registers a new one.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // Both must hold: the home screen closes and the push service hands out a
                // different token.
                return home.isFinishing() && !token.equals(FirebaseInstanceId.getInstance().getToken());
            }
        });
        // The server no longer holds the token or the device.
        assertTrue(serverGet("anna-token", "users/me").getAsJsonObject().has("error"));
        assertTrue(serverDevices().isEmpty());
    }

    private static <F extends Fragment> F tab(HomeActivity home, Class<F> type) {
        // Returns the first fragment of the type; a missing one fails the test instead of
        // returning null.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static void clickToolbarItem(Fragment fragment, int id) {
        // performIdentifierAction returns true only if a menu item with the id handled the action,
        // so a missing item fails here.
        assertTrue(((Toolbar) fragment.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0));
        idle();
    }

    /** The notifications tab's list once it shows anna's two notifications. */
    private static RecyclerView loadedList(HomeActivity home) {
        // The wait for exactly two items means both seed notifications have loaded; any other
        // count keeps it waiting.
        final RecyclerView list = (RecyclerView) tab(home, NotificationsFragment.class).getView().findViewById(R.id.items_list);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        return list;
    }

    /** A notification row's text: the first line of its text column. */
    private static String text(View row) {
        // Relies on the row layout: child 0 is the avatar, child 1 the text column, whose first
        // child holds the text.
        ViewGroup texts = (ViewGroup) ((ViewGroup) row).getChildAt(1);
        return ((TextView) texts.getChildAt(0)).getText().toString();
    }

    private static int background(View row) {
        // The row background must be a plain ColorDrawable; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    private static View avatar(View row) {
        return ((ViewGroup) row).getChildAt(0);
    }

    /** Some view of the screen shows the text. */
    private static Condition textShown(final android.app.Activity screen, final String text) {
        return new Condition() {
            @Override
            public boolean holds() {
                ArrayList<View> found = new ArrayList<>();
                // findViewsWithText matches views whose text contains the string, ignoring case,
                // so a partial text also counts.
                screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                return !found.isEmpty();
            }
        };
    }

    private static Condition textShown(final android.app.Activity screen, final int id, final String text) {
        return new Condition() {
            @Override
            public boolean holds() {
                // The view with the id must be a TextView and show exactly the text.
                return text.equals(((TextView) screen.findViewById(id)).getText().toString());
            }
        };
    }

    private boolean serverOpened(int index) throws IOException {
        // The index follows the order the server returns, within the first 15 entries.
        JsonArray notifications = serverGet("anna-token", "notifications?limit=15").getAsJsonArray();
        return notifications.get(index).getAsJsonObject().get("opened").getAsBoolean();
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The push service's part: it hands the message's data payload to the app's service. */
    private static void receivePush(MessageService service, String dataType, String text, String... keysAndValues) {
        // A null type or text leaves the key out of the payload, like a push that lacks it.
        Bundle data = new Bundle();
        if (dataType != null) {
            data.putString("data_type", dataType);
        }
        if (text != null) {
            data.putString("text", text);
        }
        // Arguments come in key and value pairs; an odd count throws an
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(data));
        // The service's work may be posted, so idle lets it reach the NotificationManager before
        // the caller checks.
        idle();
    }

    /** The stand-in server lists no devices over HTTP, so the test reads what it keeps. */
    @SuppressWarnings("unchecked")
    private Map<String, JsonObject> serverDevices() {
        try {
            // Relies on the private field names store and devices; renaming either fails the test
            // with an AssertionError.
            Field storeField = server.getClass().getDeclaredField("store");
            storeField.setAccessible(true);
            Object store = storeField.get(server);
            Field devicesField = store.getClass().getDeclaredField("devices");
            devicesField.setAccessible(true);
            // The map is returned as held, not copied, so later reads see the server's current
            // devices.
            return (Map<String, JsonObject>) devicesField.get(store);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
