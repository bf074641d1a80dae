/*
 * Every animation callback is a no-op here, so a subclass passed as a listener, e.g. to
 * AnimationUtils.fadeOut, overrides just the callback it needs.
 */
package ch.beekeeper.sdk.ui.utils;

import android.view.animation.Animation;

/**
 * Animation.AnimationListener with empty callbacks, so callers override only what they need.
 */
public abstract class AnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
