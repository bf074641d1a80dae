/*
 * This interface describes how a list is loaded over Retrofit. It provides an initial call plus an
 * optional fetch-more call, each with an optional handler for its response.
 */
package ch.beekeeper.sdk.core.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.beekeeper.sdk.core.utils.ResponseHandler;

import java.util.List;

import retrofit2.Call;

public interface ListUpdateHandle<T> {

    /**
     * A null handler means the initial response gets no custom handling.
     */
    @Nullable
    ResponseHandler<List<T>> getInitialResponseHandler();

    @NonNull
    Call<List<T>> getInitialCall();

    @Nullable
    ResponseHandler<List<T>> getFetchMoreResponseHandler();

    /**
     * A null call means there is nothing further to fetch.
     */
    @Nullable
    Call<List<T>> getFetchMoreCall();

}
