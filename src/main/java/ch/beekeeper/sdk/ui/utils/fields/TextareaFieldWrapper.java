/*
 * Makes the inherited editable value view a multi-line text input that capitalises the start of
 * each sentence; the rest of the set-up comes from FieldWrapper.
 */
package ch.beekeeper.sdk.ui.utils.fields;

import android.content.Context;
import android.text.InputType;
import android.view.ViewGroup;

import ch.beekeeper.sdk.core.config.BeekeeperColors;

/**
 * A text field of several lines.
 */
public class TextareaFieldWrapper extends FieldWrapper {

    protected TextareaFieldWrapper(Context context, BeekeeperColors colors) {
        super(context, colors);
    }

    @Override
    protected void setupViewForEditing(ViewGroup parent) {
        super.setupViewForEditing(parent);
        // This runs after the parent set-up, so these flags replace the input type the parent set
        // instead of being overwritten by it.
        valueView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    }
}
