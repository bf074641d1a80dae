/*
 * Lets the user pick a stream from a list and returns the chosen id to the host activity as a
 * RESULT_OK result. onCreate builds the stream list (all streams, or only writable ones) and an
 * adapter that marks the stored current stream. It also sets up a DataLoader that refreshes the
 * list through loadStreams and a listener that auto-selects when exactly one stream exists. A
 * LoadingIndicator follows each update promise, and onCreateView attaches the adapter made in
 * onCreate. The show-badges argument also turns analytics tracking on.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.core.model.Stream;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.ui.activities.StreamSelectorActivity;
import ch.beekeeper.sdk.ui.adapters.StreamSelectionAdapter;
import ch.beekeeper.sdk.ui.adapters.clicklisteners.OnItemClickListener;
import ch.beekeeper.sdk.ui.controllers.StreamController;
import ch.beekeeper.sdk.ui.utils.DataLoader;
import ch.beekeeper.sdk.ui.utils.LoadingIndicator;
import ch.beekeeper.sdk.ui.utils.NPALinearLayoutManager;
import ch.beekeeper.sdk.ui.utils.RestarterUtil;

import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class StreamSelectorFragment extends BaseFragment {

  private static final String ARG_SHOW_BADGES = "show_badges";
  private static final String ARG_EXCLUDE_READONLY = "exclude_readonly";

  private ListData<Stream> streams;
  private final LoadingIndicator loadingIndicator = new LoadingIndicator();

  private StreamController streamController;

  @BindView(R.id.streams_list) protected RecyclerView streamsList;
  private StreamSelectionAdapter adapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    boolean showBadges = getArguments().getBoolean(ARG_SHOW_BADGES);
    boolean excludeReadonly = getArguments().getBoolean(ARG_EXCLUDE_READONLY);

    // The controller is registered with destroyer, while the adapter, loader and data listener are
    // registered with restarter.
    streamController = destroyer.own(new StreamController(getContext()));
    streams = excludeReadonly
            ? streamController.getWritableStreams()
            : streamController.getStreams();

    adapter = restarter.own(new StreamSelectionAdapter(getContext(), getGlide(), showBadges));
    adapter.setItems(streams);
    adapter.setCurrentStream(preferences.getStreamId());
    adapter.setOnStreamSelectedListener(new OnItemClickListener<Stream>() {
      @Override
      public void onItemClicked(Stream stream) {
        selectStreamAndClose(stream.getId());
      }
    });

    restarter.own(new DataLoader(getContext(), new DataLoader.Loadable() {
      @Nullable
      @Override
      public Promise load(int retryCount) {
        // Every retry after the first attempt loads silently, so an error message can appear only
        // for the initial load, where retryCount is 0.
        return loadStreams(retryCount > 0);
      }
    }));

    // Runs on every change to the list, so a refresh that leaves exactly one stream closes the
    // picker with that stream, even without a tap.
    restarter.own(RestarterUtil.attach(streams, new DataChangedListener() {
      @Override
      public void dataChanged() {
        // With only one stream to choose from, pick it right away
        if (streams.getCount() == 1) {
          selectStreamAndClose(streams.getItem(0).getId());
        }
      }
    }));

    loadingIndicator.onChanged.add(new EventSource.Observer<LoadingIndicator>() {
      @Override
      public void on(LoadingIndicator loadingIndicator) {
        // Loading is shown only while nothing is listed yet. For example, an update in progress
        // with 5 cached streams keeps the list visible and hides loading.
        if (loadingIndicator.isInProgress() && streams.isEmpty()) {
          showLoading();
        } else {
          hideLoading();
        }
      }
    });

    if (shouldTrack()) {
      analytics.trackStreamPickerOpened();
    }
  }

  /**
   * A tap and the single-stream case both end here, finishing the fragment with the id in the
   * RESULT_STREAM_ID extra.
   */
  private void selectStreamAndClose(int streamId) {
    if (shouldTrack()) {
      analytics.trackStreamPickerStreamSelected();
    }

    Intent data = new Intent();
    data.putExtra(StreamSelectorActivity.RESULT_STREAM_ID, streamId);
    setResult(Activity.RESULT_OK, data);
    finish();
  }

  @Override
  public boolean handleBackPressed() {
    if (shouldTrack()) {
      analytics.trackStreamPickerCanceled();
    }
    return super.handleBackPressed();
  }

  /**
   * Tracking follows the show-badges flag only; exclude-readonly has no effect on it.
   */
  private boolean shouldTrack() {
    return getArguments().getBoolean(ARG_SHOW_BADGES);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // streamsList is used right after inflation, so the @BindView field must be filled by
    // inflateView. The layout uses the sdk R, while the list id comes from the cellpack R.
    View view = inflateView(inflater, container, ch.beekeeper.sdk.ui.R.layout.stream_selector_fragment);

    LinearLayoutManager manager = new NPALinearLayoutManager(getContext());

    streamsList.setLayoutManager(manager);
    streamsList.setAdapter(adapter);

    return view;
  }

  private Promise loadStreams(final boolean silent) {
    Promise promise = null;
    // When no update is needed, no request is made and null is returned, which the Loadable's
    // @Nullable load allows.
    if (streamController.shouldUpdate(streams)) {
      promise = streamController.update(streams)
              .fail(new FailCallback<BeekeeperServiceException>() {
                @Override
                public void onFail(BeekeeperServiceException error) {
                  if (!silent) {
                    errorHandler.handle(error, ch.beekeeper.sdk.ui.R.string.error_failed_to_load_streams);
                  }
                }
              });
      // Only real requests reach the loading indicator, so a skipped update leaves its state
      // unchanged.
      loadingIndicator.withPromise(promise);
    }
    return promise;
  }

  /**
   * Both flags are stored in arguments. For example, newInstance(false, true) lists only writable
   * streams and tracks no analytics events.
   */
  public static StreamSelectorFragment newInstance(boolean showBadges, boolean excludeReadonly) {
    StreamSelectorFragment fragment = new StreamSelectorFragment();

    Bundle args = new Bundle();
    args.putBoolean(ARG_SHOW_BADGES, showBadges);
    args.putBoolean(ARG_EXCLUDE_READONLY, excludeReadonly);
    fragment.setArguments(args);

    return fragment;
  }
}
