/*
 * Manages the local draft of one post, identified by the stream id and post id given to the
 * constructor, together with the draft's media, poll options and text fields. Each change is
 * written to Realm in a transaction. Changes that affect uploads then start FileUploadService once
 * the commit finishes, so the service sees the new statuses. Picked videos are marked as
 * preprocessing and handed to a queued processor, which compresses them and then moves them to
 * pending. Other changes (cancel, retry, oversize removal) work only by changing FileUpload
 * statuses or deleting wrappers. destroy() stops the processor before the base controller is torn
 * down.
 */
package ch.beekeeper.sdk.ui.controllers;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.data.RealmSingleItemData;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.model.FileUpload;
import ch.beekeeper.sdk.core.model.MediumWrapper;
import ch.beekeeper.sdk.core.model.PollOption;
import ch.beekeeper.sdk.core.model.Post;
import ch.beekeeper.sdk.core.model.PostDraft;
import ch.beekeeper.sdk.core.realmio.CreateOrUpdateTransaction;
import ch.beekeeper.sdk.core.realmio.RealmTransactionHandler;
import ch.beekeeper.sdk.core.realmio.SafeTransaction;
import ch.beekeeper.sdk.core.utils.FileUtils;
import ch.beekeeper.sdk.core.utils.PromiseTaskProcessor;
import ch.beekeeper.sdk.core.utils.RealmUtils;
import ch.beekeeper.sdk.core.utils.UUIDUtils;
import ch.beekeeper.sdk.core.utils.compressors.Compressor;
import ch.beekeeper.sdk.core.utils.compressors.VideoCompressor;
import ch.beekeeper.sdk.ui.services.upload.FileUploadService;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.ProgressCallback;
import org.jdeferred.Promise;

/**
 * Controller class provides access to {@link PostDraft} and related entities
 */

public class PostDraftController extends AbstractController {

    /**
     * Passed to FileUtils.getMimeType as the default type for each picked Uri.
     */
    private static final String DEFAULT_MEDIA_TYPE = "image/jpeg";

    /**
     * Queue of video FileUpload ids filled by addMediaToPost; for each id it runs preprocessVideo
     * and gets back that method's promise, which may be null. destroy() tears it down.
     */
    private final PromiseTaskProcessor<String> videoPreprocessor = new PromiseTaskProcessor<>(new PromiseTaskProcessor.Task<String>() {
        @Override
        public Promise process(String fileUploadId) {
            return preprocessVideo(fileUploadId);
        }
    });

    /**
     * Together with postId, this is the key every draft lookup in getPostDraft filters on.
     */
    private final int streamId;
    private final int postId;

    public PostDraftController(Context context, int streamId, int postId) {
        super(context);
        this.streamId = streamId;
        this.postId = postId;
    }

    /**
     * Returns post draft or creates it if doesn't exists
     *
     * @return SingleItemData of {@link PostDraft}
     */
    public SingleItemData<PostDraft> getOrCreatePostDraft() {
        // The draft is always read back from Realm, so the result wraps a managed object rather
        // than the unmanaged one built below.
        SingleItemData<PostDraft> result;

        PostDraft postDraft = getPostDraft(getRealm());

        if (postDraft != null) {
            result = new RealmSingleItemData<>(postDraft);
        } else {
            // A new draft is seeded from the stored Post with the same id when there is one, so
            // editing an existing post starts from its content; otherwise an empty draft is built
            // from the two ids.
            Post post = getRealm().where(Post.class).equalTo("id", postId).findFirst();

            if (post != null) {
                postDraft = new PostDraft(post);
            } else {
                postDraft = new PostDraft(streamId, postId);
            }

            // Runs synchronously on the controller's realm, so the re-query on the next line
            // already sees the draft.
            getRealm().executeTransaction(new CreateOrUpdateTransaction<>(postDraft));

            postDraft = getPostDraft(getRealm());
            result = new RealmSingleItemData<>(postDraft);
        }

        return result;
    }

    /**
     * Adds multiple media files to the post draft
     *
     * @param uris a list of {@link Uri}'s
     * @param maxFileSize Max allowed file size in bytes
     */
    public void addMediaToPost(final List<Uri> uris, final long maxFileSize) {
        // Both locals are captured by the transaction and by the done callback; the id list is
        // filled inside the transaction and only read after the commit succeeds.
        final ContentResolver contentResolver = context.getContentResolver();
        final List<String> videoFileUploadIds = new ArrayList<>();

        RealmTransactionHandler.commit(context, new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // When no draft exists nothing is added, but the service is still started after
                // the commit.
                PostDraft postDraft = getPostDraft(realm);
                if (postDraft != null) {
                    // The first number is one above the highest sequence among all stored
                    // FileUploads. Each further Uri takes the next number: with an existing
                    // maximum of 4, three Uris get 5, 6 and 7.
                    int sequence = createMediaSequenceNumber(realm);
                    for (Uri uri : uris) {
                        String mimeType = FileUtils.getMimeType(uri, contentResolver, DEFAULT_MEDIA_TYPE);
                        // Each upload gets a fresh UUID and carries its own size limit;
                        // preprocessVideo compares against it later.
                        FileUpload fileUpload = new FileUpload(UUIDUtils.createUUID(), sequence, uri, mimeType, maxFileSize);

                        if (FileUtils.isVideo(mimeType)) {
                            // videos are preprocessed before they are uploaded
                            fileUpload.setStatus(FileUpload.STATUS_PREPROCESSING);
                            videoFileUploadIds.add(fileUpload.getId());
                        }

                        // The upload is copied first so the wrapper refers to the managed copy
                        // rather than to the local object.
                        FileUpload persistedFileUpload = realm.copyToRealm(fileUpload);
                        postDraft.getMediumWrappers().add(realm.copyToRealm(new MediumWrapper(persistedFileUpload)));
                        ++sequence;
                    }
                }
            }
        }).done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void result) {
                FileUploadService.start(context);
                // Videos are enqueued only after the commit, so preprocessVideo finds their
                // FileUpload rows when it looks them up by id.
                for (String fileUploadId : videoFileUploadIds) {
                    videoPreprocessor.enqueue(fileUploadId);
                }
            }
        });
    }

    /**
     * Preprocesses video
     *
     * @param fileUploadId Id of {@link FileUpload}
     * @return A Promise which will be resolved when preprocessing success
     */
    private Promise preprocessVideo(final String fileUploadId) {
        // Stays null when the upload is missing, when compression is skipped as too large, or when
        // estimating or starting compression throws. In those last two cases the upload goes
        // straight to pending through skipPreprocessing.
        Promise<File, Compressor.CompressionException, Integer> result = null;
        FileUpload fileUpload = getFileUploadById(getRealm(), fileUploadId);
        if (fileUpload != null) {
            try {
                // If even the compressed estimate would exceed the upload's limit, compressing is
                // pointless. The video is released as pending without a processed file.
                if (VideoCompressor.getEstimatedCompressionSize(context, fileUpload.getOriginalUri()) > fileUpload.getMaxFileSize()) {
                    skipPreprocessing(fileUploadId);
                } else {
                    result = new VideoCompressor(context).process(fileUpload.getOriginalUri()).done(new DoneCallback<File>() {
                        @Override
                        public void onDone(final File result) {
                            RealmTransactionHandler.commit(context, new SafeTransaction() {
                                @Override
                                public void executeSafely(Realm realm) {
                                    FileUpload fileUpload = getFileUploadById(realm, fileUploadId);
                                    // The preprocessing check keeps a late compression result from
                                    // overwriting an upload that was cancelled or already moved on
                                    // meanwhile. The progress is reset to 0 so the upload phase
                                    // starts counting from scratch.
                                    if (fileUpload != null && fileUpload.isPreprocessing()) {
                                        fileUpload.setProgressPercentage(0);
                                        fileUpload.setProcessedFilePath(result.getAbsolutePath());
                                        fileUpload.setStatus(FileUpload.STATUS_PENDING);
                                    }
                                }
                            }).done(new DoneCallback<Void>() {
                                @Override
                                public void onDone(Void result) {
                                    FileUploadService.start(context);
                                }
                            });
                        }
                    }).fail(new FailCallback<Compressor.CompressionException>() {
                        @Override
                        public void onFail(Compressor.CompressionException result) {
                            // A failed compression does not fail the upload; it falls back to the
                            // same pending transition as the oversize case.
                            skipPreprocessing(fileUploadId);
                        }
                    }).progress(new ProgressCallback<Integer>() {
                        @Override
                        public void onProgress(final Integer progress) {
                            // Each progress tick is written in its own async transaction and is
                            // dropped once the upload has left preprocessing.
                            getRealm().executeTransactionAsync(new SafeTransaction() {
                                @Override
                                public void executeSafely(Realm realm) {
                                    FileUpload fileUpload = getFileUploadById(realm, fileUploadId);
                                    if (fileUpload != null && fileUpload.isPreprocessing()) {
                                        fileUpload.setProgressPercentage(progress);
                                    }
                                }
                            });
                        }
                    });
                }
            } catch (Compressor.CompressionException | IOException ignored) {
                skipPreprocessing(fileUploadId);
            }
        }
        return result;
    }

    /**
     * Moves a still-preprocessing upload to pending with no processed file path and then wakes the
     * upload service. Uploads in any other status are left untouched.
     */
    private void skipPreprocessing(final String fileUploadId) {
        RealmTransactionHandler.commit(context, new SafeTransaction() {
            @Override
            public void executeSafely(Realm realm) {
                FileUpload fileUpload = getFileUploadById(realm, fileUploadId);
                if (fileUpload != null && fileUpload.isPreprocessing()) {
                    fileUpload.setStatus(FileUpload.STATUS_PENDING);
                }
            }
        }).done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void result) {
                FileUploadService.start(context);
            }
        });
    }

    /**
     * Sorting all FileUploads by sequence descending puts the highest sequence first. An empty
     * table yields 0, otherwise highest plus one.
     */
    private static int createMediaSequenceNumber(Realm realm) {
        RealmResults<FileUpload> fileUploads = realm.where(FileUpload.class).findAllSorted("sequence", Sort.DESCENDING);
        return fileUploads.isEmpty() ? 0 : fileUploads.first().getSequence() + 1;
    }

    /**
     * Returns null when no draft matches both ids; every caller checks for that and then does
     * nothing.
     */
    private PostDraft getPostDraft(Realm realm) {
        return realm.where(PostDraft.class)
                .equalTo("id", postId)
                .equalTo("streamId", streamId)
                .findFirst();
    }

    private static FileUpload getFileUploadById(Realm realm, String fileUploadId) {
        return realm.where(FileUpload.class).equalTo("id", fileUploadId).findFirst();
    }

    /**
     * Removes post medium from {@link PostDraft}
     *
     * @param mediumId Id of {@link Medium}
     */
    public void removeMediumFromPost(final int mediumId) {
        RealmTransactionHandler.commit(context, new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                PostDraft postDraft = getPostDraft(realm);
                if (postDraft != null) {
                    for (MediumWrapper mediumWrapper : postDraft.getMediumWrappers()) {
                        // Only media-backed wrappers are compared. The loop stops at the first
                        // match because the list is changed during iteration. The wrapper is only
                        // unlinked from the draft, not deleted.
                        if (mediumWrapper.hasMedium() && mediumWrapper.getMedium().getId() == mediumId) {
                            postDraft.getMediumWrappers().remove(mediumWrapper);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Updates the {@link FileUpload} status and removes it from {@link PostDraft}
     *
     * @param fileUploadId Id of {@link FileUpload}
     */
    public void removeFileUploadFromPost(final String fileUploadId) {
        RealmTransactionHandler.commit(context, new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                PostDraft postDraft = getPostDraft(realm);
                if (postDraft != null) {
                    for (MediumWrapper mediumWrapper : postDraft.getMediumWrappers()) {
                        // Setting the cancelled status before unlinking also makes isPreprocessing
                        // false, so any running compression for this upload stops writing to it.
                        if (mediumWrapper.hasFileUpload() && mediumWrapper.getFileUpload().getId().equals(fileUploadId)) {
                            mediumWrapper.getFileUpload().setStatus(FileUpload.STATUS_CANCELED);
                            postDraft.getMediumWrappers().remove(mediumWrapper);
                            break;
                        }
                    }
                }
            }
        }).done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void result) {
                FileUploadService.start(context);
            }
        });
    }

    /**
     * Updates title, text and labels fields of draft
     *
     * @param postTitle  Post title
     * @param postText   Post text
     * @param labelNames Names of post {@link ch.beekeeper.sdk.core.model.Label}'s
     */
    public void updateDraft(final String postTitle, final String postText, final List<String> labelNames) {
        // Unlike the other writers here, this runs synchronously on the controller's own realm, so
        // the change is visible to the caller as soon as the call returns.
        getRealm().executeTransaction(new SafeTransaction() {
            @Override
            public void executeSafely(Realm realm) {
                PostDraft postDraft = getPostDraft(realm);
                if (postDraft != null) {
                    postDraft.setTitle(postTitle);
                    postDraft.setText(postText);
                    postDraft.setLabels(RealmUtils.toRealmStringList(labelNames, realm));
                }
            }
        });
    }

    /**
     * Clears {@link PostDraft#options} and replaces with copied to Realm {@code options}
     *
     * @param options list of poll options
     */
    public void updatePollOptions(final List<PollOption> options) {
        RealmTransactionHandler.commit(context, new SafeTransaction() {
            @Override
            public void executeSafely(Realm realm) {
                PostDraft postDraft = getPostDraft(realm);
                if (postDraft != null) {
                    // Clearing only unlinks the old options; the new ones are copied into Realm as
                    // fresh objects.
                    postDraft.getOptions().clear();
                    postDraft.getOptions().addAll(realm.copyToRealm(options));
                }
            }
        });
    }

    /**
     * Updates the {@link FileUpload} status for all draft's file uploads
     * and removes {@link PostDraft} from the realm
     *
     * @return A Promise which will be resolved when operation is done
     */
    public Promise<Void, BeekeeperServiceException, Void> deleteDraft() {
        // Uploads are marked cancelled before the draft is deleted, so the service started after
        // the commit can see which uploads to drop. The wrappers are not deleted here, only the
        // draft object.
        return RealmTransactionHandler.commit(context, new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                PostDraft postDraft = getPostDraft(realm);
                if (postDraft != null) {
                    for (MediumWrapper mediumWrapper : postDraft.getMediumWrappers()) {
                        if (mediumWrapper.hasFileUpload()) {
                            mediumWrapper.getFileUpload().setStatus(FileUpload.STATUS_CANCELED);
                        }
                    }
                    postDraft.deleteFromRealm();
                }
            }
        }).done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void result) {
                FileUploadService.start(context);
            }
        });
    }

    /**
     * Retry upload of given file id
     *
     * @param fileUploadId Upload ID of {@link FileUpload}
     */
    public void retryUpload(final String fileUploadId) {
        RealmTransactionHandler.commit(context, new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The lookup is by id alone, not limited to this draft, and resets the status to
                // pending whatever it was before.
                FileUpload fileUpload = realm.where(FileUpload.class).equalTo("id", fileUploadId).findFirst();
                if(fileUpload != null){
                    fileUpload.setStatus(FileUpload.STATUS_PENDING);
                }

            }
        }).done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void result) {
                FileUploadService.start(context);
            }
        });
    }

    /**
     * Removes all media larger than the maximum upload file size from the draft
     */
    public void removeTooBigMediaFromPost() {
        RealmTransactionHandler.commit(context, new SafeTransaction() {
            @Override
            public void executeSafely(Realm realm) {
                PostDraft postDraft = getPostDraft(realm);
                if (postDraft != null) {
                    // Matches are gathered first and deleted in a second pass, because deleting
                    // while iterating the draft's list would change that list mid-loop.
                    List<MediumWrapper> toDelete = new ArrayList<>();
                    for (MediumWrapper mediumWrapper : postDraft.getMediumWrappers()) {
                        if (mediumWrapper.hasFileUpload() && mediumWrapper.getFileUpload().isFileTooBig()) {
                            toDelete.add(mediumWrapper);
                        }
                    }
                    for (MediumWrapper mediumWrapper : toDelete) {
                        if (mediumWrapper.getFileUpload().getProcessedFile() != null) {
                            // The compressed copy on disk is removed along with the wrapper. The
                            // FileUpload row itself is not deleted by this call.
                            mediumWrapper.getFileUpload().getProcessedFile().delete();
                        }
                        mediumWrapper.deleteFromRealm();
                    }
                }
            }
        });
    }

    @Override
    public void destroy() {
        // The queue is stopped first so no further preprocessVideo call runs against a controller
        // that is being torn down.
        videoPreprocessor.destroy();
        super.destroy();
    }
}
