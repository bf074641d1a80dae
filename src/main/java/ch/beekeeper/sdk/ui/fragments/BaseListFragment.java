/*
 * Shows a RecyclerView list of Realm-backed items that loads more pages as the user scrolls and
 * reloads from the top when allowed. onCreate builds the controller, item data and adapter through
 * the subclass factory methods, then wires a data-change listener, a loading-indicator observer, a
 * SimpleDataIterator and a DataLoader. The iterator needs the controller and items, and the loader
 * and scroll listener both drive the iterator. onCreateView finds the list, the optional empty
 * marker and the optional fast scroller in the layout, then attaches the adapter and an
 * EndlessScrollListener that asks the iterator for the next page. The shared loadingIndicator
 * decides between the full progress bar, a footer row and the empty marker.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindColor;
import butterknife.BindView;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.ui.adapters.ListDataAdapter;
import ch.beekeeper.sdk.ui.adapters.scrolllisteners.EndlessScrollListener;
import ch.beekeeper.sdk.ui.controllers.AbstractController;
import ch.beekeeper.sdk.ui.controllers.DataIterator;
import ch.beekeeper.sdk.ui.controllers.SimpleDataIterator;
import ch.beekeeper.sdk.ui.customviews.FastScroller;
import ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar;
import ch.beekeeper.sdk.ui.utils.DataLoader;
import ch.beekeeper.sdk.ui.utils.LoadingIndicator;
import ch.beekeeper.sdk.ui.utils.NPALinearLayoutManager;
import ch.beekeeper.sdk.ui.utils.RestarterUtil;

import io.realm.RealmObject;

import org.jdeferred.Promise;

/**
 * A fragment containing an (endless scrolling) list
 *
 * @param <T> type of contained list items
 */
public abstract class BaseListFragment<T extends RealmObject> extends BaseFragment {

    /**
     * Handed to EndlessScrollListener as the point near the end of the list at which onLoadMore
     * fires; how it is measured is up to that listener.
     */
    private static final int FETCH_MORE_THRESHOLD = 10;
    RecyclerView list;
    @BindView(R.id.progress_bar)
    ThemedSmoothProgressBar progressBar;
    @BindColor(R.color.cell_background)
    int whiteColor;
    /**
     * Set only in onCreateView, so isListTopVisible and shouldShowFastScroller rely on the view
     * having been created.
     */
    LinearLayoutManager layoutManager;
    private AbstractController controller;
    private ListData<T> items;
    private ListDataAdapter<T> adapter;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Inflated once per view; the loading observer shows it as the adapter footer while more items
     * load below existing ones.
     */
    private View loadingIndicatorFooter;
    private DataIterator iterator;
    private View emptyMarker;
    private FastScroller fastScroller;

    protected abstract ListDataAdapter<T> createAdapter();

    protected abstract AbstractController createController();

    protected abstract ListData<T> createItems();

    @Override
    public void onCreate(@Nullable Bundle savedState) {
        super.onCreate(savedState);
        // The controller must exist before createItems runs, because subclasses such as
        // BaseProfilesFragment build their items through the controller created here.
        controller = destroyer.own(createController());
        items = createItems();
        adapter = restarter.own(createAdapter());
        adapter.setItems(items);
        // On every change to the items, refreshes the empty marker and, when the layout has one,
        // the fast scroller.
        restarter.own(RestarterUtil.attach(items, new DataChangedListener() {
            @Override
            public void dataChanged() {
                BaseListFragment.this.updateEmptyMarker();
                if (fastScroller != null) {
                    // Visibility is decided in a posted runnable, so the layout manager's visible
                    // positions are read on a later turn of the handler rather than inside the
                    // change callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            fastScroller.setVisibility(shouldShowFastScroller() ? View.VISIBLE : View.GONE);
                        }
                    });
                    fastScroller.updateBubbleHandlePosition();
                }
            }
        }));
        // The two hooks run after adapter and items exist, and the iterator is created before the
        // data loader whose callback uses it.
        setupAdapter();
        setupClickListeners();
        setupLoadingIndicator();
        setupIterator();
        setupDataLoading();
    }

    /**
     * Hook called from onCreate once the adapter has its items; empty by default.
     */
    protected void setupAdapter() {
        // intended to be overridden by subclasses
    }

    protected void setupClickListeners() {
        // intended to be overridden by subclasses
    }

    private void setupLoadingIndicator() {
        // Three cases: loading with no items shows the full progress bar and no footer; loading
        // with items shows the footer row at the end; idle shows neither. The empty marker is
        // refreshed in every case.
        destroyer.own(loadingIndicator.onChanged.add(new EventSource.Observer<LoadingIndicator>() {
            @Override
            public void on(LoadingIndicator loadingIndicator) {
                if (loadingIndicator.isInProgress()) {
                    if (items.isEmpty()) {
                        showLoading();
                        adapter.setFooterView(null);
                    } else {
                        hideLoading();
                        adapter.setFooterView(loadingIndicatorFooter);
                    }
                } else {
                    adapter.setFooterView(null);
                    hideLoading();
                }
                updateEmptyMarker();
            }
        }));
    }

    private void setupIterator() {
        // The iterator shares the fragment's items and loadingIndicator, so its loads update the
        // same list and drive the observer above.
        iterator = new SimpleDataIterator<>(controller, items, loadingIndicator);
        iterator.onError(new DataIterator.ErrorCallback() {
            @Override
            public void error(BeekeeperServiceException error) {
                int errorMessage = getLoadingErrorStringResource();
                // A resource id of 0 means the subclass wants no message, so the error is dropped.
                if (errorMessage != 0) {
                    errorHandler.handle(error, errorMessage);
                }
            }
        });
    }

    /**
     * @return the list item iterator, will be null prior to {@link #createController()} having been called
     */
    protected DataIterator getIterator() {
        return iterator;
    }

    /**
     * @return the list data, will be null prior to {@link #createItems()} having been called
     */
    protected ListData<T> getItems() {
        return items;
    }

    /**
     * Subclasses return a string resource id used to report iterator errors; the default 0
     * suppresses them.
     */
    protected int getLoadingErrorStringResource() {
        return 0; // no error message
    }

    private void updateEmptyMarker() {
        if (emptyMarker != null) {
            // Shown only when the list is empty and nothing is loading, so the first load shows
            // the progress bar rather than the empty text.
            emptyMarker.setVisibility(items.isEmpty() && !loadingIndicator.isInProgress() ? View.VISIBLE : View.GONE);
        }
    }

    private void setupDataLoading() {
        restarter.own(new DataLoader(getContext(), new DataLoader.Loadable() {
            @Nullable
            @Override
            public Promise load(int retryCount) {
                // A reset is requested only when the controller asks for an update and the top of
                // the list is on screen; returning null tells DataLoader there is nothing to load.
                // retryCount is not used.
                if (shouldUpdate() && isListTopVisible()) {
                    return iterator.reset();
                } else {
                    return null;
                }
            }
        }));
    }

    protected boolean shouldUpdate() {
        return controller.shouldUpdate(items);
    }

    private boolean isListTopVisible() {
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        // NO_POSITION counts as the top, so an empty or not yet laid out list can still reload.
        return firstVisibleItem == 0 || firstVisibleItem == RecyclerView.NO_POSITION;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedIsntanceState) {
        View view = inflateView(inflater, container, getLayoutResource());

        // list must be assigned before createFastScroller, which passes it to setRecyclerView.
        list = createList(view);
        emptyMarker = createEmptyMarker(view);
        fastScroller = createFastScroller(view);

        layoutManager = new NPALinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);

        destroyer.own(progressBar.attachLoadingIndicator(loadingIndicator));
        // Inflated against the list for its layout parameters but not attached; the adapter places
        // it as a footer.
        loadingIndicatorFooter = inflater.inflate(ch.beekeeper.sdk.ui.R.layout.loading_list_item, list, false);

        // On reaching the threshold, onLoadMore pulls the next page from the same iterator that
        // DataLoader resets.
        scrollListener = destroyer.own(new EndlessScrollListener(iterator, layoutManager, FETCH_MORE_THRESHOLD) {
            @Override
            public void onLoadMore() {
                iterator.next();
            }
        });
        list.addOnScrollListener(scrollListener);

        return view;
    }

    @Nullable
    protected FastScroller createFastScroller(View parent) {
        // The fast scroller is optional and starts hidden; the data-change listener shows it once
        // the list is scrollable. The default scrollbar is turned off so only one scroll indicator
        // appears.
        FastScroller fastScroller = (FastScroller) parent.findViewById(ch.beekeeper.sdk.ui.R.id.fast_scroller);
        if (fastScroller != null) {
            fastScroller.setVisibility(View.GONE);
            fastScroller.setRecyclerView(list);
            fastScroller.setBubbleColors(colors.getLink(), whiteColor);
            fastScroller.setHandleColor(colors.getLink());
            // The letter bubble is configured only for adapters that implement
            // FastScroller.Alphabetical.
            if (adapter instanceof FastScroller.Alphabetical) {
                fastScroller.setShowBubble(((FastScroller.Alphabetical) adapter).isAlphabetShown());
            }
            list.setVerticalScrollBarEnabled(false);
        }
        return fastScroller;
    }

    private boolean shouldShowFastScroller() {
        int first = layoutManager.findFirstVisibleItemPosition();
        // With 10 rows and rows 0 to 9 visible, first is 0 and last is 9 = count-1, so the
        // scroller stays hidden; scrolled so that row 3 is first, it shows. With nothing laid out,
        // first is NO_POSITION and it stays hidden.
        return first != RecyclerView.NO_POSITION && (first != 0 || layoutManager.findLastVisibleItemPosition() < adapter.getItemCount() - 1);
    }

    /**
     * The layout must hold items_list and progress_bar; the empty marker and fast scroller ids are
     * optional.
     */
    protected int getLayoutResource() {
        return ch.beekeeper.sdk.ui.R.layout.base_list_fragment;
    }

    @NonNull
    protected RecyclerView createList(View parent) {
        return (RecyclerView) parent.findViewById(ch.beekeeper.sdk.ui.R.id.items_list);
    }

    @Nullable
    protected View createEmptyMarker(View parent) {
        return parent.findViewById(ch.beekeeper.sdk.ui.R.id.list_empty_marker);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is removed with the old view; the next onCreateView creates and adds a new
        // one.
        list.removeOnScrollListener(scrollListener);
    }
}
