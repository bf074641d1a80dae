/*
 * Sends queued unsaved messages from Realm to the server, uploading any attachment first. The
 * service gives BackgroundRealmService an UnsavedMessageProcessor built with the inherited client
 * and the injected credentials. For each UnsavedMessage, process loads credentials if needed,
 * builds a Message from it, uploads the local file (compressing images), and then posts the
 * message to its conversation. Each stage records progress or failure on the UnsavedMessage in its
 * own Realm transaction. A successful send deletes the UnsavedMessage and stores the server's
 * Message in a single transaction.
 */
package ch.beekeeper.sdk.ui.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials;
import ch.beekeeper.sdk.core.client.v2.BeekeeperClient;
import ch.beekeeper.sdk.core.model.FileAttachment;
import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.Message;
import ch.beekeeper.sdk.core.model.UnsavedMessage;
import ch.beekeeper.sdk.core.realmio.CompositeTransaction;
import ch.beekeeper.sdk.core.realmio.CreateOrUpdateTransaction;
import ch.beekeeper.sdk.core.realmio.RemoveTransaction;
import ch.beekeeper.sdk.core.realmio.SafeTransaction;
import ch.beekeeper.sdk.core.util.Destroyable;
import ch.beekeeper.sdk.core.utils.FileUtils;
import ch.beekeeper.sdk.core.utils.compressors.Compressor;
import ch.beekeeper.sdk.core.utils.compressors.ImageCompressor;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.authentication.CredentialsHelper;
import ch.beekeeper.sdk.ui.controllers.UploadController;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.inject.Inject;

import retrofit2.Response;

public class MessageSendingService extends BackgroundRealmService<UnsavedMessage> {

    /**
     * Passed to the processor in createProcessor, so it must already be injected by then or
     * process fails on its first credentials check.
     */
    @Inject
    BeekeeperCredentials credentials;

    public MessageSendingService() {
        super(MessageSendingService.class.getSimpleName());
    }

    @Override
    protected BackgroundProcessor<UnsavedMessage> createProcessor(Context context) {
        // client is inherited from BackgroundRealmService; the processor keeps these references
        // for its whole lifetime.
        return new UnsavedMessageProcessor(client, context, credentials);
    }

    public static void start(Context context) {
        // Only sends an explicit intent for this service; what happens to it is handled by the
        // base class.
        context.startService(new Intent(context, MessageSendingService.class));
    }


    /**
     * Holds one UploadController per processor, which destroy releases.
     */
    private static class UnsavedMessageProcessor implements BackgroundProcessor<UnsavedMessage>, Destroyable {
        /**
         * Target size handed to ImageCompressor for every image attachment, read once from
         * resources in the constructor.
         */
        private final int pictureSize;
        private final Context context;
        private final BeekeeperClient client;
        private final BeekeeperCredentials credentials;
        private UploadController uploadController;

        public UnsavedMessageProcessor(BeekeeperClient client, Context context, BeekeeperCredentials credentials) {
            pictureSize = context.getResources().getInteger(R.integer.message_photo_compress_size_in_pixels);
            this.context = context;
            this.client = client;
            this.credentials = credentials;

            uploadController = new UploadController(context);
        }

        @Override
        public void destroy() {
            uploadController.destroy();
        }

        /**
         * Sorting by sequence ascending makes messages go out in the order they were queued; items
         * whose status is -1 stay in the results and are retried.
         */
        @Override
        public RealmResults<UnsavedMessage> getItemsToProcess(Realm realm) {
            // every item except those that failed permanently
            return realm.where(UnsavedMessage.class)
                    .notEqualTo("status", -2)
                    .findAllSorted("sequence", Sort.ASCENDING);
        }

        @Override
        public boolean process(final Realm realm, final UnsavedMessage unsavedMessage) {
            boolean removed = false;

            // Credentials are loaded from storage only when the token or domain name is missing;
            // if loading fails the item is left untouched.
            if (!credentials.hasToken() || !credentials.hasDomainName()) {
                if (!CredentialsHelper.loadCredentials(context, credentials)) {
                    return removed;
                }

            }

            // The Message starts without attachments; uploadAttachment adds the photo or file
            // before sending.
            Message newMessage = createMessage(unsavedMessage, realm);

            try {
                // An IOException from the upload or the send marks the item with status -1 and the
                // exception text, keeping it in the queue for another attempt.
                try {
                    newMessage = uploadAttachment(unsavedMessage, newMessage, realm);
                    // A null result means the upload step has already marked or deleted the item,
                    // so nothing is sent.
                    if (newMessage != null) {
                        sendMessage(unsavedMessage, newMessage, realm);
                    }
                } catch (final IOException e) {
                    realm.executeTransaction(new SafeTransaction() {
                        @Override
                        public void executeSafely(Realm realm) {
                            unsavedMessage.setStatusMessage(e.getMessage());
                            unsavedMessage.setStatus(-1);
                        }
                    });
                }

                // A RemoveTransaction makes the managed object invalid, so this check detects
                // every path that deleted the item.
                if (!unsavedMessage.isValid()) {
                    removed = true;
                }
            } catch (IllegalStateException e) {
                // Cancelling any open transaction leaves the Realm usable for the next item;
                // removed stays false here.
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
            }

            return removed;
        }

        @NonNull
        private Message createMessage(UnsavedMessage unsavedMessage, Realm realm) {
            Message newMessage = new Message();
            newMessage.setText(unsavedMessage.getText());
            // The server always receives a text value: null becomes an empty string.
            if (unsavedMessage.getText() == null) {
                newMessage.setText("");
            }

            if (!unsavedMessage.getAddons().isEmpty()) {
                // copyFromRealm makes unmanaged copies, so the Message does not point at addons
                // owned by the UnsavedMessage that a later remove deletes.
                newMessage.getAddons().addAll(realm.copyFromRealm(unsavedMessage.getAddons()));
            }

            newMessage.setConversationId(unsavedMessage.getConversationId());
            newMessage.setUuid(unsavedMessage.getId());
            newMessage.setMessageType(unsavedMessage.getMessageType());

            return newMessage;
        }

        @Nullable
        private Message uploadAttachment(final UnsavedMessage unsavedMessage, Message message, Realm realm) throws IOException {
            String localFilePath = unsavedMessage.getLocalFilePath();
            if (unsavedMessage.getUploadedMedium() != null) {
                message.getPhotos().add(realm.copyFromRealm(unsavedMessage.getUploadedMedium()));
            } else if (localFilePath != null) {
                // mark the message as in progress and upload the attachment
                File tempImageFile = null;
                try {
                    // The stored path is parsed as a URI string, so content and file URIs both go
                    // through the content resolver checks below.
                    Uri attachmentUri = Uri.parse(localFilePath);
                    realm.executeTransaction(new SafeTransaction() {
                        @Override
                        public void executeSafely(Realm realm) {
                            unsavedMessage.setStatus(1);
                        }
                    });

                    Response<? extends Object> response;
                    if (FileUtils.isImage(attachmentUri, context.getContentResolver())) {
                        // compress the image so that we minimize bandwidth usage
                        ImageCompressor compressor = new ImageCompressor(context);
                        // The compressed copy is a temporary file; the finally block deletes it on
                        // every path, including early returns.
                        tempImageFile = compressor.processSynchronously(attachmentUri, pictureSize);

                        Uri compressedImageUri = Uri.fromFile(tempImageFile);
                        Response<Medium> responsePhotoUpload = uploadController.uploadPhotoSynchronously(compressedImageUri);
                        if (responsePhotoUpload.isSuccessful()) {
                            final Medium medium = responsePhotoUpload.body();

                            // Storing the uploaded medium means a retry after a later send failure
                            // takes the first branch and skips the upload.
                            realm.executeTransaction(new SafeTransaction() {
                                @Override
                                public void executeSafely(Realm realm) {
                                    unsavedMessage.setUploadedMedium(realm.copyToRealm(medium));
                                }
                            });

                            message.getPhotos().add(medium);
                        }

                        response = responsePhotoUpload;
                    } else {

                        Response<FileAttachment> responseFileUpload = uploadController.uploadFileSynchronously(attachmentUri);
                        if (responseFileUpload.isSuccessful()) {
                            FileAttachment file = responseFileUpload.body();
                            // Unlike photos, the uploaded file is not stored on the
                            // UnsavedMessage, so a retry after a send failure uploads it again.
                            message.getFiles().add(file);
                        }

                        response = responseFileUpload;
                    }
                    // Any unsuccessful upload reply, 4xx or 5xx alike, marks the item -2 and
                    // removes it from later queries.
                    if (!response.isSuccessful()){
                        final Response<?> failedResponse = response;

                       realm.executeTransaction(new SafeTransaction(){
                            @Override
                            public void executeSafely(Realm realm) {
                                unsavedMessage.setStatus(-2);
                                try {
                                    // Reading the error body can itself throw; the thrown
                                    // exception's message is stored instead.
                                    unsavedMessage.setStatusMessage(failedResponse.errorBody().string());
                                } catch (IOException ioException) {
                                    unsavedMessage.setStatusMessage(ioException.getMessage());
                                }
                            }
                        });
                        return null;
                    }

                } catch(SecurityException | FileNotFoundException e ){
                    // we need local access to the image in order to be able to send it
                    // we can remove the message
                    realm.executeTransaction(new RemoveTransaction<>((unsavedMessage)));
                    // The removed item is now invalid, which makes process report it as removed.
                    return null;
                } catch (Compressor.CompressionException ignored) {
                    // mark the message as permanently failed
                    realm.executeTransaction(new SafeTransaction() {
                        @Override
                        public void executeSafely(Realm realm) {
                            unsavedMessage.setStatus(-2);
                        }
                    });
                    // Only the image branch compresses, so this applies only to image attachments.
                    return null;
                } finally {
                    if (tempImageFile != null) {
                        tempImageFile.delete();
                    }
                }
            }
            return message;
        }

        /**
         * Sets status 2 before the blocking call; afterwards the item is either replaced, deleted,
         * or marked -1 and kept for retry.
         */
        private void sendMessage(final UnsavedMessage unsavedMessage, Message newMessage, Realm realm) throws IOException {
            realm.executeTransaction(new SafeTransaction() {
                @Override
                public void executeSafely(Realm realm) {
                    unsavedMessage.setStatus(2);
                }
            });

            // execute runs synchronously on the calling thread; a network IOException propagates
            // to process, which marks the item -1.
            final Response<Message> response = client.conversations()
                                                     .createMessage(unsavedMessage.getConversationId(), newMessage)
                                                     .execute();
            if (response.isSuccessful()) {
                Message fullMessage = response.body();
                update(realm, unsavedMessage, fullMessage);
            } else if (isClientError(response)) {
                // A 4xx reply deletes the message without retry, e.g. 403 drops it while 503 keeps
                // it queued.
                realm.executeTransaction(new RemoveTransaction<>(unsavedMessage));
            } else {
                realm.executeTransaction(new SafeTransaction() {
                    @Override
                    public void executeSafely(Realm realm) {
                        unsavedMessage.setStatus(-1);
                        try {
                            unsavedMessage.setStatusMessage(response.errorBody().string());
                        } catch (IOException error) {
                            unsavedMessage.setStatusMessage(error.getMessage());
                        }
                    }
                });
            }
        }

        /**
         * Example: 404 gives true, while 399 and 500 give false.
         */
        private static boolean isClientError(Response<Message> response) {
            int httpStatusCode = response.code();
            return httpStatusCode >= 400 && httpStatusCode < 500;
        }

        /**
         * Removing the unsaved entry and storing the server's message run in one transaction, so
         * they are committed together.
         */
        private void update(Realm realm, UnsavedMessage message, Message newMessage) {
            realm.executeTransaction(new CompositeTransaction(
                    new RemoveTransaction<>(message),
                    new CreateOrUpdateTransaction<>(newMessage)));
        }
    }

}
