/*
 * Checks how BeekeeperServices.enqueue turns a Retrofit call's callbacks into a
 * CancellablePromise. Success resolves with the body, while HTTP errors and network failures
 * reject with a BeekeeperServiceException. A cancelled promise ignores any later answer.
 * ManualCall keeps the callback given at enqueue, so each test answers the calls itself. Results
 * collect in the done and failed lists in the order the promises settle, and the tests drain the
 * main looper before asserting.
 */
package ch.beekeeper.sdk.core.client.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BeekeeperServicesTest {

    /**
     * A call whose answer the test hands over when it wants.
     */
    private static class ManualCall implements Call<String> {
        /**
         * Set by enqueue; the test answers by calling onResponse or onFailure on it.
         */
        Callback<String> callback;

        @Override public void enqueue(Callback<String> callback) { this.callback = callback; }
        @Override public Response<String> execute() { throw new UnsupportedOperationException(); }
        /**
         * Counts as executed once enqueue has stored a callback.
         */
        @Override public boolean isExecuted() { return callback != null; }
        @Override public void cancel() { }
        @Override public boolean isCanceled() { return false; }
        /**
         * Returns a fresh, unanswered call, not a copy that holds the callback.
         */
        @Override public Call<String> clone() { return new ManualCall(); }
        /**
         * A fixed request, also used as the raw request of the 502 response built below.
         */
        @Override public Request request() { return new Request.Builder().url("http://tenant.bkpr.link/api/2/posts").build(); }
    }

    private final List<String> done = new ArrayList<>();
    private final List<BeekeeperServiceException> failed = new ArrayList<>();

    /**
     * Records each resolution in done and each rejection in failed, and returns the promise so a
     * test can cancel it.
     */
    private CancellablePromise<String, BeekeeperServiceException, Void> enqueue(ManualCall call) {
        CancellablePromise<String, BeekeeperServiceException, Void> promise = BeekeeperServices.enqueue(call);
        promise.done(new DoneCallback<String>() {
            @Override
            public void onDone(String result) {
                done.add(result);
            }
        }).fail(new FailCallback<BeekeeperServiceException>() {
            @Override
            public void onFail(BeekeeperServiceException result) {
                failed.add(result);
            }
        });
        return promise;
    }

    private static ResponseBody json(String text) {
        return ResponseBody.create(MediaType.parse("application/json"), text);
    }

    @Test
    public void successResolvesAndServerErrorsRejectWithTheServersMessageOrTheStatusText() {
        ManualCall ok = new ManualCall();
        ManualCall refused = new ManualCall();
        ManualCall garbled = new ManualCall();
        ManualCall bare = new ManualCall();
        enqueue(ok);
        enqueue(refused);
        enqueue(garbled);
        enqueue(bare);

        ok.callback.onResponse(ok, Response.success("hello"));
        // A 403 whose JSON body has an error field; that text becomes the exception's message.
        refused.callback.onResponse(refused, Response.<String>error(403, json("{\"error\": \"Not allowed to post here\"}")));
        // The body is HTML, and the raw okhttp response carries the status text "Bad Gateway",
        // which the check below expects as the message.
        garbled.callback.onResponse(garbled, Response.<String>error(json("<html>Bad gateway</html>"),
                new okhttp3.Response.Builder().code(502).message("Bad Gateway").protocol(Protocol.HTTP_1_1)
                        .request(garbled.request()).build()));
        // The body is valid JSON without an error field. The check below expects a null message
        // here, not a status text.
        bare.callback.onResponse(bare, Response.<String>error(400, json("{}")));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, done.size());
        assertEquals("hello", done.get(0));
        // Rejections appear in the order the calls were answered: refused, garbled, bare.
        assertEquals(3, failed.size());
        assertEquals(403, failed.get(0).getCode());
        assertEquals("Not allowed to post here", failed.get(0).getMessage());
        // Not JSON: the HTTP status text is used instead.
        assertEquals("Bad Gateway", failed.get(1).getMessage());
        // JSON without the error field: no message.
        assertNull(failed.get(2).getMessage());
    }

    @Test
    public void networkFailureRejectsAndACancelledPromiseStaysSilent() {
        ManualCall offline = new ManualCall();
        ManualCall cancelled = new ManualCall();
        enqueue(offline);
        CancellablePromise<String, BeekeeperServiceException, Void> promise = enqueue(cancelled);

        // The IOException becomes a rejection that keeps the exception's message and that
        // isHttpError reports as not an HTTP error.
        offline.callback.onFailure(offline, new IOException("Unable to resolve host"));
        // Cancelled before the answer arrives, so the late success must neither resolve nor reject
        // the promise.
        promise.cancel();
        cancelled.callback.onResponse(cancelled, Response.success("too late"));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(done.isEmpty());
        assertEquals(1, failed.size());
        assertEquals("Unable to resolve host", failed.get(0).getMessage());
        assertFalse(failed.get(0).isHttpError());
        // Cancelling does not settle the promise, so it is still pending.
        assertTrue(promise.isPending());
    }
}
