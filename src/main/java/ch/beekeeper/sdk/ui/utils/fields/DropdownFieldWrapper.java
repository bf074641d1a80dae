/*
 * Backs a choice field whose stored value is an option key. Viewing maps the key to its option
 * text; editing copies the value into temporaryValue, shows it, and onClick opens a single-choice
 * list that changes only temporaryValue. Nothing reaches the field until commitValue, so a caller
 * that never commits leaves the stored value unchanged.
 */
package ch.beekeeper.sdk.ui.utils.fields;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.ViewGroup;

import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.model.DropdownOption;
import ch.beekeeper.sdk.ui.R;

import java.util.List;

/**
 * A field whose value is the key of one of its options; the option's text is shown. Editing
 * picks an option from a list, kept in temporaryValue until commitValue writes it back.
 */
public class DropdownFieldWrapper extends FieldWrapper {

    /**
     * The key chosen while editing, or null once the choice is cleared; loaded from the field's
     * value by showValueForEditing.
     */
    private String temporaryValue;

    protected DropdownFieldWrapper(Context context, BeekeeperColors colors) {
        super(context, colors);
    }

    @Override
    protected void setupViewForViewing(ViewGroup parent) {
        super.setupViewForViewing(parent);
        // Option texts are shown as plain text and never turned into links.
        valueView.setAutoLinkMask(0);
    }

    @Override
    protected void setupViewForEditing(ViewGroup parent) {
        // Like the date field: read-only text, taps go through onClick to the option list.
        setupViewForViewing(parent);
        valueView.setTextIsSelectable(false);
        valueView.setClickable(false);
    }

    @Override
    protected void showValueForViewing() {
        if (TextUtils.isEmpty(field.getValue())) {
            // A null or empty value is reported through NoValueException instead of being shown as
            // blank text.
            throw new NoValueException();
        }
        valueView.setText(getOptionText(field.getValue()));
    }

    @Override
    protected void showValueForEditing() {
        temporaryValue = field.getValue();
        updateView();
    }

    private void updateView() {
        valueView.setText(TextUtils.isEmpty(temporaryValue) ? "" : getOptionText(temporaryValue));
    }

    @Override
    public void commitValue() {
        // A cleared choice is stored as "" rather than null.
        field.setValue(temporaryValue == null ? "" : temporaryValue);
    }

    @Override
    public void onClick() {
        final List<DropdownOption> options = field.getOptions();
        CharSequence[] texts = new CharSequence[options.size()];
        // -1 leaves no item checked, which is the case for a cleared or unknown key.
        int checked = -1;
        for (int i = 0; i < options.size(); i++) {
            texts[i] = options.get(i).getValue();
            // Keys are compared as strings because the chosen value is held as text: an option
            // with key 3 matches temporaryValue "3".
            if (String.valueOf(options.get(i).getKey()).equals(temporaryValue)) {
                checked = i;
            }
        }
        new AlertDialog.Builder(context)
                .setTitle(field.getLabel())
                .setSingleChoiceItems(texts, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        temporaryValue = String.valueOf(options.get(which).getKey());
                        updateView();
                        // A single-choice tap does not close the dialog by itself, so it is
                        // dismissed here once the new choice is shown.
                        dialog.dismiss();
                    }
                })
                // Clears the choice, as the date field's negative button does.
                .setNegativeButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button closes the dialog on its own after this runs.
                        temporaryValue = null;
                        updateView();
                    }
                })
                .show();
    }

    /**
     * The text of the option with the key, or the value itself when no option has that key.
     */
    private String getOptionText(String key) {
        for (DropdownOption option : field.getOptions()) {
            if (String.valueOf(option.getKey()).equals(key)) {
                return option.getValue();
            }
        }
        // An unknown key, e.g. "7" when the options have keys 1 and 2, is shown as "7".
        return key;
    }
}
