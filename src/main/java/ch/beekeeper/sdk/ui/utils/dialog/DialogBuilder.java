/*
 * Builds two stock dialogs: a blocking wait indicator that is shown at once and handed back, and a
 * save-or-discard prompt that is only created, so the caller decides when to show it.
 */
package ch.beekeeper.sdk.ui.utils.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import ch.beekeeper.sdk.ui.R;

/**
 * Dialogs shared by several screens.
 */
public class DialogBuilder {

    /**
     * Shows an indeterminate, non-cancelable progress dialog and returns it so the caller can
     * dismiss it.
     */
    public static ProgressDialog showProgressDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        // Not cancelable, so the back key does not dismiss it; the caller must dismiss it when the
        // work ends.
        dialog.setCancelable(false);
        dialog.setMessage(activity.getString(R.string.uiinfra_message_please_wait));
        dialog.show();
        return dialog;
    }

    /**
     * Asks whether unsaved changes are saved or discarded when leaving an editor.
     */
    public static AlertDialog createDiscardWarning(Context context,
                                                   DialogInterface.OnClickListener saveListener,
                                                   DialogInterface.OnClickListener discardListener) {
        // Either button closes the dialog after its listener runs; a null listener just closes it.
        return new AlertDialog.Builder(context)
                .setMessage(R.string.uiinfra_message_unsaved_changes)
                .setPositiveButton(R.string.btn_save, saveListener)
                .setNegativeButton(R.string.uiinfra_btn_discard, discardListener)
                .create();
    }
}
