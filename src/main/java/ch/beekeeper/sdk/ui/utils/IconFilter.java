/*
 * Tints a drawable with SRC_IN, which keeps the icon's alpha shape and replaces every colour with
 * the given one, so transparent areas stay transparent.
 */
package ch.beekeeper.sdk.ui.utils;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Tints icons in a single colour.
 */
public class IconFilter {

    /**
     * Tints the drawable in place (mutated, so other users of the same resource keep their
     * colour) and returns it.
     */
    public static Drawable applyFilter(Drawable drawable, int color) {
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }
}
