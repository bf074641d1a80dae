/*
 * Option button whose look follows its selected state. When selected it shows a link-coloured
 * background, contrast-coloured texts and the secondary text; when not selected it shows the plain
 * background and hides the secondary text.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.ui.utils.emoji.EmojiUtils;

import javax.inject.Inject;

public class InputOptionsButton extends FrameLayout {

    @Inject BeekeeperColors colors;
    @BindColor(R.color.input_options_button_text) int buttonTextColor;
    @BindView(R.id.button_container) FrameLayout container;
    @BindView(R.id.button_text) TextView mainText;
    @BindView(R.id.button_text_secondary) TextView secondaryText;

    public InputOptionsButton(Context context) {
        super(context);
        init();
    }

    public InputOptionsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InputOptionsButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Order matters: injection supplies colors and binding supplies the views and the text colour,
     * and setSelected needs both. The button starts unselected.
     */
    private void init() {
        ApplicationGraphUtils.inject(getContext(), this);
        inflate(getContext(), ch.beekeeper.sdk.ui.R.layout.input_options_button, this);
        ButterKnife.bind(this);
        setSelected(false);
    }

    /**
     * EmojiUtils wraps the emoji in the text before it is shown; the secondary text is left
     * unchanged.
     */
    public void setText(CharSequence text) {
        mainText.setText(EmojiUtils.wrapEmojis(text, getContext()));
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            container.setBackgroundResource(ch.beekeeper.sdk.ui.R.drawable.input_options_button_selected);
            // SRC_ATOP keeps the drawable's shape and alpha and paints it with the link colour.
            container.getBackground().setColorFilter(colors.getLink(), PorterDuff.Mode.SRC_ATOP);
            mainText.setTextColor(colors.getLinkContrast());
            secondaryText.setTextColor(colors.getLinkContrast());
            secondaryText.setVisibility(VISIBLE);
        } else {
            container.setBackgroundResource(ch.beekeeper.sdk.ui.R.drawable.input_options_button);
            // Only the main text colour is reset here; the secondary text keeps its earlier colour
            // but is hidden.
            mainText.setTextColor(buttonTextColor);
            secondaryText.setVisibility(GONE);
        }
    }
}
