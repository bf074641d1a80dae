/*
 * Header shown above an input-options list with an optional prompt text and an optional icon. Each
 * setter records whether its part is empty, hides that part if so, and then calls updateContainer,
 * which hides the whole container only when both parts are empty. This lets the header collapse
 * instead of leaving blank space. Icon names are mapped to drawables through a fixed switch in
 * findIconResource.
 */
package ch.beekeeper.sdk.ui.addons.inputoptions;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ch.beekeeper.cellpack.R;

public class InputOptionsHeaderView extends FrameLayout {

    @BindView(R.id.input_options_header_container) LinearLayout container;
    @BindView(R.id.input_options_icon) ImageView iconView;
    @BindView(R.id.input_options_prompt) TextView promptView;

    public static final String ICON_CHECKMARK_CIRCLE = "checkmark_circle";
    public static final String ICON_CLIPBOARD = "clipboard";
    public static final String ICON_ENVELOPE = "envelope";

    /**
     * Both flags start as empty, so after the first setter call the container is visible only if
     * that call supplied content.
     */
    boolean iconEmpty = true;
    boolean textEmpty = true;

    public InputOptionsHeaderView(Context context) {
        super(context);
        init();
    }

    public InputOptionsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InputOptionsHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Inflates the layout into this frame and binds the fields, then sets match-parent width and
     * wrap-content height so the view spans the list when added as its header.
     */
    private void init() {
        inflate(getContext(), ch.beekeeper.sdk.ui.R.layout.input_options_header, this);
        ButterKnife.bind(this);

        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setPromptText(String promptText) {
        // Null and the empty string both count as empty and hide the text view.
        textEmpty = TextUtils.isEmpty(promptText);
        promptView.setText(textEmpty ? "" : promptText);
        promptView.setVisibility(textEmpty ? GONE : VISIBLE);
        updateContainer();
    }

    public void setPromptIcon(String icon) {
        final int iconResource = findIconResource(icon);
        // A resource id of 0 means no icon. For example, "envelope" shows the envelope drawable,
        // while null or any unlisted name hides the icon.
        iconEmpty = iconResource == 0;
        if (iconEmpty) {
            iconView.setVisibility(GONE);
        } else {
            iconView.setImageResource(iconResource);
            iconView.setVisibility(VISIBLE);
        }
        updateContainer();
    }

    private void updateContainer() {
        container.setVisibility(textEmpty && iconEmpty ? GONE : VISIBLE);
    }

    /**
     * The null check is required because a switch on a null String throws NullPointerException;
     * unmatched names fall through to 0.
     */
    private static int findIconResource(String icon) {
        if (icon != null) {
            switch (icon) {
                case ICON_CHECKMARK_CIRCLE:
                    return ch.beekeeper.sdk.ui.R.drawable.x2_emoji_2705;
                case ICON_CLIPBOARD:
                    return ch.beekeeper.sdk.ui.R.drawable.clipboard;
                case ICON_ENVELOPE:
                    return ch.beekeeper.sdk.ui.R.drawable.envelope;
            }
        }

        return 0;
    }
}
