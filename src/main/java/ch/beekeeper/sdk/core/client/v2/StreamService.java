/*
 * Declares the Retrofit endpoints for streams: listing all of them, reading one, subscribing and
 * unsubscribing, and label suggestions within one stream. Subscribe and unsubscribe use the same
 * path, with POST and DELETE.
 */
package ch.beekeeper.sdk.core.client.v2;

import ch.beekeeper.sdk.core.model.Stream;
import ch.beekeeper.sdk.core.model.Suggestion;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface StreamService {

    String PATH_STREAM_ID = "streamId";

    String QUERY_ARG_SUGGEST_QUERY = "q";

    @GET("streams")
    Call<List<Stream>> getAll();

    @GET("streams/{" + PATH_STREAM_ID + "}")
    Call<Stream> get(@Path(PATH_STREAM_ID) int streamId);

    @POST("streams/{" + PATH_STREAM_ID + "}/subscribe")
    Call<Stream> subscribe(@Path(PATH_STREAM_ID) int streamId);

    @DELETE("streams/{" + PATH_STREAM_ID + "}/subscribe")
    Call<Stream> unsubscribe(@Path(PATH_STREAM_ID) int streamId);

    /**
     * The text goes out as q: getLabelSuggestions(4, "ne") requests streams/4/labels/suggest?q=ne.
     */
    @GET("streams/{" + PATH_STREAM_ID + "}/labels/suggest")
    Call<List<Suggestion>> getLabelSuggestions(@Path(PATH_STREAM_ID) int streamId, @Query(QUERY_ARG_SUGGEST_QUERY) String query);

}
