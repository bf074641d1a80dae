/*
 * Adapts a Retrofit Call to a JDeferred promise. The call is enqueued, and a successful response
 * resolves with its body, while other responses and transport failures reject with
 * BeekeeperServiceException.
 */
package ch.beekeeper.sdk.core.client.v2;

import ch.beekeeper.sdk.core.client.v2.dto.ErrorResponse;
import ch.beekeeper.sdk.core.utils.gson.GsonUtil;

import org.jdeferred.android.AndroidDeferredObject;
import org.jdeferred.impl.DeferredObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BeekeeperServices {

    public static <T> CancellablePromise<T, BeekeeperServiceException, Void> enqueue(Call<T> call) {
        final DeferredObject<T, BeekeeperServiceException, Void> result = new DeferredObject<>();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful()) {
                    result.resolve(response.body());
                } else {
                    String message;
                    // The message is the error field of the JSON error body. Any exception here,
                    // such as a missing body, unparsable JSON or a null parse result, falls back
                    // to the HTTP reason phrase.
                    try {
                        String errorJson = response.errorBody().string();
                        ErrorResponse errorResponse = GsonUtil.createDefaultSerializer().fromJson(errorJson, ErrorResponse.class);
                        message = errorResponse.error;
                    } catch (Exception e) {
                        message = response.message();
                    }
                    result.reject(new BeekeeperServiceException(response.code(), message));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // No HTTP response exists, so the exception carries code 0 and isHttpError is
                // false.
                result.reject(new BeekeeperServiceException(t.getLocalizedMessage(), t));
            }
        });
        return new CancellableDeferredObject<>(new AndroidDeferredObject<>(result));
    }

}
