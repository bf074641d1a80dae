package ch.beekeeper.sdk.ui.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.model.Post;
import ch.beekeeper.sdk.core.model.Stream;

import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Streams tab jobs (J7-J10, J20) through StreamController / PostController as the stream screens
 * drive them.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamJobsTest extends StandInServerTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        StringBuilder posts = new StringBuilder();
        // 25 published posts in "General": one full page of 20 and a second, shorter one.
        for (int i = 0; i < 25; i++) {
            posts.append(String.format("{\"id\": %d, \"streamid\": 1, \"name\": \"bob\", \"text\": \"Post %d\","
                    + " \"created\": \"2017-04-01T10:%02d:00\", \"labels\": [\"%s\"], \"status\": \"published\"},",
                    100 + i, i, i, i % 5 == 0 ? "news" : "newsletter"));
        }
        posts.append("{\"id\": 200, \"streamid\": 3, \"name\": \"anna\", \"text\": \"A bike shed\","
                + " \"created\": \"2017-04-02T10:00:00\", \"labels\": [], \"status\": \"prepared\"}");
        server = startServer(seed("\"streams\": ["
                + "{\"id\": 1, \"name\": \"General\", \"type\": \"public\", \"path\": \"general\", \"read_only\": false, \"_subscribers\": [\"anna\"]},"
                + "{\"id\": 2, \"name\": \"Announcements\", \"type\": \"public\", \"path\": \"announcements\", \"read_only\": true},"
                + "{\"id\": 3, \"name\": \"Ideas\", \"type\": \"public\", \"path\": \"ideas\", \"read_only\": false, \"_moderated\": true}],"
                + "\"posts\": [" + posts + "], \"comments\": []"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void streamsTabLoadsAllStreamsInServerOrderAndTheComposerOnlyWritableOnes() {
        StreamController controller = new StreamController(context);
        ListData<Stream> streams = controller.getStreams();
        ListData<Stream> writable = controller.getWritableStreams();

        await(controller.update(streams));

        assertEquals(3, streams.getCount());
        assertEquals("General", streams.getItem(0).getName());
        assertEquals("Announcements", streams.getItem(1).getName());
        assertEquals("Ideas", streams.getItem(2).getName());
        assertEquals(2, writable.getCount());
        assertEquals("Ideas", writable.getItem(1).getName());
        controller.destroy();
    }

    @Test
    public void streamFeedLoadsTwentyPostsThenTheNextPage() {
        PostController controller = new PostController(context);
        ListData<Post> posts = controller.getPosts(1, null);
        SimpleDataIterator<Post> iterator = new SimpleDataIterator<>(controller, posts);

        await(iterator.next());
        assertEquals(20, posts.getCount());
        assertEquals("Post 24", posts.getItem(0).getText());
        assertTrue(iterator.hasNext());

        await(iterator.next());
        assertEquals(25, posts.getCount());
        assertEquals("Post 0", posts.getItem(24).getText());
        assertFalse(iterator.hasNext());
        controller.destroy();
    }

    @Test
    public void filteringByLabelKeepsOnlyPostsWithThatWholeLabel() {
        PostController controller = new PostController(context);
        ListData<Post> news = controller.getPosts(1, "news");

        await(controller.update(news));

        assertEquals(5, news.getCount());
        for (int i = 0; i < news.getCount(); i++) {
            assertEquals("news", news.getItem(i).getLabels().get(0).getString());
        }
        controller.destroy();
    }

    @Test
    public void streamDetailsLoadAndUnsubscribingReachesTheServer() throws Exception {
        StreamController controller = new StreamController(context);
        SingleItemData<Stream> stream = controller.getStream(1);
        await(controller.update(stream));
        assertEquals("General", stream.getItem().getName());
        assertTrue(stream.getItem().getSelf().isSubscribed());

        await(controller.changeSubscription(1, false));

        assertFalse(stream.getItem().getSelf().isSubscribed());
        JsonObject onServer = serverGet("streams/1").getAsJsonObject();
        assertFalse(onServer.getAsJsonObject("self").get("subscribed").getAsBoolean());

        await(controller.changeSubscription(1, true));
        assertTrue(serverGet("streams/1").getAsJsonObject().getAsJsonObject("self").get("subscribed").getAsBoolean());
        controller.destroy();
    }

    @Test
    public void ownPendingPostsOfAModeratedStreamAreStored() {
        PostController controller = new PostController(context);
        ListData<Post> posts = controller.getPosts(3, null);

        await(controller.loadPendingPosts(3));

        assertEquals(1, posts.getCount());
        assertEquals("A bike shed", posts.getItem(0).getText());
        assertEquals("prepared", posts.getItem(0).getStatus());
        controller.destroy();
    }
}
