/*
 * A horizontal SmoothProgressBar colored with the link color, or with the main color resource when
 * no colors were injected, and recolored on colors changes while attached. It starts stopped, with
 * a fast-out-slow-in interpolator. attachLoadingIndicator lets a LoadingIndicator drive it: while
 * in progress it starts the animation and shows the bar, otherwise it stops progressively.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.AttributeSet;

import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.util.Destroyable;
import ch.beekeeper.sdk.core.util.Destroyer;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.utils.LoadingIndicator;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import javax.inject.Inject;

public class ThemedSmoothProgressBar extends SmoothProgressBar {

    @Inject BeekeeperColors colors;

    private final Destroyer destroyer = new Destroyer();

    public ThemedSmoothProgressBar(Context context) {
        super(context);
        init();
    }

    public ThemedSmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThemedSmoothProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        ApplicationGraphUtils.inject(getContext(), this);
        setSmoothProgressDrawableInterpolator(new FastOutSlowInInterpolator());
        // Starts in the stopped state until a LoadingIndicator reports progress.
        progressiveStop();
        updateColor();
    }

    private void updateColor() {
        setSmoothProgressDrawableColor(colors != null ?
                colors.getLink() :
                getContext().getResources().getColor(R.color.main));
    }

    /**
     * The returned Destroyable holds the observer registration. The caller must destroy it to stop
     * following the indicator, because this view's destroyer does not own it.
     */
    public Destroyable attachLoadingIndicator(LoadingIndicator loadingIndicator) {
        return loadingIndicator.onChanged.add(new EventSource.Observer<LoadingIndicator>() {
            @Override public void on(LoadingIndicator loadingIndicator) {
                if (loadingIndicator.isInProgress()) {
                    progressiveStart();
                    setVisibility(VISIBLE);
                } else {
                    // Stopping leaves visibility as it is; this class only ever makes the bar
                    // visible, never hides it.
                    progressiveStop();
                }
            }
        });
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Drops the previous colors observer before subscribing again.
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
        destroyer.destroy();
    }
}
