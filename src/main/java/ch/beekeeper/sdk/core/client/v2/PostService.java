/*
 * Declares the Retrofit endpoints for posts: paged stream listings, a filtered listing, likers,
 * single-post reads and edits, and per-post actions such as like, subscribe, vote and report. Each
 * method only builds a Call, which runs when it is executed or enqueued. The name constants fill
 * both the URL placeholders and the @Path and @Query annotations, so the two stay matched.
 */
package ch.beekeeper.sdk.core.client.v2;

import ch.beekeeper.sdk.core.client.v2.dto.CreatePost;
import ch.beekeeper.sdk.core.client.v2.dto.EditPost;
import ch.beekeeper.sdk.core.model.Post;
import ch.beekeeper.sdk.core.model.Profile;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PostService {

    String PATH_POST_ID = "postId";
    String PATH_OPTION_ID = "optionId";
    String PATH_STREAM_ID = "streamId";

    String QUERY_ARG_BEFORE = "before";
    String QUERY_ARG_LIMIT = "limit";
    /**
     * Has the same value as QUERY_ARG_LIMIT, so the commentsLimit of get goes out as the limit
     * parameter: get(7, 3) requests posts/7?limit=3.
     */
    String QUERY_ARG_COMMENTS_LIMIT = "limit";
    String QUERY_ARG_LABELS = "labels";

    /**
     * Already percent-encoded and written straight into the relative URL of getPending, so it is
     * sent as given; any edit must stay in encoded form.
     */
    String QUERY_FILTER_PENDING_POSTS = "%7B%22status%22%3A%5B%22prepared%22%5D%2C%22type%22%3A%22normal%22%7D";

    @GET("streams/{" + PATH_STREAM_ID + "}/posts")
    Call<List<Post>> getAll(@Path(PATH_STREAM_ID) int streamId, @Query(QUERY_ARG_LABELS) String labels, @Query(QUERY_ARG_LIMIT) int limit);

    @GET("streams/{" + PATH_STREAM_ID + "}/posts")
    Call<List<Post>> getAll(@Path(PATH_STREAM_ID) int streamId, @Query(QUERY_ARG_LABELS) String labels, @Query(QUERY_ARG_BEFORE) String before, @Query(QUERY_ARG_LIMIT) int limit);

    @GET("streams/{" + PATH_STREAM_ID + "}/posts?filter=" + QUERY_FILTER_PENDING_POSTS)
    Call<List<Post>> getPending(@Path(PATH_STREAM_ID) int streamId);

    @GET("posts/{" + PATH_POST_ID + "}/likes")
    Call<List<Profile>> getLikes(@Path(PATH_POST_ID) int postId);

    @GET("posts/{" + PATH_POST_ID + "}")
    Call<Post> get(@Path(PATH_POST_ID) int postId);

    @GET("posts/{" + PATH_POST_ID + "}")
    Call<Post> get(@Path(PATH_POST_ID) int postId, @Query(QUERY_ARG_COMMENTS_LIMIT) int commentsLimit);

    @POST("streams/{" + PATH_STREAM_ID + "}/posts")
    Call<Post> create(@Path(PATH_STREAM_ID) int streamId, @Body CreatePost post);

    @PUT("posts/{" + PATH_POST_ID + "}")
    Call<Post> update(@Path(PATH_POST_ID) int postId, @Body EditPost post);

    @DELETE("posts/{" + PATH_POST_ID + "}")
    Call<Void> delete(@Path(PATH_POST_ID) int postId);

    @POST("posts/{" + PATH_POST_ID + "}/like")
    Call<Post> like(@Path(PATH_POST_ID) int postId);

    @DELETE("posts/{" + PATH_POST_ID + "}/like")
    Call<Post> unlike(@Path(PATH_POST_ID) int postId);

    @POST("posts/{" + PATH_POST_ID + "}/subscribe")
    Call<Post> subscribe(@Path(PATH_POST_ID) int postId);

    @DELETE("posts/{" + PATH_POST_ID + "}/subscribe")
    Call<Post> unsubscribe(@Path(PATH_POST_ID) int postId);

    @POST("posts/{" + PATH_POST_ID + "}/vote/{" + PATH_OPTION_ID + "}")
    Call<Post> vote(@Path(PATH_POST_ID) int postId, @Path(PATH_OPTION_ID) int optionId);

    @POST("posts/{" + PATH_POST_ID + "}/report")
    Call<Post> report(@Path(PATH_POST_ID) int postId);

}
