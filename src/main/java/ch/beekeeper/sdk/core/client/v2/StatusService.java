/*
 * Single Retrofit endpoint that reads a Status from GET status.
 */
package ch.beekeeper.sdk.core.client.v2;

import ch.beekeeper.sdk.core.model.Status;

import retrofit2.Call;
import retrofit2.http.GET;

public interface StatusService {

    @GET("status")
    Call<Status> getStatus();
}
