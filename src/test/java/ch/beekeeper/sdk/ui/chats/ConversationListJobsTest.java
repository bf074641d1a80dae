package ch.beekeeper.sdk.ui.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.model.Conversation;
import ch.beekeeper.sdk.ui.controllers.ConversationController;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The conversations screens' jobs (J28, J34, J35, J36) through ConversationController, as
 * ConversationsFragment and ConversationsArchiveFragment drive it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationListJobsTest extends ChatJobTestBase {

    @BeforeClass
    public static void start() throws Exception {
        startServer("\"conversations\": ["
                + " {\"id\": 21, \"conversation_type\": \"one_on_one\", \"modified\": \"2017-03-02T12:00:00\","
                + "  \"_members\": [{\"name\": \"anna\", \"role\": \"member\"}, {\"name\": \"bob\", \"role\": \"member\"}],"
                + "  \"_state\": {\"anna\": {\"folder\": \"inbox\", \"unread\": 1}}},"
                + " {\"id\": 22, \"conversation_type\": \"group\", \"name\": \"Lunch crew\", \"modified\": \"2017-03-02T12:30:00\","
                + "  \"_members\": [{\"name\": \"anna\", \"role\": \"admin\"}, {\"name\": \"bob\", \"role\": \"member\"}]},"
                + " {\"id\": 23, \"conversation_type\": \"one_on_one\", \"modified\": \"2017-03-01T08:00:00\","
                + "  \"_members\": [{\"name\": \"anna\", \"role\": \"member\"}, {\"name\": \"carla\", \"role\": \"member\"}],"
                + "  \"_state\": {\"anna\": {\"folder\": \"archive\", \"unread\": 0}}}"
                + "],"
                + "\"messages\": ["
                + " {\"id\": 211, \"conversation_id\": 21, \"name\": \"bob\", \"text\": \"Sure, what's up?\", \"created\": \"2017-03-02T12:00:00\"}"
                + "]");
    }

    @AfterClass
    public static void stop() {
        stopServer();
    }

    @Test
    public void inboxListsTheServersConversationsAndTheArchiveTheArchivedOnes() throws Exception {
        ConversationController controller = conversationController();
        ListData<Conversation> inbox = load(controller, controller.getConversationsInInbox());

        assertListed(inbox, 21);
        assertListed(inbox, 22);
        assertNotListed(inbox, 23);
        Conversation withBob = find(inbox, 21);
        assertEquals("Bob Keller", withBob.getName());
        assertEquals("Sure, what's up?", withBob.getSnippet());
        assertEquals("Lunch crew", find(inbox, 22).getName());

        ListData<Conversation> archive = load(controller, controller.getConversationsInArchive());
        assertListed(archive, 23);
        assertNotListed(archive, 21);
    }

    @Test
    public void archiveAndUnarchiveMoveAConversationBetweenInboxAndArchive() throws Exception {
        ConversationController controller = conversationController();
        ListData<Conversation> inbox = load(controller, controller.getConversationsInInbox());
        ListData<Conversation> archive = controller.getConversationsInArchive();
        assertListed(inbox, 22);

        // From the conversation screen.
        await(controller.archive(22, true));
        assertNotListed(inbox, 22);
        assertListed(archive, 22);
        assertListed(load(controller, controller.getConversationsInArchive()), 22);
        assertNotListed(load(controller, controller.getConversationsInInbox()), 22);

        // Bulk, from the archive screen.
        await(controller.archiveAll(Collections.singletonList(22), false));
        assertListed(inbox, 22);
        assertListed(load(controller, controller.getConversationsInInbox()), 22);
        assertNotListed(load(controller, controller.getConversationsInArchive()), 22);
    }

    @Test
    public void markReadAndUnreadInBulkIsKeptByTheServer() throws Exception {
        ConversationController controller = conversationController();
        ListData<Conversation> inbox = load(controller, controller.getConversationsInInbox());
        assertTrue(find(inbox, 21).isUnread());

        await(controller.markAllAsReadOrUnread(Collections.singletonList(21), false));
        assertFalse(find(inbox, 21).isUnread());
        assertFalse(find(load(controller, controller.getConversationsInInbox()), 21).isUnread());

        await(controller.markAllAsReadOrUnread(Collections.singletonList(21), true));
        assertTrue(find(inbox, 21).isUnread());
        assertTrue(find(load(controller, controller.getConversationsInInbox()), 21).isUnread());
    }

    @Test
    public void muteForSomeHoursAndUnmute() throws Exception {
        ConversationController controller = conversationController();
        ListData<Conversation> inbox = load(controller, controller.getConversationsInInbox());
        assertFalse(find(inbox, 21).isMuted());

        await(controller.mute(21, 8));
        Conversation muted = find(load(controller, controller.getConversationsInInbox()), 21);
        assertTrue(muted.isMuted());
        assertNotNull(muted.getMutedUntil());
        assertTrue(muted.getMutedUntil().getTime() > System.currentTimeMillis() + 7 * 60 * 60 * 1000L);

        await(controller.mute(21, 0));
        Conversation unmuted = find(load(controller, controller.getConversationsInInbox()), 21);
        assertFalse(unmuted.isMuted());
    }

    @Test
    public void archivingAConversationThatIsNotOneOfMineIsRefused() throws Exception {
        ConversationController controller = conversationController();
        assertEquals(404, awaitFailure(controller.archive(999, true)).getCode());
    }
}
