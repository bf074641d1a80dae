/*
 * Entry point to the REST API: each accessor returns a Retrofit proxy for one service interface,
 * and all of them share one Retrofit instance built on first use. Every request passes through
 * ApiRequestInterceptor, which adds JSON, user-agent and authorization headers and rewrites scheme
 * and host to the signed-in account's domain, so the base URL contributes only the path. Debug
 * builds add network logging. The injected fields must be set before the first accessor call,
 * because init reads them.
 */
package ch.beekeeper.sdk.core.client.v2;

import android.content.Context;
import android.util.Log;

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials;
import ch.beekeeper.sdk.core.config.BeekeeperConfig;
import ch.beekeeper.sdk.core.network.HttpHeaderBuilder;
import ch.beekeeper.sdk.core.utils.BeekeeperUrls;
import ch.beekeeper.sdk.core.utils.gson.GsonUtil;

import com.crashlytics.android.Crashlytics;
import com.facebook.stetho.okhttp3.StethoInterceptor;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BeekeeperClient {

    @Inject Context context;
    @Inject BeekeeperCredentials credentials;
    @Inject BeekeeperConfig config;

    private Retrofit retrofit;

    /**
     * Builds the client only once; later calls see a non-null retrofit and return at once. All
     * three timeouts are one minute.
     */
    private void init() {
        if (retrofit == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                    .addInterceptor(new ApiRequestInterceptor(context, credentials))
                    .readTimeout(1, TimeUnit.MINUTES)
                    .writeTimeout(1, TimeUnit.MINUTES)
                    .connectTimeout(1, TimeUnit.MINUTES);

            if (config.isDebug()) {
                final HttpLoggingInterceptor httpInterceptor = new HttpLoggingInterceptor();
                httpInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

                // Network interceptors see the request as it goes on the wire, so the logs include
                // the headers and URL set by ApiRequestInterceptor.
                clientBuilder.addNetworkInterceptor(httpInterceptor)
                        .addNetworkInterceptor(new StethoInterceptor());
            }

            retrofit = new Retrofit.Builder()
                    .baseUrl(BeekeeperUrls.getApiBaseUrl().toString())
                    .addConverterFactory(GsonConverterFactory.create(GsonUtil.createDefaultSerializer()))
                    .client(clientBuilder.build())
                    .build();
        }
    }

    public StreamService streams() {
        return getService(StreamService.class);
    }

    public PostService posts() {
        return getService(PostService.class);
    }

    public CommentService comments() {
        return getService(CommentService.class);
    }

    public ConversationService conversations() {
        return getService(ConversationService.class);
    }

    public FileService files() {
        return getService(FileService.class);
    }

    public ProfileService profiles() {
        return getService(ProfileService.class);
    }

    public UserService users() {
        return getService(UserService.class);
    }

    public AuthService auth() {
        return getService(AuthService.class);
    }

    public ConfigService config() {
        return getService(ConfigService.class);
    }

    public NotificationService notifications() {
        return getService(NotificationService.class);
    }

    public StatusService status() {
        return getService(StatusService.class);
    }

    public SyncService sync() {
        return getService(SyncService.class);
    }

    public PushNotificationService pushNotifications() {
        return getService(PushNotificationService.class);
    }

    public NavigationExtensionService extensions() {
        return getService(NavigationExtensionService.class);
    }

    public TranslationService translations() {
        return getService(TranslationService.class);
    }

    /**
     * Each accessor call produces a fresh proxy from retrofit.create, while the shared client and
     * interceptor stay the same.
     */
    private <T> T getService(Class<T> clazz) {
        init();
        return retrofit.create(clazz);
    }

    private static class ApiRequestInterceptor implements Interceptor {

        private static final String TAG = ApiRequestInterceptor.class.getName();

        private final BeekeeperCredentials credentials;
        /**
         * One builder is reused for every request, and intercept overwrites its authorization
         * value each time it runs.
         */
        private final HttpHeaderBuilder headerBuilder;

        public ApiRequestInterceptor(Context context, BeekeeperCredentials credentials) {
            this.credentials = credentials;

            this.headerBuilder = new HttpHeaderBuilder(context)
                    .acceptJson()
                    .userAgent();
        }

        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            // The token is read per request, so a changed token is used without rebuilding the
            // client.
            headerBuilder.authorization(credentials.getToken());
            Request oldRequest = chain.request();
            Request.Builder requestBuilder = oldRequest.newBuilder();
            for (Map.Entry<String, String> header : headerBuilder.build().entrySet()) {
                // addHeader appends, so these headers are added alongside any the request already
                // carries.
                requestBuilder = requestBuilder.addHeader(header.getKey(), header.getValue());
            }

            // Redirect the request to the domain of the signed-in account
            HttpUrl newUrl = oldRequest.url().newBuilder()
                    .scheme(BeekeeperUrls.getUrlSchemeForDomainName(credentials.getDomainName()))
                    .host(credentials.getDomainName())
                    .build();

            final Request newRequest = requestBuilder.url(newUrl).build();
            // On failure the request is logged to Crashlytics and the same exception is rethrown,
            // so callers still see the error. Because the try body throws only IOException or
            // unchecked exceptions, rethrowing e compiles without widening the throws clause.
            try {
                return chain.proceed(newRequest);
            } catch (Exception e) {
                logRequestException(newRequest);
                throw e;
            }
        }

        private static void logRequestException(Request request) {
            Crashlytics.log(Log.DEBUG, TAG, request.method() + " request to " + request.url() + " failed");

            final Headers headers = request.headers();
            for (int i = 0; i < headers.size(); i++) {
                Crashlytics.log(Log.DEBUG, TAG, "Header: " + headers.name(i) + ", Value: " + shortenLogValue(headers.value(i)));
            }

            // contentLength can throw IOException, in which case only the content type is logged.
            if (request.body() != null) {
                try {
                    Crashlytics.log(Log.DEBUG, TAG, "Body: " + request.body().contentLength() + " bytes of type " + request.body().contentType());
                } catch (IOException e) {
                    Crashlytics.log(Log.DEBUG, TAG, "Body: unknown length body of type " + request.body().contentType());
                }
            }
        }

        /**
         * Keeps at most five characters: "abcdefgh" is logged as "abcde...", "abc" stays "abc",
         * and null becomes the text "null".
         */
        private static String shortenLogValue(String value) {
            if (value == null) {
                value = "null";
            } else if (value.length() > 5) {
                value = value.substring(0, 5) + "...";
            }
            return value;
        }
    }
}
