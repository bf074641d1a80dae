package ch.beekeeper.sdk.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;

import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.model.Profile;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.controllers.ProfileController;
import ch.beekeeper.sdk.ui.customviews.ThemedSearchView;
import ch.beekeeper.sdk.ui.fragments.UploadFragment;
import ch.beekeeper.sdk.ui.fragments.UserDirectoryFragment;
import ch.beekeeper.testing.AppTestBase;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * People: the More tab's directory lists and searches colleagues and opens a profile,
 * from which a chat starts, and a managed colleague's onboarding QR code; one's own profile opens
 * the editor, whose saved fields and avatar the server keeps, while an empty required field or an
 * invalid e-mail address is refused, and is asked for after sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreenTest extends AppTestBase {

    /** The editor's rows: the built-in name, e-mail and mobile fields, then the custom ones. */
    private static final int NAME_ROW = 0;
    /**
     * Each row constant is a child position in the editor's profile_editor_fields layout, as
     * fieldRow reads it.
     */
    private static final int EMAIL_ROW = 1;
    private static final int MOBILE_ROW = 2;
    /**
     * Anna's editor holds five rows once loaded: the three built-ins at 0 to 2, then her two
     * custom fields at 3 and 4. Row 4 is therefore her second custom field, the Shift choice,
     * which the server's custom_fields array holds at index 1.
     */
    private static final int SHIFT_ROW = 4;
    /** Carla's empty required field. */
    private static final int ABOUT_ROW = 4;
    /**
     * The menu items ProfileActivity adds for editing one's own profile and for a managed
     * colleague's QR code, and the editor's save.
     */
    private static final int MENU_EDIT = 1;
    private static final int MENU_QR_ONBOARDING = 2;
    /**
     * This id is clicked only on the editor's own menu, never on the profile's, so it is matched
     * against the editor's items alone.
     */
    private static final int MENU_SAVE = 1;

    /**
     * The example seed, where carla's profile has fields of each kind (one, required, left empty)
     * and anna's has a choice besides her department.
     */
    @Override
    protected String seed() throws IOException {
        // The example seed that AppTestBase reads is parsed and edited in place, and the string
        // returned at the end is what the server starts from.
        JsonObject seed = new JsonParser().parse(super.seed()).getAsJsonObject();
        // Maps a new token to the user name carla, so tests can sign in and call the server as her
        // with "carla-token".
        seed.getAsJsonObject("tokens").addProperty("carla-token", "carla");
        for (JsonElement user : seed.getAsJsonArray("users")) {
            String name = user.getAsJsonObject().get("name").getAsString();
            // Carla and anna must already carry a custom_fields array, since getAsJsonArray gives
            // null for a missing member and the add below would then fail.
            JsonArray fields = user.getAsJsonObject().getAsJsonArray("custom_fields");
            if (name.equals("carla")) {
                // The order of these adds fixes the indexes: desk 0, about 1, phone 2, shift 3.
                // That makes rows 3 to 6 of carla's seven-row editor, and puts about at server
                // index 1.
                fields.add(field("\"key\": \"desk\", \"label\": \"Desk\", \"type\": \"number\", \"value\": \"42\""));
                JsonElement about = field("\"key\": \"about\", \"label\": \"About\", \"type\": \"textarea\", \"value\": \"\"");
                // field() always writes required false, so the flag is set on the parsed object,
                // where addProperty replaces the existing member.
                about.getAsJsonObject().addProperty("required", true);
                fields.add(about);
                // Shown on her profile as "Desk phone: +41 44 000 00 03", as the first test
                // expects.
                fields.add(field("\"key\": \"phone\", \"label\": \"Desk phone\", \"type\": \"phone\", \"value\": \"+41 44 000 00 03\""));
                // A dropdown's value is an option key. Here "2" is shown as the option value Late,
                // hence "Shift: Late".
                fields.add(field("\"key\": \"shift\", \"label\": \"Shift\", \"type\": \"dropdown\", \"value\": \"2\","
                        + " \"options\": [{\"key\": 1, \"value\": \"Early\"}, {\"key\": 2, \"value\": \"Late\"}]"));
            } else if (name.equals("anna")) {
                // Anna starts on key 1 (Early). The editor test picks list position 1, the second
                // option, and then expects "2" on the server and "Shift: Late" on screen.
                fields.add(field("\"key\": \"shift\", \"label\": \"Shift\", \"type\": \"dropdown\", \"value\": \"1\","
                        + " \"options\": [{\"key\": 1, \"value\": \"Early\"}, {\"key\": 2, \"value\": \"Late\"}]"));
            }
        }
        return seed.toString();
    }

    private static JsonElement field(String keysAndValues) {
        // Every field built here is public, editable and not required, unless changed after
        // parsing.
        return new JsonParser().parse("{" + keysAndValues + ", \"required\": false, \"visibility\": \"public\", \"editable\": true}");
    }

    /**
     * Signs in as anna, searches the directory for part of carla's surname, opens the single hit
     * and starts a chat from it.
     */
    @Test
    public void directoryListsAndSearchesColleaguesAndAProfileStartsAChat() throws Exception {
        UserDirectoryActivity directory = openDirectory(openHomeSignedIn());
        RecyclerView list = directoryList(directory);

        ThemedSearchView search = (ThemedSearchView) directory.getToolbar().getMenu().findItem(R.id.action_search).getActionView();
        // Of the three names the directory lists, only "Carla Rossi" contains "ross", so exactly
        // one row is expected. Passing true submits the query.
        search.setQuery("ross", true);
        waitFor(namesShown(list, "Carla Rossi"));

        // Position 0 is the only row left after filtering.
        rowAtPosition(list, 0).performClick();
        final ProfileActivity profile = startNext(directory, ProfileActivity.class);
        waitFor(textShown(profile, R.id.profile_display_name, "Carla Rossi"));
        // Her fields as each kind shows them; the empty one is left out.
        assertEquals(java.util.Arrays.asList("Desk: 42", "Desk phone: +41 44 000 00 03", "Shift: Late"), shownFields(profile));

        // The button is visible on a colleague's profile, while openOwnProfile asserts it is
        // hidden on one's own.
        profile.findViewById(R.id.profile_send_message).performClick();
        startNext(profile, ConversationActivity.class);
        // Anna and Carla had no chat yet: the server now keeps one.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                try {
                    // Polled as carla, since the new chat must show up in her list. The
                    // IOException is rethrown as an AssertionError because holds() cannot throw
                    // checked exceptions.
                    return serverGet("carla-token", "conversations").getAsJsonArray().size() == 2;
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            }
        });
    }

    /** Back closes the directory's open search, with nothing typed in it too, and then the directory. */
    @Test
    public void backClosesAnOpenEmptySearchThenTheDirectory() {
        UserDirectoryActivity directory = openDirectory(openHomeSignedIn());
        ThemedSearchView search = (ThemedSearchView) directory.getToolbar().getMenu().findItem(R.id.action_search).getActionView();
        // Expands the search without typing anything, so the first back has an empty open search
        // to close.
        search.setIconified(false);

        directory.onBackPressed();
        assertTrue(search.isIconified());
        assertFalse(directory.isFinishing());
        directory.onBackPressed();
        assertTrue(directory.isFinishing());
    }

    /** Anna manages carla (see the example seed), not bob: only carla's profile offers her QR code. */
    @Test
    public void aManagedColleaguesProfileOpensHerOnboardingQrCode() {
        // The directory lists Anna, Bob and Carla in that order, as openDirectory waits for, so
        // row 1 is bob and row 2 is carla.
        UserDirectoryActivity directory = openDirectory(openHomeSignedIn());
        rowAtPosition(directoryList(directory), 1).performClick();
        ProfileActivity bob = startNext(directory, ProfileActivity.class);
        // A controller on bob's screen watches the same profile data. Waiting until it is complete
        // means the menu has been settled, so the assertNull cannot pass merely because loading
        // had not finished.
        final SingleItemData<Profile> bobsProfile = new ProfileController(bob).getProfile("bob");
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return bobsProfile.getItem().isComplete();
            }
        });
        assertNull(bob.getToolbar().getMenu().findItem(MENU_QR_ONBOARDING));

        rowAtPosition(directoryList(directory), 2).performClick();
        final ProfileActivity carla = startNext(directory, ProfileActivity.class);
        // Carla's menu gains the item only once her profile has loaded, so the test waits for it
        // instead of asserting at once.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return carla.getToolbar().getMenu().findItem(MENU_QR_ONBOARDING) != null;
            }
        });
        assertTrue(shadowOf(carla).clickMenuItem(MENU_QR_ONBOARDING));
        QrOnboardingActivity qr = startNext(carla, QrOnboardingActivity.class);
        // The expected address is built from DOMAIN and the user name carla.
        assertEquals("http://" + DOMAIN + "/qr-onboarding/carla", shadowOf((WebView) qr.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void ownProfileIsEditedWithANewAvatarAndKeptByTheServer() throws Exception {
        HomeActivity home = openHomeSignedIn();
        final ProfileActivity ownProfile = openOwnProfile(home);
        final ProfileEditorActivity editor = openEditor(ownProfile);

        // The avatar: a picture picked from the gallery is uploaded at once.
        editor.findViewById(R.id.profile_editor_avatar).performClick();
        // The avatar tap starts a picker for a result. The test plays the gallery by answering
        // that same intent with pictureFile's URI.
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertNotNull(picker);
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pictureFile())));
        // The upload runs in the fragment found by its tag. The wait passes once a file is
        // recorded and no upload is in progress.
        final UploadFragment upload = (UploadFragment) editor.getSupportFragmentManager().findFragmentByTag(UploadFragment.FRAGMENT_TAG);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return upload.getLastFile() != null && !upload.isUploadInProgress();
            }
        });
        assertEquals(View.GONE, editor.findViewById(R.id.profile_editor_avatar_progress).getVisibility());

        type(editor, NAME_ROW, "anna.meier");
        type(editor, MOBILE_ROW, "+41 79 123 45 67");
        // Checked through Robolectric's InputMethodManager shadow after tapping the rows.
        assertTrue(shadowOf((InputMethodManager) editor.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        // A choice is picked from the field's options.
        fieldRow(editor, SHIFT_ROW).performClick();
        // Position 1 is the second option, Late with key 2, which the server check at the end
        // expects. No row view is passed.
        latestDialog().getListView().performItemClick(null, 1, 1);
        idle();
        // The editor finishes after saving, so the wait on isFinishing covers the save's round
        // trip.
        shadowOf(editor).clickMenuItem(MENU_SAVE);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return editor.isFinishing();
            }
        });

        JsonObject onServer = serverGet("anna-token", "users/me").getAsJsonObject();
        assertEquals("anna.meier", onServer.get("name").getAsString());
        // The profile the editor was opened from shows what the server now has under her new name.
        returnTo(ownProfile);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return shownFields(ownProfile).contains("Shift: Late");
            }
        });
        // Under her new name her profile still opens: her own, from the directory, and a colleague's view.
        assertTrue(shownFields(openOwnProfile(home)).contains("Shift: Late"));
        UserDirectoryActivity directory = openDirectory(home);
        // Row 0 is still anna, since openDirectory has waited for "Anna Meier" first.
        rowAtPosition(directoryList(directory), 0).performClick();
        ProfileActivity fromDirectory = startNext(directory, ProfileActivity.class);
        waitFor(textShown(fromDirectory, R.id.profile_display_name, "Anna Meier"));
        assertTrue(shownFields(fromDirectory).contains("Shift: Late"));
        // Looks up, as carla, the profile name of anna's user by id, then loads that profile to
        // see her as a colleague does. self.is_me must be false there.
        String profileName = serverGet("carla-token", "users/" + onServer.get("id").getAsString()).getAsJsonObject().get("profile").getAsString();
        JsonObject asColleague = serverGet("carla-token", "profiles/" + profileName).getAsJsonObject();
        assertEquals("Anna Meier", asColleague.getAsJsonObject("user").get("display_name").getAsString());
        assertFalse(asColleague.getAsJsonObject("self").get("is_me").getAsBoolean());
        assertEquals("+41 79 123 45 67", onServer.get("mobile").getAsString());
        assertTrue(onServer.get("avatar").getAsString().startsWith("http://"));
        // Index 1 is the second custom field, her shift.
        JsonObject shift = onServer.getAsJsonArray("custom_fields").get(1).getAsJsonObject();
        assertEquals("shift", shift.get("key").getAsString());
        assertEquals("2", shift.get("value").getAsString());
    }

    /**
     * An empty name is caught in the editor with a warning on its row. An invalid address is
     * refused on saving, and the server keeps the old e-mail.
     */
    @Test
    public void anEmptyRequiredFieldOrAnInvalidEmailIsRefused() throws Exception {
        final ProfileEditorActivity editor = openEditor(openOwnProfile(openHomeSignedIn()));

        type(editor, NAME_ROW, "");
        shadowOf(editor).clickMenuItem(MENU_SAVE);
        // The missing-field message is expected after a plain idle, with no waitFor.
        idle();
        assertNotNull(findText(editor.getWindow().getDecorView(), editor.getString(R.string.error_required_fields_missing)));
        assertEquals(View.VISIBLE, fieldRow(editor, NAME_ROW).findViewById(R.id.profile_field_required_warning).getVisibility());
        assertFalse(editor.isFinishing());

        // Filling the name again is what clears its warning, as checked after the failed save.
        type(editor, NAME_ROW, "anna");
        // "anna at acme" is no e-mail address. The save fails, the editor stays open, and the
        // stored address is unchanged.
        type(editor, EMAIL_ROW, "anna at acme");
        shadowOf(editor).clickMenuItem(MENU_SAVE);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return findText(editor.getWindow().getDecorView(), editor.getString(R.string.error_failed_to_save_profile)) != null;
            }
        });
        assertEquals(View.GONE, fieldRow(editor, NAME_ROW).findViewById(R.id.profile_field_required_warning).getVisibility());
        assertFalse(editor.isFinishing());
        assertEquals("anna@acme.bkpr.link", serverGet("anna-token", "users/me").getAsJsonObject().get("email").getAsString());
    }

    /** Carla signs in with a required field empty: the editor asks for it, then home is shown. */
    @Test
    public void anEmptyRequiredFieldIsAskedForAfterSignIn() throws Exception {
        // Uses the token that the seed override mapped to carla.
        final HomeActivity home = launchAndSignIn("carla-token");
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // The home screen asks to start the missing-profile editor only after its data has
                // loaded, so the test waits for the start request.
                return shadowOf(home).peekNextStartedActivity() != null;
            }
        });
        final MissingProfileActivity editor = startNext(home, MissingProfileActivity.class);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // 7 rows: the 3 built-ins plus the 4 custom fields the seed gave carla.
                return ((ViewGroup) editor.findViewById(R.id.profile_editor_fields)).getChildCount() == 7;
            }
        });
        // Row 4 is the 3 built-ins plus her custom field at index 1, About.
        type(editor, ABOUT_ROW, "Forklift driver");
        shadowOf(editor).clickMenuItem(MENU_SAVE);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return editor.isFinishing();
            }
        });
        // Home stays open under the finished editor.
        assertFalse(home.isFinishing());
        JsonObject about = serverGet("carla-token", "users/me").getAsJsonObject().getAsJsonArray("custom_fields").get(1).getAsJsonObject();
        assertEquals("Forklift driver", about.get("value").getAsString());
    }

    /** More tab -> the directory, once it lists everyone. */
    private UserDirectoryActivity openDirectory(HomeActivity home) {
        // The directory entry sits in the More tab, which must be shown before its view is
        // clicked.
        showMoreTab(home);
        home.findViewById(R.id.drawer_user_directory).performClick();
        UserDirectoryActivity directory = startNext(home, UserDirectoryActivity.class);
        // The names must appear in exactly this order, so tests can treat rows 0, 1 and 2 as anna,
        // bob and carla.
        waitFor(namesShown(directoryList(directory), "Anna Meier", "Bob Keller", "Carla Rossi"));
        return directory;
    }

    private static RecyclerView directoryList(UserDirectoryActivity directory) {
        // fragment() throws an AssertionError when no UserDirectoryFragment is attached.
        return (RecyclerView) fragment(directory, UserDirectoryFragment.class).getView().findViewById(R.id.items_list);
    }

    /** More tab -> own profile, once it shows her name. */
    private ProfileActivity openOwnProfile(HomeActivity home) {
        showMoreTab(home);
        home.findViewById(R.id.drawer_user_profile).performClick();
        ProfileActivity profile = startNext(home, ProfileActivity.class);
        waitFor(textShown(profile, R.id.profile_display_name, "Anna Meier"));
        // Her own profile offers no send-message button.
        assertEquals(View.GONE, profile.findViewById(R.id.profile_send_message).getVisibility());
        return profile;
    }

    /** Own profile -> its edit button. */
    private ProfileEditorActivity openEditor(ProfileActivity profile) {
        // clickMenuItem returns true only if the screen handled the item, which here starts the
        // editor.
        assertTrue(shadowOf(profile).clickMenuItem(MENU_EDIT));
        final ProfileEditorActivity editor = startNext(profile, ProfileEditorActivity.class);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // 5 rows for anna: the 3 built-ins plus her 2 custom fields.
                return ((ViewGroup) editor.findViewById(R.id.profile_editor_fields)).getChildCount() == 5;
            }
        });
        return editor;
    }

    /** The profile's field rows on screen, as "label: value". */
    private static List<String> shownFields(Activity profile) {
        ViewGroup fields = (ViewGroup) profile.findViewById(R.id.profile_fields);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < fields.getChildCount(); i++) {
            View row = fields.getChildAt(i);
            // Only visible rows are collected, which is how a field with an empty value drops out
            // of the list.
            if (row.getVisibility() == View.VISIBLE) {
                // The value is read as the first child of the row's value container, cast to
                // TextView.
                TextView value = (TextView) ((ViewGroup) row.findViewById(R.id.profile_field_value_container)).getChildAt(0);
                shown.add(((TextView) row.findViewById(R.id.profile_field_name)).getText() + ": " + value.getText());
            }
        }
        return shown;
    }

    private static View fieldRow(Activity editor, int index) {
        // getChildAt gives null for an index past the last row, so a wrong index fails later with
        // a NullPointerException.
        return ((ViewGroup) editor.findViewById(R.id.profile_editor_fields)).getChildAt(index);
    }

    /** Taps the field's row, which focuses its text and shows the keyboard, and types the text. */
    private static void type(Activity editor, int index, String text) {
        View row = fieldRow(editor, index);
        row.performClick();
        TextView value = (TextView) ((ViewGroup) row.findViewById(R.id.profile_field_value_container)).getChildAt(0);
        // Asserting focus proves that the row tap itself moved the cursor into the field. setText
        // then replaces any text already there.
        assertTrue(value.hasFocus());
        value.setText(text);
    }

    private static <F extends Fragment> F fragment(android.support.v4.app.FragmentActivity screen, Class<F> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // isInstance is false for null entries, so gaps in the fragment list are skipped.
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** The list's rows show exactly these display names, in this order. */
    private static Condition namesShown(final RecyclerView list, final String... names) {
        return new Condition() {
            @Override
            public boolean holds() {
                // Comparing the adapter's count first keeps rowAtPosition from failing on a
                // position that does not exist yet. Returning false instead lets waitFor retry.
                if (list.getAdapter().getItemCount() != names.length) {
                    return false;
                }
                // Lays out the whole window before rowAtPosition lays the list out four screens
                // tall, so every row here is bound.
                layout(list);
                List<String> shown = new ArrayList<>();
                for (int i = 0; i < names.length; i++) {
                    shown.add(((TextView) rowAtPosition(list, i).findViewById(R.id.beekeeper_user_display_name)).getText().toString());
                }
                // List equality is order-sensitive, so the names must appear in exactly the given
                // order.
                return shown.equals(java.util.Arrays.asList(names));
            }
        };
    }

    private static Condition textShown(final Activity screen, final int id, final String text) {
        return new Condition() {
            @Override
            public boolean holds() {
                // The comparison is exact and case-sensitive. The id must name a TextView, or the
                // cast fails.
                return text.equals(((TextView) screen.findViewById(id)).getText().toString());
            }
        };
    }
}
