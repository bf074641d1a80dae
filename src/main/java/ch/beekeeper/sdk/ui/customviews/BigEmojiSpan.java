/*
 * Draws an emoji at twice the size of the span it wraps, preferring a higher-density drawable so
 * the bigger emoji stays sharp. getEmojiDrawable asks getBigEmojiDensity for a density about two
 * steps above the screen's and asks getBigEmojiResource for the resource, which may switch to an
 * "x2_" variant. Below API 15 it falls back to the parent's drawable.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * This class is responsible for creating an emoji span with twice the size of the original one.
 */
public class BigEmojiSpan extends EmojiSpan {
    /**
     * Applied both to the emoji size and to the "x2_" resource name prefix.
     */
    private static final int SCALE_FACTOR = 2;

    /**
     * Reuses the wrapped span's context and resource id, so the same emoji is drawn larger.
     */
    public BigEmojiSpan(EmojiSpan emojiSpan) {
        super(emojiSpan.context, emojiSpan.resource);
    }

    @Override
    protected int getEmojiSize() {
        return super.getEmojiSize() * SCALE_FACTOR;
    }

    @Override
    protected Drawable getEmojiDrawable() {
        Drawable drawable;
        // getDrawableForDensity is only called from API 15 on; older devices get the normal
        // drawable, scaled by getEmojiSize.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            int density = getBigEmojiDensity();
            int resource = getBigEmojiResource();
            drawable = context.getResources().getDrawableForDensity(resource, density);
        } else {
            drawable = super.getEmojiDrawable();
        }
        return drawable;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private int getBigEmojiDensity() {
        int density = context.getResources().getDisplayMetrics().densityDpi;
        if (density == DisplayMetrics.DENSITY_LOW && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            density = DisplayMetrics.DENSITY_HIGH;
        } else if (density == DisplayMetrics.DENSITY_MEDIUM && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            density = DisplayMetrics.DENSITY_XHIGH;
        } else if (density == DisplayMetrics.DENSITY_HIGH && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            density = DisplayMetrics.DENSITY_XXHIGH;
        } else if (density == DisplayMetrics.DENSITY_XHIGH && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            density = DisplayMetrics.DENSITY_XXXHIGH;
        } else if (density != DisplayMetrics.DENSITY_XXHIGH && density != DisplayMetrics.DENSITY_XXXHIGH) {
            density = DisplayMetrics.DENSITY_XXXHIGH;
        }
        return density;
    }

    /**
     * The "x2_" variant is only looked up on xxhigh and xxxhigh screens, where no denser bucket is
     * left to double into; other screens keep the original resource.
     */
    private int getBigEmojiResource() {
        int density = context.getResources().getDisplayMetrics().densityDpi;
        int res = resource;
        if (density == DisplayMetrics.DENSITY_XXHIGH ||
            density == DisplayMetrics.DENSITY_XXXHIGH) {
            int tmp = getBigScaleResource(resource);
            // getIdentifier returns 0 when no such resource exists, so the original resource stays
            // in use.
            if (tmp != 0) {
                res = tmp;
            }
        }
        return res;
    }

    /**
     * Builds the variant from the resource's own entry name, type and package, so "emoji_a" of
     * type drawable becomes drawable "x2_emoji_a" in the same package.
     */
    private int getBigScaleResource(int resourceId) {
        Resources r = context.getResources();
        String resourceName = "x" + SCALE_FACTOR + "_" + r.getResourceEntryName(resourceId);
        String type = r.getResourceTypeName(resourceId);
        String pack = r.getResourcePackageName(resourceId);

        return r.getIdentifier(resourceName, type, pack);
    }
}
