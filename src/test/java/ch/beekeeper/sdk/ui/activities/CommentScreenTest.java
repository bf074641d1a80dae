/*
 * Drives the app through Robolectric, from a signed-in home screen into post 11's comment list,
 * using AppTestBase helpers such as openHomeSignedIn, startNext, waitFor, serverGet, rowAtPosition
 * and position. seed() rewrites the base seed per test with German texts, extra comments, likers
 * and translations. Each test clicks views as a user would, then polls with waitFor until the
 * screen or the server reflects the action, since loading and saving finish later. Comment rows
 * are reached by child index, so the helpers under "rows" depend on the row layout's child order.
 * Server state is read back as JSON lists of post 11's comments.
 */
package ch.beekeeper.sdk.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.customviews.MentionEditText;
import ch.beekeeper.testing.AppTestBase;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Comments on a post opened from the Streams tab's feed: writing one with an @mention
 * picked in the user selector (the draft kept while away), editing, liking, reporting and
 * deleting one, the list of who liked a comment, and the inline translation of the post and its
 * comments. An empty comment can't be sent and a blank one is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentScreenTest extends AppTestBase {

    /**
     * seed() reads the running test's name from here to switch inline translations off for one
     * test.
     */
    @Rule
    public TestName testName = new TestName();

    /**
     * The example seed with post 11 written in German and two more comments on it; the test
     * without translate buttons has the tenant's inline translations off.
     */
    @Override
    protected String seed() throws IOException {
        // Edits the base seed in place. The first post and first comment are the ones the
        // translations below refer to, ids 11 and 111.
        JsonObject seed = new JsonParser().parse(super.seed()).getAsJsonObject();
        JsonObject post = seed.getAsJsonArray("posts").get(0).getAsJsonObject();
        post.addProperty("text", "Willkommen im neuen Intranet!");
        // Marks the post text as reliably German, the state in which the screen offers a
        // translation.
        post.add("language_information", new JsonParser().parse("{\"language\": \"de\", \"reliable\": true}"));
        JsonObject bobs = seed.getAsJsonArray("comments").get(0).getAsJsonObject();
        bobs.addProperty("text", "Sieht toll aus!");
        bobs.add("language_information", new JsonParser().parse("{\"language\": \"de\", \"reliable\": true}"));
        // One seeded liker, so liking 111 in a test moves its counter from 1 to 2.
        bobs.add("_liked_by", new JsonParser().parse("[\"carla\"]"));
        // Comment 112 belongs to the signed-in account, which is why the tests can edit and delete
        // it.
        seed.getAsJsonArray("comments").add(new JsonParser().parse("{\"id\": 112, \"postid\": 11, \"name\": \"anna\","
                + " \"text\": \"Thanks Bob\", \"created\": \"2017-03-01T10:05:00\"}"));
        // Comment 113 has two likers, the count the likes list waits for. It is German but has no
        // entry under translations, which drives the fallback to the original.
        seed.getAsJsonArray("comments").add(new JsonParser().parse("{\"id\": 113, \"postid\": 11, \"name\": \"carla\","
                + " \"text\": \"Gut gemacht\", \"created\": \"2017-03-01T10:06:00\", \"_liked_by\": [\"bob\", \"carla\"],"
                + " \"language_information\": {\"language\": \"de\", \"reliable\": true}}"));
        // Only post 11 and comment 111 have English translations on the server.
        seed.add("translations", new JsonParser().parse("["
                + "{\"type\": \"post\", \"id\": 11, \"language\": \"en\", \"title\": \"Welcome\", \"text\": \"Welcome to the new intranet!\"},"
                + "{\"type\": \"comment\", \"id\": 111, \"language\": \"en\", \"text\": \"Looks great!\"}]"));
        // Only a test whose method name starts with noTranslate gets inline_translations false;
        // renaming that test would turn the flag back on.
        if (testName.getMethodName().startsWith("noTranslate")) {
            seed.getAsJsonObject("config").getAsJsonObject("feature_flags").addProperty("inline_translations", false);
        }
        return seed.toString();
    }

    @Test
    public void commentWithAMentionIsPostedAndItsDraftKeptWhileAway() throws Exception {
        HomeActivity home = openHomeSignedIn();
        ActivityController<StreamPostActivity> screen = openPost(home, 11);
        MentionEditText field = commentField(screen.get());
        type(field, "Thanks @ca");

        // Away from the post and back: the unsent text is still there.
        screen.pause().stop().destroy();
        screen = openPost(home, 11);
        final StreamPostActivity post = screen.get();
        field = commentField(post);
        assertEquals("Thanks @ca", field.getText().toString());

        // The suggestion list's last entry opens the user selector with the typed search.
        field.setSelection(field.length());
        idle();
        pickSearchSuggestion(field);
        // The selector opens with the typed search and lists one matching user once it has loaded.
        UserSelectorActivity selector = startNext(post, UserSelectorActivity.class);
        final RecyclerView users = (RecyclerView) selector.findViewById(R.id.items_list);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return users.getAdapter().getItemCount() == 1;
            }
        });
        rowAtPosition(users, 0).performClick();
        assertTrue(selector.isFinishing());
        // Robolectric does not pass results between activities, so the selector's result code and
        // intent are handed to the post screen by hand.
        shadowOf(post).receiveResult(new Intent(post, UserSelectorActivity.class),
                shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // The field shows the picked user's display name plus a space, while the server receives
        // the mention as @ and the user name.
        assertEquals("Thanks Carla Rossi ", field.getText().toString());
        field.getText().append("for the tip");

        post.findViewById(R.id.beekeeper_stream_comments_addcomment_button).performClick();
        final RecyclerView comments = commentList(post);
        // Blocks until the server holds a comment newer than the seeded ones.
        final JsonObject kept = serverComment(newestCommentId());
        assertEquals("Thanks @carla for the tip", kept.get("text").getAsString());
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // Above 0 because row 0 is the post itself.
                return position(comments, kept.get("id").getAsLong()) > 0;
            }
        });
        assertEquals("Thanks Carla Rossi for the tip", commentText(comments, position(comments, kept.get("id").getAsLong())));
        // A successful send empties the field.
        assertEquals("", field.getText().toString());
    }

    @Test
    public void anEmptyCommentCantBeSentAndABlankOneIsRefused() throws Exception {
        final StreamPostActivity post = openPost(openHomeSignedIn(), 11).get();
        View send = post.findViewById(R.id.beekeeper_stream_comments_addcomment_button);
        // With an empty field, the send button is hidden and not clickable.
        assertEquals(View.GONE, send.getVisibility());
        assertFalse(send.isClickable());

        // Whitespace alone makes the button clickable. Sending shows the save error, the text
        // stays, and the server still has only the three seeded comments, 111, 112 and 113.
        type(commentField(post), "   ");
        assertTrue(send.isClickable());
        send.performClick();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return findText(post.getWindow().getDecorView(), post.getString(R.string.error_failed_save_comment)) != null;
            }
        });
        assertEquals("   ", commentField(post).getText().toString());
        assertEquals(3, serverGet("anna-token", "posts/11/comments").getAsJsonArray().size());
    }

    @Test
    public void ownCommentIsEditedInTheCommentEditor() throws Exception {
        final StreamPostActivity post = openPost(openHomeSignedIn(), 11).get();
        final RecyclerView comments = commentList(post);
        // The action button of the signed-in user's own comment offers Edit.
        actionButton(comments, 112).performClick();
        chooseInDialog(post.getString(R.string.btn_edit));
        CommentEditorActivity editor = startNext(post, CommentEditorActivity.class);
        TextView text = (TextView) editor.findViewById(R.id.editText);
        assertEquals("Thanks Bob", text.getText().toString());
        text.setText("Thanks Bob, see you there");

        // Saving through the editor's menu item finishes the editor once the server has the new
        // text.
        shadowOf(editor).clickMenuItem(R.id.menubtn_save_comment);
        waitFor(finishing(editor));
        assertEquals("Thanks Bob, see you there", serverComment(112).get("text").getAsString());
        // The list picks up the new text after the editor has closed.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return "Thanks Bob, see you there".equals(commentText(comments, position(comments, 112)));
            }
        });
    }

    @Test
    public void anEditorForACommentNoLongerStoredCloses() {
        HomeActivity home = openHomeSignedIn();
        // 999 has no stored comment, so the editor finishes right after starting.
        CommentEditorActivity editor = start(CommentEditorActivity.class, new CommentEditorActivity.IntentBuilder(home, 999).build());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void commentsAreLikedReportedAndDeletedFromTheirButtonsAndMenu() throws Exception {
        final StreamPostActivity post = openPost(openHomeSignedIn(), 11).get();
        final RecyclerView comments = commentList(post);

        // 111 starts with one like from the seed, so the user's own like makes the counter start
        // with "2".
        likeButton(comments, 111).performClick();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return likeCounter(comments, 111).getText().toString().startsWith("2");
            }
        });
        assertTrue(serverComment(111).get("liked_by_user").getAsBoolean());

        // Someone else's comment offers only a report, after a confirmation.
        actionButton(comments, 111).performClick();
        chooseInDialog(post.getString(R.string.btn_report_comment));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return findText(post.getWindow().getDecorView(), post.getString(R.string.message_comment_reported)) != null;
            }
        });
        assertTrue(serverComment(111).get("reported_by_user").getAsBoolean());

        // One's own comment can be deleted, after a confirmation.
        actionButton(comments, 112).performClick();
        chooseInDialog(post.getString(R.string.btn_delete));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // A negative position means the row is gone from the list.
                return position(comments, 112) < 0;
            }
        });
        // serverComment gives null once the server no longer lists the id.
        assertNull(serverComment(112));
    }

    @Test
    public void likeCounterOpensWhoLikedTheComment() {
        final StreamPostActivity post = openPost(openHomeSignedIn(), 11).get();
        RecyclerView comments = commentList(post);
        // Tapping the counter, not the like button, opens the list of who liked it.
        likeCounter(comments, 113).performClick();
        StreamCommentLikesActivity likes = startNext(post, StreamCommentLikesActivity.class);
        final RecyclerView list = (RecyclerView) likes.findViewById(R.id.items_list);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter().getItemCount() == 2;
            }
        });
        // Both seeded likers are listed by display name.
        assertEquals("Bob Keller", ((TextView) rowAtPosition(list, 0).findViewById(R.id.beekeeper_user_display_name)).getText().toString());
        assertEquals("Carla Rossi", ((TextView) rowAtPosition(list, 1).findViewById(R.id.beekeeper_user_display_name)).getText().toString());
    }

    @Test
    public void postAndCommentAreTranslatedInlineAndBackWhereNoTranslationExists() {
        final StreamPostActivity post = openPost(openHomeSignedIn(), 11).get();
        final RecyclerView comments = commentList(post);
        // Row 0 of the comment list is the post header, and the comments follow it.
        final View header = rowAtPosition(comments, 0);

        // The post: its translation shows under it; the button then shows the original only.
        final TextView postButton = (TextView) header.findViewById(R.id.btn_translate);
        assertEquals(View.VISIBLE, postButton.getVisibility());
        postButton.performClick();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return "Welcome to the new intranet!".equals(((TextView) header.findViewById(R.id.translated_post_text)).getText().toString())
                        && header.findViewById(R.id.translated_post_text).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(post.getString(R.string.uiinfra_btn_show_original), postButton.getText().toString());
        // Tapping again hides the whole translation container, not only its text.
        postButton.performClick();
        assertEquals(View.GONE, header.findViewById(R.id.post_translation_container).getVisibility());

        // A comment: the same below its text.
        translateButton(comments, 111).performClick();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                TextView translated = translatedText(comments, 111);
                return translated.getVisibility() == View.VISIBLE && "Looks great!".equals(translated.getText().toString());
            }
        });

        // No translation of this one on the server: back to the original only.
        translateButton(comments, 113).performClick();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return post.getString(R.string.uiinfra_btn_translate).equals(translateButton(comments, 113).getText().toString());
            }
        });
        assertEquals(View.GONE, translatedText(comments, 113).getVisibility());
    }

    @Test
    public void noTranslateButtonsWhereInlineTranslationsAreOff() {
        RecyclerView comments = commentList(openPost(openHomeSignedIn(), 11).get());
        // With inline_translations false, neither the post header nor any German comment shows a
        // translate button.
        assertEquals(View.GONE, rowAtPosition(comments, 0).findViewById(R.id.btn_translate).getVisibility());
        assertEquals(View.GONE, translateButton(comments, 111).getVisibility());
        assertEquals(View.GONE, translateButton(comments, 113).getVisibility());
    }

    // --- the way there ---------------------------------------------------------------------

    /** Streams tab -> the post's row in the feed -> the post screen with its comments. */
    private ActivityController<StreamPostActivity> openPost(HomeActivity home, int postId) {
        // Robolectric only records the activity the feed row starts, so the post screen is built
        // from that recorded intent and taken through setup.
        RecyclerView feed = feedWithPost(home, postId);
        rowAtPosition(feed, position(feed, postId)).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull("no post screen started", next);
        final ActivityController<StreamPostActivity> screen = track(Robolectric.buildActivity(StreamPostActivity.class, next).setup());
        final RecyclerView comments = commentList(screen.get());
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // Ready once comment 111 is listed and no blocking action runs, so every test
                // starts from a loaded list.
                return position(comments, 111) > 0 && !screen.get().isBlockingActionInProgress();
            }
        });
        return screen;
    }

    private static MentionEditText commentField(StreamPostActivity post) {
        return (MentionEditText) post.findViewById(R.id.beekeeper_stream_comments_addcomment);
    }

    private static RecyclerView commentList(StreamPostActivity post) {
        return (RecyclerView) post.findViewById(R.id.beekeeper_stream_comments_list);
    }

    /**
     * Focus comes first so the field reacts as if typed into; setText replaces all text, then idle
     * lets pending work run.
     */
    private static void type(TextView field, String text) {
        field.requestFocus();
        field.setText(text);
        idle();
    }

    /** Waits for the profile suggestions of the typed @-word and taps the last entry, "search". */
    private static void pickSearchSuggestion(final MentionEditText field) {
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // More than two entries must be present; the last one is the search entry that
                // opens the user selector.
                return field.getAdapter() != null && field.getAdapter().getCount() > 2;
            }
        });
        field.showDropDown();
        idle();
        // Selecting the last index and completing with it acts as a tap on the search entry.
        field.setListSelection(field.getAdapter().getCount() - 1);
        field.performCompletion();
        idle();
    }

    // --- rows --------------------------------------------------------------------------------

    /** A comment row: avatar, then a column of header (name, actions), time, text, translation, footer. */
    private static ViewGroup commentColumn(RecyclerView comments, long commentId) {
        // Must be above 0, because row 0 is the post header, not a comment.
        int position = position(comments, commentId);
        assertTrue("no comment " + commentId, position > 0);
        // Child 1 of the row is the column after the avatar.
        return (ViewGroup) ((ViewGroup) rowAtPosition(comments, position)).getChildAt(1);
    }

    private static String commentText(RecyclerView comments, int position) {
        // The same column as commentColumn, found by position and without its check; child 2 of
        // the column is the comment text.
        ViewGroup column = (ViewGroup) ((ViewGroup) rowAtPosition(comments, position)).getChildAt(1);
        return ((TextView) column.getChildAt(2)).getText().toString();
    }

    private static View actionButton(RecyclerView comments, long commentId) {
        // Child 0 of the column is the header row, and its child 1 is the action button.
        return ((ViewGroup) commentColumn(comments, commentId).getChildAt(0)).getChildAt(1);
    }

    private static TextView translatedText(RecyclerView comments, long commentId) {
        return (TextView) commentColumn(comments, commentId).getChildAt(3);
    }

    private static TextView footerButton(RecyclerView comments, long commentId, int index) {
        // Child 4 of the column is the footer, whose children are, in order, like button 0, like
        // counter 1 and translate button 2.
        return (TextView) ((ViewGroup) commentColumn(comments, commentId).getChildAt(4)).getChildAt(index);
    }

    private static TextView likeButton(RecyclerView comments, long commentId) {
        return footerButton(comments, commentId, 0);
    }

    private static TextView likeCounter(RecyclerView comments, long commentId) {
        return footerButton(comments, commentId, 1);
    }

    private static TextView translateButton(RecyclerView comments, long commentId) {
        return footerButton(comments, commentId, 2);
    }

    // --- checks ------------------------------------------------------------------------------

    private static JsonObject serverComment(long commentId) throws IOException {
        // Fetches post 11's comments anew on every call and returns null when no comment has the
        // id, as after a deletion.
        for (JsonElement comment : serverGet("anna-token", "posts/11/comments").getAsJsonArray()) {
            if (comment.getAsJsonObject().get("id").getAsLong() == commentId) {
                return comment.getAsJsonObject();
            }
        }
        return null;
    }

    /** Waits for the server to keep a fourth comment on post 11 and gives its id. */
    private static long newestCommentId() {
        // A one-element array, so the anonymous Condition can write the result.
        final long[] id = new long[1];
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                try {
                    for (JsonElement comment : serverGet("anna-token", "posts/11/comments").getAsJsonArray()) {
                        // Keeps the largest id seen; the seeded ids end at 113, so anything above
                        // that is the new comment.
                        id[0] = Math.max(id[0], comment.getAsJsonObject().get("id").getAsLong());
                    }
                } catch (IOException e) {
                    // holds() can't throw a checked exception, so the IOException is rethrown as
                    // an AssertionError.
                    throw new AssertionError(e);
                }
                return id[0] > 113;
            }
        });
        return id[0];
    }

    private static Condition finishing(final Activity screen) {
        return new Condition() {
            @Override
            public boolean holds() {
                // Used with waitFor to block until the editor closes after saving.
                return screen.isFinishing();
            }
        };
    }
}
