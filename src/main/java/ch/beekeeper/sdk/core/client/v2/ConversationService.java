/*
 * Retrofit declarations for conversations. They cover listing by folder with paging, lookup by id
 * or username, creation, group management, mute and archive state, folder-wide archive and read
 * flags, and paged messages. Several methods share one URL and differ only by HTTP method or
 * request body.
 */
package ch.beekeeper.sdk.core.client.v2;

import android.support.annotation.Nullable;

import ch.beekeeper.sdk.core.client.v2.dto.CreateConversation;
import ch.beekeeper.sdk.core.client.v2.dto.GroupConversationImageUpdate;
import ch.beekeeper.sdk.core.client.v2.dto.MutingOption;
import ch.beekeeper.sdk.core.client.v2.dto.RenamedConversation;
import ch.beekeeper.sdk.core.model.Conversation;
import ch.beekeeper.sdk.core.model.GroupMember;
import ch.beekeeper.sdk.core.model.Message;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ConversationService {

    String PATH_CONVERSATION_ID = "conversationId";
    String PATH_USER_ID = "userId";
    String PATH_ID_USERNAME = "username";

    String QUERY_ARG_LIMIT = "limit";
    String QUERY_ARG_BEFORE = "before";
    String QUERY_ARG_OFFSET = "offset";
    String QUERY_FOLDER = "folder";

    /**
     * limit is always sent, while a null folder is left out of the query.
     */
    @GET("conversations")
    Call<List<Conversation>> getAll(@Query(QUERY_FOLDER) String folder,
                                    @Query(QUERY_ARG_LIMIT) int limit);

    /**
     * Retrofit leaves out a null query value, so passing null for before gives the same request as
     * the two-argument getAll.
     */
    @GET("conversations")
    Call<List<Conversation>> getAll(@Query(QUERY_FOLDER) String folder,
                                    @Query(QUERY_ARG_LIMIT) int limit,
                                    @Query(QUERY_ARG_BEFORE) @Nullable String before);

    @GET("conversations/by_user/{" + PATH_ID_USERNAME + "}")
    Call<Conversation> getByUsername(@Path(PATH_ID_USERNAME) String username);

    @GET("conversations/{" + PATH_CONVERSATION_ID + "}")
    Call<Conversation> get(@Path(PATH_CONVERSATION_ID) int conversationId);

    @POST("conversations")
    Call<Conversation> create(@Body CreateConversation conversation);

    /**
     * rename and updateGroupImage both PUT to the same conversation URL; only the body,
     * RenamedConversation or GroupConversationImageUpdate, tells them apart.
     */
    @PUT("conversations/{" + PATH_CONVERSATION_ID + "}")
    Call<Conversation> rename(@Path(PATH_CONVERSATION_ID) int conversationId,
                              @Body RenamedConversation renamedConversation);

    @PUT("conversations/{" + PATH_CONVERSATION_ID + "}")
    Call<Conversation> updateGroupImage(@Path(PATH_CONVERSATION_ID) int conversationId,
                                        @Body GroupConversationImageUpdate groupImageUpdate);

    @POST("conversations/{" + PATH_CONVERSATION_ID + "}/leave")
    Call<Void> leave(@Path(PATH_CONVERSATION_ID) int conversationId);

    /**
     * mute sends a MutingOption body with POST, while unmute is a bodyless DELETE on the same
     * path.
     */
    @POST("conversations/{" + PATH_CONVERSATION_ID + "}/mute")
    Call<Conversation> mute(@Path(PATH_CONVERSATION_ID) int conversationId,
                            @Body MutingOption unit);

    /**
     * offset and limit page through members; for example, offset 40 with limit 20 asks for the
     * third page of twenty.
     */
    @GET("conversations/{" + PATH_CONVERSATION_ID + "}/members")
    Call<List<GroupMember>> getGroupMembers(@Path(PATH_CONVERSATION_ID) int conversationId,
                                            @Query(QUERY_ARG_OFFSET) int offset,
                                            @Query(QUERY_ARG_LIMIT) int limit);

    /**
     * addGroupMember and makeAdmin share this PUT path. addGroupMember has no body parameter,
     * while makeAdmin sends a GroupMember body and expects no response content.
     */
    @PUT("conversations/{" + PATH_CONVERSATION_ID + "}/members/{" + PATH_USER_ID + "}")
    Call<GroupMember> addGroupMember(@Path(PATH_CONVERSATION_ID) int conversationId,
                                     @Path(PATH_USER_ID) String userToAdd);

    @PUT("conversations/{" + PATH_CONVERSATION_ID + "}/members/{" + PATH_USER_ID + "}")
    Call<Void> makeAdmin(@Path(PATH_CONVERSATION_ID) int conversationId,
                         @Path(PATH_USER_ID) String memberToPromote,
                         @Body GroupMember unit);

    @DELETE("conversations/{" + PATH_CONVERSATION_ID + "}/members/{" + PATH_USER_ID + "}")
    Call<Void> removeFromGroup(@Path(PATH_CONVERSATION_ID) int conversationId,
                               @Path(PATH_USER_ID) String userToRemove);

    @DELETE("conversations/{" + PATH_CONVERSATION_ID + "}/mute")
    Call<Conversation> unmute(@Path(PATH_CONVERSATION_ID) int conversationId);

    /**
     * archive and unarchive use the same path, POST for archive and DELETE for unarchive.
     */
    @POST("conversations/{" + PATH_CONVERSATION_ID + "}/archive")
    Call<Conversation> archive(@Path(PATH_CONVERSATION_ID) int conversationId);

    @DELETE("conversations/{" + PATH_CONVERSATION_ID + "}/archive")
    Call<Conversation> unarchive(@Path(PATH_CONVERSATION_ID) int conversationId);

    /**
     * The folder string is placed in the {conversationId} segment, so folder "inbox" gives
     * conversations/inbox/archive_all. The same holds for unarchiveAll, markAllAsRead and
     * markAllAsUnread.
     */
    @POST("conversations/{" + PATH_CONVERSATION_ID + "}/archive_all")
    Call<Void> archiveAll(@Path(PATH_CONVERSATION_ID) String folder);

    @DELETE("conversations/{" + PATH_CONVERSATION_ID + "}/archive_all")
    Call<Void> unarchiveAll(@Path(PATH_CONVERSATION_ID) String folder);

    @POST("conversations/{" + PATH_CONVERSATION_ID + "}/read_all")
    Call<Void> markAllAsRead(@Path(PATH_CONVERSATION_ID) String folder);

    @DELETE("conversations/{" + PATH_CONVERSATION_ID + "}/read_all")
    Call<Void> markAllAsUnread(@Path(PATH_CONVERSATION_ID) String folder);

    /**
     * Four overloads cover the optional limit and before parameters. Each sends only the query
     * values it declares, so the last one gives conversations/{id}/messages?limit=20&before=X.
     */
    @GET("conversations/{" + PATH_CONVERSATION_ID + "}/messages")
    Call<List<Message>> getMessages(@Path(PATH_CONVERSATION_ID) int conversationId);

    @GET("conversations/{" + PATH_CONVERSATION_ID + "}/messages")
    Call<List<Message>> getMessages(@Path(PATH_CONVERSATION_ID) int conversationId,
                             @Query(QUERY_ARG_LIMIT) int limit);

    @GET("conversations/{" + PATH_CONVERSATION_ID + "}/messages")
    Call<List<Message>> getMessages(@Path(PATH_CONVERSATION_ID) int conversationId,
                             @Query(QUERY_ARG_BEFORE) String before);

    @GET("conversations/{" + PATH_CONVERSATION_ID + "}/messages")
    Call<List<Message>> getMessages(@Path(PATH_CONVERSATION_ID) int conversationId,
                             @Query(QUERY_ARG_LIMIT) int limit,
                             @Query(QUERY_ARG_BEFORE) String before);

    /**
     * The full Message is serialized as the body, and the returned Message is parsed from the
     * response.
     */
    @POST("conversations/{" + PATH_CONVERSATION_ID + "}/messages")
    Call<Message> createMessage(@Path(PATH_CONVERSATION_ID) int conversationId,
                                @Body Message message);

    /**
     * Bodyless POST for a single conversation; markAllAsRead does the same for a folder.
     */
    @POST("conversations/{" + PATH_CONVERSATION_ID + "}/read")
    Call<Void> markAsRead(@Path(PATH_CONVERSATION_ID) int conversationId);

}
