/*
 * Fetches a Sync from GET sync with the cursor sent as after; Retrofit omits after when the cursor
 * is null.
 */
package ch.beekeeper.sdk.core.client.v2;

import ch.beekeeper.sdk.core.model.Sync;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SyncService {

    String QUERY_ARG_AFTER = "after";

    @GET("sync")
    Call<Sync> getSync(@Query(QUERY_ARG_AFTER) String cursor);

}
