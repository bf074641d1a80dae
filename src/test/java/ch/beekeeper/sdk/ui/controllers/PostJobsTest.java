package ch.beekeeper.sdk.ui.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.model.Comment;
import ch.beekeeper.sdk.core.model.PollOption;
import ch.beekeeper.sdk.core.model.Post;
import ch.beekeeper.sdk.core.model.PostTranslation;
import ch.beekeeper.sdk.core.model.Profile;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Post screen jobs (J11, J14-J19, J25) through PostController and its neighbours as
 * StreamPostActivity and the likes screen drive them. Each test works on its own post.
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
                + "{\"id\": 12, \"streamid\": 1, \"name\": \"bob\", \"text\": \"Lunch on Friday?\", \"created\": \"2017-03-02T11:30:00\","
                + " \"labels\": [], \"status\": \"published\", \"options\": [{\"id\": 121, \"text\": \"Canteen\"}, {\"id\": 122, \"text\": \"Park\"}],"
                + " \"_subscribers\": [\"bob\"]},"
                + "{\"id\": 13, \"streamid\": 1, \"name\": \"anna\", \"text\": \"Typo post\", \"created\": \"2017-03-03T10:00:00\", \"labels\": [], \"status\": \"published\"},"
                + "{\"id\": 14, \"streamid\": 1, \"name\": \"bob\", \"text\": \"Rude post\", \"created\": \"2017-03-04T10:00:00\", \"labels\": [], \"status\": \"published\"},"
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

    private static JsonObject postOnServer(int postId) throws Exception {
        return serverGet("posts/" + postId).getAsJsonObject();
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
    public void deletingAPostRemovesItLocallyAndOnTheServer() throws Exception {
        PostController controller = new PostController(context);
        ListData<Post> feed = controller.getPosts(1, null);
        await(controller.update(feed));
        int before = feed.getCount();

        await(controller.deletePost(13));

        assertEquals(before - 1, feed.getCount());
        assertNull(realm.where(Post.class).equalTo("id", 13).findFirst());
        assertNull(serverGet("posts/13"));
        controller.destroy();
    }

    @Test
    public void likingAndUnlikingAPostUpdatesCountAndServer() throws Exception {
        PostController controller = new PostController(context);
        SingleItemData<Post> post = controller.getPost(11);
        await(controller.update(post));
        assertEquals(1, post.getItem().getLikeCount());

        await(controller.likePost(11, true));
        assertTrue(post.getItem().isLikedByUser());
        assertEquals(2, post.getItem().getLikeCount());
        assertTrue(postOnServer(11).get("liked_by_user").getAsBoolean());

        await(controller.likePost(11, false));
        assertFalse(post.getItem().isLikedByUser());
        assertEquals(1, post.getItem().getLikeCount());
        assertEquals(1, postOnServer(11).get("like_count").getAsInt());
        controller.destroy();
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
    public void votingInAPollStoresTheServersCounts() throws Exception {
        PostController controller = new PostController(context);
        SingleItemData<Post> post = controller.getPost(12);
        await(controller.update(post));
        assertFalse(post.getItem().hasVoted());

        await(controller.voteOnPost(12, 122));

        assertTrue(post.getItem().hasVoted());
        PollOption park = post.getItem().getOptions().get(1);
        assertEquals(122, park.getId());
        assertEquals(1, park.getVoteCount());
        assertTrue(postOnServer(12).get("voted").getAsBoolean());
        controller.destroy();
    }

    @Test
    public void followingAPostSubscribesOnTheServer() throws Exception {
        PostController controller = new PostController(context);
        SingleItemData<Post> post = controller.getPost(12);
        await(controller.update(post));
        assertFalse(post.getItem().isSubscribedByUser());

        await(controller.subscribePost(12, true));

        assertTrue(post.getItem().isSubscribedByUser());
        assertTrue(postOnServer(12).get("subscribed_by_user").getAsBoolean());
        controller.destroy();
    }

    @Test
    public void reportingAPostMarksItReported() throws Exception {
        PostController controller = new PostController(context);
        SingleItemData<Post> post = controller.getPost(14);
        await(controller.update(post));

        await(controller.reportPost(14));

        assertTrue(post.getItem().isReportedByUser());
        assertTrue(postOnServer(14).get("reported_by_user").getAsBoolean());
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
