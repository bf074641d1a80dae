/*
 * Lays out label views in a FlowLayout, turns each label's background into a pill shape, and can
 * briefly highlight one label. Construction injects colors through the application graph and binds
 * startColor and strokeWidth from resources. highlightLabel reads all three, so both steps must be
 * done before it is called. Each measure pass rounds the children again and always skips tailView.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.ui.adapters.LabelAdapter;
import ch.beekeeper.sdk.ui.utils.ViewUtils;

import javax.inject.Inject;

public class LabelsView extends FlowLayout {

    @Inject
    BeekeeperColors colors;
    @BindColor(R.color.warning)
    int startColor;
    @BindDimen(R.dimen.label_stroke_width)
    int strokeWidth;

    public LabelsView(Context context) {
        super(context);
        init();
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LabelsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Every constructor ends here, so colors, startColor and strokeWidth are set whichever
        // constructor the view is built with.
        ApplicationGraphUtils.inject(getContext(), this);
        ButterKnife.bind(this);
    }

    public void setAdapter(LabelAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This runs after the superclass measure so the children's measured heights are current
        // when the radius is computed.
        bubbleViews();
    }

    /**
     * The radius is half the measured height, so a child 40 px tall gets a radius of 20 and fully
     * round ends. Every child except tailView must have a GradientDrawable background or none.
     */
    private void bubbleViews() {
        for(int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if(child != tailView) {
                GradientDrawable background = (GradientDrawable) child.getBackground();
                if(background != null) {
                    background.setCornerRadius(child.getMeasuredHeight() / 2f);
                }
            }
        }
    }

    public void highlightLabel(int position) {
        // An out-of-range position gives null from getChildAt and is ignored, and tailView is
        // never highlighted.
        final View view = getChildAt(position);
        if(view != null && view != tailView) {
            highlightView(view);
        }
    }

    private void highlightView(final View view) {
        if (view.getBackground() instanceof GradientDrawable) {
            final GradientDrawable background = (GradientDrawable) view.getBackground();
            int endColor = colors.getLink();
            // The stroke fades from the warning color to the link color over 750 ms. At the same
            // time the view shrinks from 105% to normal size over 500 ms, and all three animators
            // start together.
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
            colorAnimation.setDuration(750);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    // Each frame changes the stroke on the shared drawable and assigns it again as
                    // the view's background.
                    background.setStroke(strokeWidth, (Integer) animator.getAnimatedValue());
                    ViewUtils.setBackground(view, background);
                }
            });

            ObjectAnimator scaleXAnimation = ObjectAnimator.ofFloat(view, "scaleX", 1.05f, 1f);
            ObjectAnimator scaleYAnimation = ObjectAnimator.ofFloat(view, "scaleY", 1.05f, 1f);
            scaleXAnimation.setDuration(500);
            scaleYAnimation.setDuration(500);

            AnimatorSet animation = new AnimatorSet();
            animation.play(colorAnimation).with(scaleXAnimation).with(scaleYAnimation);
            animation.start();
        }
    }
}
