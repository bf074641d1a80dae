/*
 * Base for a profile field editor that inflates either a read-only or an editable TextView into a
 * parent and fills it from a Field. Callers set the field and then call setup, which clears the
 * parent and runs the matching setupView and showValue pair. commitValue later copies the view
 * text back into the field. Subclasses override these hooks, and newInstance picks the subclass
 * from a field type string.
 */
package ch.beekeeper.sdk.ui.utils.fields;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.model.Field;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.utils.SoftKeyboard;
import ch.beekeeper.sdk.ui.utils.emoji.EmojiUtils;

public abstract class FieldWrapper {

    protected Field field;

    protected final Context context;
    protected final BeekeeperColors colors;

    /**
     * Set by whichever setupView method ran last; the show, commit and click methods read it, so
     * they need setup to have run first.
     */
    TextView valueView;

    FieldWrapper(Context context, BeekeeperColors colors) {
        this.context = context;
        this.colors = colors;
    }

    public void setField(Field field) {
        this.field = field;
    }

    /**
     * Final so that every subclass keeps the order of building the view before filling it, since
     * the show methods write into valueView.
     */
    public final void setup(ViewGroup parent, boolean editable) {
        parent.removeAllViews();
        if (editable) {
            setupViewForEditing(parent);
            showValueForEditing();
        } else {
            setupViewForViewing(parent);
            showValueForViewing();
        }
    }

    protected void setupViewForViewing(ViewGroup parent) {
        // Viewing mode makes links in the value clickable and tints them with the configured link
        // color.
        valueView = (TextView) LayoutInflater.from(context).inflate(R.layout.profile_custom_field_value, null);
        valueView.setMovementMethod(LinkMovementMethod.getInstance());
        valueView.setLinkTextColor(colors.getLink());
        parent.addView(valueView);
    }

    protected void showValueForViewing() {
        if (TextUtils.isEmpty(field.getValue())) {
            // Plain fields treat an empty value as an error in viewing mode; the date field
            // overrides this to show an empty view instead.
            throw new NoValueException();
        }
        valueView.setText(field.getValue());
    }

    protected void showValueForEditing() {
        if (!TextUtils.isEmpty(field.getValue())) {
            // Editing mode shows emoji as spans, while the viewing path sets the raw text.
            valueView.setText(EmojiUtils.wrapEmojis(field.getValue(), context));
        } else {
            valueView.setText("");
        }
    }

    protected void setupViewForEditing(ViewGroup parent) {
        valueView = (TextView) LayoutInflater.from(context).inflate(R.layout.profile_custom_field_value_editable, null);
        parent.addView(valueView);
    }

    public void commitValue() {
        field.setValue(valueView.getText().toString());
    }

    public void onClick() {
        if (valueView != null) {
            SoftKeyboard.show(context, valueView);
            if (valueView instanceof EditText) {
                EditText editValueView = ((EditText) valueView);
                // A cursor at the start is moved to the end, so typing appends to the existing
                // value.
                if (editValueView.getSelectionStart() == 0) {
                    editValueView.setSelection(editValueView.length());
                }
            }
        }
    }

    public static FieldWrapper newInstance(@NonNull Context context, @NonNull BeekeeperColors colors, @NonNull String fieldType) {
        FieldWrapper wrapper;
        switch (fieldType) {
            case "text":
                wrapper = new TextFieldWrapper(context, colors);
                break;
            case "textarea":
                wrapper = new TextareaFieldWrapper(context, colors);
                break;
            case "number":
                wrapper = new NumberFieldWrapper(context, colors);
                break;
            case "date":
                wrapper = new DateFieldWrapper(context, colors);
                break;
            case "dropdown":
                wrapper = new DropdownFieldWrapper(context, colors);
                break;
            case "email":
                wrapper = new EmailFieldWrapper(context, colors);
                break;
            case "phone":
                wrapper = new PhoneFieldWrapper(context, colors);
                break;
            // Unknown types fall back to the plain text wrapper, so the method never returns null.
            default:
                wrapper = new TextFieldWrapper(context, colors);
                break;
        }
        return wrapper;
    }
}
