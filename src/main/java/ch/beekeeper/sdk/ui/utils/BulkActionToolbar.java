/*
 * Wraps a support contextual action mode used as a selection toolbar, tinted with the configured
 * main colours. enable starts the mode once and recolours the bar, its icons and its title. The
 * callback is told when the menu is prepared, when an item is tapped and when the mode ends. The
 * actionMode field is the only state: it is non-null while the mode is active and cleared when the
 * mode is destroyed, which lets enable be called again afterwards.
 */
package ch.beekeeper.sdk.ui.utils;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.support.annotation.MenuRes;
import android.support.annotation.Nullable;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.activities.BaseActivity;

public class BulkActionToolbar {

    /**
     * Zero means no menu is inflated, and the callback then receives a null menu.
     */
    private final int menuRes;
    @Nullable
    private final Callback callback;

    private ActionMode actionMode;

    public BulkActionToolbar(@MenuRes int menuRes, @Nullable Callback callback) {
        this.menuRes = menuRes;
        this.callback = callback;
    }

    public void enable(final BaseActivity activity, final BeekeeperColors colors) {
        if (!isEnabled()) {
            actionMode = activity.startSupportActionMode(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    if (menuRes != 0) {
                        mode.getMenuInflater().inflate(menuRes, menu);
                        updateMenuColors(menu, colors);
                    }
                    return true;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    if (callback != null) {
                        // Runs on creation and again on every invalidateMenu call, letting the
                        // callback show or hide items for the current selection.
                        callback.onDrawMenu(menuRes == 0 ? null : menu);
                    }
                    return true;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    // Returns false without a callback, so taps on items are left unhandled.
                    return callback != null && callback.onActionItemClicked(item);
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                    if (callback != null) {
                        callback.onDisable();
                    }
                    // Cleared whether the mode ended through disable or through the user closing
                    // it, so isEnabled matches the real state.
                    actionMode = null;
                }
            });
            updateColors(activity, colors);
        }
    }

    private void updateMenuColors(Menu menu, BeekeeperColors colors) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() != null) {
                // SRC_ATOP keeps the icon's shape and replaces its colour with the contrast
                // colour.
                item.getIcon().setColorFilter(colors.getMainContrast(), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    private void updateColors(final Activity activity, final BeekeeperColors colors) {
        final View bar = activity.findViewById(R.id.action_mode_bar);
        // Nothing here is tinted when the bar is not found or is not a ViewGroup, but the title
        // step below still runs.
        if (bar instanceof ViewGroup) {
            bar.setBackgroundColor(colors.getMain());
            updateColors((ViewGroup) bar, colors);
        }

        // the title is looked up on a later pass of the message loop
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                final View title = activity.findViewById(R.id.action_bar_title);
                if (title instanceof TextView) {
                    ((TextView) title).setTextColor(colors.getMainContrast());
                }
            }
        });
    }

    private void updateColors(ViewGroup viewGroup, BeekeeperColors colors) {
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(colors.getMainContrast(),
                PorterDuff.Mode.SRC_ATOP);
        // Only direct ImageView children are tinted; nested views are not visited.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            if (v instanceof ImageView) {
                ((ImageView) v).getDrawable().setColorFilter(colorFilter);
            }
        }
    }

    public void disable() {
        if (isEnabled()) {
            // finish leads to onDestroyActionMode, which clears actionMode and notifies the
            // callback.
            actionMode.finish();
        }
    }

    public boolean isEnabled() {
        return actionMode != null;
    }

    public void setTitle(CharSequence title) {
        // Does nothing while the mode is inactive, and invalidateMenu behaves the same way.
        if (actionMode != null) {
            actionMode.setTitle(title);
        }
    }

    public void invalidateMenu() {
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    public interface Callback {

        void onDrawMenu(@Nullable Menu menu);

        boolean onActionItemClicked(MenuItem item);

        void onDisable();

    }

}
