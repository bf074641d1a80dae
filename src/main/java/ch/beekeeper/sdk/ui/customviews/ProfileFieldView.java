/*
 * Shows one profile field as a label plus a value area, and hands the value's rendering, click
 * handling and committing to a FieldWrapper chosen by the field's type. setField swaps the wrapper
 * only when the type changes, passes it the field, and re-renders through updateViews unless the
 * value, the label and the editable flag are all unchanged. updateViews hides the whole view when
 * there is no field or when the wrapper throws NoValueException. Otherwise it shows the view, with
 * a click listener only in editable mode. The view starts hidden until a field renders.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.model.Field;
import ch.beekeeper.sdk.ui.utils.ViewUtils;
import ch.beekeeper.sdk.ui.utils.fields.FieldWrapper;
import ch.beekeeper.sdk.ui.utils.fields.NoValueException;

import javax.inject.Inject;

public class ProfileFieldView extends FrameLayout {

    @Inject BeekeeperColors colors;

    @BindView(R.id.profile_field_name) TextView nameView;
    @BindView(R.id.profile_field_value_container) ViewGroup valueContainerView;

    @BindView(R.id.profile_field_required_warning) View requiredWarning;
    @BindView(R.id.profile_field_required_indicator) View requiredIndicator;

    private View baseView;

    @Nullable private Field field;
    @Nullable private FieldWrapper fieldWrapper;
    private boolean editable;

    public ProfileFieldView(Context context) {
        super(context);
        ApplicationGraphUtils.inject(context, this);
        // baseView receives the click listener that updateClickListener sets or clears.
        this.baseView = inflate(getContext(), ch.beekeeper.sdk.ui.R.layout.customviews_profile_field_view, this);
        // Binding has to follow inflation, because the bound views live in the inflated layout.
        ButterKnife.bind(this);
        // Stays hidden until setField supplies a field that renders.
        setVisibility(View.GONE);
    }

    public void setField(@Nullable Field field, boolean editable) {
        boolean reRender = true;
        if (field == null) {
            this.fieldWrapper = null;
        } else if (this.field == null || !field.getType().equals(this.field.getType())) {
            // A new wrapper is built only for the first field or after a type change; a field of
            // the same type reuses the existing wrapper.
            this.fieldWrapper = FieldWrapper.newInstance(getContext(), colors, field.getType());
        }
        // The wrapper always receives the newest field, even when the re-render below is skipped.
        if (fieldWrapper != null) fieldWrapper.setField(field);
        // Skip re-rendering when neither value, label nor editable flag changed
        if (this.field != null && field != null && this.editable == editable &&
                TextUtils.equals(this.field.getValue(), field.getValue()) &&
                TextUtils.equals(this.field.getLabel(), field.getLabel())) {
            reRender = false;
        }
        // The comparison above reads the old field and flag, so the new ones are stored only
        // afterwards.
        this.field = field;
        this.editable = editable;
        // A changed editable flag alone is enough to re-render.
        if (reRender) updateViews();
    }

    private void updateViews() {
        if (field != null && fieldWrapper != null) {
            nameView.setText(field.getLabel());
            // The required marker shows only while editing; INVISIBLE keeps its space, so the
            // label does not shift when it toggles.
            requiredIndicator.setVisibility(field.isRequired() && editable ? VISIBLE : INVISIBLE);
            try {
                // setup fills valueContainerView; a NoValueException means there is nothing to
                // show, so the whole row is hidden instead.
                fieldWrapper.setup(valueContainerView, editable);
                updateClickListener();
                setVisibility(VISIBLE);
            } catch (NoValueException e) {
                setVisibility(GONE);
            }
        } else {
            setVisibility(GONE);
        }
    }

    private void updateClickListener() {
        View.OnClickListener clickListener = null;
        if (editable) {
            clickListener = new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (fieldWrapper != null) fieldWrapper.onClick();
                }
            };
        }
        // In read-only mode the null listener replaces any listener set while the view was
        // editable.
        ViewUtils.setOnClickListener(baseView, clickListener, false);
    }

    public void commitValue() {
        // Does nothing until both a field and a wrapper are set.
        if (field != null && fieldWrapper != null) fieldWrapper.commitValue();
    }

    public void showRequiredWarning() {
        requiredWarning.setVisibility(VISIBLE);
    }

    public void hideRequiredWarning() {
        requiredWarning.setVisibility(GONE);
    }
}
