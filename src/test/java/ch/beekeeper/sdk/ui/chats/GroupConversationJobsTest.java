/*
 * Checks conversation rules through ConversationController against a server seeded once per class
 * with four group conversations and no messages. A one-to-one conversation requested by username
 * must show up in the inbox, and a second request must return the same id. Blank renames, renames
 * by a non-admin, groups with no other members and unknown conversation ids must each be rejected
 * with a particular HTTP status code. The server starts and stops once for the whole class, so the
 * one-to-one conversation created by one test stays on the server for the other.
 */
package ch.beekeeper.sdk.ui.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import ch.beekeeper.sdk.core.model.Conversation;
import ch.beekeeper.sdk.ui.controllers.ConversationController;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules under starting chats and managing groups that the screens rest on, through
 * ConversationController as the screens call it: a one-to-one conversation is found again, and the
 * server refuses what isn't allowed. The jobs themselves run in ChatScreensTest and
 * GroupChatScreensTest.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupConversationJobsTest extends ChatJobTestBase {

    @BeforeClass
    public static void start() throws Exception {
        // Only conversations 25 and 26 are used here. In 26 the first member is a plain member and
        // the other is admin, which the 403 rename case depends on. Conversation 25 only has to
        // exist, so that the blank-name case fails on the name and not on a missing conversation.
        startServer("\"conversations\": ["
                + " {\"id\": 22, \"conversation_type\": \"group\", \"name\": \"Lunch crew\", \"modified\": \"2017-03-02T12:30:00\","
                + "  \"_members\": [{\"name\": \"anna\", \"role\": \"admin\"}, {\"name\": \"bob\", \"role\": \"member\"}, {\"name\": \"carla\", \"role\": \"member\"}]},"
                + " {\"id\": 24, \"conversation_type\": \"group\", \"name\": \"Project\", \"modified\": \"2017-03-02T11:00:00\","
                + "  \"_members\": [{\"name\": \"anna\", \"role\": \"member\"}, {\"name\": \"bob\", \"role\": \"admin\"}]},"
                + " {\"id\": 25, \"conversation_type\": \"group\", \"name\": \"Night shift\", \"modified\": \"2017-03-02T10:00:00\","
                + "  \"_members\": [{\"name\": \"anna\", \"role\": \"admin\"}, {\"name\": \"bob\", \"role\": \"member\"}]},"
                + " {\"id\": 26, \"conversation_type\": \"group\", \"name\": \"Board\", \"modified\": \"2017-03-02T09:00:00\","
                + "  \"_members\": [{\"name\": \"anna\", \"role\": \"member\"}, {\"name\": \"bob\", \"role\": \"admin\"}]}"
                + "],"
                + "\"messages\": []");
    }

    @AfterClass
    public static void stop() {
        stopServer();
    }

    @Test
    public void startingAOneToOneConversationOpensItOnTheServer() throws Exception {
        ConversationController controller = conversationController();

        // The id comes back as soon as the promise resolves; the next line checks that the
        // conversation was also stored and listed, not just numbered.
        int id = await(controller.getConversationIdForUsername("dan"));

        // The inbox list is loaded fresh after the request, so the conversation must be findable
        // among listed conversations and not only known by its id.
        Conversation withDan = find(load(controller, controller.getConversationsInInbox()), id);
        assertNotNull(withDan);
        assertEquals("Dan Frei", withDan.getName());
        assertEquals("dan", withDan.getProfile());
        // Asked again, the same conversation is found.
        assertEquals(id, (int) await(conversationController().getConversationIdForUsername("dan")));
    }

    @Test
    public void blankNamesGroupsWithoutMembersAndOthersChangesAreRefused() throws Exception {
        ConversationController controller = conversationController();

        // The name is whitespace only, so it counts as blank and is rejected as a bad request
        // (400), not as forbidden, even though the conversation exists.
        assertEquals(400, awaitFailure(controller.rename(25, "  ")).getCode());
        // Only bob administers "Board".
        assertEquals(403, awaitFailure(controller.rename(26, "Mine now")).getCode());
        // A group with no one but me.
        assertEquals(400, awaitFailure(controller.createGroupConversation("Just me", null, new String[0])).getCode());
        // Not a conversation of mine.
        assertEquals(404, awaitFailure(controller.archive(999, true)).getCode());
    }
}
