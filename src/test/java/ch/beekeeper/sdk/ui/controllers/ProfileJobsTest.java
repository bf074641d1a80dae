/*
 * Covers the user directory, profile viewing and password change through ProfileController,
 * ConversationController and UserController. The class seeds its own server because the password
 * test needs a user with a known password and the shared seed sets none. The directory tests pass
 * the signed-in username so it is left out of the results. Viewing a profile feeds its username
 * into the one-to-one conversation lookup, which must store the conversation locally and on the
 * server and return the same id when asked again.
 */
package ch.beekeeper.sdk.ui.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.model.Conversation;
import ch.beekeeper.sdk.core.model.Profile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * User directory, profile and account settings jobs through ProfileController,
 * ConversationController and UserController as the profile lists, ConversationActivity and
 * PasswordDialog drive them: leaving out the signed-in user, the one-on-one chat found again, the
 * password check. The screens themselves are in ProfileScreenTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends StandInServerTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        // The shared seed's users carry no password, so this seed names the same users with one.
        server = startServer("{\"domain\": \"acme.bkpr.link\", \"tokens\": {\"anna-token\": \"anna\", \"bob-token\": \"bob\"},"
                + "\"config\": {\"general\": {\"name\": \"Acme\"}, \"feature_flags\": {\"edit_password\": true, \"edit_email\": true}},"
                + "\"users\": ["
                + "{\"id\": \"1001\", \"name\": \"anna\", \"profile\": \"anna\", \"display_name\": \"Anna Meier\", \"email\": \"anna@acme.example\","
                + " \"is_admin\": false, \"_password\": \"anna-secret\", \"custom_fields\": []},"
                + "{\"id\": \"1002\", \"name\": \"bob\", \"profile\": \"bob\", \"display_name\": \"Bob Keller\", \"is_admin\": false, \"custom_fields\": []},"
                + "{\"id\": \"1003\", \"name\": \"carla\", \"profile\": \"carla\", \"display_name\": \"Carla Rossi\", \"is_admin\": false, \"custom_fields\": []}]}");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The seed's feature flags turn on password and email editing, which the password test relies
     * on.
     */
    @Test
    public void directoryListsColleaguesByNameAndSearchNarrowsIt() {
        ProfileController controller = new ProfileController(context);

        // The directory leaves out the signed-in user, as BaseProfilesFragment does.
        ListData<Profile> all = controller.getProfiles(null, "anna");
        // A null query lists everyone; the second argument names the user to leave out.
        await(controller.update(all));
        // Three seeded users minus the excluded one leaves two, in display-name order.
        assertEquals(2, all.getCount());
        assertEquals("Bob Keller", all.getItem(0).getDisplayName());
        assertEquals("Carla Rossi", all.getItem(1).getDisplayName());

        // A lowercase part of a capitalised display name is enough to find that user, so the
        // search matches parts of names without regard to case.
        ListData<Profile> found = controller.getProfiles("ross", "anna");
        await(controller.update(found));
        assertEquals(1, found.getCount());
        assertEquals("carla", found.getItem(0).getName());
        controller.destroy();
    }

    @Test
    public void viewingAProfileLoadsItAndChatStartsAOneOnOneConversation() throws Exception {
        ProfileController profileController = new ProfileController(context);
        ConversationController conversationController = new ConversationController(context);

        SingleItemData<Profile> profile = profileController.getProfile("bob");
        await(profileController.update(profile));
        assertEquals("Bob Keller", profile.getItem().getDisplayName());

        // The username comes from the loaded profile, so the lookup depends on the profile load
        // above.
        int conversationId = await(conversationController.getConversationIdForUsername(profile.getItem().getName()));

        // This reads the local Realm store directly, while the next checks ask the server;
        // together they show the conversation exists in both places.
        Conversation stored = realm.where(Conversation.class).equalTo("id", conversationId).findFirst();
        assertNotNull(stored);
        assertNotNull(serverGet("conversations/" + conversationId));
        // Asking again answers from the stored conversation with the same id.
        assertEquals(conversationId, (int) await(conversationController.getConversationIdForUsername("bob")));
        profileController.destroy();
        conversationController.destroy();
    }

    @Test
    public void changingPasswordNeedsTheRightCurrentPassword() {
        UserController controller = new UserController(context);

        // A wrong current password is rejected as a bad request (400), not as forbidden.
        BeekeeperServiceException refused = awaitFailure(controller.updatePassword("wrong-guess", "new-secret"));
        assertEquals(400, refused.getCode());

        // Changes from the seeded password to a new one.
        await(controller.updatePassword("anna-secret", "new-secret"));
        // The new password is now the current one.
        await(controller.updatePassword("new-secret", "anna-secret"));
        // The second change above restores the seeded password, so the server ends the test with
        // the password it started with.
        controller.destroy();
    }
}
