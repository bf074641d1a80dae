/*
 * Reports errors in the UI. handle takes an exception wrapped in a Builder, logs it, and, if a
 * base view is set, shows a snackbar or an alert dialog on that view. Logging goes to Logcat in
 * debug builds and to Crashlytics, except for service exceptions that are HTTP errors or wrap an
 * IOException. Authentication errors are logged but never displayed. The separate listener set is
 * notified only through notifyAuthenticationErrorListener, which handle does not call. While the
 * device is offline, any shown message is replaced by the no-connection text.
 */
package ch.beekeeper.sdk.ui.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.config.BeekeeperConfig;
import ch.beekeeper.sdk.core.network.ConnectivityService;
import ch.beekeeper.sdk.ui.R;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ErrorHandler {

    private static final String TAG = ErrorHandler.class.getSimpleName();

    /**
     * Supplies the context for strings, snackbars and dialogs. While it is null, handle only logs.
     */
    private View baseView;
    private ConnectivityService network;
    private BeekeeperConfig config;
    /**
     * A HashSet, so registering the same listener twice keeps one entry, and the order of
     * notification is unspecified.
     */
    private Set<AuthenticationErrorListener> authenticationErrorListeners = new HashSet<>();

    @Inject
    public ErrorHandler(ConnectivityService network, BeekeeperConfig config) {
        this.network = network;
        this.config = config;
    }

    public void setBaseView(View baseView) {
        this.baseView = baseView;
    }

    public void registerAuthenticationErrorListener(AuthenticationErrorListener listener) {
        authenticationErrorListeners.add(listener);
    }

    public void unregisterAuthenticationErrorListener(AuthenticationErrorListener listener) {
        authenticationErrorListeners.remove(listener);
    }

    /**
     * Iterates the live set, so a listener must not register or unregister from inside
     * onAuthenticationError, or the fail-fast HashSet iterator throws
     * ConcurrentModificationException.
     */
    public void notifyAuthenticationErrorListener() {
        for (AuthenticationErrorListener listener : authenticationErrorListeners) {
            listener.onAuthenticationError();
        }
    }

    public void handle(Exception error) {
        handle(new Builder(error));
    }

    public void handle(Exception error, int messageResId) {
        handle(new Builder(error)
                .message(messageResId));
    }

    /**
     * Logging runs first and does not depend on baseView. The no-connection text overrides the
     * builder's own message, which is only reachable offline when the builder asked for
     * ignoreOffline or a dialog.
     */
    public void handle(Builder builder) {
        if (builder.error != null) {
            logError(builder.error);
        }

        if (baseView != null && shouldShowDialog(builder)) {
            showErrorMessage(
                    !network.isOnline() ? getString(R.string.error_no_connection)
                            : builder.getMessage(baseView.getContext()),
                    builder.dialog, builder.retryAction, builder.cancelAction);
        }
    }

    /**
     * For example, offline with a plain snackbar builder returns false and nothing is shown.
     * Offline with dialog() returns true, and the dialog carries the no-connection text.
     */
    private boolean shouldShowDialog(Builder builder) {
        if (builder.error != null && builder.error instanceof BeekeeperServiceException &&
                ((BeekeeperServiceException) builder.error).isAuthenticationError()) {
            return false;
        } else {
            return network.isOnline() || builder.ignoreOffline || builder.dialog;
        }
    }

    private void logError(Exception e) {
        if (config.isDebug()) {
            Log.e(TAG, e.getMessage(), e);
        }
        if (shouldLogError(e)) {
            Crashlytics.logException(e);
        }
    }

    /**
     * HTTP errors and I/O-caused service failures are kept out of Crashlytics; every other
     * exception, including a null-cause service exception without an HTTP error, is sent.
     */
    private boolean shouldLogError(Exception e) {
        if (e instanceof BeekeeperServiceException) {
            BeekeeperServiceException serviceException = (BeekeeperServiceException) e;
            if (serviceException.isHttpError() || serviceException.getCause() instanceof IOException) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null message, meaning an online builder with neither text nor resource id, shows nothing
     * at all.
     */
    private void showErrorMessage(CharSequence message, boolean dialog, RetryAction retryAction, CancelAction cancelAction) {
        if (message != null) {
            if (dialog) {
                showErrorDialog(message, retryAction, cancelAction);
            } else {
                SnackbarUtil.show(baseView, message);
            }
        }
    }

    /**
     * Cancel, OK and the back key all cancel the dialog and so fire the cancel listener. Retry
     * only runs retryAction, because an AlertDialog button click dismisses rather than cancels, so
     * cancelAction is not called after a retry.
     */
    private void showErrorDialog(CharSequence message, RetryAction retryAction, CancelAction cancelAction) {
        AlertDialog.Builder builder = new AlertDialog.Builder(baseView.getContext())
                .setMessage(message);

        if (retryAction != null) {
            builder.setPositiveButton(R.string.btn_retry, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    retryAction.retry();
                }
            })
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
        } else {
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (cancelAction != null) {
                    cancelAction.cancel();
                }
            }
        });

        builder.show();
    }

    private String getString(int resId) {
        return baseView == null ? null : baseView.getContext().getString(resId);
    }

    public interface AuthenticationErrorListener {
        void onAuthenticationError();
    }

    public interface RetryAction {
        void retry();
    }

    public interface CancelAction {
        void cancel();
    }

    /**
     * Defaults describe a snackbar with no actions that is suppressed while offline. Each setter
     * returns the builder for chaining before it is passed to handle.
     */
    public static class Builder {
        private CharSequence message;
        private int messageResId;
        private boolean dialog = false;
        private CancelAction cancelAction;
        private RetryAction retryAction;
        private boolean ignoreOffline = false;
        /**
         * Set only by a constructor. When it is null, handle skips logging and still may show the
         * message.
         */
        private final Exception error;

        public Builder() {
            this.error = null;
        }

        public Builder(@Nullable Exception error) {
            this.error = error;
        }

        /**
         * Each message setter clears the other, so the last call wins.
         */
        public Builder message(int resId) {
            this.messageResId = resId;
            this.message = null;
            return this;
        }

        public Builder message(@Nullable CharSequence message) {
            this.message = message;
            messageResId = 0;
            return this;
        }

        public Builder dialog() {
            this.dialog = true;
            return this;
        }

        public Builder retry(@Nullable RetryAction action) {
            this.retryAction = action;
            return this;
        }

        public Builder cancel(@Nullable CancelAction action) {
            this.cancelAction = action;
            return this;
        }

        public Builder ignoreOffline() {
            ignoreOffline = true;
            return this;
        }

        /**
         * Literal text takes precedence over a resource id, and 0 means no resource. Null is
         * returned when neither is set.
         */
        public CharSequence getMessage(Context context) {
            return message != null ? message
                    : (messageResId != 0 ? context.getString(messageResId)
                    : null);
        }
    }
}
