/*
 * Shows a progress bar across a conversation, with a label whose width is animated to a percentage
 * of the view's width. init injects colors, inflates and binds the layout, then applies the colors
 * and hides both parts. setProgress and onSizeChanged lead to updateProgressBar. That method
 * cancels pending work and either hides the bar or posts a resize animation to the new width. A
 * percentage outside 0 to 100, including the initial and cleared value of -1, hides the bar.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.ui.utils.ResizeWidthAnimation;

import javax.inject.Inject;

public class ConversationProgressView extends RelativeLayout {
    private static final int ANIMATION_DURATION = 500;

    @Inject
    BeekeeperColors colors;

    @BindColor(R.color.conversation_progress_background)
    int backgroundColor;

    @BindView(R.id.conversation_progress_text)
    TextView progressText;

    @BindView(R.id.conversation_progress_bar)
    View progressBar;

    /**
     * -1 marks no progress, so the bar starts hidden.
     */
    private float percentage = -1f;

    /**
     * Posts the resize after the current layout pass, so getWidth is read once it is known.
     */
    private Handler handler = new Handler();

    public ConversationProgressView(Context context) {
        super(context);
        init();
    }

    public ConversationProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConversationProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Injection must come before the colors calls below, because colors is null until then.
        ApplicationGraphUtils.inject(getContext(), this);

        inflate(getContext(), ch.beekeeper.sdk.ui.R.layout.conversation_progress_view, this);
        ButterKnife.bind(this);

        setBackgroundColor(backgroundColor);

        progressBar.setBackgroundColor(colors.getLink());
        progressText.setTextColor(colors.getLinkContrast());

        progressBar.setVisibility(GONE);
        progressText.setVisibility(GONE);
    }

    public void setLabel(String text) {
        progressText.setText(text);
    }

    /**
     * An equal value is ignored, which prevents restarting an animation that is already running.
     */
    public void setProgress(final float percentage) {
        if (percentage != this.percentage) {
            this.percentage = percentage;
            updateProgressBar();
        }
    }

    private void updateProgressBar() {
        // Dropping pending posts and the running animation keeps an older target width from
        // finishing after a newer one.
        handler.removeCallbacksAndMessages(null);
        progressBar.clearAnimation();

        if (percentage < 0f || percentage > 100f) {
            progressBar.setVisibility(GONE);
            progressText.setVisibility(GONE);
        } else {
            progressBar.setVisibility(VISIBLE);
            progressText.setVisibility(VISIBLE);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // For example, a 400 pixel wide view at 25 percent gives a 100 pixel bar.
                    int newWidth = (int)(getWidth() * percentage / 100f);
                    ResizeWidthAnimation anim = new ResizeWidthAnimation(progressBar, newWidth);
                    anim.setDuration(ANIMATION_DURATION);
                    progressBar.clearAnimation();
                    progressBar.startAnimation(anim);
                }
            });
        }
    }

    /**
     * Re-running the update after a resize rescales the bar to the new width.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateProgressBar();
    }

    /**
     * Resets to -1, which hides the bar and lets the next setProgress with any value animate
     * again.
     */
    public void clear() {
        setProgress(-1F);
    }
}
