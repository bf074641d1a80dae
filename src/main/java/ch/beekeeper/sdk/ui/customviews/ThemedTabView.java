/*
 * A legacy tab icon that inflates a layout holding one ImageView and tints it with the main
 * contrast color. It marks the active tab with full opacity and inactive tabs with 0.6. The tint
 * is reapplied on colors changes while the view is attached.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.util.Destroyer;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.ui.R;

import javax.inject.Inject;

@Deprecated public class ThemedTabView extends FrameLayout {

    @Inject BeekeeperColors colors;

    private final static float ALPHA_ACTIVE = 1f;
    private final static float ALPHA_INACTIVE = 0.6f;

    private final ImageView icon;
    private final Destroyer destroyer = new Destroyer();

    private boolean badgeVisible = false;

    public ThemedTabView(Context context, int tabDrawable) {
        super(context);
        ApplicationGraphUtils.inject(getContext(), this);
        inflate(context, R.layout.legacy_tab_view, this);
        icon = (ImageView) findViewById(R.id.tab_icon);
        icon.setImageResource(tabDrawable);
        icon.setAlpha(ALPHA_INACTIVE);
        // updateColor reads colors without a null check, so injection must have supplied it before
        // this call.
        updateColor();
    }

    public void setActive(boolean isActive) {
        // Only the alpha changes; the tint stays the same for both states.
        icon.setAlpha(isActive ? ALPHA_ACTIVE : ALPHA_INACTIVE);
    }

    private void updateColor() {
        icon.setColorFilter(colors.getMainContrast());
    }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears an earlier subscription, so re-attaching leaves exactly one observer.
        destroyer.destroy();
        if (colors != null) {
            destroyer.own(colors.getOnChanged().add(new EventSource.Observer<BeekeeperColors>() {
                @Override public void on(BeekeeperColors input) {
                    updateColor();
                }
            }));
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroyer.destroy();
    }
}
