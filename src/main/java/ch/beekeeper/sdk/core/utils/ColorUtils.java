/*
 * Static helpers that work on packed ARGB ints through the channel getters and argb of
 * android.graphics.Color.
 */
package ch.beekeeper.sdk.core.utils;

import android.graphics.Color;
import android.support.annotation.ColorInt;

public class ColorUtils {

    /**
     * Lets the content behind the status bar show through.
     */
    @ColorInt
    public static final int TRANSPARENT_STATUSBAR_COLOR = Color.TRANSPARENT;

    /**
     * Scales the color's alpha by factor: 0.1 turns alpha 255 into 25.
     */
    @ColorInt
    public static int adjustAlpha(@ColorInt int color, float factor) {
        // The product is cut toward zero: alpha 255 with factor 0.5 gives 127.
        int alpha = (int) (Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * The opposite of a contrast color (white gives black and the other way round); alpha is kept.
     */
    @ColorInt
    public static int invertContrastColor(@ColorInt int color) {
        // Each channel becomes 255 minus itself, so red 30 becomes 225, while a mid grey of 128
        // turns into 127 and barely changes.
        return Color.argb(Color.alpha(color), 255 - Color.red(color), 255 - Color.green(color), 255 - Color.blue(color));
    }
}
