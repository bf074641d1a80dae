/*
 * Builds, but does not show, an alert dialog holding three masked password fields in a padded
 * vertical layout. Once the dialog is shown, the save button's click handler is replaced so it can
 * check the fields and keep the dialog open on an error. The dialog is dismissed and
 * updatePassword is called only when both required fields are filled and the new password matches
 * the repeat. The promise's outcome is shown as a snackbar on baseView, which outlives the
 * dismissed dialog.
 */
package ch.beekeeper.sdk.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.controllers.UserController;
import ch.beekeeper.sdk.ui.utils.SnackbarUtil;
import ch.beekeeper.sdk.ui.utils.ViewUtils;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

/**
 * Dialog for changing the user's password: the current one and the new one twice. The dialog
 * stays open until the fields are filled and the new ones match; the outcome of the change is
 * reported on the screen behind it.
 */
public class PasswordDialog {

    /**
     * @param baseView   view of the screen behind the dialog, where the outcome is shown
     * @param domainName the tenant the password belongs to, named in the dialog
     */
    public static AlertDialog build(final View baseView, final UserController userController, String domainName) {
        final Context context = baseView.getContext();
        // 20 dp converted to pixels, used as the left and right padding of the fields.
        int padding = ViewUtils.dpToPx(context, 20);

        LinearLayout fields = new LinearLayout(context);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.setPadding(padding, 0, padding, 0);
        final EditText oldPassword = createPasswordField(context, R.string.uiinfra_hint_current_password);
        final EditText newPassword = createPasswordField(context, R.string.uiinfra_hint_new_password);
        final EditText repeatedPassword = createPasswordField(context, R.string.uiinfra_hint_repeat_password);
        fields.addView(oldPassword);
        fields.addView(newPassword);
        fields.addView(repeatedPassword);

        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.uiinfra_title_change_password)
                .setMessage(domainName)
                .setView(fields)
                .setPositiveButton(R.string.btn_save, null)
                .setNegativeButton(R.string.btn_cancel, null)
                .create();

        // AlertDialog creates its buttons only when shown, so the positive button can be reached
        // only from here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Replaces the button's listener, which would close the dialog on every click.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The || stops early: with an empty current password only that field is
                        // marked, and the new one is checked on the next click. An empty repeat
                        // field is not checked here; it fails the match below instead.
                        if (!isFilled(oldPassword) || !isFilled(newPassword)) {
                            return;
                        }
                        if (!newPassword.getText().toString().equals(repeatedPassword.getText().toString())) {
                            // The error goes on the repeat field, and the dialog stays open for a
                            // correction.
                            repeatedPassword.setError(context.getString(R.string.uiinfra_error_passwords_differ));
                            return;
                        }
                        // Dismissed before the request, so the outcome appears on the screen
                        // behind the dialog.
                        dialog.dismiss();
                        userController.updatePassword(oldPassword.getText().toString(), newPassword.getText().toString())
                                .done(new DoneCallback<Void>() {
                                    @Override
                                    public void onDone(Void result) {
                                        SnackbarUtil.show(baseView, R.string.uiinfra_message_password_changed);
                                    }
                                })
                                .fail(new FailCallback<BeekeeperServiceException>() {
                                    @Override
                                    public void onFail(BeekeeperServiceException result) {
                                        SnackbarUtil.show(baseView, R.string.uiinfra_error_password_not_changed);
                                    }
                                });
                    }
                });
            }
        });
        // The caller must show the dialog; the save handling is installed only then.
        return dialog;
    }

    private static EditText createPasswordField(Context context, int hintRes) {
        EditText field = new EditText(context);
        field.setHint(hintRes);
        // The text class combined with the password variation makes the field mask what is typed.
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        field.setSingleLine(true);
        return field;
    }

    /**
     * An empty field is marked as required.
     */
    private static boolean isFilled(EditText field) {
        // Sets the error on the field itself, so the message appears beside it; false makes the
        // click handler stop.
        if (TextUtils.isEmpty(field.getText())) {
            field.setError(field.getContext().getString(R.string.uiinfra_error_field_required));
            return false;
        }
        return true;
    }
}
