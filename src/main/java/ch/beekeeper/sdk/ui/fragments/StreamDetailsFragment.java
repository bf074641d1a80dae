/*
 * Shows the details of one stream: whether the current user is subscribed to its notifications,
 * and its highlighted labels under a title. onCreate gets a live stream holder from
 * StreamController, using the id stored by newInstance. It attaches a change listener that redraws
 * the views and registers a DataLoader that refreshes the stream when the controller reports it as
 * stale. onCreateView wires the label adapter, the progress bar and the notification button, whose
 * click flips the subscription through the controller. Both updateViews and changeSubscription do
 * nothing until the holder has an item.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.core.model.Stream;
import ch.beekeeper.sdk.core.utils.RealmUtils;
import ch.beekeeper.sdk.ui.adapters.LabelAdapter;
import ch.beekeeper.sdk.ui.controllers.StreamController;
import ch.beekeeper.sdk.ui.customviews.FlowLayout;
import ch.beekeeper.sdk.ui.customviews.IconButton;
import ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar;
import ch.beekeeper.sdk.ui.utils.DataLoader;
import ch.beekeeper.sdk.ui.utils.ErrorHandler;
import ch.beekeeper.sdk.ui.utils.RestarterUtil;

import java.util.Collections;
import java.util.List;

import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class StreamDetailsFragment extends BaseFragment {

    /**
     * Bundle key for the stream id, prefixed with the full class name. It is written only by
     * newInstance and read by getStreamId.
     */
    private static final String ARG_STREAM_ID = "ch.beekeeper.sdk.ui.fragments.StreamDetailsFragment.stream_id";

    @BindDimen(R.dimen.label_spacing_horizontal) int horizontalLabelSpacing;
    @BindDimen(R.dimen.label_spacing_vertical) int verticalLabelSpacing;
    @BindView(R.id.stream_highlighted_labels) FlowLayout highlightedLabelsView;
    @BindView(R.id.stream_highlighted_labels_container) View highlightedLabelsContainer;
    @BindView(R.id.stream_highlighted_labels_title) TextView highlightedLabelsTitle;
    @BindView(R.id.btn_stream_notification_settings) IconButton notificationsButton;
    @BindView(R.id.progress_bar) ThemedSmoothProgressBar progressBar;

    /**
     * Live holder from the controller that may still be empty, so every reader checks hasItem
     * first.
     */
    private SingleItemData<Stream> stream;
    private LabelAdapter labelAdapter;
    private StreamController streamController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Owned by destroyer, so the controller's lifetime is tied to that object rather than to a
        // single view.
        streamController = destroyer.own(new StreamController(getContext()));

        stream = streamController.getStream(getStreamId());

        // Every change to the stream, including the first load and a subscription flip, ends in
        // updateViews. This is the only place the views are refreshed.
        restarter.own(RestarterUtil.attach(stream, new DataChangedListener() {
            @Override
            public void dataChanged() {
                updateViews();
            }
        }));

        setupDataLoading();
    }

    /**
     * Relies on the arguments Bundle set by newInstance. Bundle.getInt yields 0 when the key is
     * absent.
     */
    private int getStreamId() {
        return getArguments().getInt(ARG_STREAM_ID);
    }

    private void setupDataLoading() {
        // load always returns null, so the DataLoader gets no promise back. Progress and failure
        // are reported only through loadingIndicator and the fail callback.
        restarter.own(new DataLoader(getContext(), new DataLoader.Loadable() {
            @Nullable
            @Override
            public Promise load(final int retryCount) {
                if (streamController.shouldUpdate(stream)) {
                    loadingIndicator.withPromise(streamController.update(stream).fail(new FailCallback<BeekeeperServiceException>() {
                        @Override
                        public void onFail(BeekeeperServiceException e) {
                            // The error is shown only for retryCount 0, the first attempt. A
                            // failure on retry 1 or later passes silently, so a flaky connection
                            // does not stack up error messages.
                            if (retryCount == 0) {
                                errorHandler.handle(e, ch.beekeeper.sdk.ui.R.string.error_failed_to_load_stream);
                            }
                        }
                    }));
                }

                return null;
            }
        }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflateView(inflater, container, ch.beekeeper.sdk.ui.R.layout.stream_details_fragment);

        // A new adapter is made for each view. Its intent source is registered so label taps can
        // start activities through the fragment.
        labelAdapter = new LabelAdapter(getContext(), colors);
        registerIntentSource(labelAdapter.getIntentSource());
        highlightedLabelsView.setAdapter(labelAdapter);
        highlightedLabelsView.setItemPadding(horizontalLabelSpacing, verticalLabelSpacing);

        notificationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeSubscription();
            }
        });

        // The progress bar follows the same loadingIndicator that the refresh and the subscription
        // change feed. The attachment is owned by destroyer.
        destroyer.own(progressBar.attachLoadingIndicator(loadingIndicator));

        return root;
    }

    private void changeSubscription() {
        if (stream.hasItem()) {
            // The request is the opposite of the current state: subscribed true sends false. The
            // button is not touched here; it changes only when the stream data reports a change
            // and updateViews runs.
            boolean subscribe = !stream.getItem().getSelf().isSubscribed();
            loadingIndicator.withPromise(streamController.changeSubscription(getStreamId(), subscribe).fail(new FailCallback<BeekeeperServiceException>() {
                @Override
                public void onFail(BeekeeperServiceException e) {
                    // The Builder form is used instead of the two-argument handle so that
                    // ignoreOffline can be set on this error.
                    errorHandler.handle(new ErrorHandler.Builder(e).message(ch.beekeeper.sdk.ui.R.string.error_failed_to_change_stream_notification_settings).ignoreOffline());
                }
            }));
        }
    }

    private void updateViews() {
        if (stream.hasItem()) {

            boolean subscribed = stream.getItem().getSelf().isSubscribed();

            // Both the subtext and the icon are picked from the same flag, so they always show the
            // same on or off state.
            notificationsButton.setSubtext(subscribed ? ch.beekeeper.sdk.ui.R.string.label_state_on : ch.beekeeper.sdk.ui.R.string.label_state_off);
            notificationsButton.setIcon(subscribed ? ch.beekeeper.sdk.ui.R.drawable.ic_notifications_black_24dp : ch.beekeeper.sdk.ui.R.drawable.ic_notifications_off_black_24dp);

            List<String> highlightedLabels;

            // A null label list is treated as empty, which hides the whole labels container below.
            if (stream.getItem().getHighlightedLabels() == null) {
                highlightedLabels = Collections.emptyList();
            } else {
                highlightedLabels = RealmUtils.toStringList(stream.getItem().getHighlightedLabels());
            }

            labelAdapter.setLabels(getStreamId(), highlightedLabels);
            highlightedLabelsContainer.setVisibility(highlightedLabels.isEmpty() ? View.GONE : View.VISIBLE);

            // A custom highlighted title wins. An empty or null one falls back to the default
            // title string.
            if (!TextUtils.isEmpty(stream.getItem().getHighlightedTitle())) {
                highlightedLabelsTitle.setText(stream.getItem().getHighlightedTitle());
            } else {
                highlightedLabelsTitle.setText(ch.beekeeper.sdk.ui.R.string.title_highlighted_labels);
            }
        }
    }

    /**
     * This is the way to create the fragment: getStreamId reads the id from these arguments, and
     * without them getArguments would be null.
     */
    public static StreamDetailsFragment newInstance(int streamId) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_STREAM_ID, streamId);
        StreamDetailsFragment fragment = new StreamDetailsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

}
