/*
 * Shows one conversation in a retained fragment, reached either by a known conversation id or by a
 * username that is first resolved to an id through ConversationController. onCreate picks the path
 * and then subscribes to real-time updates: incoming messages mark the conversation read, and a
 * reconnect reloads the content. Both observers ignore events while no fragment exists yet.
 * setupFragment is the one place the fragment is attached, called directly or from the lookup's
 * success callback. IntentBuilder writes the extras that onCreate and buildFragment read,
 * including optional draft text and files.
 */
package ch.beekeeper.sdk.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.model.Message;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.controllers.ConversationController;
import ch.beekeeper.sdk.ui.fragments.ConversationFragment;
import ch.beekeeper.sdk.ui.services.realtime.Channel;
import ch.beekeeper.sdk.ui.services.realtime.RealTimeUpdateConnection;
import ch.beekeeper.sdk.ui.utils.ErrorHandler;
import ch.beekeeper.sdk.ui.utils.RestarterUtil;
import ch.beekeeper.sdk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

public class ConversationActivity extends BaseActivity {

    private static final String EXTRA_CONVERSATION_ID = "ch.beekeeper.sdk.ui.activities.ConversationActivity.conversationId";
    private static final String EXTRA_PROFILE = "ch.beekeeper.sdk.ui.activities.ConversationActivity.profile";
    private static final String EXTRA_TEXT = "ch.beekeeper.sdk.ui.activities.ConversationActivity.text";
    private static final String EXTRA_FILE_URIS = "ch.beekeeper.sdk.ui.activities.ConversationActivity.fileUris";

    /**
     * Stays null until setupFragment runs, which on the username path happens only after the
     * asynchronous lookup succeeds; every use checks for null.
     */
    @Nullable
    private ConversationFragment fragment;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_activity);

        setupViews();

        final Bundle extras = getExtras();
        // A conversation id wins over a username when both are present. With neither, the screen
        // closes and returns before subscribing to any updates.
        if (extras.containsKey(EXTRA_CONVERSATION_ID)) {
            setupFragment(extras.getInt(EXTRA_CONVERSATION_ID));
        } else if (extras.containsKey(EXTRA_PROFILE)) {
            loadConversationWithUsername(extras.getString(EXTRA_PROFILE));
        } else {
            finish();
            return;
        }

        final RealTimeUpdateConnection realTimeUpdateConnection = getSyncServiceConnection();

        // Any incoming Message for the conversation on screen marks the whole conversation read.
        // For example, a message with conversation id 42 counts while fragment.getConversationId()
        // is 42; messages for other conversations and non-message items are ignored.
        restarter.own(RestarterUtil.attach(realTimeUpdateConnection.getItemSource(), new EventSource.Observer<Object>() {
            @Override
            public void on(final Object item) {
                if (fragment != null && item instanceof Message) {
                    if (((Message) item).getConversationId() == fragment.getConversationId()) {
                        fragment.markAllAsRead();
                    }
                }
            }
        }));

        // Only the RECONNECTED status resets the fragment's content; every other status is
        // ignored.
        restarter.own(RestarterUtil.attach(realTimeUpdateConnection.getStatusSource(), new EventSource.Observer<Channel.STATUS>() {
            @Override
            public void on(final Channel.STATUS status) {
                if (fragment != null && status == Channel.STATUS.RECONNECTED) {
                    fragment.resetContent();
                }
            }
        }));
    }

    private void setupViews() {
        setupToolbarClickListener();

        setTitle("");
        getBaseView().setBackgroundColor(Color.WHITE);
    }

    private void setupToolbarClickListener() {
        final TextView titleView = getToolbarTitle();

        // Clicks on the toolbar title are forwarded to the fragment; before it exists they do
        // nothing.
        ViewUtils.setOnClickListener(titleView, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (fragment != null) {
                    fragment.onTitleClicked();
                }
            }
        }, true);
    }

    private void setupFragment(final int conversationId) {
        // Removes the spinner shown by loadConversationWithUsername; on the id path no spinner was
        // shown.
        hideLoading();

        final FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is retained, so after recreation the container may already hold it. Reusing
        // it avoids adding a second fragment and keeps its state, and conversationId is then not
        // used.
        final Fragment oldFragment = fragmentManager.findFragmentById(R.id.fragment_container);

        if (oldFragment != null) {
            this.fragment = (ConversationFragment) oldFragment;
        } else {
            fragment = buildFragment(conversationId);
            fragment.setRetainInstance(true);

            fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    private ConversationFragment buildFragment(int conversationId) {
        final Bundle extras = getExtras();

        // Draft text and file URIs are applied only when their extras exist. IntentBuilder.build
        // always writes the file list, so intents from it pass a list that may be empty.
        ConversationFragment.Builder builder = new ConversationFragment.Builder(conversationId);

        if (extras.containsKey(EXTRA_TEXT)) {
            builder = builder.text(extras.getString(EXTRA_TEXT));
        }

        if (extras.containsKey(EXTRA_FILE_URIS)) {
            builder = builder.files(extras.<Uri>getParcelableArrayList(EXTRA_FILE_URIS));
        }

        return builder.build();
    }

    private void loadConversationWithUsername(final String username) {
        showLoading();

        // Each call, including each retry, creates a new controller and hands it to destroyer.own.
        final ConversationController conversationController = destroyer.own(new ConversationController(getContext()));

        conversationController.getConversationIdForUsername(username)
                .done(new DoneCallback<Integer>() {
                    @Override
                    public void onDone(final Integer conversationId) {
                        setupFragment(conversationId);
                    }
                })
                .fail(new FailCallback<BeekeeperServiceException>() {
                    @Override
                    public void onFail(final BeekeeperServiceException error) {
                        // On failure the spinner is removed and a dialog offers two choices:
                        // retry, which repeats the whole lookup with the same username, or cancel,
                        // which closes the screen.
                        hideLoading();
                        showErrorDialog(error, username);
                    }
                });
    }

    private void showErrorDialog(final Exception exception, final String username) {
        final ErrorHandler.Builder builder = new ErrorHandler.Builder(exception)
                .dialog()
                .message(R.string.error_failed_to_load_conversation)
                .retry(new ErrorHandler.RetryAction() {
                    @Override
                    public void retry() {
                        loadConversationWithUsername(username);
                    }
                })
                .cancel(new ErrorHandler.CancelAction() {
                    @Override
                    public void cancel() {
                        finish();
                    }
                });

        errorHandler.handle(builder);
    }

    @Override
    public int getTransitionOut() {
        return R.anim.slide_out_right;
    }

    /**
     * Static counterpart of getTransitionOut: the screen slides in from the right and slides out
     * to the right.
     */
    public static int getTransitionIn() {
        return R.anim.slide_in_right;
    }

    /**
     * The constructor chosen decides the path onCreate takes: an int id opens the conversation
     * directly, while a username starts the lookup.
     */
    public static class IntentBuilder {

        private final Intent intent;
        private final ArrayList<Uri> uris = new ArrayList<>();

        public IntentBuilder(final Context context, final int conversationId) {
            intent = new Intent(context, ConversationActivity.class);
            intent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
        }

        public IntentBuilder(final Context context, final String username) {
            intent = new Intent(context, ConversationActivity.class);
            intent.putExtra(EXTRA_PROFILE, username);
        }

        @NonNull
        public IntentBuilder text(final @Nullable String text) {
            // A null text still stores the key, so buildFragment passes null to the fragment
            // builder's text().
            intent.putExtra(EXTRA_TEXT, text);
            return this;
        }

        @NonNull
        public IntentBuilder files(final @NonNull List<Uri> files) {
            // Files accumulate across calls, duplicates included, and are written to the intent
            // only in build().
            this.uris.addAll(files);
            return this;
        }

        /**
         * Builds the Intent.
         *
         * @return the resulting Intent.
         */
        public Intent build() {
            // Writes the list even when it is empty, so the file extra is present in every intent
            // built here.
            intent.putParcelableArrayListExtra(EXTRA_FILE_URIS, uris);
            return intent;
        }
    }
}
