/*
 * Uploads local content URIs as photos, avatars, group avatars or generic files, and registers
 * videos that were uploaded elsewhere. Each upload first builds an UploadWrapper through
 * getUploadWrapper. It holds a streaming request body, typed from the file extension or the
 * content resolver. It also holds a MediumVersion giving the local URI and size when the image
 * bounds stream can be opened. The synchronous methods block on execute() and return the raw
 * response. The promise methods turn preparation IOExceptions into rejected promises and attach
 * the local version to the returned Medium. Of these, only uploadPhoto also stores the result in
 * Realm.
 */
package ch.beekeeper.sdk.ui.controllers;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.MimeTypeMap;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.client.v2.dto.RegisterVideoUpload;
import ch.beekeeper.sdk.core.model.FileAttachment;
import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.MediumVersion;
import ch.beekeeper.sdk.core.model.UploadToken;
import ch.beekeeper.sdk.core.realmio.CreateOrUpdateTransaction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;
import org.jdeferred.android.AndroidDeferredObject;
import org.jdeferred.impl.DeferredObject;

import retrofit2.Response;

public class UploadController extends AbstractController {

    private static final String SCHEME_FILE = "file";
    /**
     * Used when no type can be found from the extension or the resolver, or when the found type
     * cannot be parsed.
     */
    private static final String DEFAULT_MIME_TYPE = "image/jpeg";

    public UploadController(Context context) {
        super(context);
    }

    /**
     * execute() blocks until the server answers, so the caller must be on a background thread.
     */
    public Response<UploadToken> getNewVideoUploadToken() throws IOException {
        return client.files().getVideoUploadToken().execute();
    }

    public Response<Medium> uploadPhotoSynchronously(Uri fileUri) throws IOException {
        UploadWrapper uploadWrapper = getUploadWrapper(fileUri);
        Response<Medium> response = client.files().uploadPhoto(uploadWrapper.body).execute();
        // The local version is attached only on success, because Retrofit's body() is null for
        // unsuccessful responses.
        if (response.isSuccessful()) {
            response.body().setLocalVersion(uploadWrapper.mediumVersion);
        }
        return response;
    }

    public Response<FileAttachment> uploadFileSynchronously(Uri fileUri) throws IOException {
        UploadWrapper uploadWrapper = getUploadWrapper(fileUri);
        // The last path segment is URL-encoded. For example, "a b.pdf" becomes "a+b.pdf".
        String encodeName = URLEncoder.encode(fileUri.getLastPathSegment(), "ASCII");

        Map<String, RequestBody> requestBody = new HashMap<String, RequestBody>();
        // Retrofit puts a part-map key inside name="...". The embedded quotes therefore produce
        // name="file"; filename="a+b.pdf" in the multipart header.
        requestBody.put("file\"; filename=\"" + encodeName, uploadWrapper.body);

        return client.files().uploadFile(requestBody).execute();
    }

    @NonNull
    public Promise<Medium, BeekeeperServiceException, Void> uploadPhoto(Uri fileUri) {
        try {
            final UploadWrapper wrapper = getUploadWrapper(fileUri);
            // After a successful upload, the local version is set before the Medium is stored.
            // This lets the stored record carry the local URI and size next to the server's
            // versions.
            return call(client.files().uploadPhoto(wrapper.body)).done(new DoneCallback<Medium>() {
                @Override
                public void onDone(Medium result) {
                    result.setLocalVersion(wrapper.mediumVersion);
                    // The Medium is created or updated in the Realm returned by getRealm().
                    getRealm().executeTransaction(new CreateOrUpdateTransaction<Medium>(result));
                }
            });
        } catch (IOException e) {
            // Preparation errors, such as FileNotFoundException for an unopenable URI, become a
            // rejected promise rather than a thrown exception. Callers then handle every failure
            // through fail callbacks.
            DeferredObject<Medium, BeekeeperServiceException, Void> deferred = new DeferredObject<>();
            deferred.reject(new BeekeeperServiceException("Failed to upload photo", e));
            return new AndroidDeferredObject<>(deferred);
        }
    }

    @NonNull
    public Promise<Medium, BeekeeperServiceException, Void> uploadAvatar(Uri fileUri) {
        try {
            final UploadWrapper wrapper = getUploadWrapper(fileUri);
            // Unlike uploadPhoto, the avatar result is only given its local version and is not
            // written to Realm here.
            return call(client.files().uploadAvatar(wrapper.body)).done(new DoneCallback<Medium>() {
                @Override
                public void onDone(Medium result) {
                    result.setLocalVersion(wrapper.mediumVersion);
                }
            });
        } catch (IOException e) {
            DeferredObject<Medium, BeekeeperServiceException, Void> deferred = new DeferredObject<>();
            deferred.reject(new BeekeeperServiceException("Failed to upload avatar", e));
            return new AndroidDeferredObject<>(deferred);
        }
    }

    @NonNull
    public Promise<Medium, BeekeeperServiceException, Void> uploadGroupAvatar(Uri fileUri) {
        try {
            final UploadWrapper wrapper = getUploadWrapper(fileUri);
            // Same flow as uploadAvatar, but against the group chat avatar endpoint.
            return call(client.files().uploadGroupChatAvatar(wrapper.body)).done(new DoneCallback<Medium>() {
                @Override
                public void onDone(Medium result) {
                    result.setLocalVersion(wrapper.mediumVersion);
                }
            });
        } catch (IOException e) {
            DeferredObject<Medium, BeekeeperServiceException, Void> deferred = new DeferredObject<>();
            deferred.reject(new BeekeeperServiceException("Failed to upload group avatar", e));
            return new AndroidDeferredObject<>(deferred);
        }
    }

    /**
     * Pairs the request body with an optional local version. mediumVersion is null when the bounds
     * stream could not be opened.
     */
    private static class UploadWrapper {
        final RequestBody body;
        final MediumVersion mediumVersion;

        public UploadWrapper(MediumVersion mediumVersion, RequestBody body) {
            this.body = body;
            this.mediumVersion = mediumVersion;
        }
    }

    @NonNull
    private UploadWrapper getUploadWrapper(@NonNull Uri uri) throws IOException {
        ContentResolver cr = context.getContentResolver();

        // This stream stays open until writeTo reads it to the end and closes it. The content is
        // therefore read when the request is sent, not here.
        final InputStream in = cr.openInputStream(uri);
        if (in == null) {
            // A null stream from the resolver is reported as FileNotFoundException. The promise
            // methods turn this into a rejection.
            throw new FileNotFoundException();
        }

        final MediaType mediaType = getMediaType(uri, cr);

        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                byte[] buffer = new byte[200 * 1024]; // 200kB
                int read;
                // Copies up to 200 kB per read until read() returns -1 at the end of the stream.
                while ((read = in.read(buffer)) != -1) {
                    sink.write(buffer, 0, read);
                }
                in.close();
            }
        };

        // A second, separate stream is opened just to read the image dimensions, because the first
        // one is kept for the body.
        BitmapFactory.Options options = getBitmapSize(uri, context);
        MediumVersion mediumVersion = null;
        // options is null only when the stream could not be opened. For content that is not an
        // image, decoding leaves outWidth and outHeight at -1, and a version is still created with
        // those values.
        if (options != null) {
            mediumVersion = new MediumVersion();
            mediumVersion.setName("local-upload");
            mediumVersion.setUrl(uri.toString());
            mediumVersion.setHeight(options.outHeight);
            mediumVersion.setWidth(options.outWidth);
        }

        return new UploadWrapper(mediumVersion, body);

    }

    @Nullable
    private BitmapFactory.Options getBitmapSize(@NonNull Uri uri, @NonNull Context context) throws IOException {
        InputStream imageIn = context.getContentResolver().openInputStream(uri);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is decoded. No pixel memory is allocated, and only outWidth, outHeight
        // and outMimeType are filled in.
        options.inJustDecodeBounds = true;

        if (imageIn != null) {
            try {
                BitmapFactory.decodeStream(imageIn, null, options);
            } finally {
                if (imageIn != null) {
                    imageIn.close();
                }

            }
        } else {
            if (imageIn != null) {
                imageIn.close();
            }
            options = null;
        }

        return options;
    }

    private MediaType getMediaType(Uri uri, ContentResolver cr) {
        String type;

        if (SCHEME_FILE.equals(uri.getScheme())) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (type == null) {
                type = DEFAULT_MIME_TYPE;
            }

            MediaType mediaType = MediaType.parse(type);

            // MediaType.parse returns null for a malformed type string, so the default is parsed
            // instead.
            if (mediaType == null) {
                mediaType = MediaType.parse(DEFAULT_MIME_TYPE);
            }

            return mediaType;
        }

        // Non-file URIs, such as content URIs, ask the resolver for the type. A null answer falls
        // back to the default.
        type = cr.getType(uri);
        if (type == null) {
            type = DEFAULT_MIME_TYPE;
        }

        return MediaType.parse(type);
    }

    /**
     * Wraps the name, storage key, media type and size of an already uploaded video in a DTO, and
     * blocks until the server answers.
     */
    public Response<Medium> registerUploadedVideo(String fileName, String key, String mediaType, long fileSize) throws IOException {
        RegisterVideoUpload registerVideoUpload = new RegisterVideoUpload(fileName, key, mediaType, fileSize);
        return client.files().registerUploadedVideo(registerVideoUpload).execute();
    }

}
