/*
 * Declares Retrofit endpoints for the current user under users/me (read, update, password change)
 * and for reading another user by id.
 */
package ch.beekeeper.sdk.core.client.v2;

import ch.beekeeper.sdk.core.client.v2.dto.PasswordUpdate;
import ch.beekeeper.sdk.core.model.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface UserService {

    String PATH_USER_ID = "userId";

    @GET("users/me")
    Call<User> getCurrentUser();

    @PUT("users/me")
    Call<User> updateCurrentUser(@Body User user);

    /**
     * Sends the old and new password as a PasswordUpdate body; the Void Call has no response body.
     */
    @PUT("users/me/password")
    Call<Void> updatePassword(@Body PasswordUpdate passwordUpdate);

    @GET("users/{" + PATH_USER_ID + "}")
    Call<User> get(@Path(PATH_USER_ID) int id);

}
