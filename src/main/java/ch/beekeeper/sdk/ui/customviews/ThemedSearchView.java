/*
 * Tints the support SearchView's query text, hint and its search, close and magnifier icons with
 * the main contrast colour of the injected colours. This happens once on construction and again
 * whenever the colours report a change. The change observer is owned by a Destroyer for as long as
 * the view is attached: attaching replaces any earlier observer, and detaching drops it, so a
 * detached view is not updated.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.util.Destroyer;
import ch.beekeeper.sdk.core.util.EventSource;

import javax.inject.Inject;

/**
 * Search view for toolbars in the theme colour: its text, hint and icons take the contrast colour
 * of the main colour, and follow theme changes.
 */
public class ThemedSearchView extends SearchView {

    /**
     * The hint is drawn in the text colour at this opacity (0..255).
     */
    private static final int HINT_ALPHA = 0x99;

    @Inject BeekeeperColors colors;

    private final Destroyer destroyer = new Destroyer();

    public ThemedSearchView(Context context) {
        super(context);
        init();
    }

    public ThemedSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Injection has to come first, because updateColors reads the colours field.
        ApplicationGraphUtils.inject(getContext(), this);
        updateColors();
    }

    private void updateColors() {
        int color = colors.getMainContrast();
        // The SearchView's own child views are looked up by their support-library ids; a missing
        // one is skipped.
        TextView queryText = (TextView) findViewById(android.support.v7.appcompat.R.id.search_src_text);
        if (queryText != null) {
            queryText.setTextColor(color);
            // Keeps the RGB part of the contrast colour and replaces its alpha with HINT_ALPHA, so
            // 0xFFFFFFFF becomes 0x99FFFFFF.
            queryText.setHintTextColor((color & 0x00FFFFFF) | (HINT_ALPHA << 24));
        }
        tintIcon(android.support.v7.appcompat.R.id.search_button, color);
        tintIcon(android.support.v7.appcompat.R.id.search_close_btn, color);
        tintIcon(android.support.v7.appcompat.R.id.search_mag_icon, color);
    }

    private void tintIcon(int id, int color) {
        ImageView icon = (ImageView) findViewById(id);
        if (icon != null && icon.getDrawable() != null) {
            // mutate gives this icon its own drawable state, so the colour filter is not shared
            // with other users of the same drawable.
            Drawable drawable = icon.getDrawable().mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            icon.setImageDrawable(drawable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Drops any observer left from an earlier attach, so attaching twice without a detach does
        // not register twice.
        destroyer.destroy();
        destroyer.own(colors.getOnChanged().add(new EventSource.Observer<BeekeeperColors>() {
            @Override
            public void on(BeekeeperColors input) {
                updateColors();
            }
        }));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroyer.destroy();
    }
}
