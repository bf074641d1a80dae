/*
 * Drives the signed-in app under Robolectric against the test server and checks that changes made
 * on the server reach already open screens through realtime channels. Each test first opens a
 * screen and waits until the matching channel is subscribed. It then changes data through the
 * server's API, or publishes straight to a channel, and polls the view tree with waitFor until the
 * text appears or disappears. Setup replaces the JVM-wide default HTTPS socket factory with one
 * that trusts only the realtime server's certificate, and teardown puts the saved factory back.
 */
package ch.beekeeper.sdk.ui.services.realtime;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.activities.ConversationActivity;
import ch.beekeeper.sdk.ui.activities.HomeActivity;
import ch.beekeeper.sdk.ui.fragments.ConversationsInboxFragment;
import ch.beekeeper.standin.server.RealtimeRoutes;
import ch.beekeeper.testing.AppTestBase;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * While the app is open, changes made on the server reach it through the realtime service
 * (PubNub), without a reload: posts of the open stream on the stream's channel, messages of the
 * open chat on the signed-in user's channel, which the sync hands out.
 */
@RunWith(RobolectricTestRunner.class)
public class RealTimeScreenTest extends AppTestBase {

    /**
     * Text of a post in the default stream that openFeed waits for, so the feed has loaded before
     * any realtime change is made.
     */
    private static final String LUNCH_POST = "Where do we meet for lunch on Friday?";

    /**
     * Factory that was in place before the test, kept so restoreTrust can reinstall it; null until
     * trustRealtimeServer has run.
     */
    private SSLSocketFactory defaultSocketFactory;

    /**
     * The app's PubNub client connects with SSL; while the test runs, the JVM's connections trust
     * the stand-in's realtime server, whose certificate is made at run time.
     */
    @Before
    public void trustRealtimeServer() throws Exception {
        // Fetched once and captured by the trust manager below, which uses it both for the
        // comparison and as the only accepted issuer.
        final X509Certificate certificate = RealtimeRoutes.certificate();
        X509TrustManager trust = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // Every client certificate is rejected; this manager only has to judge the servers
                // the test connects to.
                throw new CertificateException("no client certificates");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // Only the leaf certificate, chain[0], is compared with equals, so any server
                // presenting a different certificate fails the handshake.
                if (!chain[0].equals(certificate)) {
                    throw new CertificateException("not the stand-in's realtime server");
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[]{certificate};
            }
        };
        // The JVM's first TLS provider, as the app's connections use (see RealtimeRoutes).
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers and a null SecureRandom leave those at the provider's defaults; only
        // the trust decision is replaced.
        context.init(null, new TrustManager[]{trust}, null);
        // Must be read before the set below, otherwise the test's own factory would be saved and
        // restoreTrust would leave it installed.
        defaultSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // The default is process-wide, so it covers every HttpsURLConnection created afterwards
        // that doesn't set its own factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    @After
    public void restoreTrust() {
        // JUnit runs this even when the test failed, so later tests don't inherit the narrowed
        // trust.
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultSocketFactory);
    }

    @Test
    public void postByAnotherUserAppearsInTheOpenFeed() throws Exception {
        // openFeed returns only once stream-1 is subscribed, so the post below can't be published
        // before the app is listening.
        RecyclerView feed = openFeed();

        // Created as another user through the server's API; the test never reloads the feed, so
        // the text can only arrive over the channel.
        serverPost("bob-token", "streams/1/posts", "{\"text\": \"Forklift training at three\"}");

        waitFor(shows(feed, "Forklift training at three"));
    }

    /** An edit merges the sent fields into the shown post; a deleted post leaves the feed. */
    @Test
    public void editsAndDeletionsByOthersReachTheOpenFeed() throws Exception {
        RecyclerView feed = openFeed();

        // Only the text is sent; the shown post is expected to keep its other fields and just
        // change its text.
        serverCall("bob-token", "PUT", "posts/12", "{\"text\": \"Lunch moved to Thursday\"}");
        waitFor(shows(feed, "Lunch moved to Thursday"));

        serverCall("bob-token", "DELETE", "posts/12", null);
        // Polls until the edited text is gone from the list.
        waitFor(not(shows(feed, "Lunch moved to Thursday")));
        // Another seeded post is still shown, so the deletion removed one row instead of clearing
        // the feed.
        assertNotNull(findText(feed, "Welcome to the new intranet!"));
    }

    /** A message the channel's key can't decrypt is dropped and logged; later ones still arrive. */
    @Test
    public void messageThatCannotBeDecryptedIsDropped() throws Exception {
        RecyclerView feed = openFeed();

        // Published straight to the channel, bypassing the server's posting route, so the app
        // receives a payload its decryption fails on.
        server.getRealtime().publish("stream-1", "bm90IGVuY3J5cHRlZCBhdCBhbGw=");
        // Sent after the bad message; its arrival shows the subscription kept working after the
        // failure.
        serverPost("bob-token", "streams/1/posts", "{\"text\": \"Forklift training at three\"}");

        waitFor(shows(feed, "Forklift training at three"));
        // Scans every entry logged under the Crashlytics tag; one entry whose throwable is a
        // DecryptionException is enough.
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            logged |= item.throwable instanceof Decrypter.DecryptionException;
        }
        assertTrue(logged);
    }

    /**
     * The sync hands out the user's own channel; a message sent to the open chat arrives on it.
     */
    @Test
    public void messageInTheOpenChatArrivesOnTheUsersChannel() throws Exception {
        HomeActivity home = openHomeSignedIn();
        // The signed-in screen syncs with the server 2 s after it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // The user's channel is only known after that sync, so subscription is checked after the
        // clock has been advanced.
        waitForSubscription("user-anna");

        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // Lets the pager attach the second tab's fragment before the fragment list is searched.
        idle();
        View chats = null;
        // The inbox is found by its type; if several match, the last one's view is used.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConversationsInboxFragment) {
                chats = fragment.getView();
            }
        }
        waitFor(shows(chats, "Bob Keller"));
        row(findText(chats, "Bob Keller")).performClick();
        ConversationActivity chat = startNext(home, ConversationActivity.class);
        View screen = chat.findViewById(android.R.id.content);
        // An existing message of the conversation, waited for so the chat has loaded before the
        // new message is sent.
        waitFor(shows(screen, "Sure, what's up?"));

        // Bob's message to conversation 21 reaches the app on user-anna's channel, not on a
        // conversation channel.
        serverPost("bob-token", "conversations/21/messages", "{\"text\": \"On my way\"}");

        waitFor(shows(screen, "On my way"));
    }

    /** The home screen's first tab, the default stream's feed, once its channel is listened to. */
    private RecyclerView openFeed() {
        final HomeActivity home = openHomeSignedIn();
        // The list is added asynchronously with the first tab, so it is polled for instead of read
        // straight away.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return home.findViewById(R.id.stream_list) != null;
            }
        });
        RecyclerView feed = (RecyclerView) home.findViewById(R.id.stream_list);
        // Order matters: first the feed's content, then the subscription, so a caller gets a
        // loaded and listening feed.
        waitFor(shows(feed, LUNCH_POST));
        waitForSubscription("stream-1");
        return feed;
    }

    /**
     * Asks the server's realtime side, so it checks that the subscription actually reached the
     * server.
     */
    private void waitForSubscription(final String channel) {
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return server.getRealtime().isSubscribed(channel);
            }
        });
    }

    /**
     * Builds a condition that is re-evaluated on each poll, so views bound later are still found.
     */
    private static Condition shows(final View view, final String text) {
        return new Condition() {
            @Override
            public boolean holds() {
                return findText(view, text) != null;
            }
        };
    }

    /**
     * Inverts a condition; with waitFor it waits until the wrapped one stops holding.
     */
    private static Condition not(final Condition condition) {
        return new Condition() {
            @Override
            public boolean holds() {
                return !condition.holds();
            }
        };
    }
}
