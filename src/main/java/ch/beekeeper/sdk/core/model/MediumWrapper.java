/*
 * Pairs a server Medium with a local FileUpload, either of which may be null, and folds the two
 * into a single display State. When a Medium is present it decides both whether the item is a
 * video and its state. The FileUpload is consulted only while no Medium exists. Neither object is
 * created here; both are supplied through the constructors or setters.
 */
package ch.beekeeper.sdk.core.model;

import io.realm.RealmObject;

public class MediumWrapper extends RealmObject {

    public enum State {
        /**
         * Image file is being uploaded.
         */
        UPLOADING_IMAGE,

        /**
         * Image file is processed and ready to be displayed.
         */
        READY_IMAGE,

        /**
         * Video file is being uploaded.
         */
        UPLOADING_VIDEO,

        /**
         * Video file is pending, waiting to be processed.
         */
        PENDING_VIDEO,

        /**
         * Video file is processed and ready to be displayed.
         */
        READY_VIDEO,

        /**
         * Video file failed to upload or to be processed.
         */
        FAILED_VIDEO,

        /**
         * Image file failed to upload.
         */
        FAILED_IMAGE,

        /**
         * Video file is being processed.
         */
        PREPROCESSING_VIDEO,
    }

    /**
     * Holds the name of the fileUpload field below.
     */
    public static final String FIELD_FILE_UPLOAD = "fileUpload";

    private Medium medium;
    private FileUpload fileUpload;

    public MediumWrapper() {
    }

    public MediumWrapper(final Medium medium) {
        this.medium = medium;
    }

    public MediumWrapper(final FileUpload fileUpload) {
        this.fileUpload = fileUpload;
    }

    public Medium getMedium() {
        return medium;
    }

    public void setMedium(final Medium medium) {
        this.medium = medium;
    }

    public void setFileUpload(final FileUpload fileUpload) {
        this.fileUpload = fileUpload;
    }

    public FileUpload getFileUpload() {
        return fileUpload;
    }

    public boolean hasMedium() {
        return this.medium != null;
    }

    public boolean hasFileUpload() {
        return this.fileUpload != null;
    }

    /**
     * Asks the medium when there is one and otherwise the file upload. If both are null this
     * throws NullPointerException, so at least one must be set before isVideo or getState is
     * called.
     */
    public boolean isVideo() {
        return hasMedium() ? medium.isVideo() : fileUpload.isVideo();
    }

    /**
     * Videos without a medium map a failed upload to FAILED_VIDEO, a preprocessing upload to
     * PREPROCESSING_VIDEO and any other upload to UPLOADING_VIDEO. The failure check runs first,
     * so an upload that reports both failure and preprocessing counts as failed.
     */
    public State getState() {
        final State state;

        if (isVideo()) {
            if (!hasMedium()) {
                if (hasFileUpload()) {
                    if (fileUpload.hasFailed()) {
                        state = State.FAILED_VIDEO;
                    } else if (fileUpload.isPreprocessing()) {
                        state = State.PREPROCESSING_VIDEO;
                    } else {
                        state = State.UPLOADING_VIDEO;
                    }
                } else {
                    state = State.UPLOADING_VIDEO;
                }
            } else {
                // With a medium, status "pending" gives PENDING_VIDEO and "error" gives
                // FAILED_VIDEO. Any other status, including an empty one, gives READY_VIDEO.
                if (medium.isPending()) {
                    state = State.PENDING_VIDEO;
                } else {
                    state = medium.isError()?
                            State.FAILED_VIDEO
                            : State.READY_VIDEO;
                }
            }
        } else {
            // For images, any Medium counts as ready whatever its status. Without one, a failed
            // upload gives FAILED_IMAGE and everything else gives UPLOADING_IMAGE.
            state = hasMedium() ?
                    State.READY_IMAGE
                    : hasFileUpload() && fileUpload.hasFailed()
                    ? State.FAILED_IMAGE
                    : State.UPLOADING_IMAGE;
        }

        return state;
    }

}
