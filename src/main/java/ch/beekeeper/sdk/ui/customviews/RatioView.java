/*
 * Draws one filled rectangle from the left edge, as wide as the view's width times the current
 * ratio, in the paint's colour. setColor and setRatio each store their value and call invalidate,
 * so the next onDraw uses both.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar filled from the left to the given ratio (0..1) of its width, e.g. the share of
 * votes of a poll option. "ratio" is animatable.
 */
public class RatioView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at 0, so nothing is filled until setRatio is called.
     */
    private float ratio;

    public RatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a width of 200 and a ratio of 0.25 fill the rectangle from x 0 to 50 over
        // the full height.
        canvas.drawRect(0, 0, getWidth() * ratio, getHeight(), paint);
    }
}
