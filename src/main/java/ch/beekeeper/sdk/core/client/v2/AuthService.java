/*
 * Retrofit declaration of the logout call, a POST that carries device and app ids as query
 * parameters and is answered with a LoginToken.
 */
package ch.beekeeper.sdk.core.client.v2;

import ch.beekeeper.sdk.core.model.LoginToken;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AuthService {

    String QUERY_ARG_DEVICE_ID = "deviceid";
    String QUERY_ARG_APP_ID = "appid";

    @POST("logout")
    Call<LoginToken> logout(@Query(QUERY_ARG_DEVICE_ID) String deviceId,
    					    @Query(QUERY_ARG_APP_ID) String appId);
}
