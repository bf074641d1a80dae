/*
 * Tints a standard ProgressBar's indeterminate drawable with the link color, or with the main
 * color resource when no colors were injected. It uses SRC_IN, so only the drawable's shape takes
 * the color. The tint is applied once after construction and again on every colors change while
 * the view is attached.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.util.Destroyer;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.ui.R;

import javax.inject.Inject;

public class ThemedProgressBar extends ProgressBar  {

    @Inject BeekeeperColors colors;

    private final Destroyer destroyer = new Destroyer();

    public ThemedProgressBar(Context context) {
        super(context, null);
        init();
    }

    public ThemedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThemedProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        ApplicationGraphUtils.inject(getContext(), this);
        updateColor();
    }

    private void updateColor() {
        final Drawable indeterminateDrawable = getIndeterminateDrawable();
        // A bar without an indeterminate drawable is left untinted.
        if (indeterminateDrawable != null) {
            indeterminateDrawable.setColorFilter(colors != null ?
                    colors.getLink() :
                    getContext().getResources().getColor(R.color.main), PorterDuff.Mode.SRC_IN);
        }
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clearing first keeps a repeated attach from registering a second observer.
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
        // Ends the colors subscription; until the next attach, colors changes no longer reach this
        // bar.
        destroyer.destroy();
    }
}
