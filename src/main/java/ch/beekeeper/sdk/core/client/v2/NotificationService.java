/*
 * Retrofit declarations for notifications: a list limited by count, optionally continued before a
 * given value, and a bodyless POST marking all of them opened.
 */
package ch.beekeeper.sdk.core.client.v2;

import android.support.annotation.Nullable;

import ch.beekeeper.sdk.core.model.Notification;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface NotificationService {

    String QUERY_ARG_LIMIT = "limit";
    String QUERY_ARG_BEFORE = "before";

    @GET("notifications")
    Call<List<Notification>> getNotifications(@Query(QUERY_ARG_LIMIT) int limit);

    /**
     * A null before is omitted from the query, which matches the one-argument overload.
     */
    @GET("notifications")
    Call<List<Notification>> getNotifications(@Query(QUERY_ARG_LIMIT) int limit,
    						                  @Query(QUERY_ARG_BEFORE) @Nullable String before);

    @POST("notifications/opened")
    Call<Void> markAllOpened();

}
