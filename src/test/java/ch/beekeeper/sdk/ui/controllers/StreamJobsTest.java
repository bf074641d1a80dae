/*
 * Checks the data rules behind the Streams tab through StreamController and PostController.
 * Loading the stream list must keep the server's order and also fill the composer's list with only
 * the writable streams. A label filter must match whole labels only, not labels that merely begin
 * with the same text. The server is seeded once per class with three streams of different write
 * rules and 25 posts in the first stream.
 */
package ch.beekeeper.sdk.ui.controllers;

import static org.junit.Assert.assertEquals;

import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.model.Post;
import ch.beekeeper.sdk.core.model.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules under the Streams tab through StreamController / PostController: which streams
 * the composer offers, and that a label filter matches whole labels only. The screens themselves
 * are tested in ui.fragments.StreamFeedScreenTest.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamJobsTest extends StandInServerTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        StringBuilder posts = new StringBuilder();
        // 25 published posts in "General", every fifth labelled "news", the others "newsletter".
        for (int i = 0; i < 25; i++) {
            // With i from 0 to 24, the ids are 100 to 124 and the minutes 00 to 24; the label is
            // news when i is 0, 5, 10, 15 or 20, and newsletter otherwise.
            posts.append(String.format("{\"id\": %d, \"streamid\": 1, \"name\": \"bob\", \"text\": \"Post %d\","
                    + " \"created\": \"2017-04-01T10:%02d:00\", \"labels\": [\"%s\"], \"status\": \"published\"},",
                    100 + i, i, i, i % 5 == 0 ? "news" : "newsletter"));
        }
        // Drops the trailing comma after the last post so the JSON array stays valid.
        posts.setLength(posts.length() - 1);
        // Stream 2 is read-only, and stream 3 is moderated but still writable; the composer test
        // relies on these flags.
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
        // The writable list is never updated on its own; it fills from the same update of the full
        // list.
        ListData<Stream> writable = controller.getWritableStreams();

        await(controller.update(streams));

        assertEquals(3, streams.getCount());
        assertEquals("General", streams.getItem(0).getName());
        assertEquals("Announcements", streams.getItem(1).getName());
        assertEquals("Ideas", streams.getItem(2).getName());
        // Only the read-only stream is left out, so the moderated stream stays and comes second,
        // after General.
        assertEquals(2, writable.getCount());
        assertEquals("Ideas", writable.getItem(1).getName());
        controller.destroy();
    }

    @Test
    public void filteringByLabelKeepsOnlyPostsWithThatWholeLabel() {
        PostController controller = new PostController(context);
        ListData<Post> news = controller.getPosts(1, "news");

        await(controller.update(news));

        // Five posts carry news; the twenty newsletter posts begin with the same text and must not
        // match.
        assertEquals(5, news.getCount());
        for (int i = 0; i < news.getCount(); i++) {
            // Each post has a single label, so checking the first label checks them all.
            assertEquals("news", news.getItem(i).getLabels().get(0).getString());
        }
        controller.destroy();
    }
}
