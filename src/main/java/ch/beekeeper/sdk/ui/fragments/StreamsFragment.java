package ch.beekeeper.sdk.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.data.RealmSingleItemData;
import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.core.model.Stream;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.util.Restartable;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity;
import ch.beekeeper.sdk.ui.activities.StreamSelectorActivity;
import ch.beekeeper.sdk.ui.controllers.StreamController;
import ch.beekeeper.sdk.ui.customviews.StreamBackgroundImageView;
import ch.beekeeper.sdk.ui.customviews.StreamSelectorIcon;
import ch.beekeeper.sdk.ui.customviews.ThemedFloatingActionButton;
import ch.beekeeper.sdk.ui.utils.LoadingIndicator;
import ch.beekeeper.sdk.ui.utils.RestarterUtil;
import ch.beekeeper.sdk.ui.utils.ToolBarHider;
import ch.beekeeper.sdk.ui.utils.ViewUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

/**
 * Hosts one child StreamFragment for the selected stream, keeps the title and unread badge in step
 * with the stream list, and remembers the selection across restarts.
 */
public class StreamsFragment extends BaseFragment implements TabReselectedListener {

  private static final int REQUEST_SELECT_STREAM = 5;
  private static final String SELECTED_STREAM_ID = "selectedStreamId";
  /**
   * Marks "no stream chosen yet"; selectStream with this id still falls back to the default stream
   * or the first stream in the list.
   */
  private static final int ID_NO_STREAM = -1;

  @BindView(ch.beekeeper.cellpack.R.id.floating_action_button) ThemedFloatingActionButton floatingActionButton;
  @BindView(ch.beekeeper.cellpack.R.id.stream_header_background) StreamBackgroundImageView streamHeaderBackground;
  @BindView(ch.beekeeper.cellpack.R.id.app_bar) AppBarLayout appBar;
  @BindView(ch.beekeeper.cellpack.R.id.toolbar_wrapper) View toolbarWrapper;
  @BindView(ch.beekeeper.cellpack.R.id.stream_selector) StreamSelectorIcon streamSelectorIcon;

  private ListData<Stream> streams;
  private StreamController streamController;

  /**
   * Starts as ID_NO_STREAM so determineSelectedStreamId can tell whether a selection was already
   * made before onCreate ran.
   */
  private int selectedStreamId = ID_NO_STREAM;
  private String streamPath;
  private StreamFragment currentStreamFragment;
  private final RealmSingleItemData<Stream> currentStream = new RealmSingleItemData<>();

  private final LoadingIndicator loadingIndicator = new LoadingIndicator();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    streamController = destroyer.own(new StreamController(getContext()));
    streams = streamController.getStreams();

    restarter.own(RestarterUtil.attach(streams, new DataChangedListener() {
      @Override
      public void dataChanged() {
        updateTitle();
        updateUnreadBadge();
      }
    }));

    // The spinner shows only while a load is running and nothing is cached yet; with streams
    // present it stays hidden even during a refresh.
    loadingIndicator.onChanged.add(new EventSource.Observer<LoadingIndicator>() {
      @Override
      public void on(LoadingIndicator loadingIndicator) {
        if (loadingIndicator.isInProgress() && streams.isEmpty()) {
          showLoading();
        } else {
          hideLoading();
        }
      }
    });

    // Runs last so the selection is restored even if selectStream was called before onCreate.
    determineSelectedStreamId(savedInstanceState);
  }

  private void openStreamsSelector() {
    final Intent intent = new StreamSelectorActivity.IntentBuilder(getContext()).build();
    startActivityForResult(intent, REQUEST_SELECT_STREAM);
  }

  /**
   * Lookup order is the current field, then the saved instance state, then the stored preference;
   * each step runs only while the id is still ID_NO_STREAM.
   */
  private void determineSelectedStreamId(Bundle savedInstanceState) {
    if (selectedStreamId == ID_NO_STREAM) {
      if (savedInstanceState != null) {
        selectedStreamId = savedInstanceState.getInt(SELECTED_STREAM_ID, ID_NO_STREAM);
      }
      if (selectedStreamId == ID_NO_STREAM) {
        // No saved instance state for selected stream id or no fresh
        // instance, so now we need to check the preferences
        selectedStreamId = preferences.getStreamId();
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflateView(inflater, container, R.layout.streams_fragment);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    view.setBackgroundColor(colors.getBackground());

    // On Lollipop and later the app bar is padded by the status bar height, which
    // updateBackgroundImageSize subtracts again.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Offset the app bar so it doesn't overlap with the status bar.
      appBar.setPadding(0, ViewUtils.getStatusBarHeight(getContext()), 0, 0);
    }

    floatingActionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openPostComposer();
      }
    });

    streamHeaderBackground.setGlide(getGlide());

    final View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        updateBackgroundImageSize();
      }
    };

    final AppBarLayout.OnOffsetChangedListener offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
      @Override
      public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        streamHeaderBackground.setAppBarOffset(verticalOffset);
      }
    };

    // The app bar listeners are added on start and removed on stop, so no callbacks reach the
    // header while the fragment is stopped.
    restarter.own(new Restartable() {
      @Override
      public void start() {
        appBar.addOnLayoutChangeListener(onLayoutChangeListener);
        appBar.addOnOffsetChangedListener(offsetChangedListener);
      }

      @Override
      public void stop() {
        appBar.removeOnLayoutChangeListener(onLayoutChangeListener);
        appBar.removeOnOffsetChangedListener(offsetChangedListener);
      }
    });

    restarter.own(new ToolBarHider(appBar, toolbarWrapper));

    ViewUtils.setOnClickListener(streamSelectorIcon, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openStreamsSelector();
      }
    }, true);
  }

  private void updateBackgroundImageSize() {
    // Uses the height without the status bar padding, e.g. 280 px tall with 80 px padding gives
    // 200 px for the header image.
    streamHeaderBackground.setAppBarHeight(appBar.getHeight() - appBar.getPaddingTop());
  }

  private void openPostComposer() {
    // Does nothing until a stream is shown and the user may write to it; this check matches the
    // one in updateFloatingActionButton.
    if (currentStream.hasItem() && currentStream.getItem().getSelf().canWrite()) {
      Intent intent = new StreamPostEditorActivity.IntentBuilder(getContext(), currentStream.getItem().getId()).build();
      startActivity(intent);
    }
  }

  @Override
  int getToolbarBackgroundColor() {
    return Color.TRANSPARENT;
  }

  @Override
  public void onResume() {
    super.onResume();
    updateFloatingActionButton();
    loadStreams();
    // Applies the remembered id now; if the list is still empty this only stores the id, and
    // loadStreams selects again once data arrives.
    selectStream(selectedStreamId);
    // Registered on every resume and owned by destroyer, so each resume adds one more observer
    // until the fragment is destroyed.
    registerNetworkListener();
  }

  private void updateFloatingActionButton() {
    if (currentStream.hasItem() && currentStream.getItem().getSelf().canWrite()) {
      floatingActionButton.setImageResource(R.drawable.ic_create_black_24dp);
    } else {
      floatingActionButton.clear();
    }
  }

  private void registerNetworkListener(){
    destroyer.own(network.getConnectivityChangeSource().add(new EventSource.Observer<Boolean>() {
      @Override
      public void on(Boolean online) {
        if (online) {
          // Reload streams upon reconnect
          loadStreams();
        }
      }
    }));
  }

  private void loadStreams() {
    // Skips the network call when the controller says the cached list is fresh enough.
    if (streamController.shouldUpdate(streams)) {
      Promise<Boolean, BeekeeperServiceException, Void> promise = streamController.update(streams)
              .fail(new FailCallback<BeekeeperServiceException>() {
                @Override
                public void onFail(BeekeeperServiceException e) {
                  errorHandler.handle(e, R.string.error_failed_to_load_streams);
                }
              });

      loadingIndicator.withPromise(promise);

      // Only when nothing was cached does the selection need redoing after the load; otherwise
      // onResume has already selected from the cached list.
      if (streams.isEmpty()) {
        promise.done(new DoneCallback<Boolean>() {
          @Override
          public void onDone(Boolean result) {
            selectStream(selectedStreamId);
          }
        });
      }
    }
  }

  private void updateTitle() {
    setTitle(getTitle());

    toolbar.setTitleClickListener(new Function0<Unit>() {
      @Override
      public Unit invoke() {
        // Tapping the title opens the selector only when there is more than one stream to choose
        // from.
        if (hasMultipleStreams()) {
          openStreamsSelector();
        }
        return null;
      }
    });
  }

  /**
   * Title fallback order is the shown stream name, then the configured general name, then the
   * generic streams title.
   */
  private CharSequence getTitle() {
    return currentStream.hasItem() ? currentStream.getItem().getName() :
            preferences.getConfig().isValid() ? preferences.getConfig().getGeneral().getName() : getText(R.string.title_streams);
  }

  /**
   * Select a stream by path.
   *
   * @param streamPath The path of the stream to select.
   */
  public void selectStream(String streamPath) {
    this.streamPath = streamPath;
    selectStream(0);
  }

  /**
   * Select a stream.
   *
   * @param streamId The id of the stream to select.
   */
  public void selectStream(int streamId) {

    // Before the streams are loaded, only the id is stored; the list change or load callback
    // applies it later.
    if (null == streams || streams.isEmpty()) {
      selectedStreamId = streamId;
    } else {
      Stream selectedStream = null;
      // Returns the first match by id or path. Without a match, the last default stream seen is
      // used, and failing that the first stream.
      for (int i = 0; i < streams.getCount(); ++i) {
        Stream stream = streams.getItem(i);
        if (stream.getId() == streamId || stream.getPath().equalsIgnoreCase(streamPath)) {
          selectedStream = stream;
          break;
        }
        if (stream.isDefault()) {
          selectedStream = stream;
        }
      }

      if (null == selectedStream) {
        if (streams.isEmpty()) {
          return;
        }
        selectedStream = streams.getItem(0);
      }

      // Clears the path so a later selection by id is not overridden by an old path match.
      streamPath = null;
      selectedStreamId = selectedStream.getId();

      preferences.setStreamId(selectedStreamId);

      // Fragment transactions and child reloads run only while resumed; onResume selects again
      // anyway.
      if(isResumed()) {
        showStream(selectedStream);

        if (currentStreamFragment != null && currentStreamFragment.isResumed()) {
          currentStreamFragment.loadData();
        }

        updateFloatingActionButton();
      }
    }
  }

  private void showStream(Stream currentStream) {
    // The tag is built from the stream id, so a child fragment already kept by the child manager
    // is reused instead of being replaced.
    String tag = "stream" + currentStream.getId();

    FragmentManager fragmentManager = getChildFragmentManager();
    Fragment previousFragment = fragmentManager.findFragmentByTag(tag);

    if (previousFragment == null) {
      currentStreamFragment = StreamFragment.newInstance(currentStream.getId());
      fragmentManager.beginTransaction().replace(R.id.stream_container, currentStreamFragment, tag).commit();
    } else {
      currentStreamFragment = (StreamFragment)previousFragment;
    }

    this.currentStream.setItem(currentStream);

    updateFloatingActionButton();
    updateTitle();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_SELECT_STREAM && resultCode == Activity.RESULT_OK) {
      // A new stream was selected
      final int streamId = data.getIntExtra(StreamSelectorActivity.RESULT_STREAM_ID, ID_NO_STREAM);
      selectStream(streamId);
    }
  }

  @Override
  public void onCreateOptionsMenu(Menu menu) {
    inflateMenu(menu, R.menu.streams_fragment);
  }

  private boolean hasMultipleStreams() {
    return streams != null && streams.getCount() > 1;
  }

  private void updateUnreadBadge() {
    if (hasMultipleStreams()) {
      streamSelectorIcon.setVisibility(View.VISIBLE);
      streamSelectorIcon.setBadgeCount(getUnreadStreamsCount());
    } else {
      streamSelectorIcon.setVisibility(View.GONE);
    }
  }

  private int getUnreadStreamsCount() {
    int unreadCount = 0;
    for (int i = 0; i < streams.getCount(); i++) {
      final Stream stream = streams.getItem(i);
      // Check if current user is a subscriber and it's not the selected stream
      if (stream.getSelf().isSubscribed() && stream.getId() != selectedStreamId) {
        unreadCount += stream.getSelf().getUnread();
      }
    }

    return unreadCount;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menubtn_stream_details) {
      if (currentStreamFragment != null) {
        currentStreamFragment.showStreamDetails();
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  public StreamBackgroundImageView getStreamHeaderBackground() {
    return streamHeaderBackground;
  }
  
  @Override
  public void onTabReselected() {
    appBar.setExpanded(true, true);
    if (currentStreamFragment != null) {
      currentStreamFragment.onTabReselected();
    }
  }
}
