/*
 * Retrofit declarations for comments. Listing and creating live under a post's path, while update,
 * delete, like, unlike, report and listing likers address a comment by its own id. Each method
 * returns an unexecuted Call, to be run for example through BeekeeperServices.enqueue.
 */
package ch.beekeeper.sdk.core.client.v2;

import ch.beekeeper.sdk.core.client.v2.dto.CreateComment;
import ch.beekeeper.sdk.core.client.v2.dto.EditComment;
import ch.beekeeper.sdk.core.model.Comment;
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

public interface CommentService {

    String PATH_POST_ID = "postId";
    String PATH_COMMENT_ID = "commentId";
    String QUERY_ARG_LIMIT = "limit";

    /**
     * limit is always sent, since an int query parameter cannot be null.
     */
    @GET("posts/{" + PATH_POST_ID + "}/comments")
    Call<List<Comment>> getAll(@Path(PATH_POST_ID) int postId,
                               @Query(QUERY_ARG_LIMIT) int limit);

    @POST("posts/{" + PATH_POST_ID + "}/comments")
    Call<Comment> create(@Path(PATH_POST_ID) int postId,
                         @Body CreateComment createComment);

    @PUT("comments/{" + PATH_COMMENT_ID + "}")
    Call<Comment> update(@Path(PATH_COMMENT_ID) int commentId,
                         @Body EditComment editComment);

    /**
     * The argument fills the comment id path segment, so a comment id must be passed here.
     */
    @DELETE("comments/{" + PATH_COMMENT_ID + "}")
    Call<Void> delete(@Path(PATH_COMMENT_ID) int postId);

    @POST("comments/{" + PATH_COMMENT_ID + "}/like")
    Call<Comment> like(@Path(PATH_COMMENT_ID) int commentId);

    @POST("comments/{" + PATH_COMMENT_ID + "}/report")
    Call<Comment> report(@Path(PATH_COMMENT_ID) int commentId);

    /**
     * Same path as like but with DELETE; both return a Comment.
     */
    @DELETE("comments/{" + PATH_COMMENT_ID + "}/like")
    Call<Comment> unlike(@Path(PATH_COMMENT_ID) int commentId);

    @GET("comments/{" + PATH_COMMENT_ID + "}/likes")
    Call<List<Profile>> getLikes(@Path(PATH_COMMENT_ID) int commentId);

}
