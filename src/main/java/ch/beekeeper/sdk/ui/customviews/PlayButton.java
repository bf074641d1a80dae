/*
 * Centered video play button drawn as two tinted layers: a background in the link color and a
 * foreground in the link-contrast color. init injects colors and binds the size dimensions before
 * building the layout params and the image. The layered drawable lives in a static field, so the
 * first button creates it and every later PlayButton in the process reuses it.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindDimen;
import butterknife.ButterKnife;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.ui.utils.IconFilter;

import javax.inject.Inject;

public class PlayButton extends ImageView {

    @BindDimen(R.dimen.media_play_button_width) int buttonWidth;
    @BindDimen(R.dimen.media_play_button_height) int buttonHeight;

    @Inject BeekeeperColors colors;

    /**
     * Shared by all instances; its tints come from the colors of the first button that built it.
     */
    private static Drawable playButtonDrawable;

    public PlayButton(Context context) {
        super(context);
        init();
    }

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Injection and binding come first because the size fields and colors are read below.
     */
    private void init() {
        ApplicationGraphUtils.inject(getContext(), this);
        ButterKnife.bind(this);

        // FrameLayout params with center gravity assume the button is placed in a FrameLayout; the
        // dimension values replace the wrap-content size.
        FrameLayout.LayoutParams buttonLayoutParameters = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParameters.gravity = Gravity.CENTER;
        buttonLayoutParameters.width = buttonWidth;
        buttonLayoutParameters.height = buttonHeight;
        setImageDrawable(getPlayButtonDrawable());
        setLayoutParams(buttonLayoutParameters);
    }

    private Drawable getPlayButtonDrawable() {
        if (playButtonDrawable == null) {
            playButtonDrawable = createPlayButtonDrawable(getContext());
        }
        return playButtonDrawable;
    }

    /**
     * Layer 0 is the tinted background and layer 1 the tinted foreground. The foreground is inset
     * by the same horizontal amount on the left and right, with no vertical inset.
     */
    private Drawable createPlayButtonDrawable(Context context) {
        Drawable[] playButtonLayers = new Drawable[2];

        playButtonLayers[0] = context.getResources().getDrawable(ch.beekeeper.sdk.ui.R.drawable.video_play_button_background);
        IconFilter.applyFilter(playButtonLayers[0], colors.getLink());

        playButtonLayers[1] = context.getResources().getDrawable(ch.beekeeper.sdk.ui.R.drawable.video_play_button_foreground);
        IconFilter.applyFilter(playButtonLayers[1], colors.getLinkContrast());

        final LayerDrawable playButton = new LayerDrawable(playButtonLayers);
        final int inset = getResources().getDimensionPixelSize(ch.beekeeper.sdk.ui.R.dimen.media_play_button_horizontal_inset);

        playButton.setLayerInset(1, inset, 0, inset, 0);

        return playButton;
    }

}
