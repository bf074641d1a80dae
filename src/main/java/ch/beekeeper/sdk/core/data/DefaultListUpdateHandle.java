/*
 * This is a base ListUpdateHandle that leaves only getInitialCall for subclasses to supply. The
 * fetch-more call and both response handlers default to null, meaning no paging request and no
 * custom handling.
 */
package ch.beekeeper.sdk.core.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.beekeeper.sdk.core.utils.ResponseHandler;

import java.util.List;

import retrofit2.Call;

public abstract class DefaultListUpdateHandle<T> implements ListUpdateHandle<T> {

    @NonNull
    @Override
    public Call<List<T>> getFetchMoreCall() {
        // By default, fetchMore is null
        return null;
    }

    @Nullable
    @Override
    public ResponseHandler<List<T>> getInitialResponseHandler() {
        return null;
    }

    @Nullable
    @Override
    public ResponseHandler<List<T>> getFetchMoreResponseHandler() {
        return null;
    }
}
