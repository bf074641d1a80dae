/*
 * Interpolates a view's layout width between the width read at construction and a target, setting
 * it on every frame and requesting a new layout.
 */
package ch.beekeeper.sdk.ui.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates the layout width of a view from its current width to the given one.
 */
public class ResizeWidthAnimation extends Animation {

    private final View view;
    private final int startWidth;
    private final int targetWidth;

    public ResizeWidthAnimation(View view, int width) {
        this.view = view;
        this.startWidth = view.getWidth();
        this.targetWidth = width;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // From 100 to 300 px at interpolatedTime 0.5 the width set is 200; the start width is read
        // when the animation is built, so a view not yet laid out starts from 0.
        view.getLayoutParams().width = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
