/*
 * Calls onLoadMore on each scroll event while the last visible row is within threshold rows of the
 * end and the iterator reports more items. It checks the layout manager's item count, so
 * onLoadMore keeps firing on later scrolls until that count grows or the iterator runs out. After
 * destroy, it never calls onLoadMore again.
 */
package ch.beekeeper.sdk.ui.adapters.scrolllisteners;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import ch.beekeeper.sdk.core.util.Destroyable;
import ch.beekeeper.sdk.ui.controllers.DataIterator;

/**
 * Asks for more items (onLoadMore) when the list is scrolled to within threshold items of its end
 * and the iterator has more to load. Stops asking once destroyed.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener implements Destroyable {

    private final DataIterator iterator;
    private final LinearLayoutManager layoutManager;
    private final int threshold;
    private boolean destroyed;

    public EndlessScrollListener(DataIterator iterator, LinearLayoutManager layoutManager, int threshold) {
        this.iterator = iterator;
        this.layoutManager = layoutManager;
        this.threshold = threshold;
    }

    public abstract void onLoadMore();

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Skips all work once destroyed or when nothing is left to load.
        if (destroyed || !iterator.hasNext()) {
            return;
        }
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        // E.g. with threshold 5 and 20 items, a last visible position of 15 gives 20 >= 20 and
        // loads more; 14 does not.
        if (lastVisible + threshold >= layoutManager.getItemCount()) {
            onLoadMore();
        }
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}
