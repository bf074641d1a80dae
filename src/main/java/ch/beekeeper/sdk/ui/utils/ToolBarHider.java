/*
 * Registers itself as the app bar's offset listener in start and removes itself in stop, turning
 * each offset into a toolbar alpha.
 */
package ch.beekeeper.sdk.ui.utils;

import android.support.design.widget.AppBarLayout;
import android.view.View;

import ch.beekeeper.sdk.core.util.Restartable;

/**
 * Fades the toolbar out while the app bar scrolls away and back in when it returns. Attached
 * while started.
 */
public class ToolBarHider implements Restartable, AppBarLayout.OnOffsetChangedListener {

    private final AppBarLayout appBar;
    private final View toolbar;

    public ToolBarHider(AppBarLayout appBar, View toolbar) {
        this.appBar = appBar;
        this.toolbar = toolbar;
    }

    @Override
    public void start() {
        appBar.addOnOffsetChangedListener(this);
    }

    @Override
    public void stop() {
        appBar.removeOnOffsetChangedListener(this);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int range = appBarLayout.getTotalScrollRange();
        // verticalOffset runs from 0 down to -range: with range 200, an offset of -50 gives alpha
        // 0.75 and -200 gives 0. A range of 0 keeps the toolbar opaque and avoids dividing by
        // zero.
        float alpha = range == 0 ? 1f : 1f - Math.abs(verticalOffset) / (float) range;
        toolbar.setAlpha(alpha);
    }
}
