package ch.beekeeper.sdk.ui.chats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.model.Conversation;
import ch.beekeeper.sdk.core.model.GroupMember;
import ch.beekeeper.sdk.ui.controllers.ConversationController;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starting chats and managing groups (J30-J33) through ConversationController, as
 * ConversationActivity, GroupConversationCreateFragment, GroupConversationDetailsActivity and
 * GroupConversationAddUserFragment call it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupConversationJobsTest extends ChatJobTestBase {

    @BeforeClass
    public static void start() throws Exception {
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

    private ListData<GroupMember> members(ConversationController controller, int conversationId) throws Exception {
        ListData<GroupMember> members = controller.getGroupMembers(conversationId);
        await(controller.update(members));
        return members;
    }

    private static GroupMember member(ListData<GroupMember> members, String username) {
        for (int i = 0; i < members.getCount(); i++) {
            if (username.equals(members.getItem(i).getUser().getName())) {
                return members.getItem(i);
            }
        }
        return null;
    }

    @Test
    public void startingAOneToOneConversationOpensItOnTheServer() throws Exception {
        ConversationController controller = conversationController();

        int id = await(controller.getConversationIdForUsername("dan"));

        Conversation withDan = find(load(controller, controller.getConversationsInInbox()), id);
        assertNotNull(withDan);
        assertEquals("Dan Frei", withDan.getName());
        assertEquals("dan", withDan.getProfile());
        // Asked again, the same conversation is found.
        assertEquals(id, (int) await(conversationController().getConversationIdForUsername("dan")));
    }

    @Test
    public void createAGroupWithANameAndMembers() throws Exception {
        ConversationController controller = conversationController();

        Conversation group = await(controller.createGroupConversation("Book club", null, new String[]{"bob", "carla"}));

        assertEquals("Book club", group.getName());
        assertTrue(group.isAdmin());
        assertListed(load(controller, controller.getConversationsInInbox()), group.getId());
        ListData<GroupMember> members = members(controller, group.getId());
        assertEquals(3, members.getCount());
        assertEquals(GroupMember.ROLE_ADMIN, member(members, "anna").getRole());
        assertNotNull(member(members, "bob"));
        assertNotNull(member(members, "carla"));
    }

    @Test
    public void renameAGroupAndRemoveAMember() throws Exception {
        ConversationController controller = conversationController();
        ListData<Conversation> inbox = load(controller, controller.getConversationsInInbox());

        await(controller.rename(22, "Pizza crew"));
        assertEquals("Pizza crew", find(inbox, 22).getName());
        assertEquals("Pizza crew", find(load(controller, controller.getConversationsInInbox()), 22).getName());

        ListData<GroupMember> members = members(controller, 22);
        assertEquals(3, members.getCount());
        await(controller.removeFromGroup(22, member(members, "carla")));
        assertEquals(2, members.getCount());
        assertNull(member(members, "carla"));
        assertNull(member(members(controller, 22), "carla"));
    }

    @Test
    public void addSomeoneToAGroup() throws Exception {
        ConversationController controller = conversationController();
        assertNull(member(members(controller, 25), "dan"));

        await(controller.addGroupMember(25, "1004"));

        ListData<GroupMember> members = members(controller, 25);
        assertEquals(3, members.getCount());
        assertEquals(GroupMember.ROLE_MEMBER, member(members, "dan").getRole());
    }

    @Test
    public void leaveAGroup() throws Exception {
        ConversationController controller = conversationController();
        ListData<Conversation> inbox = load(controller, controller.getConversationsInInbox());
        assertListed(inbox, 24);

        await(controller.leave(24));

        assertNotListed(inbox, 24);
        assertNotListed(load(controller, controller.getConversationsInInbox()), 24);
    }

    @Test
    public void renamingToABlankNameOrAsNonAdminIsRefused() throws Exception {
        ConversationController controller = conversationController();

        assertEquals(400, awaitFailure(controller.rename(25, "  ")).getCode());
        // Only bob administers "Board".
        assertEquals(403, awaitFailure(controller.rename(26, "Mine now")).getCode());
    }
}
