package ch.beekeeper.sdk.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.activities.HomeActivity;
import ch.beekeeper.sdk.ui.activities.ImagesActivity;
import ch.beekeeper.sdk.ui.activities.StreamDetailsActivity;
import ch.beekeeper.sdk.ui.activities.StreamFilteredByLabelActivity;
import ch.beekeeper.sdk.ui.activities.StreamSelectorActivity;
import ch.beekeeper.sdk.ui.customviews.PendingPostView;
import ch.beekeeper.testing.AppTestBase;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Streams tab: the home screen's first tab shows the selected stream's feed;
 * the stream selector switches streams, labels filter, the header opens the details, pending
 * posts offer edit and delete. The seed makes the pending post in Ideas Anna's and adds 24 posts
 * by Carla to General, so its feed has a second page.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamFeedScreenTest extends AppTestBase {

    @Override
    protected String seed() throws IOException {
        JsonObject seed = new JsonParser().parse(super.seed()).getAsJsonObject();
        JsonArray posts = seed.getAsJsonArray("posts");
        for (int i = 0; i < 24; i++) {
            posts.add(new JsonParser().parse(String.format("{\"id\": %d, \"streamid\": 1, \"name\": \"carla\","
                    + " \"text\": \"Note %d\", \"created\": \"2017-04-01T10:%02d:00\", \"labels\": [], \"status\": \"published\"}",
                    500 + i, i, i)));
        }
        // Anna's own post waits for approval in the moderated stream Ideas.
        posts.get(2).getAsJsonObject().addProperty("name", "anna");
        JsonObject general = seed.getAsJsonArray("streams").get(0).getAsJsonObject();
        general.add("cover_image", new JsonParser().parse("{\"id\": 71, \"url\": \"http://acme.bkpr.link/media/general.jpg\","
                + " \"width\": 800, \"height\": 400}"));
        return seed.toString();
    }

    /** The tab shows the default stream; the selector lists all streams and switches to the chosen one. */
    @Test
    public void streamsTabShowsTheDefaultStreamAndTheSelectorSwitchesStream() {
        HomeActivity home = openFeed();
        assertNotNull(findText(home.findViewById(R.id.app_bar), "General"));

        StreamSelectorActivity selector = openSelector(home);
        RecyclerView streams = (RecyclerView) selector.findViewById(R.id.streams_list);
        assertEquals(3, streams.getAdapter().getItemCount());
        pick(home, selector, "Announcements");

        assertNotNull(findText(home.findViewById(R.id.app_bar), "Announcements"));
        waitForNoPostsMarker(home);
        assertEquals(1, feed(home).getAdapter().getItemCount());
    }

    /** The feed shows the first page, newest first after the sticky post; scrolling to its end loads the rest. */
    @Test
    public void feedShowsTheFirstPageAndLoadsTheNextOnScrolling() {
        HomeActivity home = openFeed();
        RecyclerView feed = feed(home);
        assertNotNull(findText(itemAt(feed, 1), "Welcome"));
        assertNotNull(findText(itemAt(feed, 2), "Note 23"));
        assertNull(itemWithText(feed, "Where do we meet for lunch on Friday?"));

        // Looking through the rows scrolled to the end, which asked for the next page.
        itemAt(feed, 21);
        waitForItemCount(home, 27);

        assertNotNull(itemWithText(feed, "Note 0"));
        assertNotNull(itemWithText(feed, "Where do we meet for lunch on Friday?"));
    }

    /** A next page that fails to load is reported, also after the feed's view was made again. */
    @Test
    public void aFailedPageLoadIsReportedAfterTheFeedWasShownAgain() {
        final HomeActivity home = openFeed();
        StreamFragment stream = streamFragment(home);
        stream.getFragmentManager().beginTransaction().detach(stream).commitNow();
        stream.getFragmentManager().beginTransaction().attach(stream).commitNow();
        waitForItemCount(home, 22);

        server.stop();
        itemAt(feed(home), 21);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return findText(home.getWindow().getDecorView(), home.getString(R.string.error_failed_load_posts)) != null;
            }
        });
    }

    /**
     * A post's label opens the stream filtered by it, showing only posts with that label;
     * closing it leaves the stream's feed with all its loaded posts.
     */
    @Test
    public void labelOfAPostOpensTheStreamFilteredByIt() {
        HomeActivity home = openFeed();
        findText(itemAt(feed(home), 1), "news").performClick();

        final StreamFilteredByLabelActivity filtered = startNext(home, StreamFilteredByLabelActivity.class);
        waitForItemCount(filtered, 1);

        assertEquals("news", filtered.getTitle().toString());
        assertNotNull(findText(itemAt(feed(filtered), 0), "Welcome to the new intranet!"));

        filtered.onBackPressed();
        idle();
        assertTrue(filtered.isFinishing());
        assertEquals(22, feed(home).getAdapter().getItemCount());
    }

    /** The header opens the stream's details; the notification button unsubscribes, the cover opens the image viewer. */
    @Test
    public void streamDetailsShowTheStreamAndTurnItsNotificationsOff() throws Exception {
        HomeActivity home = openFeed();
        itemAt(feed(home), 0).findViewById(R.id.stream_header_info).performClick();
        final StreamDetailsActivity details = startNext(home, StreamDetailsActivity.class);
        final View notifications = details.findViewById(R.id.btn_stream_notification_settings);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return findText(notifications, "On") != null;
            }
        });
        assertNotNull(findText(details.findViewById(R.id.stream_description), "News for everyone"));

        notifications.performClick();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return findText(notifications, "Off") != null;
            }
        });
        assertFalse(serverGet("anna-token", "streams/1").getAsJsonObject().getAsJsonObject("self").get("subscribed").getAsBoolean());

        details.findViewById(R.id.app_bar).performClick();
        Intent viewer = shadowOf(details).getNextStartedActivity();
        assertEquals(ImagesActivity.class.getName(), viewer.getComponent().getClassName());
    }

    /** In a moderated stream, a post waiting for approval shows as pending; its menu deletes it. */
    @Test
    public void pendingPostShowsAsProcessingAndCanBeDeleted() throws Exception {
        HomeActivity home = openFeed();
        pick(home, openSelector(home), "Ideas");
        waitForItemCount(home, 2);
        View pending = itemAt(feed(home), 1);
        assertTrue(pending instanceof PendingPostView);
        assertNotNull(findText(pending, "This post is being processed…"));
        assertNotNull(findText(pending, "A bike shed behind the warehouse"));

        pending.performClick();
        assertEquals(Arrays.asList("Edit", "Delete"), menuEntries());
        chooseInDialog("Delete");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitForItemCount(home, 1);

        assertNull(serverGet("anna-token", "posts/13"));
    }

    // --- helpers for the stream screens (also used by StreamPostScreenTest) ---

    /** Signs in and waits until the Streams tab shows General's first page: header, sticky post and 20 more. */
    private HomeActivity openFeed() {
        HomeActivity home = openHomeSignedIn();
        waitForItemCount(home, 22);
        return home;
    }

    private StreamSelectorActivity openSelector(HomeActivity home) {
        home.findViewById(R.id.stream_selector).performClick();
        final StreamSelectorActivity selector = startNext(home, StreamSelectorActivity.class);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return ((RecyclerView) selector.findViewById(R.id.streams_list)).getAdapter().getItemCount() > 1;
            }
        });
        return selector;
    }

    /** Picks the stream in the selector and hands its result back to the Streams tab. */
    private void pick(HomeActivity home, StreamSelectorActivity selector, String name) {
        itemWithText((RecyclerView) selector.findViewById(R.id.streams_list), name).performClick();
        assertTrue(selector.isFinishing());
        shadowOf(home).receiveResult(selector.getIntent(), shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        idle();
    }

    private static void waitForNoPostsMarker(final HomeActivity home) {
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return home.findViewById(R.id.stream_no_posts).getVisibility() == View.VISIBLE;
            }
        });
    }

    public static RecyclerView feed(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.stream_list);
    }

    /** Waits until the screen's post list (header and footer included) holds count items. */
    public static void waitForItemCount(final Activity activity, final int count) {
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                RecyclerView list = feed(activity);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
    }

    /** The list's row at the position, scrolled into view (which lets the list page on). */
    public static View itemAt(RecyclerView list, int position) {
        list.scrollToPosition(position);
        relayoutInCurrentBounds(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            // Scrolling there asked for the next page, which changed the list during the layout.
            relayoutInCurrentBounds(list);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        assertNotNull("no row at " + position, holder);
        return holder.itemView;
    }

    /** The first row showing the text, or null. */
    public static View itemWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View item = itemAt(list, i);
            if (findText(item, text) != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * Lays the view itself out again where it is: unlike the base layout (the whole window), this
     * makes a list bind the row it was just scrolled to.
     */
    private static void relayoutInCurrentBounds(View view) {
        view.requestLayout();
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /** The entries of the menu dialog on screen. */
    public static List<String> menuEntries() {
        AlertDialog dialog = latestDialog();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            entries.add(dialog.getListView().getAdapter().getItem(i).toString());
        }
        return entries;
    }
}
