/*
 * Background service that posts page-view events. The static sendPageView helper packs a client id
 * and URL into an Intent, and onStartCommand unpacks them and enqueues a Retrofit POST. A counter
 * of requests in flight stops the service once every started request has answered or failed.
 * onCreate builds the shared Retrofit client that each request uses.
 */
package ch.beekeeper.sdk.core.authentication;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import ch.beekeeper.sdk.core.network.HttpHeaderBuilder;
import ch.beekeeper.sdk.core.utils.gson.GsonUtil;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AnalyticsService extends Service {

    private static final String EXTRA_CLIENT_ID = "clientId";
    private static final String EXTRA_URL = "url";
    private static final String API_BASE_URL = "https://analytics.services.example/api/v1/";

    /**
     * Static, so it is rebuilt each time the service is created, and sendPageView reads it
     * afterwards.
     */
    private static Retrofit retrofit;

    /**
     * Requests still in flight; the service stops itself only when this drops back to zero.
     */
    private int activeRequests = 0;

    @Override
    public void onCreate() {
        super.onCreate();

        final Headers headers = Headers.of(new HttpHeaderBuilder(this)
                .acceptJson()
                .userAgent()
                .build());

        final OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // headers() replaces every header on the outgoing request with the
                        // JSON-accept and user-agent set built once in onCreate.
                        Request.Builder requestBuilder = chain.request().newBuilder().headers(headers);
                        return chain.proceed(requestBuilder.build());
                    }
                })
                .build();

        retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(API_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(GsonUtil.createDefaultSerializer()))
                .build();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String clientId = intent.getStringExtra(EXTRA_CLIENT_ID);
        final String url = intent.getStringExtra(EXTRA_URL);
        sendPageView(clientId, url);
        // If the process dies before the service stops, the system restarts it and redelivers this
        // intent, so the page view is sent again.
        return START_REDELIVER_INTENT;
    }

    /**
     * Example: two page views arrive and the count goes to 2. The first reply drops it to 1, so
     * the service keeps running. The second reply drops it to 0 and stopSelf runs. Success and
     * failure are treated alike.
     */
    private void sendPageView(String clientId, String url) {
        increaseRequestCount();
        AnalyticsDTO analyticsDTO = new AnalyticsDTO(clientId, url);
        retrofit.create(AnalyticsAPI.class).sendPageView(analyticsDTO).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, retrofit2.Response<Void> response) {
                decreaseRequestCountAndStopIfIdle();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                decreaseRequestCountAndStopIfIdle();
            }
        });
    }

    private void increaseRequestCount() {
        activeRequests++;
    }

    private void decreaseRequestCountAndStopIfIdle() {

        activeRequests--;

        if (activeRequests == 0) {
            stopSelf();
        }
    }

    public static void sendPageView(Context context, String clientId, String url) {
        Intent tracking = new Intent(context, AnalyticsService.class);
        tracking.putExtra(EXTRA_CLIENT_ID, clientId);
        tracking.putExtra(EXTRA_URL, url);
        context.startService(tracking);
    }
}
