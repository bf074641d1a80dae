/*
 * Declares two Retrofit lookups that fetch the translation of one post or one comment, with the
 * target language sent as the language query parameter.
 */
package ch.beekeeper.sdk.core.client.v2;

import ch.beekeeper.sdk.core.model.CommentTranslation;
import ch.beekeeper.sdk.core.model.PostTranslation;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TranslationService {

    String PATH_POST_ID = "postId";
    String PATH_COMMENT_ID = "commentId";

    String QUERY_ARG_LANGUAGE = "language";

    @GET("translations/post/{" + PATH_POST_ID + "}")
    Call<PostTranslation> getPostTranslation(@Path(PATH_POST_ID) int postId, @Query(QUERY_ARG_LANGUAGE) String language);

    /**
     * Same shape as the post lookup, but under translations/comment, with the comment id filling
     * the path.
     */
    @GET("translations/comment/{" + PATH_COMMENT_ID + "}")
    Call<CommentTranslation> getCommentTranslation(@Path(PATH_COMMENT_ID) int commentId, @Query(QUERY_ARG_LANGUAGE) String language);

}
