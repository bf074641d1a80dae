package ch.beekeeper.sdk.ui.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Selection;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.model.Comment;
import ch.beekeeper.sdk.core.model.CommentTranslation;
import ch.beekeeper.sdk.core.model.Post;
import ch.beekeeper.sdk.core.model.Profile;
import ch.beekeeper.sdk.ui.customviews.MentionEditText;
import ch.beekeeper.sdk.ui.utils.MentionUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Comment jobs (J21-J25) through CommentController and its neighbours as StreamPostActivity, the
 * comment editor and the comment likes screen drive them. Each test works on its own comment.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest extends StandInServerTestBase {

    private PostController postController;
    private CommentController controller;
    private SingleItemData<Post> post;
    private ListData<Comment> comments;

    @BeforeClass
    public static void startServer() throws Exception {
        server = startServer(seed("\"streams\": ["
                + "{\"id\": 1, \"name\": \"General\", \"type\": \"public\", \"path\": \"general\", \"read_only\": false}],"
                + "\"posts\": [{\"id\": 21, \"streamid\": 1, \"name\": \"bob\", \"text\": \"New parking rules\","
                + " \"created\": \"2017-03-01T09:00:00\", \"labels\": [], \"status\": \"published\"}],"
                + "\"comments\": ["
                + "{\"id\": 211, \"postid\": 21, \"name\": \"anna\", \"text\": \"First!\", \"created\": \"2017-03-01T10:00:00\"},"
                + "{\"id\": 212, \"postid\": 21, \"name\": \"bob\", \"text\": \"Questions welcome\", \"created\": \"2017-03-01T10:01:00\", \"_liked_by\": [\"carla\"]},"
                + "{\"id\": 213, \"postid\": 21, \"name\": \"anna\", \"text\": \"Oops\", \"created\": \"2017-03-01T10:02:00\"},"
                + "{\"id\": 214, \"postid\": 21, \"name\": \"carla\", \"text\": \"Finally\", \"created\": \"2017-03-01T10:03:00\", \"_liked_by\": [\"carla\", \"bob\"]}],"
                + "\"translations\": [{\"type\": \"comment\", \"id\": 212, \"language\": \"en\", \"text\": \"Questions are welcome\"}]"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The post screen loads the post and its comments first. */
    @Before
    public void openPost() {
        postController = new PostController(context);
        controller = new CommentController(context);
        post = postController.getPost(21);
        await(postController.update(post));
        comments = controller.getComments(21);
        await(controller.update(comments));
    }

    private static JsonObject commentOnServer(int commentId) throws Exception {
        for (JsonElement comment : serverGet("posts/21/comments").getAsJsonArray()) {
            if (comment.getAsJsonObject().get("id").getAsInt() == commentId) {
                return comment.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void writingACommentWithAMentionSavesTheUsernameAndShowsAfterReload() throws Exception {
        MentionEditText editor = new MentionEditText(context, null);
        editor.setText("Thanks ");
        Selection.setSelection(editor.getText(), editor.getText().length());
        editor.addMention("carla", "Carla Rossi", null);
        editor.getText().append("for the tip");
        String text = MentionUtils.getTextForSaving(editor.getText());
        assertEquals("Thanks @carla for the tip", text);

        await(controller.createComment(21, text));
        await(controller.update(comments));

        Comment last = comments.getItem(comments.getCount() - 1);
        assertEquals("Thanks @carla for the tip", last.getText());
        assertEquals("anna", last.getName());
        JsonArray onServer = serverGet("posts/21/comments").getAsJsonArray();
        assertEquals("Thanks @carla for the tip",
                onServer.get(onServer.size() - 1).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void aBlankCommentIsRefusedAndNothingIsAdded() throws Exception {
        int before = serverGet("posts/21/comments").getAsJsonArray().size();

        BeekeeperServiceException error = awaitFailure(controller.createComment(21, "   "));

        assertEquals(400, error.getCode());
        assertEquals(before, serverGet("posts/21/comments").getAsJsonArray().size());
    }

    @Test
    public void editingACommentReplacesItsText() throws Exception {
        await(controller.editComment(211, "First, and edited"));

        assertEquals("First, and edited", controller.getComment(211).getText());
        assertEquals("First, and edited", commentOnServer(211).get("text").getAsString());
    }

    @Test
    public void likingAndReportingACommentReachTheServer() throws Exception {
        await(controller.likeComment(212, true));
        Comment comment = controller.getComment(212);
        assertTrue(comment.isLikedByUser());
        assertEquals(2, comment.getLikeCount());
        assertTrue(commentOnServer(212).get("liked_by_user").getAsBoolean());

        await(controller.reportComment(212));
        assertTrue(controller.getComment(212).isReportedByUser());
        assertTrue(commentOnServer(212).get("reported_by_user").getAsBoolean());
    }

    @Test
    public void deletingACommentRemovesItAndLowersThePostsCount() throws Exception {
        int count = post.getItem().getCommentCount();

        await(controller.deleteComment(213));

        assertNull(controller.getComment(213));
        assertEquals(count - 1, post.getItem().getCommentCount());
        assertNull(commentOnServer(213));
    }

    @Test
    public void likesScreenListsWhoLikedAComment() {
        CommentLikesProfileController likesController = new CommentLikesProfileController(context);
        ListData<Profile> likes = likesController.getCommentLikes(214);

        await(likesController.update(likes));

        assertEquals(2, likes.getCount());
        assertEquals("Bob Keller", likes.getItem(0).getDisplayName());
        assertEquals("Carla Rossi", likes.getItem(1).getDisplayName());
        likesController.destroy();
    }

    @Test
    public void translatingACommentStoresTheTranslation() {
        TranslationController translationController = new TranslationController(context);
        SingleItemData<CommentTranslation> translation = translationController.getCommentTranslation(212);

        await(translationController.update(translation));

        assertEquals("Questions are welcome", translation.getItem().getText());
        translationController.destroy();
    }

    @org.junit.After
    public void closePost() {
        controller.destroy();
        postController.destroy();
    }
}
