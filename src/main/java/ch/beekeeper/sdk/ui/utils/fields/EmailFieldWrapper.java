/*
 * Adapts the base text field to e-mail addresses: viewing links the addresses found in the text,
 * and editing uses a text keyboard with the e-mail variation.
 */
package ch.beekeeper.sdk.ui.utils.fields;

import android.content.Context;
import android.text.InputType;
import android.text.util.Linkify;
import android.view.ViewGroup;

import ch.beekeeper.sdk.core.config.BeekeeperColors;

/**
 * An e-mail address field; the address shown opens the mail app.
 */
public class EmailFieldWrapper extends FieldWrapper {

    protected EmailFieldWrapper(Context context, BeekeeperColors colors) {
        super(context, colors);
    }

    @Override
    protected void setupViewForViewing(ViewGroup parent) {
        super.setupViewForViewing(parent);
        // Set after the base setup, so this mask replaces any the base applied.
        valueView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
    }

    @Override
    protected void setupViewForEditing(ViewGroup parent) {
        super.setupViewForEditing(parent);
        valueView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }
}
