/*
 * Alert dialogs for the post editor: two plain error messages with an OK button, and a dialog for
 * a medium that is not ready. That dialog removes the medium or its upload from the draft, or
 * retries a failed upload, through PostDraftController.
 */
package ch.beekeeper.sdk.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;

import ch.beekeeper.sdk.core.model.MediumWrapper;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.controllers.PostDraftController;

/**
 * Dialogs of the post editor about the media attached to the draft.
 */
public class StreamPostEditorDialogs {

    /**
     * Tells that a picked file was left out because it is larger than maxFileSize bytes.
     */
    public static void showMediumTooBigError(Context context, long maxFileSize) {
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.uiinfra_error_medium_too_big, Formatter.formatShortFileSize(context, maxFileSize)))
                .setPositiveButton(R.string.btn_ok, null)
                .show();
    }

    /**
     * Tells that a new post cannot be sent while some of its media failed to upload.
     */
    public static void showFailedMediaError(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.uiinfra_error_failed_media)
                .setPositiveButton(R.string.btn_ok, null)
                .show();
    }

    /**
     * For a medium that is not ready: offers to remove it from the draft, and for a failed upload
     * to retry it.
     */
    public static void showMediumRemoveDialog(Context context, final PostDraftController postDraftController,
                                              final MediumWrapper mediumWrapper) {
        MediumWrapper.State state = mediumWrapper.getState();
        // Counts as a failed upload only when the wrapper has an upload and its state is one of
        // the two failure states.
        boolean failedUpload = mediumWrapper.hasFileUpload()
                && (state == MediumWrapper.State.FAILED_IMAGE || state == MediumWrapper.State.FAILED_VIDEO);
        // Read now: the wrapper may be deleted from the draft while the dialog is open.
        final String fileUploadId = mediumWrapper.hasFileUpload() ? mediumWrapper.getFileUpload().getId() : null;
        // 0 when there is no medium; in that case hasMedium is false, so the id is never used.
        final int mediumId = mediumWrapper.hasMedium() ? mediumWrapper.getMedium().getId() : 0;
        final boolean hasMedium = mediumWrapper.hasMedium();

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(failedUpload ? R.string.uiinfra_message_medium_failed : R.string.uiinfra_message_remove_medium)
                .setPositiveButton(R.string.btn_remove, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A medium takes precedence over an upload; with neither one, the click
                        // removes nothing.
                        if (hasMedium) {
                            postDraftController.removeMediumFromPost(mediumId);
                        } else if (fileUploadId != null) {
                            postDraftController.removeFileUploadFromPost(fileUploadId);
                        }
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null);
        // The retry button exists only for failed uploads, and failedUpload requires an upload, so
        // fileUploadId is not null in the retry handler.
        if (failedUpload) {
            builder.setNeutralButton(R.string.btn_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    postDraftController.retryUpload(fileUploadId);
                }
            });
        }
        builder.show();
    }
}
