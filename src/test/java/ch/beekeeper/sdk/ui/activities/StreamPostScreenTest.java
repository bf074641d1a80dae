/*
 * Drives one post's screen end to end: each test signs in through the home screen, taps a post in
 * the Streams feed and acts on the opened screen, then checks both what the screen shows and what
 * the test server now holds. openPost is the shared entry point and must run first in a test,
 * since it sets the home and screen fields that every later step and the loading helper read. The
 * loading helper reads the trailing spinner row of the comment list. Most waits require that row
 * to be gone, so the server is only read once the request has settled.
 */
package ch.beekeeper.sdk.ui.activities;

import static ch.beekeeper.sdk.ui.fragments.StreamFeedScreenTest.feed;
import static ch.beekeeper.sdk.ui.fragments.StreamFeedScreenTest.itemAt;
import static ch.beekeeper.sdk.ui.fragments.StreamFeedScreenTest.itemWithText;
import static ch.beekeeper.sdk.ui.fragments.StreamFeedScreenTest.menuEntries;
import static ch.beekeeper.sdk.ui.fragments.StreamFeedScreenTest.waitForItemCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.adapters.HeaderFooterAdapter;
import ch.beekeeper.sdk.ui.customviews.PostView;
import ch.beekeeper.testing.AppTestBase;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One post's screen, opened from the Streams tab's feed: its comments, the like
 * button and the likes counter, the poll, and the action menu (notifications, report, delete).
 * The seed is the example one without Anna's vote in Bob's lunch poll.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamPostScreenTest extends AppTestBase {

    /**
     * Texts of the two seeded General posts, used to find them in the feed and on the post screen.
     * WELCOME is the signed-in user's own post, the only one the delete test can remove.
     */
    private static final String WELCOME = "Welcome to the new intranet!";
    private static final String LUNCH = "Where do we meet for lunch on Friday?";

    /**
     * Both are set by openPost, or by the not-found test, and are null until then.
     */
    private HomeActivity home;
    private StreamPostActivity screen;

    @Override
    protected String seed() throws IOException {
        // Index 1 is the second post of the parsed seed. Without its _votes array the poll opens
        // with no vote cast, so the vote button shows and the first vote reads "1 vote".
        JsonObject seed = new JsonParser().parse(super.seed()).getAsJsonObject();
        seed.getAsJsonArray("posts").get(1).getAsJsonObject().remove("_votes");
        return seed.toString();
    }

    /** A post clicked in the feed opens with its stream as title and its comments under it. */
    @Test
    public void postFromTheFeedOpensWithItsComments() {
        PostView post = openPost(WELCOME);
        // Row 0 of this list is the post itself and later rows are comments, so a count of 2 means
        // the post plus its one comment. The title comes from the post's stream only after
        // loading, so the wait needs both.
        final RecyclerView comments = (RecyclerView) screen.findViewById(R.id.beekeeper_stream_comments_list);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return comments.getAdapter().getItemCount() == 2 && "General".equals(screen.getTitle().toString());
            }
        });

        assertNotNull(findText(post, "Welcome"));
        assertNotNull(findText(post, "1 like"));
        View comment = itemAt(comments, 1);
        assertNotNull(findText(comment, "Looks great!"));
        assertNotNull(findText(comment, "Bob Keller Warehouse"));
        // The comment field shows for a post that loaded; the not-found test checks the opposite.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.beekeeper_stream_comments_addcomment_layout).getVisibility());
    }

    /** The like button likes the post and, pressed again, unlikes it. */
    @Test
    public void likeButtonLikesAndUnlikesThePost() throws Exception {
        final PostView post = openPost(LUNCH);
        final View likes = post.findViewById(R.id.beekeeper_stream_post_likes);
        // The likes counter stays hidden while the post has no likes, so its return with "1 like"
        // shows that the like took effect.
        assertEquals(View.GONE, likes.getVisibility());

        post.findViewById(R.id.stream_post_like_button).performClick();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // Also waiting for the spinner to end makes sure the request finished before the
                // server is read below.
                return findText(likes, "1 like") != null && !loading();
            }
        });
        assertTrue(postOnServer(12).get("liked_by_user").getAsBoolean());

        post.findViewById(R.id.stream_post_like_button).performClick();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // Unliking drops the count back to zero, which hides the counter again.
                return likes.getVisibility() == View.GONE && !loading();
            }
        });
        assertEquals(0, postOnServer(12).get("like_count").getAsInt());
    }

    /** A like the server refuses (the post was deleted meanwhile) is taken back on screen. */
    @Test
    public void likeRefusedByTheServerIsTakenBack() throws Exception {
        final PostView post = openPost(LUNCH);
        // A deletion on the server by another client.
        serverCall("bob-token", "DELETE", "posts/12", null);

        post.findViewById(R.id.stream_post_like_button).performClick();
        // Right after the tap the request is in flight, so the spinner row shows.
        assertTrue(loading());
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // Once the refused request ends, the counter that the like had shown is hidden
                // again, and the post text stays on screen.
                return !loading() && post.findViewById(R.id.beekeeper_stream_post_likes).getVisibility() == View.GONE;
            }
        });
        assertNotNull(findText(post, LUNCH));
    }

    /** The likes counter opens the list of who liked the post. */
    @Test
    public void likesCounterOpensWhoLikedThePost() {
        PostView post = openPost(WELCOME);
        assertNotNull(findText(post, "1 like"));
        post.findViewById(R.id.beekeeper_stream_post_likes).performClick();

        // The counter's click starts the likes screen; startNext builds the activity that the post
        // screen started last.
        final StreamPostLikesActivity likes = startNext(screen, StreamPostLikesActivity.class);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                RecyclerView list = (RecyclerView) likes.findViewById(R.id.items_list);
                // The adapter is set only after loading, so it is checked for null before rows are
                // searched.
                return list.getAdapter() != null && itemWithText(list, "Bob Keller") != null;
            }
        });
    }

    /** The vote button sends the chosen option and the poll turns into results; without a choice it stays off. */
    @Test
    public void voteButtonSendsTheChosenOptionAndShowsTheResults() throws Exception {
        final PostView post = openPost(LUNCH);
        View voteButton = post.findViewById(R.id.beekeeper_stream_post_poll_button);
        assertEquals(View.VISIBLE, voteButton.getVisibility());
        // No option is chosen yet, so the button is off and a tap on it starts no request.
        assertFalse(voteButton.isEnabled());
        voteButton.performClick();
        assertFalse(loading());

        // Choosing an option is what enables the button.
        findText(post, "Park").performClick();
        assertTrue(voteButton.isEnabled());
        voteButton.performClick();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return findText(post, "1 vote") != null && !loading();
            }
        });

        // Once the vote is cast the poll shows results, so the button goes away.
        assertEquals(View.GONE, voteButton.getVisibility());
        JsonObject onServer = postOnServer(12);
        assertTrue(onServer.get("voted").getAsBoolean());
        // The test expects the chosen option to be the second entry in the server's options array.
        assertEquals(1, onServer.getAsJsonArray("options").get(1).getAsJsonObject().get("vote_count").getAsInt());
    }

    /** The post menu turns the post's notifications on, and then offers to turn them off. */
    @Test
    public void postMenuFollowsThePost() throws Exception {
        PostView post = openPost(LUNCH);
        // The action icon on the post opens the action menu as a dialog.
        post.findViewById(R.id.stream_post_action_icon).performClick();
        chooseInDialog("Turn on notifications");
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return !loading();
            }
        });
        assertTrue(postOnServer(12).get("subscribed_by_user").getAsBoolean());

        post.findViewById(R.id.stream_post_action_icon).performClick();
        // With notifications on, the menu offers to turn them off, and it still offers a report
        // because this post is someone else's.
        assertEquals(Arrays.asList("Turn off notifications", "Report post"), menuEntries());
    }

    /** Reporting someone else's post asks first, says so, and is offered no more. */
    @Test
    public void reportingAPostAsksFirstAndIsOfferedOnlyOnce() throws Exception {
        PostView post = openPost(LUNCH);
        post.findViewById(R.id.stream_post_action_icon).performClick();
        chooseInDialog("Report post");
        // Reporting asks for confirmation first; the positive button confirms.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // The confirmation text is searched in the whole window, not just in the post
                // view.
                return findText(screen.getWindow().getDecorView(), "Post reported") != null;
            }
        });
        assertTrue(postOnServer(12).get("reported_by_user").getAsBoolean());

        post.findViewById(R.id.stream_post_action_icon).performClick();
        // A fresh menu no longer lists "Report post".
        assertEquals(Arrays.asList("Turn on notifications"), menuEntries());
    }

    /** Deleting one's own post, once confirmed, closes the screen and takes it off the feed and the server. */
    @Test
    public void deletingOwnPostClosesTheScreenAndRemovesIt() throws Exception {
        PostView post = openPost(WELCOME);
        post.findViewById(R.id.stream_post_action_icon).performClick();
        chooseInDialog("Delete");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // The screen finishes only after the deletion has gone through.
                return screen.isFinishing();
            }
        });

        // serverGet is expected to give null for a post that is gone, and the home screen's feed
        // must no longer list it either.
        assertNull(serverGet("anna-token", "posts/11"));
        assertNull(itemWithText(feed(home), WELCOME));
    }

    /** A post that is gone from the server (e.g. from an old notification) shows "not found" and no comment field. */
    @Test
    public void postMissingOnTheServerShowsNotFound() {
        home = openHomeSignedIn();
        // Id 999 is not in the seed, so loading it fails. The activity is started directly, as
        // from a notification, rather than from the feed.
        screen = start(StreamPostActivity.class, new StreamPostActivity.IntentBuilder(home, 999).build());
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return screen.findViewById(R.id.beekeeper_stream_post_not_found).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, screen.findViewById(R.id.beekeeper_stream_comments_addcomment_layout).getVisibility());
    }

    /** Opens the post with the text from the Streams tab's feed; returns its view once loaded. */
    private PostView openPost(final String text) {
        home = openHomeSignedIn();
        // the feed's header and General's two posts
        waitForItemCount(home, 3);
        // Tapping the row opens the post screen, which startNext then builds.
        itemWithText(feed(home), text).performClick();
        screen = startNext(home, StreamPostActivity.class);
        final RecyclerView comments = (RecyclerView) screen.findViewById(R.id.beekeeper_stream_comments_list);
        // The first row of the comment list is a wrapper whose first child is the PostView.
        final PostView post = (PostView) ((ViewGroup) itemAt(comments, 0)).getChildAt(0);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // The post view exists before its data arrives, so the wait is for the requested
                // text and for the spinner to end.
                return findText(post, text) != null && !loading();
            }
        });
        return post;
    }

    /** Whether the post screen's loading indicator runs: a spinner row then ends the comment list. */
    private boolean loading() {
        RecyclerView comments = (RecyclerView) screen.findViewById(R.id.beekeeper_stream_comments_list);
        HeaderFooterAdapter<?> adapter = (HeaderFooterAdapter<?>) comments.getAdapter();
        // The list must hold a row after the post's own row, and a null item in last place is the
        // spinner.
        return adapter.getItemCount() > 1 && adapter.getItem(adapter.getItemCount() - 1) == null;
    }

    private static JsonObject postOnServer(int postId) throws IOException {
        // Read with the anna-token account, so per-user fields such as liked_by_user, voted and
        // reported_by_user describe that account.
        return serverGet("anna-token", "posts/" + postId).getAsJsonObject();
    }
}
