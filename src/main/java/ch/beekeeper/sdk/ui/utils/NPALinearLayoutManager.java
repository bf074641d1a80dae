/*
 * Linear layout manager for RecyclerView, vertical through the one-argument constructor, that
 * reports no support for predictive item animations and otherwise behaves like its parent.
 */
package ch.beekeeper.sdk.ui.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager with "no predictive animations": the lists are updated in place from
 * changing data, and predictive item animations on such updates can run into inconsistent states.
 */
public class NPALinearLayoutManager extends LinearLayoutManager {

    public NPALinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
