package ch.beekeeper.sdk.core.client.v2;

import ch.beekeeper.sdk.core.model.ConfigObject;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ConfigService {

    /**
     * Relative path resolved against the API base; the interceptor then rewrites the host.
     */
    @GET("config")
    Call<ConfigObject> getConfig();

}
