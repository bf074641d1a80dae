/*
 * Three paths feed the label adapter. The text watcher splits typed or pasted text at separators.
 * The editor action and loss of focus commit whatever text remains. The delete key in an empty
 * field removes the last label. Every path checks for an adapter first, so before setLabelAdapter
 * is called the text simply stays in the field.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import ch.beekeeper.sdk.ui.adapters.LabelAdapter;
import ch.beekeeper.sdk.ui.utils.SimpleTextWatcher;

/**
 * Input for the labels of a post, with suggestions. A space, comma, new line or the keyboard's
 * action key ends a label and adds it to the label adapter; so does leaving the field. Deleting in
 * the empty field removes the last label.
 */
public class LabelEditText extends AppCompatAutoCompleteTextView {

    private LabelAdapter labelAdapter;

    public LabelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the deletion commitSeparatedLabels makes
                // itself; that second pass finds no separator in what remains and returns.
                commitSeparatedLabels(s);
            }
        });
        setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                commitLabel();
                // Returning true consumes the action, so the default handling of the done action
                // is skipped.
                return true;
            }
        });
        setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    public void setLabelAdapter(LabelAdapter labelAdapter) {
        this.labelAdapter = labelAdapter;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only when the field is already empty; otherwise the key deletes a character as
        // usual.
        if (keyCode == KeyEvent.KEYCODE_DEL && length() == 0 && labelAdapter != null) {
            labelAdapter.removeLastLabel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Committing on focus loss keeps a label that was typed but never ended by a separator.
        if (!focused) {
            commitLabel();
        }
    }

    /**
     * Adds every label ended by a separator and keeps what follows the last separator in the
     * field.
     */
    private void commitSeparatedLabels(Editable text) {
        // Finds the last separator. Example: for "a,b c" last is 3, so "a,b" becomes the labels
        // "a" and "b", and "c" stays in the field.
        int last = -1;
        for (int i = 0; i < text.length(); i++) {
            if (isSeparator(text.charAt(i))) {
                last = i;
            }
        }
        if (last < 0 || labelAdapter == null) {
            return;
        }
        // The pattern splits on runs of whitespace and commas, so several separators in a row
        // count as one split.
        for (String label : text.subSequence(0, last).toString().split("[\\s,]+")) {
            labelAdapter.addLabel(label.trim());
        }
        // Removes the committed labels together with the final separator.
        text.delete(0, last + 1);
    }

    private void commitLabel() {
        if (labelAdapter != null && length() > 0) {
            labelAdapter.addLabel(getText().toString().trim());
            // Clears the field; the watcher then sees empty text and does nothing.
            setText(null);
        }
    }

    private static boolean isSeparator(char c) {
        return c == ' ' || c == ',' || c == '\n';
    }
}
