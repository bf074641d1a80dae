/*
 * Drives chat creation and group management through the real activities and checks each step
 * against the server's data. Every test signs in on HomeActivity, seeded with ChatScreensTest's
 * chat extras, and then follows the app's own chain of screens. A click starts the next activity,
 * and startNext takes it. returnResult is then called for each finished screen and the screen that
 * opened it, innermost first. Server state is read back with serverGet, and roles with
 * serverMembers, which turns a member list into a name-to-role object. The group tests all work on
 * conversation 22, listed as "Lunch crew", and reach its details screen through the row's avatar
 * rather than the row itself.
 */
package ch.beekeeper.sdk.ui.chats;

import static ch.beekeeper.sdk.ui.chats.ChatScreensTest.chatsTab;
import static ch.beekeeper.sdk.ui.chats.ChatScreensTest.clickMenuItem;
import static ch.beekeeper.sdk.ui.chats.ChatScreensTest.content;
import static ch.beekeeper.sdk.ui.chats.ChatScreensTest.menu;
import static ch.beekeeper.sdk.ui.chats.ChatScreensTest.returnResult;
import static ch.beekeeper.sdk.ui.chats.ChatScreensTest.serverConversation;
import static ch.beekeeper.sdk.ui.chats.ChatScreensTest.waitForNoText;
import static ch.beekeeper.sdk.ui.chats.ChatScreensTest.waitForFinish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.activities.ConversationActivity;
import ch.beekeeper.sdk.ui.activities.ConversationCreateActivity;
import ch.beekeeper.sdk.ui.activities.GroupConversationAddUserActivity;
import ch.beekeeper.sdk.ui.activities.GroupConversationCreateActivity;
import ch.beekeeper.sdk.ui.activities.GroupConversationDetailsActivity;
import ch.beekeeper.sdk.ui.activities.HomeActivity;
import ch.beekeeper.testing.AppTestBase;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * New chats and groups through the screens: the chats tab's new-chat button, the group
 * creation screen, and a group's details screen opened from its avatar in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatScreensTest extends AppTestBase {

    @Override
    protected String seed() throws IOException {
        // The base seed is extended with ChatScreensTest's chat extras, which hold the people and
        // groups these tests look for.
        return ChatScreensTest.withChatExtras(super.seed());
    }

    private ConversationCreateActivity openNewChat(HomeActivity home) {
        // The new-chat screen is reached only through the chats tab's floating button, so the
        // tab's view must already exist.
        chatsTab(home).getView().findViewById(R.id.floating_action_button).performClick();
        return startNext(home, ConversationCreateActivity.class);
    }

    /** The group's members on the server, by username, with their roles. */
    private static JsonObject serverMembers(int conversationId) throws IOException {
        JsonObject roles = new JsonObject();
        // Each member entry carries the username under user.name, with the role beside it. A name
        // listed twice keeps its last role, because JsonObject.add replaces an existing key.
        for (JsonElement member : serverGet("anna-token", "conversations/" + conversationId + "/members").getAsJsonArray()) {
            roles.add(member.getAsJsonObject().getAsJsonObject("user").get("name").getAsString(), member.getAsJsonObject().get("role"));
        }
        return roles;
    }

    /** The new-chat button lists people; the picked one's conversation opens, started on the server. */
    @Test
    public void startAOneToOneChatFromTheNewChatButton() throws IOException {
        HomeActivity home = openHomeSignedIn();
        ConversationCreateActivity create = openNewChat(home);

        // Picking a person's row is all the screen needs. Its result is then passed from the
        // create screen to home, which opens the conversation.
        row(waitForText(content(create), "Carla Rossi")).performClick();
        returnResult(home, create);

        ConversationActivity conversation = startNext(home, ConversationActivity.class);
        waitForText(conversation.getWindow().getDecorView(), "Carla Rossi");
        JsonObject withCarla = null;
        // The inbox entry for the new chat is found by its profile field, which is checked for
        // presence first. The last match wins, and no match leaves withCarla null for the
        // assertion below.
        for (JsonElement listed : serverGet("anna-token", "conversations?folder=inbox").getAsJsonArray()) {
            if (listed.getAsJsonObject().has("profile") && "carla".equals(listed.getAsJsonObject().get("profile").getAsString())) {
                withCarla = listed.getAsJsonObject();
            }
        }
        assertNotNull(withCarla);
        assertEquals("one_on_one", withCarla.get("conversation_type").getAsString());
    }

    /**
     * A group is created with a name and the picked members and opens; the create action
     * shows only once someone besides me is picked (a group with no members can't be made).
     */
    @Test
    public void createAGroupWithANameAndMembers() throws IOException {
        HomeActivity home = openHomeSignedIn();
        ConversationCreateActivity create = openNewChat(home);
        waitForText(content(create), "Carla Rossi");
        content(create).findViewById(R.id.create_group_button).performClick();
        GroupConversationCreateActivity group = startNext(create, GroupConversationCreateActivity.class);
        View screen = content(group);
        waitForText(screen, "Bob Keller");
        // While only the signed-in user would be in the group, the create action stays hidden.
        assertFalse(menu(group).findItem(R.id.action_create).isVisible());

        ((EditText) screen.findViewById(R.id.group_name_edittext)).setText("Book club");
        row(waitForText(screen, "Bob Keller")).performClick();
        row(waitForText(screen, "Dan Frei")).performClick();
        // The result is passed back twice before home opens the new conversation: first from the
        // group screen to the create screen, then from there to home.
        clickMenuItem(menu(group), R.id.action_create);
        waitForFinish(group);
        returnResult(create, group);
        returnResult(home, create);

        ConversationActivity conversation = startNext(home, ConversationActivity.class);
        waitForText(conversation.getWindow().getDecorView(), "Book club");
        int id = 0;
        // The new group's id is looked up by its name in the inbox. If no entry matches, id stays
        // 0.
        for (JsonElement listed : serverGet("anna-token", "conversations?folder=inbox").getAsJsonArray()) {
            if ("Book club".equals(listed.getAsJsonObject().get("name").getAsString())) {
                id = listed.getAsJsonObject().get("id").getAsInt();
            }
        }
        JsonObject members = serverMembers(id);
        // There are three members: the creator, who made the request with the anna token, as
        // admin, plus the two picked people as plain members.
        assertEquals(3, members.size());
        assertEquals("admin", members.get("anna").getAsString());
        assertEquals("member", members.get("bob").getAsString());
        assertEquals("member", members.get("dan").getAsString());
    }

    /** The group creation screen counts the picked members against the group's limit. */
    @Test
    public void theGroupScreenCountsThePickedMembers() {
        ConversationCreateActivity create = openNewChat(openHomeSignedIn());
        waitForText(content(create), "Carla Rossi");
        content(create).findViewById(R.id.create_group_button).performClick();
        GroupConversationCreateActivity group = startNext(create, GroupConversationCreateActivity.class);
        row(waitForText(content(group), "Bob Keller")).performClick();
        // The counter updates on a single pick, even though no group name has been entered.
        assertNotNull(findText(content(group), "1 of 199 people"));
    }

    /**
     * From a group's avatar in the list, its admin sees the members, renames the group, makes
     * a member admin, removes one, and leaves.
     */
    @Test
    public void manageAGroupFromItsDetails() throws IOException {
        HomeActivity home = openHomeSignedIn();
        View chats = chatsTab(home).getView();
        // Clicking the avatar, not the row, is what opens the group's details screen here.
        row(waitForText(chats, "Lunch crew")).findViewById(R.id.beekeeper_conversation_avatar).performClick();
        final GroupConversationDetailsActivity details = startNext(home, GroupConversationDetailsActivity.class);
        View screen = content(details);
        waitForText(screen, "Carla Rossi");
        // The admin label is searched only inside the parent of the signed-in user's name, so a
        // label on another row does not count.
        assertNotNull(findText((View) findText(screen, "Anna Meier").getParent(), details.getString(R.string.label_admin)));

        screen.findViewById(R.id.group_details_name).performClick();
        // The rename dialog's text field is filled and confirmed. The new name must then show on
        // screen and in the server's copy of conversation 22.
        find(latestDialog().getWindow().getDecorView(), EditText.class).setText("Pizza crew");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForText(screen, "Pizza crew");
        assertEquals("Pizza crew", serverConversation("inbox", 22).get("name").getAsString());

        // memberRow climbs to the whole row, so the click and the later admin-label search cover
        // the row and not only the name text.
        memberRow(screen, "Carla Rossi").performClick();
        chooseInDialog(details.getString(R.string.btn_make_admin));
        waitForText(memberRow(screen, "Carla Rossi"), details.getString(R.string.label_admin));
        assertEquals("admin", serverMembers(22).get("carla").getAsString());

        memberRow(screen, "Bob Keller").performClick();
        // Removal takes a choice in the action dialog and then a confirmation. Afterwards the
        // member must be gone from both the screen and the server's member list.
        chooseInDialog(details.getString(R.string.btn_remove_from_group));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForNoText(screen, "Bob Keller");
        assertNull(serverMembers(22).get("bob"));

        // Leaving also needs a confirmation. It finishes the details screen with
        // RESULT_CONVERSATION_GONE, the server no longer returns the conversation for this token,
        // and the chats list drops the renamed row.
        screen.findViewById(R.id.group_details_leave).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForFinish(details);
        assertEquals(GroupConversationDetailsActivity.RESULT_CONVERSATION_GONE, shadowOf(details).getResultCode());
        assertNull(serverGet("anna-token", "conversations/22"));
        waitForNoText(chats, "Pizza crew");
    }

    /** The admin picks a new picture for the group; it is uploaded and becomes the group's picture. */
    @Test
    public void changeAGroupsPicture() throws IOException {
        // A 64 by 48 pixel PNG is written into the test's temporary folder to serve as the picked
        // picture.
        File picture = folder.newFile("team.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
        HomeActivity home = openHomeSignedIn();
        row(waitForText(chatsTab(home).getView(), "Lunch crew")).findViewById(R.id.beekeeper_conversation_avatar).performClick();
        final GroupConversationDetailsActivity details = startNext(home, GroupConversationDetailsActivity.class);
        waitForText(content(details), "Carla Rossi");
        // The group starts without an avatar, so its later presence on the server shows the upload
        // happened.
        assertFalse(serverConversation("inbox", 22).has("avatar"));

        content(details).findViewById(R.id.group_details_avatar).performClick();
        Intent picker = shadowOf(details).getNextStartedActivity();
        assertNotNull(picker);
        // The picker itself is never run. Its result is fed straight back to the details screen
        // with the file's URI as data.
        shadowOf(details).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // holds() cannot throw IOException, so the exception is rethrown as an
                // AssertionError, which fails the test.
                try {
                    return serverConversation("inbox", 22).has("avatar");
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
        });
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // The progress indicator is checked only after the server has the avatar, so the
                // test ends once the screen has also finished its upload state.
                return content(details).findViewById(R.id.group_details_avatar_progress).getVisibility() == View.GONE;
            }
        });
    }

    /** The details screen's add button lists people who aren't members yet; the picked one joins. */
    @Test
    public void addSomeoneToAGroup() throws IOException {
        HomeActivity home = openHomeSignedIn();
        row(waitForText(chatsTab(home).getView(), "Lunch crew")).findViewById(R.id.beekeeper_conversation_avatar).performClick();
        GroupConversationDetailsActivity details = startNext(home, GroupConversationDetailsActivity.class);
        waitForText(content(details), "Carla Rossi");

        content(details).findViewById(R.id.group_details_add_people).performClick();
        GroupConversationAddUserActivity add = startNext(details, GroupConversationAddUserActivity.class);
        // Members can't be added again.
        assertFalse(row(waitForText(content(add), "Bob Keller")).isClickable());
        // Picking someone who is not yet a member is expected to finish the add screen by itself.
        // Its result is then passed to the details screen.
        row(waitForText(content(add), "Dan Frei")).performClick();
        waitForFinish(add);
        returnResult(details, add);

        waitForText(content(details), "Dan Frei");
        // The new member must show in the details list and hold the member role on the server.
        assertEquals("member", serverMembers(22).get("dan").getAsString());
    }

    /** The row of the details screen's member list that shows the name. */
    private static View memberRow(View screen, String name) {
        // The name must be shown inside the member list. The loop walks up the parents until it
        // reaches a direct child of group_details_members, and that row is returned.
        View view = waitForText(screen, name);
        ViewGroup members = (ViewGroup) screen.findViewById(R.id.group_details_members);
        while (view.getParent() != members) {
            view = (View) view.getParent();
        }
        return view;
    }

}
