/*
 * Adapts the base text field to phone numbers: viewing links the numbers found in the text, and
 * editing uses the phone keypad.
 */
package ch.beekeeper.sdk.ui.utils.fields;

import android.content.Context;
import android.text.InputType;
import android.text.util.Linkify;
import android.view.ViewGroup;

import ch.beekeeper.sdk.core.config.BeekeeperColors;

/**
 * A phone number field; the number shown opens the dialer.
 */
public class PhoneFieldWrapper extends FieldWrapper {

    protected PhoneFieldWrapper(Context context, BeekeeperColors colors) {
        super(context, colors);
    }

    @Override
    protected void setupViewForViewing(ViewGroup parent) {
        super.setupViewForViewing(parent);
        // Applied after the base setup, so this mask replaces any the base set.
        valueView.setAutoLinkMask(Linkify.PHONE_NUMBERS);
    }

    @Override
    protected void setupViewForEditing(ViewGroup parent) {
        super.setupViewForEditing(parent);
        valueView.setInputType(InputType.TYPE_CLASS_PHONE);
    }
}
