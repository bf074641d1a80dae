/*
 * Shows one stream's posts in a RecyclerView, optionally filtered to a single label. The header,
 * with description, highlighted labels and a background driven by scrolling, appears only when no
 * label is given. onCreate builds the controllers, the live stream and post holders, the post
 * adapter and a paging iterator. It also adds an observer on the shared loadingIndicator, which
 * switches between the full loading view, the list footer and the empty marker. Stream changes
 * refresh the header and the real-time channel credentials. onCreateView adds an endless-scroll
 * listener that fetches further pages. onResume reloads the stream, and reloads the posts when
 * they are stale and the list is near the top. The parent fragment must be a StreamsFragment,
 * which owns the header background image.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDimen;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.core.model.ChannelCredentials;
import ch.beekeeper.sdk.core.model.Post;
import ch.beekeeper.sdk.core.model.Stream;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.utils.RealmUtils;
import ch.beekeeper.sdk.ui.activities.StreamDetailsActivity;
import ch.beekeeper.sdk.ui.activities.StreamPostActivity;
import ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity;
import ch.beekeeper.sdk.ui.adapters.LabelAdapter;
import ch.beekeeper.sdk.ui.adapters.PostAdapter;
import ch.beekeeper.sdk.ui.adapters.clicklisteners.OnPostClickListener;
import ch.beekeeper.sdk.ui.adapters.scrolllisteners.EndlessScrollListener;
import ch.beekeeper.sdk.ui.controllers.DataIterator;
import ch.beekeeper.sdk.ui.controllers.PostController;
import ch.beekeeper.sdk.ui.controllers.SimpleDataIterator;
import ch.beekeeper.sdk.ui.controllers.StreamController;
import ch.beekeeper.sdk.ui.controllers.TranslationController;
import ch.beekeeper.sdk.ui.customviews.FlowLayout;
import ch.beekeeper.sdk.ui.customviews.StreamBackgroundImageView;
import ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar;
import ch.beekeeper.sdk.ui.services.realtime.RealTimeUpdateConnection;
import ch.beekeeper.sdk.ui.utils.LoadingIndicator;
import ch.beekeeper.sdk.ui.utils.NPALinearLayoutManager;
import ch.beekeeper.sdk.ui.utils.RestarterUtil;
import ch.beekeeper.sdk.ui.utils.dialog.MenuDialogBuilder;

import java.util.Collections;
import java.util.List;

import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class StreamFragment extends BaseFragment {

    private static final String EXTRA_STREAM = "stream";
    private static final String EXTRA_LABEL = "label";

    /**
     * Passed as the threshold to EndlessScrollListener. SMOOTH_SCROLL_THRESHOLD is derived from
     * it: 10 - 6 = 4.
     */
    private static final int POST_FETCH_MORE_THRESHOLD = 10;
    private static final int SMOOTH_SCROLL_THRESHOLD = POST_FETCH_MORE_THRESHOLD - 6;

    @BindDimen(R.dimen.highlighted_label_spacing_horizontal) int highlightedHorizontalLabelSpacing;
    @BindDimen(R.dimen.label_spacing_vertical) int verticalLabelSpacing;
    @BindColor(R.color.warning_link) int warningColor;

    /**
     * A single indicator shared by the stream refresh, the post paging and resets, the adapter,
     * the header progress bar and the footer/empty-marker observer.
     */
    private final LoadingIndicator loadingIndicator = new LoadingIndicator();

    private FlowLayout highlightedLabelsView;
    private LabelAdapter labelAdapter;
    private RecyclerView list;
    private PostAdapter adapter;
    private StreamController streamController;
    private PostController postController;
    private ListData<Post> posts;
    private SingleItemData<Stream> stream;
    private View emptyMarker;
    private View header;
    private View infoView;
    private TextView descriptionView;
    private View loadingIndicatorFooter;
    /**
     * Exists only when the fragment is attached to an Activity. It is created in onAttach,
     * destroyed in onDetach, and gets channel credentials each time the stream data changes.
     */
    private RealTimeUpdateConnection streamChannelConnection;

    private RecyclerView.OnScrollListener scrollListener;

    private LinearLayoutManager layoutManager;

    private DataIterator postIterator;

    private int streamId;
    private String label;

    /**
     * Posted through handler instead of called directly, so the background update runs after the
     * current work. By then infoView may have been laid out and have a real height.
     */
    private final Runnable updateBackgroundImageRunnable = new Runnable() {
        @Override
        public void run() {
            updateBackgroundImage();
        }
    };

    /**
     * An empty label means the whole stream with its header. Any other label filters the posts and
     * drops the header.
     */
    public static StreamFragment newInstance(
            final int streamId,
            final String label) {

        final StreamFragment fragment = new StreamFragment();
        final Bundle args = new Bundle();
        args.putInt(EXTRA_STREAM, streamId);
        args.putString(EXTRA_LABEL, label);
        fragment.setArguments(args);

        return fragment;
    }

    public static StreamFragment newInstance(final int streamId) {
        return newInstance(streamId, "");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The adapter is non-null only when this instance was created before, which means a later
        // attach. The adapter then gets the new context and its intent source is registered again.
        if (adapter != null) {
            adapter.setContext(context);
            registerIntentSource(adapter.getIntentSource());
        }

        if (context instanceof Activity) {
            streamChannelConnection = new RealTimeUpdateConnection((Activity) context);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The null check covers a context that was not an Activity, where no connection was ever
        // made.
        if (streamChannelConnection != null) {
            streamChannelConnection.destroy();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters. streamId and label must be read before the data objects are made.
        // posts and postController must exist before the iterator, the observer and the adapter
        // setup use them.
        setupArguments();
        setupDataObjects();
        setupAdapter();
        setupIterator();

        setupLoadingIndicatorAndEmptyMarker();
        setupPostsAdapter();

        restarter.own(RestarterUtil.attach(stream, new DataChangedListener() {
            @Override
            public void dataChanged() {
                updateHeader();
                updateStreamChannelConnection();
            }
        }));

        // Runs on every creation of the fragment, even before the stream has loaded.
        streamController.markStreamAsRead(streamId);
    }

    private void updateStreamChannelConnection() {
        if (streamChannelConnection != null && stream.hasItem()) {
            ChannelCredentials credentials = stream.getItem().getChannelCredentials();
            streamChannelConnection.setChannelCredentials(credentials.getChannelName(), credentials.getKey());
        }
    }

    private void setupArguments() {
        final Bundle args = getArguments();

        streamId = args.getInt(EXTRA_STREAM);
        // Defaults to an empty string when the key is missing, which selects header mode.
        label = args.getString(EXTRA_LABEL, "");
    }

    private void setupDataObjects() {
        streamController = destroyer.own(new StreamController(getContext()));
        stream = streamController.getStream(streamId);

        postController = destroyer.own(new PostController(getContext()));
        // The post list is scoped to both the stream and the label. An empty label yields the
        // unfiltered stream.
        posts = postController.getPosts(streamId, label);
    }

    private void setupAdapter() {
        final TranslationController translationController = destroyer.own(new TranslationController(getContext()));
        adapter = restarter.own(new PostAdapter(getContext(), translationController, getGlide()));
        registerIntentSource(adapter.getIntentSource());
    }

    private void setupIterator() {
        // The iterator pages through posts with postController. reset is used for a fresh load and
        // next for each further page.
        postIterator = new SimpleDataIterator<>(postController, posts);
    }

    private void setupLoadingIndicatorAndEmptyMarker() {
        // Three cases: loading with no posts shows the full loading view and no footer; loading
        // with posts already listed shows the footer item instead; idle shows neither. The empty
        // marker is re-evaluated after each case.
        destroyer.own(loadingIndicator.onChanged.add(new EventSource.Observer<LoadingIndicator>() {
            @Override
            public void on(final LoadingIndicator data) {
                if (data.isInProgress()) {
                    if (posts.isEmpty()) {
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

    private void setupPostsAdapter() {
        adapter.setItems(posts);
        adapter.setController(postController);
        adapter.setLoadingIndicator(loadingIndicator);

        final OnPostClickListener itemClickListener = new OnPostClickListener() {
            @Override
            public void onPostClicked(final Post post, final int currentImage, final boolean startCommenting) {
                // A published post opens in its own screen. An unpublished (pending) post offers
                // edit or delete instead.
                if (post.isPublished()) {
                    final Intent intent = new StreamPostActivity.IntentBuilder(getContext(), post.getId())
                            .currentImage(currentImage)
                            .startCommenting(startCommenting)
                            .build();
                    startActivity(intent);
                } else {
                    showPendingPostDialog(post);
                }
            }
        };
        adapter.setPostClickListener(itemClickListener);
        adapter.setMarkedLabel(label);
    }

    private void showPendingPostDialog(final Post post) {
        new MenuDialogBuilder(getContext())
                .addEntry(ch.beekeeper.sdk.ui.R.string.btn_edit, new MenuDialogBuilder.Action() {
                    @Override
                    public void execute() {
                        // The post may no longer be valid by the time an entry is picked. Then the
                        // action does nothing and is not tracked.
                        if (post.isValid()) {
                            analytics.trackPostEditingBegan(post);
                            editPost(post);
                        }
                    }
                })
                .addEntry(ch.beekeeper.sdk.ui.R.string.btn_delete, warningColor, new MenuDialogBuilder.Action() {
                    @Override
                    public void execute() {
                        if (post.isValid()) {
                            showDeletePostDialog(post);
                        }
                    }
                })
                .show();
    }

    private void editPost(final Post post) {
        final Intent intent = new StreamPostEditorActivity.IntentBuilder(getContext(), post.getStreamId())
                .post(post.getId())
                .build();
        startActivity(intent);
    }

    private void showDeletePostDialog(final Post post) {
        new AlertDialog.Builder(getContext())
                .setMessage(ch.beekeeper.sdk.ui.R.string.warning_delete_entry)
                .setPositiveButton(ch.beekeeper.sdk.ui.R.string.btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (post.isValid()) {
                            analytics.trackPostDeleted(post);
                            deletePost(post.getId());
                        }
                    }
                })
                .setNegativeButton(ch.beekeeper.sdk.ui.R.string.btn_no, null)
                .show();
    }

    private void deletePost(final int postId) {
        final Promise<Void, BeekeeperServiceException, Void> promise = postController.deletePost(postId);
        // The same promise is handed to both BaseFragment helpers, one for the action's result and
        // one for blocking the UI while it runs.
        handleActionPromise(promise);
        handleBlockingAction(promise);
    }

    private void updateEmptyMarker() {
        // Shown only when the list is empty and nothing is loading. An empty stream therefore
        // shows the marker after its load finishes, not during it.
        emptyMarker.setVisibility(posts.isEmpty() && !loadingIndicator.isInProgress() ?
                View.VISIBLE :
                View.GONE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        final View view = inflateView(inflater, container, ch.beekeeper.sdk.ui.R.layout.stream_fragment);

        setupPostList(view);
        setupStreamHeader(inflater);

        // Inflated against the list for correct layout params but not attached. The loading
        // observer adds it as the adapter footer when needed.
        loadingIndicatorFooter = inflater.inflate(ch.beekeeper.sdk.ui.R.layout.loading_list_item, list, false);

        emptyMarker = view.findViewById(ch.beekeeper.sdk.ui.R.id.stream_no_posts);

        return view;
    }

    private void setupPostList(final View rootView) {
        list = (RecyclerView) rootView.findViewById(ch.beekeeper.sdk.ui.R.id.stream_list);

        layoutManager = new NPALinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        // Each load-more request runs through loadingIndicator, so the observer shows the footer
        // while the next page is fetched.
        scrollListener = destroyer.own(new EndlessScrollListener(postIterator, layoutManager, POST_FETCH_MORE_THRESHOLD) {
            @Override
            public void onLoadMore() {
                loadingIndicator.withPromise(postIterator.next());
            }
        });
        list.addOnScrollListener(scrollListener);
        // Registered with each view, as onDestroyView clears the iterator's callbacks.
        postIterator.onError(new DataIterator.ErrorCallback() {
            @Override
            public void error(final BeekeeperServiceException e) {
                errorHandler.handle(e, ch.beekeeper.sdk.ui.R.string.error_failed_load_posts);
            }
        });
    }

    private void setupStreamHeader(final LayoutInflater inflater) {
        // Header mode only, with an empty label. In label mode every header field stays null.
        if (shouldShowStreamHeader()) {
            // This keeps the parent's background image offset in step with the header's position
            // on every scroll.
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                    updateBackgroundImageOffset();
                }
            });

            header = inflater.inflate(ch.beekeeper.sdk.ui.R.layout.stream_header, list, false);
            // The header is part of the adapter's content, so it scrolls with the posts.
            adapter.setHeaderView(header);

            infoView = header.findViewById(ch.beekeeper.sdk.ui.R.id.stream_header_info);
            descriptionView = (TextView) header.findViewById(ch.beekeeper.sdk.ui.R.id.stream_description);
            infoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    showStreamDetails();
                }
            });

            highlightedLabelsView = (FlowLayout) header.findViewById(ch.beekeeper.sdk.ui.R.id.stream_highlighted_labels);
            labelAdapter = new LabelAdapter(getContext(), colors);
            registerIntentSource(labelAdapter.getIntentSource());
            // Tapping the abbreviation of the shortened single-line label row opens the same
            // details screen as tapping the info area.
            labelAdapter.setOnAbbreviationClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    showStreamDetails();
                }
            });
            highlightedLabelsView.setAdapter(labelAdapter);
            highlightedLabelsView.setItemPadding(highlightedHorizontalLabelSpacing, verticalLabelSpacing);
            highlightedLabelsView.setSingleLine(true);

            ThemedSmoothProgressBar progressBar = (ThemedSmoothProgressBar) header.findViewById(ch.beekeeper.sdk.ui.R.id.progress_bar);
            destroyer.own(progressBar.attachLoadingIndicator(loadingIndicator));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes only the endless-scroll listener. The iterator callbacks are cleared next, so a
        // later view registers them again.
        list.removeOnScrollListener(scrollListener);
        postIterator.clearCallbacks();
    }

    private boolean shouldShowStreamHeader() {
        return TextUtils.isEmpty(label);
    }

    public void showStreamDetails() {
        // Guarded because the method is public and called from click handlers, and startActivity
        // needs an attached fragment.
        if (isAdded()) {
            Intent streamIntent = new StreamDetailsActivity.IntentBuilder(getContext(), streamId).build();
            startActivity(streamIntent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The stream and posts are reloaded every time the fragment returns to the foreground.
        loadData();
    }

    public void loadData() {
        // The header and empty marker are redrawn from cached data first, before any network work
        // starts.
        updateHeader();
        updateEmptyMarker();

        loadStream();
        loadPosts(false);
    }

    private void loadStream() {
        if (streamController.shouldUpdate(stream)) {
            loadingIndicator.withPromise(streamController.update(stream).fail(new FailCallback<BeekeeperServiceException>() {
                @Override
                public void onFail(BeekeeperServiceException e) {
                    errorHandler.handle(e, ch.beekeeper.sdk.ui.R.string.error_failed_to_load_stream);
                }
            }));
        }
    }

    private void loadPosts(final boolean force) {
        // Without force, posts reload only when stale and the list is near the top, so a user
        // reading further down is not thrown back by a reset.
        if (force || (postController.shouldUpdate(posts) && isCloseToTop())) {
            loadingIndicator.withPromise(postIterator.reset());
            // Pending posts are loaded along with each reset, and both promises drive the same
            // indicator.
            loadingIndicator.withPromise(postController.loadPendingPosts(streamId));
        }
    }

    private boolean isCloseToTop() {
        // True when the first visible adapter position is 0 to 4. For example, 4 is close and 5 is
        // not.
        return layoutManager.findFirstVisibleItemPosition() < 5;
    }

    private void updateHeader() {
        // The header views exist only in header mode, hence the extra check before touching them.
        if (shouldShowStreamHeader() && stream.hasItem()) {
            descriptionView.setText(stream.getItem().getDescription());
            descriptionView.setTextColor(colors.getMainContrast());
            descriptionView.setVisibility(TextUtils.isEmpty(stream.getItem().getDescription()) ?
                    View.GONE :
                    View.VISIBLE);

            List<String> highlightedLabels;
            if (stream.getItem().getHighlightedLabels() == null) {
                highlightedLabels = Collections.emptyList();
            } else {
                highlightedLabels = RealmUtils.toStringList(stream.getItem().getHighlightedLabels());
            }
            labelAdapter.setLabels(streamId, highlightedLabels);
            // Only the label row is hidden here. The header itself stays visible even when there
            // are no labels.
            highlightedLabelsView.setVisibility(highlightedLabels.isEmpty() ? View.GONE : View.VISIBLE);

            handler.post(updateBackgroundImageRunnable);
        }
    }

    private void updateBackgroundImage() {
        StreamBackgroundImageView headerBackground = getHeaderBackground();

        if (stream.hasItem()) {
            // The height is applied once infoView has been measured, or at once when there is no
            // description. For example, a non-empty description with height 0 is skipped until a
            // later updateHeader runs.
            if (infoView.getHeight() != 0 || TextUtils.isEmpty(stream.getItem().getDescription())) {
                headerBackground.setContentHeight(infoView.getHeight());
                headerBackground.setUrl(stream.getItem().hasCoverImage() ?
                        stream.getItem().getCoverImage().getUrl() :
                        null);
            }
        }
    }

    private void updateBackgroundImageOffset() {
        StreamBackgroundImageView headerBackground = getHeaderBackground();

        // The header's top when it is attached (negative once scrolled up). When detached but
        // measured, minus its height, e.g. 300 gives -300. When never measured, -10000, which
        // places it far above.
        headerBackground.setContentOffset(header.getParent() != null ?
                header.getTop() :
                header.getHeight() > 0 ? -header.getHeight() : -10000);
    }

    private StreamBackgroundImageView getHeaderBackground() {
        // The cast requires this fragment to sit inside a StreamsFragment. Any other parent throws
        // ClassCastException.
        final StreamsFragment streamsFragment = (StreamsFragment) getParentFragment();
        return streamsFragment.getStreamHeaderBackground();
    }

    public void onTabReselected() {
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // Near the top it scrolls smoothly, e.g. first visible 3 (at most 4). Otherwise it jumps,
        // e.g. first visible 20. An empty list (NO_POSITION) also jumps.
        if (firstVisibleItem != RecyclerView.NO_POSITION && firstVisibleItem <= SMOOTH_SCROLL_THRESHOLD) {
            list.smoothScrollToPosition(0);
        } else {
            list.scrollToPosition(0);
        }
    }

}
