/*
 * Provides the shared setup for the controller tests. It builds seed JSON with three users, two
 * tokens and a tenant config, writes it to a temporary file to start the server, and signs in
 * before each test by writing the domain and token into the injected credentials. It also turns
 * the controllers' jdeferred promises into blocking results or failures. Subclasses start the
 * server in their own class setup and assign it to the static server field. JUnit 4 runs
 * superclass @Before methods first, so controllers created in a subclass @Before already see the
 * credentials.
 */
package ch.beekeeper.sdk.ui.controllers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials;
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.standin.server.StandInServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jdeferred.Promise;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Signs in against the stand-in tenant server the way AuthenticationFragment leaves the
 * credentials, and waits for the controllers' promises.
 */
public abstract class StandInServerTestBase {

    /**
     * Both values must match the domain and a token key in every seed, including the seed
     * ProfileJobsTest builds itself, or every request is refused.
     */
    static final String DOMAIN = "acme.bkpr.link";
    static final String TOKEN = "anna-token";

    static StandInServer server;

    protected Context context;
    protected Realm realm;

    /** The users, tokens and config every seed of these tests shares; the rest is the test's own. */
    static String seed(String rest) {
        // The rest is appended after a comma inside the object, so it must be one or more complete
        // JSON members with no leading comma.
        return "{\"domain\": \"acme.bkpr.link\", \"tokens\": {\"anna-token\": \"anna\", \"bob-token\": \"bob\"},"
                + "\"config\": {\"general\": {\"name\": \"Acme\"}, \"feature_flags\": {\"inline_translations\": true}},"
                + "\"users\": ["
                + "{\"id\": \"1001\", \"name\": \"anna\", \"profile\": \"anna\", \"display_name\": \"Anna Meier\", \"is_admin\": false, \"custom_fields\": []},"
                + "{\"id\": \"1002\", \"name\": \"bob\", \"profile\": \"bob\", \"display_name\": \"Bob Keller\", \"is_admin\": false, \"custom_fields\": []},"
                + "{\"id\": \"1003\", \"name\": \"carla\", \"profile\": \"carla\", \"display_name\": \"Carla Rossi\", \"is_admin\": false, \"custom_fields\": []}],"
                + rest + "}";
    }

    static StandInServer startServer(String seed) throws IOException {
        // The file is removed when the JVM exits, not when the server stops.
        File seedFile = File.createTempFile("seed", ".json");
        seedFile.deleteOnExit();
        Files.write(seedFile.toPath(), seed.getBytes(StandardCharsets.UTF_8));
        // Port 80 matches serverGet, which builds an http URL with no port.
        return StandInServer.start(80, seedFile);
    }

    @Before
    public void signIn() {
        // Android's runtime always sets the HTTP agent that the app's user agent is built from.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric Build/1)");
        // The ConfigController is built only to reach its injected credentials and Realm factory,
        // then destroyed; the Realm instance stays open until closeRealm.
        context = RuntimeEnvironment.getApplication();
        // The credentials and Realm factory are the graph's singletons that every controller gets.
        ConfigController injected = new ConfigController(context);
        BeekeeperCredentials credentials = injected.credentials;
        credentials.setDomainName(DOMAIN);
        credentials.setToken(TOKEN);
        realm = injected.realmFactory.getInstance();
        injected.destroy();
    }

    @After
    public void closeRealm() {
        // realm stays null if signIn failed before opening it, so the close is skipped in that
        // case.
        if (realm != null) {
            realm.close();
        }
    }

    /** Waits (bounded) until the promise settles, delivering main-looper callbacks meanwhile. */
    static <D> D await(Promise<D, BeekeeperServiceException, ?> promise) {
        // The promise is settled first, so a rejection becomes an AssertionError carrying the
        // status code instead of a timeout.
        BeekeeperServiceException error = settle(promise);
        if (error != null) {
            throw new AssertionError("rejected: " + error.getCode() + " " + error.getMessage(), error);
        }
        final Object[] value = new Object[1];
        // The done callback is registered only after the promise has settled, and idling
        // afterwards delivers it if it was posted to the main looper rather than called at once.
        promise.done(result -> value[0] = result);
        idle();
        // An unchecked cast; a resolved null passes through as null.
        @SuppressWarnings("unchecked") D result = (D) value[0];
        return result;
    }

    static BeekeeperServiceException awaitFailure(Promise<?, BeekeeperServiceException, ?> promise) {
        BeekeeperServiceException error = settle(promise);
        // fail throws, so this method returns only the error of a rejected promise.
        if (error == null) {
            fail("expected the call to be refused");
        }
        return error;
    }

    private static BeekeeperServiceException settle(Promise<?, BeekeeperServiceException, ?> promise) {
        // Polls for up to 10 seconds, draining the main looper between 10 ms sleeps, so
        // main-thread callbacks run while background work completes.
        long deadline = System.currentTimeMillis() + 10000;
        while (promise.isPending() && System.currentTimeMillis() < deadline) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails with "timed out" if the promise is still pending when the deadline passes.
        assertFalse("timed out", promise.isPending());
        final BeekeeperServiceException[] error = new BeekeeperServiceException[1];
        // The error stays null when the promise resolved, which is how await and awaitFailure tell
        // the two outcomes apart.
        promise.fail(result -> error[0] = result);
        idle();
        return error[0];
    }

    static void idle() {
        // Runs the tasks already due on the main looper; callers loop on it because new tasks may
        // arrive later.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reads what the server keeps, as the signed-in user sees it. */
    static JsonElement serverGet(String path) throws IOException {
        // The token header uses the shared sign-in token, so reads show the server's state as the
        // signed-in user sees it.
        Request request = new Request.Builder()
                .url("http://" + DOMAIN + "/api/2/" + path)
                .header("Authorization", "Token " + TOKEN)
                .build();
        Response response = new OkHttpClient().newCall(request).execute();
        String body = response.body().string();
        // Only 404 maps to null; any other status, including other errors, is parsed as JSON.
        return response.code() == 404 ? null : new JsonParser().parse(body);
    }
}
