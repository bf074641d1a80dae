/*
 * Static helpers for unit conversion, click handling with touch feedback, status bar height and
 * reading one integer XML attribute.
 */
package ch.beekeeper.sdk.ui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Small helpers for views.
 */
public class ViewUtils {

    public static int dpToPx(Context context, int dp) {
        // Scales by the display density, and the cast truncates: 3 dp at density 1.5 gives 4.5,
        // which becomes 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Sets the click listener and gives the view the theme's touch feedback (borderless, for
     * icons and titles, or bounded, for rows). A null listener makes the view unclickable, so no
     * feedback shows.
     */
    public static void setOnClickListener(View view, View.OnClickListener listener, boolean borderless) {
        view.setOnClickListener(listener);
        view.setClickable(listener != null);
        if (listener != null) {
            TypedValue value = new TypedValue();
            int attr = borderless
                    ? android.R.attr.selectableItemBackgroundBorderless
                    : android.R.attr.selectableItemBackground;
            // Resolves the theme attribute to the drawable resource it points to; that resource
            // then replaces the view's existing background.
            view.getContext().getTheme().resolveAttribute(attr, value, true);
            view.setBackgroundResource(value.resourceId);
        }
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform defines no such dimen, so the height falls
        // back to 0.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Reads one integer attribute from the attribute set, or the default where it is not set.
     */
    public static int getAttributeValue(Context context, AttributeSet attrs, int attr, int defaultValue) {
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{attr});
        try {
            return array.getInt(0, defaultValue);
        } finally {
            // The TypedArray is recycled even when reading fails, handing it back for reuse.
            array.recycle();
        }
    }
}
