/*
 * Drives the chat jobs through real screens from the home screen's chats tab. Each test signs in,
 * opens the tab, taps or long-presses conversation rows, and then checks both the views and the
 * test server, which it queries with the signed-in account's token. The seed adds a tenant colour
 * and a helpdesk bot conversation to the example seed. Robolectric does not run the message
 * sending service by itself, so tests that send call runSendingService after the tap, and results
 * between screens are passed on with returnResult. The static helpers are shared with the group
 * chat tests.
 */
package ch.beekeeper.sdk.ui.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.activities.BaseActivity;
import ch.beekeeper.sdk.ui.activities.ConversationActivity;
import ch.beekeeper.sdk.ui.activities.ConversationsArchiveActivity;
import ch.beekeeper.sdk.ui.activities.HomeActivity;
import ch.beekeeper.sdk.ui.activities.MediaConfirmationActivity;
import ch.beekeeper.sdk.ui.fragments.ConversationsInboxFragment;
import ch.beekeeper.sdk.ui.services.MessageSendingService;
import ch.beekeeper.testing.AppTestBase;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The chat list jobs through the screens, from the home screen's chats tab,
 * against the stand-in server seeded from seed-example.json plus a bot conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest extends AppTestBase {

    /** The tenant's colour, other than the app's default. */
    private static final String TENANT_COLOR = "#e5732e";

    /**
     * The example seed in the tenant's colour, plus dan, and the helpdesk bot's conversation: a
     * message whose text an addon overrides, then a last message that asks a question.
     */
    @Override
    protected String seed() throws IOException {
        // styling must already exist in the example config: getAsJsonObject returns null for a
        // missing member, and the next call would then throw.
        JsonObject seed = new JsonParser().parse(withChatExtras(super.seed())).getAsJsonObject();
        seed.getAsJsonObject("config").getAsJsonObject("styling").addProperty("color", TENANT_COLOR);
        return seed.toString();
    }

    /**
     * Static so that other tests' seeds can add the same extras.
     */
    static String withChatExtras(String exampleSeed) {
        JsonObject seed = new JsonParser().parse(exampleSeed).getAsJsonObject();
        // A token for the bot lets tests post as the bot, as aBotChatReopensWithTheBotsReply does.
        seed.getAsJsonObject("tokens").addProperty("helpdesk-token", "helpdesk");
        seed.getAsJsonArray("users").add(new JsonParser().parse("{\"id\": \"1005\", \"name\": \"dan\", \"profile\": \"dan\","
                + " \"display_name\": \"Dan Frei\", \"first_name\": \"Dan\", \"custom_fields\": []}"));
        // Conversation 23 pairs the signed-in user with the bot; the bot tests find its row by the
        // text Helpdesk.
        seed.getAsJsonArray("conversations").add(new JsonParser().parse("{\"id\": 23, \"conversation_type\": \"one_on_one\","
                + " \"modified\": \"2017-03-02T12:40:00\", \"_members\": [{\"name\": \"anna\", \"role\": \"member\"},"
                + " {\"name\": \"helpdesk\", \"role\": \"member\"}]}"));
        // The raw text ticket_closed must never show: botMessageShowsItsTextOverride checks that
        // the override's text replaces it.
        seed.getAsJsonArray("messages").add(new JsonParser().parse("{\"id\": 230, \"conversation_id\": 23, \"name\": \"helpdesk\","
                + " \"text\": \"ticket_closed\", \"created\": \"2017-03-02T12:35:00\", \"addons\": [{\"addon_type\": \"text_override\","
                + " \"uuid\": \"t1\", \"text_override\": {\"uuid\": \"t1\", \"text\": \"Your ticket 42 is closed\"}}]}"));
        // The last message carries two options. The first both sends a message and archives the
        // conversation, the second only sends, and answerABotWithAnOption relies on the first. The
        // progress addon's text is what the screen shows as progress.
        seed.getAsJsonArray("messages").add(new JsonParser().parse("{\"id\": 231, \"conversation_id\": 23, \"name\": \"helpdesk\","
                + " \"text\": \"Did this solve your problem?\", \"created\": \"2017-03-02T12:40:00\", \"addons\": ["
                + " {\"addon_type\": \"input_options\", \"uuid\": \"q1\", \"input_options\": {\"uuid\": \"q1\", \"input_type\": \"single-select\","
                + "  \"options\": [{\"prompt\": \"Yes, thanks\", \"option_type\": \"button\", \"actions\": ["
                + "   {\"action_type\": \"send_message\", \"send_message\": {}}, {\"action_type\": \"archive_conversation\", \"archive_conversation\": {}}]},"
                + "  {\"prompt\": \"Not yet\", \"option_type\": \"button\", \"actions\": [{\"action_type\": \"send_message\", \"send_message\": {}}]}]}},"
                + " {\"addon_type\": \"progress\", \"uuid\": \"p1\", \"progress\": {\"uuid\": \"p1\", \"percentage\": 0.5, \"text\": \"Step 2 of 4\"}}]}"));
        return seed.toString();
    }

    // --- screen helpers, also used by GroupChatScreensTest ---

    /** The chats tab of the signed-in home screen. */
    static ConversationsInboxFragment chatsTab(HomeActivity home) {
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        idle();
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConversationsInboxFragment) {
                return (ConversationsInboxFragment) fragment;
            }
        }
        // Reached when no attached fragment is the inbox fragment.
        throw new AssertionError("no chats tab");
    }

    static void waitForNoText(final View root, final String text) {
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // Holds once no view under root shows the text, as when a row leaves a list.
                return findText(root, text) == null;
            }
        });
    }

    static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** Taps an action of a toolbar's menu; the item must be shown. */
    static void clickMenuItem(Menu menu, int id) {
        // Idling first lets pending menu updates apply, so visibility reflects the current
        // selection.
        idle();
        // Checked first so that a test cannot trigger an action the user could not see.
        assertTrue("menu item not shown", menu.findItem(id) != null && menu.findItem(id).isVisible());
        // performIdentifierAction returns true only when something handled the item.
        assertTrue(menu.performIdentifierAction(id, 0));
        idle();
    }

    static Menu menu(BaseActivity activity) {
        // Idling lets the activity build its options menu into the toolbar before the menu is
        // read.
        idle();
        return activity.getToolbar().getMenu();
    }

    /** The menu of the bulk action bar that a long press opened. */
    static Menu bulkMenu(Activity activity) {
        idle();
        // The bar that a long press opens as an action mode.
        View bar = activity.findViewById(R.id.action_mode_bar);
        assertNotNull("no bulk action bar", bar);
        return find(bar, ActionMenuView.class).getMenu();
    }

    /** Hands the finished screen's result to the screen that started it for one, as the system does. */
    static void returnResult(Activity to, Activity finished) {
        // Robolectric does not deliver results by itself. The finished screen's own intent is
        // passed as the request intent, and its result code and data are passed on as they were
        // set.
        assertTrue(finished.isFinishing());
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /**
     * Runs the message sending service the app started, as the system would, until nothing is
     * queued. The app starts it once its commit of the queued message is done, and those commits
     * run one after another on AsyncTask's serial executor, so a task queued behind them tells
     * when the last one has ended.
     */
    static void runSendingService() throws InterruptedException {
        // The latch is counted down by a task placed behind the queued commits on the serial
        // executor, so reaching zero means they have all run.
        final CountDownLatch commitsDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                commitsDone.countDown();
            }
        });
        // Fails the test if the commits do not end within 15 seconds.
        assertTrue(commitsDone.await(15, TimeUnit.SECONDS));
        // Idling runs the commits' main-thread callbacks, after which the app has started the
        // service.
        idle();
        Intent started;
        boolean ran = false;
        // Drains every started service, skipping the others, and builds each sending service with
        // one start command so it sends what is queued.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (MessageSendingService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(MessageSendingService.class, started).create().startCommand(0, 1);
                ran = true;
            }
        }
        // If the sending service was never started, nothing was queued to send, and the test fails
        // here.
        assertTrue("the sending service was not started", ran);
    }

    static void typeAndSend(View screen, String text) {
        ((EditText) screen.findViewById(R.id.beekeeper_messages_addmessage)).setText(text);
        screen.findViewById(R.id.beekeeper_messages_addmessage_button).performClick();
        // Idling lets the click's main-thread work, including queuing the message, run before the
        // caller continues.
        idle();
    }

    static boolean serverHasMessage(String path, String text) throws IOException {
        for (JsonElement message : serverGet("anna-token", path).getAsJsonArray()) {
            // Exact, case-sensitive match on the message text.
            if (text.equals(message.getAsJsonObject().get("text").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the server keeps the message: the sending service sends on its own thread. */
    static void waitForServerMessage(final String path, final String text) {
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                try {
                    return serverHasMessage(path, text);
                } catch (IOException e) {
                    // holds cannot throw checked exceptions, so a failed server request fails the
                    // test as an assertion error.
                    throw new AssertionError(e);
                }
            }
        });
    }

    /** The conversation as anna's inbox or archive lists it on the server, or null. */
    static JsonObject serverConversation(String folder, int id) throws IOException {
        // folder takes the values the tests use, inbox or archive; a null result shows that the
        // conversation is not in that folder.
        JsonArray list = serverGet("anna-token", "conversations?folder=" + folder).getAsJsonArray();
        for (JsonElement conversation : list) {
            if (conversation.getAsJsonObject().get("id").getAsInt() == id) {
                return conversation.getAsJsonObject();
            }
        }
        return null;
    }

    static void waitForFinish(final Activity activity) {
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return activity.isFinishing();
            }
        });
    }

    static void waitForBadge(final View list, final String title, final int visibility) {
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // The badge is looked up within the row holding the conversation's title; GONE
                // means read and VISIBLE means unread.
                return row(findText(list, title)).findViewById(R.id.beekeeper_conversation_unread_badge).getVisibility() == visibility;
            }
        });
    }

    static long isoDate(String date) {
        try {
            // The pattern has no zone, so the text is read as UTC, and the fixed US locale keeps
            // parsing independent of the device locale. The result is in milliseconds since the
            // epoch.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(date).getTime();
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
    }

    // --- the jobs ---

    /** After the first sign-in the chats tab's app bar and toolbar take the tenant's colour. */
    @Test
    public void theChatsTabTakesTheTenantsColour() {
        View chats = chatsTab(openHomeSignedIn()).getView();
        // The casts require both backgrounds to be plain colours; equality with the parsed tenant
        // colour shows that the config colour reached both views.
        assertEquals(Color.parseColor(TENANT_COLOR), ((ColorDrawable) chats.findViewById(R.id.app_bar).getBackground()).getColor());
        assertEquals(Color.parseColor(TENANT_COLOR), ((ColorDrawable) chats.findViewById(R.id.toolbar).getBackground()).getColor());
    }

    /** The chats tab lists the inbox with name, latest message and unread badge. */
    @Test
    public void chatsTabListsTheInbox() {
        View chats = chatsTab(openHomeSignedIn()).getView();

        // waitForText returns the title view once the inbox has loaded, and its row is used to
        // check that conversation's badge and preview.
        View withBob = row(waitForText(chats, "Bob Keller"));
        assertNotNull(findText(withBob, "Sure, what's up?"));
        assertEquals(View.VISIBLE, withBob.findViewById(R.id.beekeeper_conversation_unread_badge).getVisibility());
        View group = row(waitForText(chats, "Lunch crew"));
        assertEquals(View.GONE, group.findViewById(R.id.beekeeper_conversation_unread_badge).getVisibility());
        assertNotNull(findText(group, "Pizza today?"));
    }

    /**
     * A tapped conversation opens with its messages; a sent text shows in it and is kept by
     * the server; a blank one is not sent; text left unsent is kept as a draft for the next visit.
     */
    @Test
    public void readSendAndKeepADraftInAConversation() throws Exception {
        HomeActivity home = openHomeSignedIn();
        View chats = chatsTab(home).getView();
        View withBob = row(waitForText(chats, "Bob Keller"));
        withBob.performClick();
        // Opening marks it read in the app's store (a background commit), without waiting for the server.
        waitForBadge(chats, "Bob Keller", View.GONE);
        // Built as a tracked ActivityController rather than through startNext, so the test can
        // later drive pause, stop and destroy itself.
        ActivityController<ConversationActivity> opened = track(Robolectric.buildActivity(ConversationActivity.class,
                shadowOf(home).getNextStartedActivity()).setup());
        ConversationActivity conversation = opened.get();
        View screen = content(conversation);
        waitForText(screen, "Sure, what's up?");
        assertNotNull(findText(screen, "Hi Bob, got a minute?"));

        // Whitespace only; the field keeping its text shows that nothing was sent.
        typeAndSend(screen, "   ");
        // Not sent: a sent message empties the field.
        assertEquals("   ", ((EditText) screen.findViewById(R.id.beekeeper_messages_addmessage)).getText().toString());
        typeAndSend(screen, "Lunch at noon?");
        // The sending service must be run by hand before the message can reach the server.
        runSendingService();
        waitForText(screen, "Lunch at noon?");
        waitForServerMessage("conversations/21/messages", "Lunch at noon?");
        // Also proves that the blank text never reached the server.
        assertFalse(serverHasMessage("conversations/21/messages", "   "));

        ((EditText) screen.findViewById(R.id.beekeeper_messages_addmessage)).setText("See you th");
        Intent again = conversation.getIntent();
        conversation.finish();
        opened.pause().stop().destroy();
        // Reopened with the same intent, so it shows the same conversation.
        ConversationActivity reopened = start(ConversationActivity.class, again);
        assertEquals("See you th", ((EditText) content(reopened).findViewById(R.id.beekeeper_messages_addmessage)).getText().toString());
    }

    /** A picked file is shown for confirmation, then sent as an attachment the server keeps. */
    @Test
    public void sendAFileAfterConfirmingIt() throws Exception {
        File file = folder.newFile("minutes.txt");
        Files.write(file.toPath(), "Minutes of Monday".getBytes(StandardCharsets.UTF_8));
        // Granted up front so that no permission request stands between the tap and the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HomeActivity home = openHomeSignedIn();
        row(waitForText(chatsTab(home).getView(), "Bob Keller")).performClick();
        ConversationActivity conversation = startNext(home, ConversationActivity.class);
        waitForText(content(conversation), "Sure, what's up?");

        content(conversation).findViewById(R.id.beekeeper_messages_addphoto_button).performClick();
        Intent picker = shadowOf(conversation).getNextStartedActivity();
        assertNotNull(picker);
        // The picker returns OK with the file's URI, as when the user picks that file.
        shadowOf(conversation).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        MediaConfirmationActivity confirm = startNext(conversation, MediaConfirmationActivity.class);
        clickMenuItem(menu(confirm), R.id.menubtn_confirm_send);
        // The confirm screen finishes after the send; its result goes back to the conversation,
        // which queues the file.
        returnResult(conversation, confirm);
        runSendingService();

        waitFor(new Condition() {
            @Override
            public boolean holds() {
                try {
                    for (JsonElement message : serverGet("anna-token", "conversations/21/messages").getAsJsonArray()) {
                        // A message with exactly one attached file shows that the server kept the
                        // upload; the null check skips messages without files.
                        if (message.getAsJsonObject().getAsJsonArray("files") != null
                                && message.getAsJsonObject().getAsJsonArray("files").size() == 1) {
                            return true;
                        }
                    }
                    return false;
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
        });
        // The file name then shows in the conversation.
        waitForText(content(conversation), "minutes.txt");
    }

    /** Archived from the bulk bar, a conversation leaves the inbox for the archive screen, and back. */
    @Test
    public void archiveFromTheBulkBarAndUnarchiveFromTheArchive() throws IOException {
        HomeActivity home = openHomeSignedIn();
        ConversationsInboxFragment chats = chatsTab(home);
        // A long press selects the row and opens the bulk bar.
        row(waitForText(chats.getView(), "Lunch crew")).performLongClick();
        clickMenuItem(bulkMenu(home), R.id.menubtn_archive);
        waitForNoText(chats.getView(), "Lunch crew");
        // Conversation 22 is the group; after archiving, the server lists it in the archive
        // folder.
        assertNotNull(serverConversation("archive", 22));

        // The archive screen opens from the chats tab's own toolbar.
        clickMenuItem(((Toolbar) chats.getView().findViewById(R.id.toolbar)).getMenu(), R.id.menubtn_show_archive);
        ConversationsArchiveActivity archive = startNext(home, ConversationsArchiveActivity.class);
        row(waitForText(content(archive), "Lunch crew")).performLongClick();
        Menu menu = bulkMenu(archive);
        // In the archive, the archive action is hidden and only unarchive is offered.
        assertFalse(menu.findItem(R.id.menubtn_archive).isVisible());
        clickMenuItem(menu, R.id.menubtn_unarchive);
        waitForNoText(content(archive), "Lunch crew");
        assertNotNull(serverConversation("inbox", 22));
        // The inbox on the home screen lists the group again after unarchiving.
        waitForText(chats.getView(), "Lunch crew");
    }

    /** The bulk bar offers read for unread conversations and unread for read ones. */
    @Test
    public void markReadAndUnreadFromTheBulkBar() throws IOException {
        HomeActivity home = openHomeSignedIn();
        final View chats = chatsTab(home).getView();
        View withBob = row(waitForText(chats, "Bob Keller"));
        withBob.performLongClick();
        Menu menu = bulkMenu(home);
        // The conversation is unread, so only mark as read is offered.
        assertFalse(menu.findItem(R.id.menubtn_mark_as_unread).isVisible());
        clickMenuItem(menu, R.id.menubtn_mark_as_read);
        waitForBadge(chats, "Bob Keller", View.GONE);
        // The server's unread count drops to zero.
        assertEquals(0, serverConversation("inbox", 21).get("unread").getAsInt());

        row(waitForText(chats, "Bob Keller")).performLongClick();
        clickMenuItem(bulkMenu(home), R.id.menubtn_mark_as_unread);
        waitForBadge(chats, "Bob Keller", View.VISIBLE);
        // Marking as unread must give a positive count; the test asks for no particular number.
        assertTrue(serverConversation("inbox", 21).get("unread").getAsInt() > 0);
    }

    /** A group is muted for the hours picked in the dialog, then unmuted; one-to-one chats can't be muted. */
    @Test
    public void muteAndUnmuteAGroupFromTheBulkBar() throws IOException {
        HomeActivity home = openHomeSignedIn();
        final View chats = chatsTab(home).getView();
        row(waitForText(chats, "Bob Keller")).performLongClick();
        // Mute is hidden for a one-to-one conversation.
        assertFalse(bulkMenu(home).findItem(R.id.menubtn_mute).isVisible());
        // A second long press on the same row is expected to take it out of the selection before
        // the group is picked.
        row(waitForText(chats, "Bob Keller")).performLongClick();

        row(waitForText(chats, "Lunch crew")).performLongClick();
        clickMenuItem(bulkMenu(home), R.id.menubtn_mute);
        // The dialog entry's text is built from the same plural resource for 8 hours, so it
        // matches whatever text the resources give.
        chooseInDialog(home.getResources().getQuantityString(R.plurals.label_hours, 8, 8));
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // The muted overlay on the group's avatar shows once the app has applied the mute.
                return row(findText(chats, "Lunch crew")).findViewById(R.id.avatar_muted_overlay).getVisibility() == View.VISIBLE;
            }
        });
        JsonObject muted = serverConversation("inbox", 22);
        assertTrue(muted.get("muted").getAsBoolean());
        // muted_until must lie more than 7 hours ahead, leaving an hour of slack under the 8
        // picked: 7 × 60 × 60 × 1000 = 25,200,000 ms added to now.
        assertTrue(isoDate(muted.get("muted_until").getAsString()) > System.currentTimeMillis() + 7 * 60 * 60 * 1000L);

        row(waitForText(chats, "Lunch crew")).performLongClick();
        clickMenuItem(bulkMenu(home), R.id.menubtn_unmute);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return row(findText(chats, "Lunch crew")).findViewById(R.id.avatar_muted_overlay).getVisibility() == View.GONE;
            }
        });
        // Unmuting clears the flag on the server.
        assertFalse(serverConversation("inbox", 22).get("muted").getAsBoolean());
    }

    /**
     * A bot's question shows its answer options and progress; a confirmed option sends its
     * answer and archives the conversation, as the option's actions say.
     */
    @Test
    public void answerABotWithAnOption() throws Exception {
        HomeActivity home = openHomeSignedIn();
        row(waitForText(chatsTab(home).getView(), "Helpdesk")).performClick();
        ConversationActivity conversation = startNext(home, ConversationActivity.class);
        View screen = content(conversation);
        waitForText(screen, "Did this solve your problem?");
        // The text from the message's progress addon shows along with the question.
        assertNotNull(waitForText(screen, "Step 2 of 4"));
        assertNotNull(findText(screen, "Not yet"));

        View yes = waitForText(screen, "Yes, thanks");
        // The first tap selects, the second confirms.
        row(yes).findViewById(R.id.input_options_button).performClick();
        // The row is found again for the second tap, so the tap goes to whichever view shows the
        // option after the first tap.
        row(waitForText(screen, "Yes, thanks")).findViewById(R.id.input_options_button).performClick();
        runSendingService();
        // The option's archive action finishes the conversation screen.
        waitForFinish(conversation);
        waitForServerMessage("conversations/23/messages", "Yes, thanks");
        assertNotNull(serverConversation("archive", 23));
        // The finished screen's result is handed to home, after which the chats tab is expected to
        // drop the archived conversation.
        returnResult(home, conversation);
        waitForNoText(chatsTab(home).getView(), "Helpdesk");
    }

    /** A bot's chat whose options archive it loads again when reopened, with the bot's reply. */
    @Test
    public void aBotChatReopensWithTheBotsReply() throws IOException {
        HomeActivity home = openHomeSignedIn();
        row(waitForText(chatsTab(home).getView(), "Helpdesk")).performClick();
        ConversationActivity first = startNext(home, ConversationActivity.class);
        waitForText(content(first), "Did this solve your problem?");
        // The first screen is closed before the bot posts, so the reply can only reach the next
        // opening.
        first.finish();
        // Posted with the bot's own token, straight to the server, as another client would.
        serverPost("helpdesk-token", "conversations/23/messages", "{\"text\": \"Anything else?\"}");

        row(waitForText(chatsTab(home).getView(), "Helpdesk")).performClick();
        // The reopened screen must load the bot's new message from the server.
        waitForText(content(startNext(home, ConversationActivity.class)), "Anything else?");
    }

    /** A bot's message with a text override shows the override's text instead of its own. */
    @Test
    public void botMessageShowsItsTextOverride() {
        HomeActivity home = openHomeSignedIn();
        row(waitForText(chatsTab(home).getView(), "Helpdesk")).performClick();
        View screen = content(startNext(home, ConversationActivity.class));
        waitForText(screen, "Your ticket 42 is closed");
        // The raw text of the overridden message must not show anywhere on the screen.
        assertNull(findText(screen, "ticket_closed"));
    }
}
