/*
 * Stacks three children in the frame: the image fills the button, and the label and spinner are
 * centred over it. setLoading swaps which of the two is visible and also sets the flag that
 * performClick checks, so the click listener does not run while loading.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Button with a background image and a label that turns into a spinner while its action runs.
 * Clicks are ignored while loading.
 */
public class LoadingButton extends FrameLayout {

    private final ImageView backgroundView;
    private final TextView textView;
    private final ProgressBar progressBar;
    private boolean loading;

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundView = new ImageView(context);
        // FIT_XY stretches the drawable to the button's size whatever its aspect ratio, so an
        // outline fits any width.
        backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(backgroundView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setAllCaps(true);
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // Hidden with GONE until setLoading(true).
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        // Lets the frame itself take touches and call performClick.
        setClickable(true);
    }

    /**
     * Null removes the background.
     */
    public void setBackgroundImage(Drawable drawable) {
        backgroundView.setImageDrawable(drawable);
    }

    /**
     * Colour of the label and of the spinner.
     */
    public void setContentColor(int color) {
        textView.setTextColor(color);
        // The spinner takes the colour through a tint list, which needs API level 21.
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    public void setText(int textRes) {
        textView.setText(textRes);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        // The label becomes INVISIBLE rather than GONE, so it keeps its space and the wrap-content
        // button keeps its size while the spinner shows.
        textView.setVisibility(loading ? INVISIBLE : VISIBLE);
        progressBar.setVisibility(loading ? VISIBLE : GONE);
    }

    @Override
    public boolean performClick() {
        // While loading, super.performClick is never reached, so no listener runs and false is
        // returned.
        return !loading && super.performClick();
    }
}
