/*
 * A spinner whose indeterminate drawable is a rounded CircularProgressDrawable tinted from the
 * theme colors. A colorType read from the XML attribute picks which BeekeeperColors entry is used.
 * updateColor rebuilds the drawable only when the resolved color differs from the last one
 * applied. While attached, the bar observes colors for changes and recolors itself; detaching
 * drops that subscription.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.util.Destroyer;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.ui.R;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

import javax.inject.Inject;

public class ThemedCircularProgressBar extends ProgressBar {

    @Inject BeekeeperColors colors;

    /**
     * Holds the colors-change subscription between attach and detach.
     */
    private final Destroyer destroyer = new Destroyer();

    private static final int COLOR_TYPE_LINK = 0;
    private static final int COLOR_TYPE_MAIN = 1;
    private static final int COLOR_TYPE_MAIN_CONTRAST = 2;
    private static final int COLOR_TYPE_LINK_ON_BLACK = 4;

    /**
     * Without the attribute, the link color is used.
     */
    private int colorType = COLOR_TYPE_LINK;
    /**
     * Last color applied. Because it starts at 0, the first updateColor builds a drawable unless
     * the resolved color is itself 0.
     */
    private int currentColor = 0;

    public ThemedCircularProgressBar(Context context) {
        super(context);
        init(null);
    }

    public ThemedCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ThemedCircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Injection runs before updateColor so that colors is available; if it stays null,
        // getColor falls back to the main color resource.
        ApplicationGraphUtils.inject(getContext(), this);
        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ThemedCircularProgressBar, 0, 0);
            try {
                colorType = a.getInt(R.styleable.ThemedCircularProgressBar_colorType, COLOR_TYPE_LINK);
            } finally {
                // Recycling in finally frees the TypedArray even if reading the attribute fails.
                a.recycle();
            }
        }
        updateColor();
    }

    private void updateColor() {
        int newColor = getColor();
        // Skips building a new drawable when a colors change leaves this bar's color unchanged.
        if (newColor != currentColor) {
            currentColor = newColor;
            final Drawable indeterminateDrawable = new CircularProgressDrawable.Builder(getContext())
                    .color(currentColor)
                    .sweepSpeed(1f)
                    .strokeWidth(getContext().getResources().getDimension(R.dimen.progress_spinner_stroke))
                    .style(CircularProgressDrawable.Style.ROUNDED)
                    .build();
            setIndeterminateDrawable(indeterminateDrawable);
        }
    }

    private int getColor() {
        if (colors == null) {
            return getContext().getResources().getColor(R.color.main);
        } else {
            // Any value other than the listed constants reaches the default branch and uses the
            // link color.
            switch (colorType) {
                case COLOR_TYPE_MAIN:
                    return colors.getMain();
                case COLOR_TYPE_MAIN_CONTRAST:
                    return colors.getMainContrast();
                case COLOR_TYPE_LINK_ON_BLACK:
                    // Use the link color only if it is readable on black, otherwise fall back to white
                    return colors.getLinkContrast() == Color.BLACK ?
                            colors.getLink() : Color.WHITE;
                case COLOR_TYPE_LINK:
                default:
                    return colors.getLink();
            }
        }
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Releases a subscription left from an earlier attach, so observers do not pile up across
        // re-attaches.
        destroyer.destroy();
        if (colors != null) {
            destroyer.own(colors.getOnChanged().add(new EventSource.Observer<BeekeeperColors>() {
                @Override public void on(BeekeeperColors input) {
                    updateColor();
                }
            }));
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops color updates while detached; the next attach subscribes again.
        destroyer.destroy();
    }
}
