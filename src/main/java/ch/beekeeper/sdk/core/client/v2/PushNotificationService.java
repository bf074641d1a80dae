/*
 * Sends a Device with PUT to devices; the Void Call gives no body to read.
 */
package ch.beekeeper.sdk.core.client.v2;

import ch.beekeeper.sdk.core.client.v2.dto.Device;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;

public interface PushNotificationService {

    @PUT("devices")
    Call<Void> register(@Body Device device);

}
