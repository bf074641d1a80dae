package ch.beekeeper.sdk.ui.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.model.Comment;
import ch.beekeeper.sdk.core.model.Post;
import ch.beekeeper.sdk.core.model.PostTranslation;
import ch.beekeeper.sdk.core.model.Profile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules under the post screen (J11, J16, J25) through PostController and its neighbours: comments
 * come oldest first, likers sorted by name, translations in the device language. The screens
 * themselves are tested in ui.activities.StreamPostScreenTest.
 */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest extends StandInServerTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        server = startServer(seed("\"streams\": ["
                + "{\"id\": 1, \"name\": \"General\", \"type\": \"public\", \"path\": \"general\", \"read_only\": false, \"_subscribers\": [\"anna\"]}],"
                + "\"posts\": ["
                + "{\"id\": 11, \"streamid\": 1, \"name\": \"anna\", \"title\": \"Welcome\", \"text\": \"Welcome to the new intranet!\","
                + " \"created\": \"2017-03-01T09:05:00\", \"labels\": [\"news\"], \"status\": \"published\", \"_liked_by\": [\"bob\"]},"
                + "{\"id\": 15, \"streamid\": 1, \"name\": \"bob\", \"text\": \"Popular post\", \"created\": \"2017-03-05T10:00:00\", \"labels\": [],"
                + " \"status\": \"published\", \"_liked_by\": [\"carla\", \"bob\"]}],"
                + "\"comments\": ["
                + "{\"id\": 112, \"postid\": 11, \"name\": \"anna\", \"text\": \"Thanks!\", \"created\": \"2017-03-01T11:00:00\"},"
                + "{\"id\": 111, \"postid\": 11, \"name\": \"bob\", \"text\": \"Looks great!\", \"created\": \"2017-03-01T10:00:00\"}],"
                + "\"translations\": [{\"type\": \"post\", \"id\": 11, \"language\": \"en\", \"title\": \"Hello\", \"text\": \"Hello in English\"}]"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private Post loadPost(PostController controller, int postId) {
        SingleItemData<Post> post = controller.getPost(postId);
        await(controller.update(post));
        return post.getItem();
    }

    @Test
    public void openingAPostLoadsItAndItsCommentsOldestFirst() {
        PostController postController = new PostController(context);
        CommentController commentController = new CommentController(context);

        Post post = loadPost(postController, 11);
        ListData<Comment> comments = commentController.getComments(11);
        await(commentController.update(comments));

        assertEquals("Welcome", post.getTitle());
        assertEquals(2, post.getCommentCount());
        assertEquals(2, comments.getCount());
        assertEquals("Looks great!", comments.getItem(0).getText());
        assertEquals("Thanks!", comments.getItem(1).getText());
        postController.destroy();
        commentController.destroy();
    }

    @Test
    public void likesScreenListsWhoLikedAPostByName() {
        PostLikesProfileController controller = new PostLikesProfileController(context);
        ListData<Profile> likes = controller.getPostLikes(15);

        await(controller.update(likes));

        assertEquals(2, likes.getCount());
        assertEquals("Bob Keller", likes.getItem(0).getDisplayName());
        assertEquals("Carla Rossi", likes.getItem(1).getDisplayName());
        controller.destroy();
    }

    @Test
    public void translatingAPostStoresTheDeviceLanguageTranslation() {
        TranslationController controller = new TranslationController(context);
        SingleItemData<PostTranslation> translation = controller.getPostTranslation(11);

        await(controller.update(translation));

        assertEquals("Hello in English", translation.getItem().getText());
        controller.deletePostTranslation(11);
        long deadline = System.currentTimeMillis() + 5000;
        while (translation.hasItem() && System.currentTimeMillis() < deadline) {
            idle();
        }
        assertFalse(translation.hasItem());
        controller.destroy();
    }
}
