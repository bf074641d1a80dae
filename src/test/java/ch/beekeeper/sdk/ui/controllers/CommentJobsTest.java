/*
 * Checks that deleting a comment through CommentController removes it from the local store, lowers
 * the cached post's comment count by one and removes it from the server. Before each test the post
 * and its comments are loaded through PostController and CommentController, which gives the post a
 * stored count to compare against. After each test both controllers are destroyed. The server is
 * seeded once per class, so a deleted comment stays gone for any later test in the class.
 */
package ch.beekeeper.sdk.ui.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.model.Comment;
import ch.beekeeper.sdk.core.model.Post;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A rule of the comment jobs through CommentController as StreamPostActivity drives it;
 * the jobs themselves run through the screens in CommentScreenTest.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest extends StandInServerTestBase {

    /**
     * All four fields are rebuilt for every test in openPost and released in closePost, so no test
     * sees another test's controllers.
     */
    private PostController postController;
    private CommentController controller;
    /**
     * The post holder is re-read after the delete, so the new count is expected to appear in this
     * same holder without loading it again.
     */
    private SingleItemData<Post> post;
    private ListData<Comment> comments;

    @BeforeClass
    public static void startServer() throws Exception {
        // The seed has four comments on post 21, likes on two of them and a translation for
        // comment 212; only comment 213 is deleted here.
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
        // The post is loaded before its comments so that a stored comment count exists before the
        // delete changes it.
        post = postController.getPost(21);
        await(postController.update(post));
        comments = controller.getComments(21);
        await(controller.update(comments));
    }

    private static JsonObject commentOnServer(int commentId) throws Exception {
        // Scans the server's comment list for post 21 and returns the entry with the given id.
        for (JsonElement comment : serverGet("posts/21/comments").getAsJsonArray()) {
            if (comment.getAsJsonObject().get("id").getAsInt() == commentId) {
                return comment.getAsJsonObject();
            }
        }
        // A null result means the id is absent from the server list, which is what the delete test
        // expects for 213.
        return null;
    }

    @Test
    public void deletingACommentRemovesItAndLowersThePostsCount() throws Exception {
        // The count is captured before the delete; for example, a count of 4 makes the test expect
        // 3 afterwards.
        int count = post.getItem().getCommentCount();

        await(controller.deleteComment(213));

        // A null result means the deleted comment is also gone from the controller's local store,
        // not just from the server.
        assertNull(controller.getComment(213));
        assertEquals(count - 1, post.getItem().getCommentCount());
        assertNull(commentOnServer(213));
    }

    @org.junit.After
    public void closePost() {
        // Both controllers are destroyed because openPost creates new ones for the next test.
        controller.destroy();
        postController.destroy();
    }
}
