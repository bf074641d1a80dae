/*
 * Retrofit declarations for uploads. There are three single-file multipart posts that differ only
 * by endpoint, and a generic multipart upload whose part names come from the caller's map. Two
 * further calls handle video: one fetches an UploadToken and one posts a RegisterVideoUpload body.
 */
package ch.beekeeper.sdk.core.client.v2;

import ch.beekeeper.sdk.core.client.v2.dto.RegisterVideoUpload;
import ch.beekeeper.sdk.core.model.FileAttachment;
import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.UploadToken;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface FileService {

    // The part name also injects a filename into the Content-Disposition header
    @Multipart
    @POST("files/chat_group_image")
    Call<Medium> uploadGroupChatAvatar(@Part("file\"; filename=\"file\" ") RequestBody file);

    @Multipart
    @POST("files/avatar")
    Call<Medium> uploadAvatar(@Part("file\"; filename=\"file\" ") RequestBody file);

    @Multipart
    @POST("files")
    Call<Medium> uploadPhoto(@Part("file\"; filename=\"file\" ") RequestBody file);

    /**
     * Same endpoint as uploadPhoto, but each map key becomes a part name and the response is
     * parsed as a FileAttachment.
     */
    @Multipart
    @POST("files")
    Call<FileAttachment> uploadFile(@PartMap Map<String, RequestBody> partMap);

    @GET("files/video/upload/token")
    Call<UploadToken> getVideoUploadToken();

    @POST("files/video/upload")
    Call<Medium> registerUploadedVideo(@Body RegisterVideoUpload registerTokenDTO);
}
