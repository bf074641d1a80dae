/*
 * Android background service that turns FileUpload rows in Realm into uploaded media.
 * FileUploadProcessor selects the rows with pending, uploaded or canceled status, lowest sequence
 * first, and handles one row per process call. An image is compressed, uploaded synchronously and
 * stored as a Medium in a single pass. A video goes through several passes keyed by status: one
 * starts an asynchronous multipart upload, a later one registers the uploaded file and shows a
 * notification, and a canceled upload is stopped. Each status change is written in its own Realm
 * transaction, and handled failures mark the row failed and delete any processed file.
 */
package ch.beekeeper.sdk.ui.services.upload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.model.FileUpload;
import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.MediumWrapper;
import ch.beekeeper.sdk.core.model.NameValuePair;
import ch.beekeeper.sdk.core.model.PostDraft;
import ch.beekeeper.sdk.core.model.UploadToken;
import ch.beekeeper.sdk.core.realmio.SafeTransaction;
import ch.beekeeper.sdk.core.util.Destroyable;
import ch.beekeeper.sdk.core.utils.FileUtils;
import ch.beekeeper.sdk.core.utils.RealmUtils;
import ch.beekeeper.sdk.core.utils.compressors.Compressor;
import ch.beekeeper.sdk.core.utils.compressors.ImageCompressor;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.controllers.UploadController;
import ch.beekeeper.sdk.ui.services.BackgroundRealmService;
import ch.beekeeper.sdk.ui.utils.IntentUtils;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.IOException;

import net.gotev.uploadservice.MultipartUploadRequest;
import net.gotev.uploadservice.UploadNotificationConfig;
import net.gotev.uploadservice.UploadService;

import retrofit2.Response;

/**
 * Background service that compresses and uploads images and uploads videos.
 */
public class FileUploadService extends BackgroundRealmService<FileUpload> {

    /**
     * Fixed id shared by the uploaded-video notification and clearNotifications, so each new
     * notification replaces the previous one and a single cancel removes it.
     */
    private static final int NOTIFICATION_ID = 51;

    public FileUploadService() {
        super(FileUploadService.class.getSimpleName());
    }

    @Override
    protected BackgroundProcessor<FileUpload> createProcessor(Context context) {
        return new FileUploadProcessor(context);
    }

    /**
     * Starts the service with an intent that carries no extras.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, FileUploadService.class));
    }

    public static void clearNotifications(Context context) {
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Unchecked, so it can leave processVideoUpload without a throws clause; process maps it to
     * error type 1 and all other handled failures to 0.
     */
    private static class FileTooBigException extends RuntimeException {
    }

    private static class FileUploadProcessor implements BackgroundProcessor<FileUpload>, Destroyable {

        private static final String SCHEME_FILE = "file";
        private static final String SCHEME_CONTENT = "content";
        private final Context context;
        private final UploadController uploadController;

        private FileUploadProcessor(Context context) {
            this.context = context;
            this.uploadController = new UploadController(context);
        }

        @Override
        public RealmResults<FileUpload> getItemsToProcess(Realm realm) {
            return realm.where(FileUpload.class)
                    .equalTo("status", FileUpload.STATUS_PENDING)
                    .or()
                    .equalTo("status", FileUpload.STATUS_UPLOADED)
                    .or()
                    .equalTo("status", FileUpload.STATUS_CANCELED)
                    .findAllSorted("sequence", Sort.ASCENDING);
        }

        @Override
        public boolean process(Realm realm, final FileUpload fileUpload) {
            try {
                if (fileUpload.isVideo()) {
                    processVideo(realm, fileUpload);
                } else {
                    processImage(realm, fileUpload);
                }
                return true;
            } catch (FileTooBigException e) {
                // Error type 1 marks a file that exceeds the upload's size limit.
                markAsFailed(realm, fileUpload, 1);
            } catch (IOException | Compressor.CompressionException | BeekeeperServiceException e) {
                markAsFailed(realm, fileUpload, 0);
            }

            deleteFileIfExists(fileUpload.getProcessedFile());
            return false;
        }

        private void processVideo(Realm realm, FileUpload fileUpload) throws IOException, BeekeeperServiceException {
            // A video row is visited more than once: status 0 starts the upload, 2 registers and
            // announces it, and 5 cleans up a cancellation.
            switch (fileUpload.getStatus()) {
                case 0:
                    processVideoUpload(realm, fileUpload);
                    break;
                case 2:
                    registerUploadedVideo(realm, fileUpload);
                    showUploadedVideoNotification(realm, fileUpload);
                    break;
                case 5:
                    cleanupCanceled(realm, fileUpload);
                    break;
                default:
                    throw new IllegalStateException("Unexpected status: " + fileUpload.getStatus());
            }
        }

        private void processVideoUpload(Realm realm, FileUpload fileUpload) throws IOException, BeekeeperServiceException {
            // Written before the size check, so a file that is too big is briefly marked uploading
            // before process marks it failed.
            updateFileUploadStatus(realm, fileUpload, FileUpload.STATUS_UPLOADING);

            if (getFileSize(fileUpload) > fileUpload.getMaxFileSize()) {
                throw new FileTooBigException();
            }

            UploadToken uploadToken = getNewUploadToken();
            // The row's id doubles as the upload id, which cleanupCanceled later passes to
            // UploadService.stopUpload.
            MultipartUploadRequest request = new MultipartUploadRequest(context, fileUpload.getId(), uploadToken.getUploadUrl());
            // The form fields from the token are copied as multipart parameters alongside the
            // file.
            for (NameValuePair pair : uploadToken.getFormData()) {
                request = request.addParameter(pair.getName(), pair.getValue());
            }

            UploadNotificationConfig notificationConfig = new UploadNotificationConfig()
                    .setTitle(context.getString(R.string.message_uploading_video))
                    .setAutoClearOnCancel(true)
                    .setAutoClearOnError(true)
                    .setAutoClearOnSuccess(true)
                    .setClickIntent(getClickIntent(realm, fileUpload));

            String filePath = getFilePathForUpload(fileUpload);
            // startUpload hands the request to the upload library and returns, so the upload's
            // outcome is not yet known when process returns true.
            request.setUtf8Charset()
                    .addFileToUpload(filePath, "file", fileUpload.getFileName(), fileUpload.getMimeType())
                    .setNotificationConfig(notificationConfig)
                    .setMaxRetries(3)
                    .startUpload();
        }

        @Nullable
        private Intent getClickIntent(Realm realm, FileUpload fileUpload) {
            PostDraft postDraft = realm.where(PostDraft.class)
                    .equalTo(RealmUtils.linkedFields("mediumWrappers", "fileUpload", "id"), fileUpload.getId())
                    .findFirst();
            if (postDraft == null) {
                return null;
            }

            return IntentUtils.createComposerIntent(context, postDraft.getStreamId(), postDraft.getId());
        }


        /**
         * Uses the processed copy's length when one exists and falls back to the size read from
         * the original Uri.
         */
        private long getFileSize(FileUpload fileUpload) throws IOException {
            File file = fileUpload.getProcessedFile();
            return file != null ? file.length() : FileUtils.getSize(context, fileUpload.getOriginalUri());
        }

        private static String getFilePathForUpload(FileUpload fileUpload) throws IOException {
            File processedFile = fileUpload.getProcessedFile();

            if (processedFile != null) {
                return processedFile.getAbsolutePath();
            }

            Uri newFile = fileUpload.getOriginalUri();
            if (SCHEME_FILE.equals(newFile.getScheme())) {
                return newFile.getPath();
            } else if (SCHEME_CONTENT.equals(newFile.getScheme())) {
                return newFile.toString();
            } else {
                throw new IOException("Unsupported scheme: " + newFile.getScheme());
            }
        }

        /**
         * Retrofit's isSuccessful means a 2xx status; any other response becomes a
         * BeekeeperServiceException carrying its code and message.
         */
        private UploadToken getNewUploadToken() throws IOException, BeekeeperServiceException {
            Response<UploadToken> uploadToken = uploadController.getNewVideoUploadToken();
            if (uploadToken.isSuccessful()) {
                return uploadToken.body();
            } else {
                throw new BeekeeperServiceException(uploadToken.code(), uploadToken.message());
            }
        }

        private void registerUploadedVideo(Realm realm, FileUpload fileUpload) throws IOException, BeekeeperServiceException {
            try {
                // The size sent is computed the same way as the one checked against the limit
                // before the upload.
                Response<Medium> medium = uploadController.registerUploadedVideo(fileUpload.getFileName(), fileUpload.getKey(), fileUpload.getMimeType(), getFileSize(fileUpload));
                if (medium.isSuccessful()) {
                    copyMediumToRealm(realm, fileUpload, medium.body());
                } else {
                    throw new BeekeeperServiceException(medium.code(), medium.message());
                }
            } finally {
                // The processed file is deleted whether or not registration succeeds.
                deleteFileIfExists(fileUpload.getProcessedFile());
            }
        }

        private void copyMediumToRealm(Realm realm, final FileUpload fileUpload, final Medium medium) {
            // Storing the Medium, marking the row done and pointing the linked MediumWrapper at
            // the managed Medium all happen in one transaction, so readers never see a done row
            // without its medium.
            realm.executeTransaction(new SafeTransaction() {
                @Override
                public void executeSafely(Realm realm) {
                    fileUpload.setMedium(realm.copyToRealm(medium));
                    fileUpload.setStatus(FileUpload.STATUS_DONE);

                    // update the mediaWrapper data
                    MediumWrapper mediumWrapper = realm.where(MediumWrapper.class).equalTo(RealmUtils.linkedFields("fileUpload", "id"), fileUpload.getId()).findFirst();
                    if (mediumWrapper != null) {
                        mediumWrapper.setMedium(fileUpload.getMedium());
                    }
                }
            });
        }

        private void showUploadedVideoNotification(Realm realm, FileUpload fileUpload) {
            final NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            final Intent clickIntent = getClickIntent(realm, fileUpload);

            // FLAG_UPDATE_CURRENT with request code 0 replaces the extras of an existing matching
            // PendingIntent, so a tap opens the draft of the latest video; the light blinks 500 ms
            // on and 2000 ms off.
            final Notification notification = new NotificationCompat.Builder(context)
                    .setAutoCancel(true)
                    .setContentIntent(clickIntent != null ? PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT) : null)
                    .setContentTitle(context.getString(R.string.message_video_uploaded))
                    .setContentText(context.getString(R.string.message_video_uploaded_instructions))
                    .setSmallIcon(R.drawable.beekeeper_ic_action_done)
                    .setColor(Color.BLACK)
                    .setLights(context.getResources().getColor(R.color.main), 500, 2000)
                    .build();

            notificationManager.notify(NOTIFICATION_ID, notification);
        }

        private void processImage(Realm realm, FileUpload fileUpload) throws IOException, BeekeeperServiceException, Compressor.CompressionException {
            updateFileUploadStatus(realm, fileUpload, FileUpload.STATUS_UPLOADING);
            // Compression target read from resources and passed to the compressor as its size
            // limit.
            int maxSize = context.getResources().getInteger(R.integer.message_photo_compress_size_in_pixels);

            try {
                File newFile = new ImageCompressor(context).processSynchronously(fileUpload.getOriginalUri(), maxSize);

                // The compressed file is recorded on the row before the upload, so process can
                // delete it if anything later fails; the finally block deletes it on success as
                // well.
                setProcessedFile(realm, fileUpload, newFile);
                Response<Medium> medium = uploadController.uploadPhotoSynchronously(Uri.fromFile(newFile));
                if (medium.isSuccessful()) {
                    copyMediumToRealm(realm, fileUpload, medium.body());
                } else {
                    throw new BeekeeperServiceException(medium.code(), medium.message());
                }
            } finally {
                deleteFileIfExists(fileUpload.getProcessedFile());
            }
        }

        /**
         * FileUpload is a managed Realm object, so each of its setters runs inside a transaction.
         */
        private void updateFileUploadStatus(Realm realm, final FileUpload fileUpload, final int newStatus) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    fileUpload.setStatus(newStatus);
                }
            });
        }

        /**
         * Sets the failed status and the error type together in one transaction.
         */
        private void markAsFailed(Realm realm, final FileUpload fileUpload, final int errorType) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    fileUpload.setStatus(FileUpload.STATUS_FAILED);
                    fileUpload.setErrorType(errorType);
                }
            });
        }

        private void setProcessedFile(Realm realm, final FileUpload fileUpload, final File file) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    fileUpload.setProcessedFile(file);
                }
            });
        }

        /**
         * Stops the library upload with the same id that started it, removes the processed copy
         * and marks the row failed without setting an error type.
         */
        private void cleanupCanceled(Realm realm, FileUpload fileUpload) {
            UploadService.stopUpload(fileUpload.getId());
            deleteFileIfExists(fileUpload.getProcessedFile());
            updateFileUploadStatus(realm, fileUpload, FileUpload.STATUS_FAILED);
        }

        /**
         * Null means no processed copy exists; the result of delete is ignored, so a missing file
         * is not an error.
         */
        private void deleteFileIfExists(File fileToDelete) {
            if (fileToDelete != null) {
                //noinspection ResultOfMethodCallIgnored
                fileToDelete.delete();
            }
        }

        @Override
        public void destroy() {
            uploadController.destroy();
        }
    }
}
