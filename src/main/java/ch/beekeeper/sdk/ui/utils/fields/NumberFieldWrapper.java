/*
 * Adapts the base text field to numbers: viewing turns off auto links, and editing asks for a
 * numeric keyboard that allows a sign and a decimal point, e.g. -12.5.
 */
package ch.beekeeper.sdk.ui.utils.fields;

import android.content.Context;
import android.text.InputType;
import android.view.ViewGroup;

import ch.beekeeper.sdk.core.config.BeekeeperColors;

/**
 * A number field, edited with the number keyboard; numbers shown are not turned into links.
 */
public class NumberFieldWrapper extends FieldWrapper {

    protected NumberFieldWrapper(Context context, BeekeeperColors colors) {
        super(context, colors);
    }

    @Override
    protected void setupViewForViewing(ViewGroup parent) {
        super.setupViewForViewing(parent);
        valueView.setAutoLinkMask(0);
    }

    @Override
    protected void setupViewForEditing(ViewGroup parent) {
        super.setupViewForEditing(parent);
        // The sign and decimal flags only take effect combined with TYPE_CLASS_NUMBER, as here.
        valueView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }
}
