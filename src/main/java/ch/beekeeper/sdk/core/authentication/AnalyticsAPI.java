/*
 * Retrofit declaration of one POST to analytics carrying an AnalyticsDTO body.
 */
package ch.beekeeper.sdk.core.authentication;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AnalyticsAPI {
    @POST("analytics")
    Call<Void> sendPageView(@Body AnalyticsDTO analyticsDTO);
}
