/*
 * Shows long-duration snackbars from a string resource or text, with an optional action button
 * whose label is the Action's textRes and whose click is forwarded to its onClick.
 */
package ch.beekeeper.sdk.ui.utils;

import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Shows short messages at the bottom of the screen that holds the given view.
 */
public class SnackbarUtil {

    /**
     * A button on the snackbar, labelled with a string resource.
     */
    public static abstract class Action {

        private final int textRes;

        public Action(int textRes) {
            this.textRes = textRes;
        }

        public abstract void onClick();
    }

    public static void show(View view, int messageRes) {
        // getText keeps any styling spans of the resource, which getString would drop.
        show(view, view.getContext().getText(messageRes));
    }

    public static void show(View view, CharSequence message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public static void show(View view, CharSequence message, final Action action) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                .setAction(action.textRes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        action.onClick();
                    }
                })
                .show();
    }
}
