/*
 * Every public method funnels into start, which loads the animation from its resource and runs it
 * on the view.
 */
package ch.beekeeper.sdk.ui.utils;

import android.view.View;
import android.view.animation.Animation;

import ch.beekeeper.sdk.ui.R;

/**
 * Starts the show/hide animations used for buttons and toolbars. Showing makes the view visible
 * first; hiding leaves the visibility to the listener.
 */
public class AnimationUtils {

    public static void zoomIn(View view) {
        view.setVisibility(View.VISIBLE);
        start(view, R.anim.zoom_in, null);
    }

    public static void zoomOut(View view) {
        zoomOut(view, null);
    }

    public static void zoomOut(View view, Animation.AnimationListener listener) {
        start(view, R.anim.zoom_out, listener);
    }

    public static void fadeIn(View view) {
        view.setVisibility(View.VISIBLE);
        start(view, android.R.anim.fade_in, null);
    }

    public static void fadeOut(View view, Animation.AnimationListener listener) {
        start(view, android.R.anim.fade_out, listener);
    }

    private static void start(View view, int animationRes, Animation.AnimationListener listener) {
        Animation animation = android.view.animation.AnimationUtils.loadAnimation(view.getContext(), animationRes);
        // Without a listener nothing reacts to the end, so zoomOut(view) only plays the animation
        // and leaves the view's visibility as it was.
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        // Drops an animation still attached to the view before the new one starts, e.g. a zoom-out
        // cut short by a zoom-in.
        view.clearAnimation();
        view.startAnimation(animation);
    }
}
