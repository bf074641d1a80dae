/*
 * Base for chat tests that call controllers directly instead of going through screens. Subclasses
 * start the test server once per class, seeded with the shared user list plus their own
 * conversations, and stop it afterwards. Before each test the app's injected credentials are
 * pointed at the domain with a token. After each test every controller the test owns is destroyed.
 * await, awaitFailure and waitFor turn asynchronous promises into plain return values by idling
 * the main looper until the callbacks land or the time limit runs out.
 */
package ch.beekeeper.sdk.ui.chats;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials;
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.model.Conversation;
import ch.beekeeper.sdk.core.util.Destroyable;
import ch.beekeeper.sdk.ui.controllers.AbstractController;
import ch.beekeeper.sdk.ui.controllers.ConversationController;
import ch.beekeeper.standin.server.StandInServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Signs in as the authentication screen leaves things (the tenant domain and a token in the
 * injected credentials) against the stand-in tenant server, which each test class starts from its
 * own seed. Promises settle on the main looper after OkHttp or AsyncTask threads finish, so waits
 * idle the main looper until done or a bounded timeout.
 */
public abstract class ChatJobTestBase {

    static final String DOMAIN = "acme.bkpr.link";
    /**
     * Upper bound for each wait in waitFor, in milliseconds (15 seconds).
     */
    private static final long TIMEOUT_MILLIS = 15000;

    /**
     * A run of JSON members without enclosing braces, spliced into the seed object in startServer,
     * so it must not gain braces or a trailing comma. Each token key maps to a user name, so the
     * token set in signIn acts as the user it maps to.
     */
    static final String USERS = "\"tokens\": {\"anna-token\": \"anna\", \"bob-token\": \"bob\"},"
            + "\"config\": {\"general\": {\"name\": \"Acme\", \"url\": \"http://acme.bkpr.link\"},"
            + " \"feature_flags\": {\"group_chat\": true, \"chat_mark_read_unread\": true},"
            + " \"integrations\": {\"pubnub\": {\"subscribe_key\": \"\"}}},"
            + "\"users\": ["
            + " {\"id\": \"1001\", \"name\": \"anna\", \"profile\": \"anna\", \"display_name\": \"Anna Meier\", \"first_name\": \"Anna\", \"custom_fields\": []},"
            + " {\"id\": \"1002\", \"name\": \"bob\", \"profile\": \"bob\", \"display_name\": \"Bob Keller\", \"first_name\": \"Bob\", \"custom_fields\": []},"
            + " {\"id\": \"1003\", \"name\": \"carla\", \"profile\": \"carla\", \"display_name\": \"Carla Rossi\", \"first_name\": \"Carla\", \"custom_fields\": []},"
            + " {\"id\": \"1004\", \"name\": \"dan\", \"profile\": \"dan\", \"display_name\": \"Dan Frei\", \"first_name\": \"Dan\", \"custom_fields\": []}"
            + "]";

    /**
     * Static so that one server serves all tests of a class; it lives from startServer to
     * stopServer.
     */
    static StandInServer server;
    private static File seedFile;

    protected Application app;
    private final List<Destroyable> controllers = new ArrayList<>();

    /** Starts the stand-in server from a seed holding the users above plus the given parts. */
    static void startServer(String conversationsAndMessages) throws IOException {
        // The Android runtime always sets the agent that the app's User-Agent header is built from.
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)");
        }
        // The seed is written to a temporary file because the server is started from a file.
        seedFile = File.createTempFile("chat-seed", ".json");
        // For example, with "\"conversations\": [], \"messages\": []" the result is one object
        // holding domain, tokens, config, users, conversations and messages.
        String seed = "{\"domain\": \"" + DOMAIN + "\", " + USERS + ", " + conversationsAndMessages + "}";
        Files.write(seedFile.toPath(), seed.getBytes(StandardCharsets.UTF_8));
        // Port 80 is the default HTTP port, which matches the port-less http url in the seed's
        // config.
        server = StandInServer.start(80, seedFile);
    }

    static void stopServer() {
        // Both null checks let stopServer run even when startServer failed partway or was never
        // called.
        if (server != null) {
            server.stop();
            server = null;
        }
        if (seedFile != null) {
            seedFile.delete();
        }
    }

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The app's singleton credentials, as injected into the application.
        Field field = app.getClass().getDeclaredField("credentials");
        field.setAccessible(true);
        BeekeeperCredentials credentials = (BeekeeperCredentials) field.get(app);
        // Domain and token are set on the object the app itself holds, so later controller
        // requests go to the test server as the token's user.
        credentials.setDomainName(DOMAIN);
        credentials.setToken("anna-token");
    }

    @After
    public void destroyControllers() {
        // JUnit makes a new instance for each test, so this list holds only this test's
        // controllers.
        for (Destroyable controller : controllers) {
            controller.destroy();
        }
    }

    <T extends AbstractController> T own(T controller) {
        // Registers the controller for destroyControllers and returns it unchanged, so creating
        // and owning it fit in one expression.
        controllers.add(controller);
        return controller;
    }

    ConversationController conversationController() {
        return own(new ConversationController(app));
    }

    static void idleMainLooper() {
        // Runs the tasks queued on the main looper, which is where the promise callbacks arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the condition holds, idling the main looper meanwhile. */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        // Each round idles first and checks second, so a condition made true by a queued callback
        // is seen in the same round. The condition is also checked before the time limit, so one
        // that holds at the last moment still passes. With 20 ms sleeps, the 15 s limit allows at
        // most about 750 rounds. fail throws, which ends the loop.
        while (true) {
            idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The promise's result once it resolved; fails the test if it was rejected. */
    static <D> D await(Promise<D, BeekeeperServiceException, ?> promise) throws Exception {
        final List<D> done = new ArrayList<>();
        final List<BeekeeperServiceException> failed = new ArrayList<>();
        settle(promise, done, failed);
        if (!failed.isEmpty()) {
            // The first rejection is rethrown with its cause attached, so the test failure shows
            // the service error.
            throw new AssertionError("Rejected: " + failed.get(0).getMessage(), failed.get(0));
        }
        return done.get(0);
    }

    /** The rejection of a promise that must fail. */
    static BeekeeperServiceException awaitFailure(Promise<?, BeekeeperServiceException, ?> promise) throws Exception {
        final List<Object> done = new ArrayList<>();
        final List<BeekeeperServiceException> failed = new ArrayList<>();
        settle(promise, done, failed);
        // A resolved promise fails the test here; otherwise the single rejection is returned for
        // the test to inspect.
        assertTrue("Expected a refusal", done.isEmpty());
        return failed.get(0);
    }

    @SuppressWarnings("unchecked")
    private static <D> void settle(Promise<D, BeekeeperServiceException, ?> promise, final List<? super D> done,
                                   final List<BeekeeperServiceException> failed) throws Exception {
        // A one-slot array, because the anonymous callbacks can only capture final locals but must
        // still set the flag.
        final boolean[] settled = new boolean[1];
        promise.done(new DoneCallback<D>() {
            @Override
            public void onDone(D result) {
                done.add(result);
                settled[0] = true;
            }
        }).fail(new FailCallback<BeekeeperServiceException>() {
            @Override
            public void onFail(BeekeeperServiceException result) {
                failed.add(result);
                settled[0] = true;
            }
        });
        // Only one of the two lists gets an entry, since a promise settles once.
        waitFor("the promise to settle", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return settled[0];
            }
        });
    }

    /** Loads a folder's list from the server the way the conversations screens do. */
    ListData<Conversation> load(ConversationController controller, ListData<Conversation> list) throws Exception {
        // update fills the list passed in, so the same object comes back loaded.
        await(controller.update(list));
        return list;
    }

    static Conversation find(ListData<Conversation> list, int id) {
        // Linear scan that returns the first item with the id, or null when none has it.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItem(i).getId() == id) {
                return list.getItem(i);
            }
        }
        return null;
    }
}
