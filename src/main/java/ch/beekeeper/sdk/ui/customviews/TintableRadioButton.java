package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.widget.AppCompatRadioButton;

/**
 * Radio button whose button is drawn in the given colour.
 */
public class TintableRadioButton extends AppCompatRadioButton {

    /**
     * Made in code only, with its colour fixed here: the button is tinted with that one colour in
     * every state through CompoundButtonCompat.
     */
    public TintableRadioButton(Context context, int color) {
        super(context);
        CompoundButtonCompat.setButtonTintList(this, ColorStateList.valueOf(color));
    }
}
