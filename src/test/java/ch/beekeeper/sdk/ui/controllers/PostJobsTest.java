/*
 * Checks the data rules behind the post screen through PostController, CommentController,
 * PostLikesProfileController and TranslationController against a server seeded once per class.
 * Each test creates its own controllers, loads a ListData or SingleItemData with update, sometimes
 * pages further with fetchMore, and destroys the controllers at the end. Several seed entries are
 * listed out of order on purpose, so any ordering the tests see comes from the code under test and
 * not from the seed.
 */
package ch.beekeeper.sdk.ui.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.model.Comment;
import ch.beekeeper.sdk.core.model.Post;
import ch.beekeeper.sdk.core.model.PostTranslation;
import ch.beekeeper.sdk.core.model.Profile;

import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules under the post screen through PostController and its neighbours: comments
 * come oldest first, likers sorted by name, translations in the device language. The screens
 * themselves are tested in ui.activities.StreamPostScreenTest.
 */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest extends StandInServerTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        // Comment 112 is seeded before 111 although it is newer, and the likers of post 15 are
        // listed in reverse display-name order; both orders are expected to be corrected.
        server = startServer(seed("\"streams\": ["
                + "{\"id\": 1, \"name\": \"General\", \"type\": \"public\", \"path\": \"general\", \"read_only\": false, \"_subscribers\": [\"anna\"]},"
                + "{\"id\": 2, \"name\": \"Plant\", \"type\": \"public\", \"path\": \"plant\", \"read_only\": false, \"_subscribers\": [\"anna\"]}],"
                + "\"posts\": ["
                + "{\"id\": 11, \"streamid\": 1, \"name\": \"anna\", \"title\": \"Welcome\", \"text\": \"Welcome to the new intranet!\","
                + " \"created\": \"2017-03-01T09:05:00\", \"labels\": [\"news\"], \"status\": \"published\", \"_liked_by\": [\"bob\"]},"
                + "{\"id\": 15, \"streamid\": 1, \"name\": \"bob\", \"text\": \"Popular post\", \"created\": \"2017-03-05T10:00:00\", \"labels\": [],"
                + " \"status\": \"published\", \"_liked_by\": [\"carla\", \"bob\"]}" + labelledPosts() + "],"
                + "\"comments\": ["
                + "{\"id\": 112, \"postid\": 11, \"name\": \"anna\", \"text\": \"Thanks!\", \"created\": \"2017-03-01T11:00:00\"},"
                + "{\"id\": 111, \"postid\": 11, \"name\": \"bob\", \"text\": \"Looks great!\", \"created\": \"2017-03-01T10:00:00\"}],"
                + "\"translations\": [{\"type\": \"post\", \"id\": 11, \"language\": \"en\", \"title\": \"Hello\", \"text\": \"Hello in English\"}]"));
    }

    /** In stream 2, an events post older than 21 news posts, one more than a page of PostController. */
    private static String labelledPosts() {
        // Post 200, the only events post in stream 2, is created earlier than every news post, so
        // it is the oldest post in that stream.
        StringBuilder posts = new StringBuilder(", {\"id\": 200, \"streamid\": 2, \"name\": \"bob\", \"text\": \"Open day\","
                + " \"created\": \"2017-02-01T09:00:00\", \"labels\": [\"events\"], \"status\": \"published\"}");
        // Days 1 to 21 give ids 201 to 221 and texts News 1 to News 21, with News 1 the oldest.
        for (int day = 1; day <= 21; day++) {
            // Locale.US keeps the digits ASCII whatever the default locale is, and %02d pads the
            // day, for example 5 becomes 05, to keep the timestamp format valid.
            posts.append(String.format(Locale.US, ", {\"id\": %d, \"streamid\": 2, \"name\": \"bob\", \"text\": \"News %d\","
                    + " \"created\": \"2017-03-%02dT09:00:00\", \"labels\": [\"news\"], \"status\": \"published\"}", 200 + day, day, day));
        }
        return posts.toString();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private Post loadPost(PostController controller, int postId) {
        // The holder stays empty until update resolves, so the item is read only after the await.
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
        // The count reported for the post matches its two seeded comments.
        assertEquals(2, post.getCommentCount());
        assertEquals(2, comments.getCount());
        // Comment 111 is older although it was seeded second, so it comes first when comments are
        // listed oldest first.
        assertEquals("Looks great!", comments.getItem(0).getText());
        assertEquals("Thanks!", comments.getItem(1).getText());
        postController.destroy();
        commentController.destroy();
    }

    @Test
    public void likesScreenListsWhoLikedAPostByName() {
        PostLikesProfileController controller = new PostLikesProfileController(context);
        ListData<Profile> likes = controller.getPostLikes(15);

        // Two likers are seeded in the opposite order, so getting them by display name shows the
        // controller sorts them.
        await(controller.update(likes));

        assertEquals(2, likes.getCount());
        assertEquals("Bob Keller", likes.getItem(0).getDisplayName());
        assertEquals("Carla Rossi", likes.getItem(1).getDisplayName());
        controller.destroy();
    }

    @Test
    public void translatingAPostStoresTheDeviceLanguageTranslation() {
        TranslationController controller = new TranslationController(context);
        // The only seeded translation is in English, so this test depends on the test device
        // language being English.
        SingleItemData<PostTranslation> translation = controller.getPostTranslation(11);

        await(controller.update(translation));

        assertEquals("Hello in English", translation.getItem().getText());
        // The deletion is not awaited through a promise; the loop idles the main looper for up to
        // 5 seconds until the holder loses its item.
        controller.deletePostTranslation(11);
        long deadline = System.currentTimeMillis() + 5000;
        while (translation.hasItem() && System.currentTimeMillis() < deadline) {
            idle();
        }
        assertFalse(translation.hasItem());
        controller.destroy();
    }

    @Test
    public void aLabelsListPagesOnFromItsOwnOldestPost() {
        PostController controller = new PostController(context);
        // Loading the events list first stores post 200, which is older than every news post, in
        // the local store.
        ListData<Post> events = controller.getPosts(2, "events");
        await(controller.update(events));

        ListData<Post> news = controller.getPosts(2, "news");
        await(controller.update(news));
        // With 21 news posts and a page one smaller, the first page holds News 21 down to News 2
        // and fetchMore must bring News 1. If paging started from post 200 instead, nothing would
        // be fetched and the count would stay at 20.
        await(controller.fetchMore(news));

        // The older events post stored for the other list does not move the news list's cursor.
        assertEquals(21, news.getCount());
        // Index 20 is the last of 21 items, so the list runs newest first and ends with the oldest
        // news post.
        assertEquals("News 1", news.getItem(20).getText());
        controller.destroy();
    }
}
