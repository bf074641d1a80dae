/*
 * This interface pairs a Retrofit call for a single value with the handler that processes its
 * response.
 */
package ch.beekeeper.sdk.core.data;

import ch.beekeeper.sdk.core.utils.ResponseHandler;

import retrofit2.Call;

public interface UpdateHandle<T> {

    /**
     * This supplies the request whose response getResponseHandler handles.
     */
    Call<T> getCall();

    ResponseHandler<T> getResponseHandler();

}
