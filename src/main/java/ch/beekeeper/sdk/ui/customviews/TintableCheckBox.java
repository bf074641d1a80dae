/*
 * Colours the box with a single colour in every state, wrapped with ColorStateList.valueOf and
 * applied through CompoundButtonCompat. The colour stays until setTintColor is called again.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

/**
 * Check box whose box can be drawn in a given colour.
 */
public class TintableCheckBox extends AppCompatCheckBox {

    public TintableCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTintColor(int color) {
        CompoundButtonCompat.setButtonTintList(this, ColorStateList.valueOf(color));
    }
}
