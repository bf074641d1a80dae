/*
 * Opens or closes the input method for a view through the system InputMethodManager.
 */
package ch.beekeeper.sdk.ui.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for a view.
 */
public class SoftKeyboard {

    public static void show(Context context, View view) {
        // The view needs focus for showSoftInput to act on it, so focus is requested first.
        view.requestFocus();
        getInputMethodManager(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hide(Context context, View view) {
        // Hiding goes by the view's window token, so any view in the same window will do.
        getInputMethodManager(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
