/*
 * Shows one conversation's messages in a reverse-ordered list, with a message bar for sending
 * text, photos and files, and menu actions for group details and archiving. onCreate reads the
 * conversation id, optional text and file URIs that Builder put into the arguments, creates the
 * controllers and adapter, and ends with initModels. That order matters because onCreateView uses
 * the conversation and iterator that initModels creates. Changes to the conversation flow into
 * onConversationUpdated, which resets the message iterator the first time an item is present;
 * scrolling then pulls further pages through that iterator. Messages from the bar, the add-ons,
 * the picker and the confirmation screen all go to MessageController.sendMessage.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.database.DraftsDatabase;
import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.core.model.Conversation;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.util.Restartable;
import ch.beekeeper.sdk.ui.activities.BaseActivity;
import ch.beekeeper.sdk.ui.activities.GroupConversationDetailsActivity;
import ch.beekeeper.sdk.ui.activities.MediaConfirmationActivity;
import ch.beekeeper.sdk.ui.activities.ProfileActivity;
import ch.beekeeper.sdk.ui.adapters.messages.MessageWrapper;
import ch.beekeeper.sdk.ui.adapters.messages.MessagesAdapter;
import ch.beekeeper.sdk.ui.addons.inputoptions.AddonManager;
import ch.beekeeper.sdk.ui.controllers.ConversationController;
import ch.beekeeper.sdk.ui.controllers.DataIterator;
import ch.beekeeper.sdk.ui.controllers.MessageController;
import ch.beekeeper.sdk.ui.controllers.SimpleDataIterator;
import ch.beekeeper.sdk.ui.customviews.MessageBarView;
import ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar;
import ch.beekeeper.sdk.ui.dto.RawMessage;
import ch.beekeeper.sdk.ui.pushnotifications.DefaultPushNotificationFilter;
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationFilter;
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler;
import ch.beekeeper.sdk.ui.services.MessageSendingService;
import ch.beekeeper.sdk.ui.utils.DataLoader;
import ch.beekeeper.sdk.ui.utils.DateUtils;
import ch.beekeeper.sdk.ui.utils.LoadingIndicator;
import ch.beekeeper.sdk.ui.utils.NPALinearLayoutManager;
import ch.beekeeper.sdk.ui.utils.PermissionManager;
import ch.beekeeper.sdk.ui.utils.RestarterUtil;
import ch.beekeeper.sdk.ui.utils.intent.FilePickerIntent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class ConversationFragment extends BaseFragment {

    /**
     * Result extras set in archiveConversation once it succeeds; the key chosen tells the caller
     * whether the conversation was archived or unarchived, and the value is its id.
     */
    public static final String EXTRA_ARCHIVED_CONVERSATION_ID = "ch.beekeeper.sdk.ui.fragments.ConversationFragment.archived_conversation_id";
    public static final String EXTRA_UNARCHIVED_CONVERSATION_ID = "ch.beekeeper.sdk.ui.fragments.ConversationFragment.unarchived_conversation_id";

    /**
     * Keys into the argument Bundle that Builder fills and onCreate reads back.
     */
    private static final String ARG_CONVERSATION_ID = "ch.beekeeper.sdk.ui.fragments.ConversationFragment.conversation_id";
    private static final String ARG_TEXT = "text";
    private static final String ARG_FILE_URIS = "file_uris";
    /**
     * Draft namespace; together with conversationId it keys the unsent message bar text, which
     * onDestroy saves and applyInitialMessage restores when no initial text was given.
     */
    private static final String DRAFT_TYPE = "ch.beekeeper.sdk.ui.fragments.ConversationFragment.conversation";

    /**
     * Request codes that onActivityResult uses to tell results apart, so the three must stay
     * distinct.
     */
    private static final int REQUEST_SELECT_IMAGE = 1;
    private static final int REQUEST_OPEN_DETAILS = 2;
    private static final int REQUEST_CONFIRM_MEDIA_SENDING = 3;

    /**
     * Separate from the inherited loadingIndicator: it tracks only the page fetch started by
     * scrolling, and its changes show or remove the adapter footer spinner.
     */
    private final LoadingIndicator nextLoadingIndicator = new LoadingIndicator();

    /**
     * Camera permission results reach it through onRequestPermissionsResult; its granted event
     * opens the image picker.
     */
    private final PermissionManager permissionManager = new PermissionManager();

    private int conversationId;
    private String initialText;
    private ArrayList<Uri> fileUris;

    private ConversationController conversationController;
    private MessagesAdapter adapter;
    private MessageController messageController;
    private SingleItemData<Conversation> conversation;
    private DataIterator iterator;
    /**
     * Inflated once in initMessageList and reused as the adapter footer while a further page is
     * loading.
     */
    View nextItemsLoadingView;

    /**
     * Makes onConversationUpdated start the chat session and do the first reset only once, the
     * first time the conversation has an item.
     */
    private boolean initialized;

    @Inject
    DraftsDatabase drafts;

    @BindDimen(R.dimen.share_image_height)
    protected int imageShareHeight;

    @BindDimen(R.dimen.share_image_width)
    protected int imageShareWidth;

    @Inject
    PushNotificationHandler notificationHelper;

    @BindView(R.id.beekeeper_messages_progress)
    ThemedSmoothProgressBar progressView;

    @BindView(R.id.beekeeper_messages_list)
    RecyclerView messageListView;

    @BindView(R.id.beekeeper_message_date)
    TextView dateView;

    @BindView(R.id.beekeeper_messages_messagebar)
    MessageBarView messageBarView;

    @BindView(R.id.beekeeper_loading)
    View loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the arguments come from Builder; a missing id reads as 0, and text and file URIs
        // stay null when Builder's text or files were not called.
        conversationId = getArguments().getInt(ARG_CONVERSATION_ID);
        initialText = getArguments().getString(ARG_TEXT);
        fileUris = getArguments().getParcelableArrayList(ARG_FILE_URIS);

        conversationController = destroyer.own(new ConversationController(getContext()));
        messageController = destroyer.own(new MessageController(getContext(), conversationId));
        adapter = restarter.own(new MessagesAdapter(getContext(), getGlide(), messageController));

        MessageSendingService.start(getContext());
        setupPushNotificationFilter();
        setupDataLoading();

        // Registered before any permission request can be made, so every grant opens the picker;
        // the permission string is ignored.
        permissionManager.granted.add(new EventSource.Observer<String>() {
            @Override
            public void on(String input) {
                openImagePicker();
            }
        });

        // Must run before onCreateView, which reads conversation and iterator when it sets up the
        // message box and the infinite scroll.
        initModels();
    }

    private void setupPushNotificationFilter() {
        // Suppresses push notifications for the conversation on screen and leaves the others to
        // the default rules. The Restartable below registers it on start and unregisters it on
        // stop, so notifications for this conversation are shown again once it has stopped.
        final PushNotificationFilter pushNotificationFilter = new DefaultPushNotificationFilter() {

            @Override
            public boolean shouldDisplayConversationNotification(int conversationId) {
                return conversationId != ConversationFragment.this.getConversationId();
            }

        };

        restarter.own(new Restartable() {

            @Override
            public void start() {
                notificationHelper.registerPushNotificationFilter(pushNotificationFilter);
            }

            @Override
            public void stop() {
                notificationHelper.unregisterPushNotificationFilter(pushNotificationFilter);
            }

        });
    }

    private void setupDataLoading() {
        restarter.own(new DataLoader(getContext(), new DataLoader.Loadable() {

            @Nullable
            @Override
            public Promise load(int retry) {
                // Returns null when the conversation needs no update, so there is nothing to wait
                // for; retry is ignored. On failure the error handler shows the load error, and
                // the promise is still returned to the DataLoader.
                return conversationController.shouldUpdate(conversation)
                        ? conversationController.update(conversation)
                            .fail(new FailCallback<BeekeeperServiceException>() {

                                @Override
                                public void onFail(BeekeeperServiceException error) {
                                    errorHandler.handle(error, ch.beekeeper.sdk.ui.R.string.error_failed_to_load_messages);
                                }

                            })
                        : null;
            }

        }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating first binds the view fields that the following init calls use.
        View fragmentView = inflateView(inflater, container, ch.beekeeper.sdk.ui.R.layout.conversation_fragment);

        initMessageList(inflater);
        initMessageBox();
        progressView.attachLoadingIndicator(loadingIndicator);
        applyInitialMessage();

        // Offers the shared files for confirmation only on first creation, not when the activity
        // is recreated, so the same files are not offered twice; the cast assumes the host is a
        // BaseActivity.
        if (isAdded() && !((BaseActivity) getActivity()).isRecreated()) {
            sendInitialFiles();
        }

        return fragmentView;
    }

    private void initModels() {

        conversation = conversationController.getConversation(conversationId);
        // Every change to the conversation data calls onConversationUpdated for as long as the
        // restarter keeps this attachment running.
        restarter.own(RestarterUtil.attach(conversation, new DataChangedListener() {
            @Override
            public void dataChanged() {
                onConversationUpdated();
            }
        }));

        // Pages through messageController's messages and reports progress on the shared
        // loadingIndicator that progressView shows. Each reset, on resume, on the first load or on
        // an add-on reload, also marks the conversation as read.
        iterator = new SimpleDataIterator<>(messageController, messageController.getMessages(), loadingIndicator);
        iterator.onReset(new DataIterator.ResetCallback() {
            @Override
            public void reset() {
                conversationController.markAsRead(conversationId);
            }
        });

    }

    private void onConversationUpdated() {

        if (conversation.hasItem() && !initialized) {
            initialized = true;

            analytics.trackChatSessionBeganWithConversation(conversation.getItem());
            resetContent();
        }

        // Sender names are shown for group, campaign and survey conversations and hidden while
        // there is no item.
        adapter.setShowSenderNames(conversation.hasItem() && shouldShowSenderNames(conversation.getItem()));

        // Menu, title and visibilities are refreshed on every change, so archiving, for example,
        // switches the archive and unarchive items.
        invalidateOptionsMenu();
        updateTitle();
        updateVisibilities();
    }

    private static boolean shouldShowSenderNames(Conversation conversation) {
        return conversation.isGroup() || conversation.isCampaign() || conversation.isSurvey();
    }

    private void applyInitialMessage() {
        // Explicit text from Builder wins over a saved draft; null or "" falls back to the draft.
        String initialMessage = (!TextUtils.isEmpty(initialText))
                ? initialText
                : drafts.getDraft(DRAFT_TYPE, conversationId);

        messageBarView.setMessage(initialMessage);
    }

    private void sendInitialFiles() {
        // CollectionUtils.isEmpty also covers null, which is the case when Builder.files was never
        // called.
        if (!CollectionUtils.isEmpty(fileUris)) {
            Intent intent = new MediaConfirmationActivity.IntentBuilder(getContext(), fileUris).build();
            startActivityForResult(intent, REQUEST_CONFIRM_MEDIA_SENDING);
        }
    }

    private void updateTitle() {
        setTitle(conversation.hasItem() ? conversation.getItem().getName() : "");
    }

    private void updateVisibilities() {
        // The loading placeholder and the message bar are never visible together: before the
        // conversation loads, only the placeholder shows.
        loadingView.setVisibility(conversation.hasItem() ? View.GONE : View.VISIBLE);
        messageBarView.setVisibility(!conversation.hasItem() ? View.GONE : View.VISIBLE);
    }

    private void initMessageList(LayoutInflater inflater) {
        final MessagesAdapter adapter = this.adapter;

        registerIntentSource(adapter.getIntentSource());

        final LinearLayoutManager layoutManager = new NPALinearLayoutManager(getContext());
        // Reverse layout puts position 0 at the bottom, so the last visible position is the
        // topmost row on screen.
        layoutManager.setReverseLayout(true);

        messageListView.setLayoutManager(layoutManager);
        messageListView.setAdapter(adapter);

        // Inflated against the list for its layout params but not attached; the adapter adds it as
        // a footer.
        nextItemsLoadingView = createLoadingIndicator(inflater, messageListView);

        initFloatingDate(adapter, layoutManager);
        initInfiniteScroll(adapter, layoutManager);
    }

    private View createLoadingIndicator(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(ch.beekeeper.sdk.ui.R.layout.loading_list_item, parent, false);
    }

    private void initFloatingDate(final MessagesAdapter adapter, final LinearLayoutManager layoutManager) {
        // Starts INVISIBLE and is made VISIBLE the first time a date is shown; after that it is
        // hidden by sliding it up.
        dateView.setVisibility(View.INVISIBLE);
        messageListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private String visibleDate = null;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                // A real scroll (nonzero dx or dy) with a position inside the adapter shows the
                // creation date of the topmost visible message; a callback with both deltas 0
                // hides the label.
                if ((dx != 0 || dy != 0) && lastVisibleItemPosition < adapter.getCount()) {
                    MessageWrapper messageWrapper = (MessageWrapper) adapter.getItem(lastVisibleItemPosition);

                    if (messageWrapper != null && messageWrapper.getMessage() != null) {
                        Date date = messageWrapper.getMessage().getCreated();
                        showDate(DateUtils.getFormattedDate(date, getContext()));
                    }
                } else {
                    showDate(null);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    showDate(null);
                }
            }

            private void showDate(String date) {
                // Acts only when the text changes, so repeated scroll events with the same date do
                // not restart the animation; null and "" both hide.
                if (!TextUtils.equals(visibleDate, date)) {
                    visibleDate = date;
                    boolean visible = !TextUtils.isEmpty(date);
                    // Showing slides the label to 0 over 200 ms after a 150 ms delay; hiding
                    // slides it up by its bottom edge over 250 ms after 500 ms, which keeps the
                    // old text visible while it leaves.
                    ViewCompat.animate(dateView).translationY(visible ? 0 : -dateView.getBottom()).setDuration(visible ? 200 : 250)
                            .setStartDelay(visible ? 150 : 500).start();

                    if (visible) {
                        dateView.setText(visibleDate);
                    }
                    if (visible && dateView.getVisibility() == View.INVISIBLE) {
                        dateView.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
    }

    private void initInfiniteScroll(final MessagesAdapter adapter, final LinearLayoutManager layoutManager) {

        messageListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private static final int REMAINING_COUNT = 10;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                // With 50 items, a last visible position of 41 gives 51 > 50 and loads, while 40
                // gives 50 > 50 and does not. Also requiring the first visible position to be
                // nonzero means no page is requested while the bottom message is on screen.
                boolean approachingMaxItem = lastVisibleItemPosition + REMAINING_COUNT > adapter.getItemCount();
                boolean differentFirstVisibleItem = layoutManager.findFirstVisibleItemPosition() != 0;

                if (approachingMaxItem && differentFirstVisibleItem && iterator.hasNext()) {
                    nextLoadingIndicator.withPromise(iterator.next());
                }

            }
        });

        nextLoadingIndicator.onChanged.bind(nextLoadingIndicator, new EventSource.Observer<LoadingIndicator>() {
            @Override
            public void on(LoadingIndicator nextLoadingIndicator) {
                // The footer follows the in-progress state of nextLoadingIndicator.
                adapter.setFooterView(ConversationFragment.this.nextLoadingIndicator.isInProgress() ? nextItemsLoadingView : null);
            }
        });

        iterator.onError(new DataIterator.ErrorCallback() {
            @Override
            public void error(BeekeeperServiceException exception) {
                errorHandler.handle(exception, ch.beekeeper.sdk.ui.R.string.error_failed_to_load_messages);
                // Removes the footer on error, so the spinner does not stay after a failed page
                // fetch.
                adapter.setFooterView(null);
            }
        });

    }

    private void initMessageBox() {

        messageBarView.setPhotoButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission request needs the fragment attached, so clicks while it is
                // detached are ignored.
                if (isAdded()) {
                    permissionManager.requestCamera(getContext(), ConversationFragment.this);
                }
            }
        });

        // Text the user submits in the bar is sent as a message; add-on messages below go the same
        // way.
        restarter.own(RestarterUtil.attach(messageBarView.getMessageSource(), new EventSource.Observer<RawMessage>() {
            @Override
            public void on(RawMessage input) {
                messageController.sendMessage(input);
            }
        }));

        restarter.own(messageBarView);

        // The AddonManager is handed to both destroyer and restarter and gets the same
        // conversation, controller, bar and adapter this fragment uses.
        AddonManager addonManager = destroyer.own(
                restarter.own(new AddonManager(conversation, messageController, new AddonManager.ActionPerformer() {

                    @Override
                    public void archiveConversation() {
                        ConversationFragment.this.archiveConversation(true);
                    }

                    @Override
                    public void reloadConversation() {
                        // A reload from an add-on resets the list only while the device is online.
                        if (network.isOnline()) {
                            resetContent();
                        }
                    }

                }))
        );

        addonManager.setMessageBarView(messageBarView);
        addonManager.setMessagesAdapter(adapter);

        restarter.own(RestarterUtil.attach(addonManager.getMessageSource(), new EventSource.Observer<RawMessage>() {
            @Override
            public void on(RawMessage input) {
                messageController.sendMessage(input);
            }
        }));

    }

    private void openImagePicker() {
        Intent intent = new FilePickerIntent.Builder(getContext()).title(ch.beekeeper.sdk.ui.R.string.title_select_picture).build();
        startActivityForResult(intent, REQUEST_SELECT_IMAGE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        // No menu is inflated until the conversation has an item; invalidateOptionsMenu in
        // onConversationUpdated rebuilds it once it loads.
        if (conversation.hasItem()) {
            inflateMenu(menu, ch.beekeeper.sdk.ui.R.menu.conversation_fragment);
            menu.findItem(ch.beekeeper.sdk.ui.R.id.menubtn_details).setVisible(conversation.getItem().isGroup());
            menu.findItem(ch.beekeeper.sdk.ui.R.id.menubtn_archive).setVisible(!conversation.getItem().isArchived());
            menu.findItem(ch.beekeeper.sdk.ui.R.id.menubtn_unarchive).setVisible(conversation.getItem().isArchived());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        if (item.getItemId() == ch.beekeeper.sdk.ui.R.id.menubtn_details) {
            openGroupChatDetails();
        } else if (item.getItemId() == ch.beekeeper.sdk.ui.R.id.menubtn_archive) {
            archiveConversation(true);
        } else if (item.getItemId() == ch.beekeeper.sdk.ui.R.id.menubtn_unarchive) {
            archiveConversation(false);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void openGroupChatDetails() {
        Intent intent = new GroupConversationDetailsActivity.IntentBuilder(getContext(), conversationId).build();
        startActivityForResult(intent, REQUEST_OPEN_DETAILS);
    }

    private void archiveConversation(final boolean archive) {
        // The caller gets a result and the screen finishes only if archiving or unarchiving
        // succeeds; the same promise drives the blocking progress and the base action handling.
        Promise action = conversationController.archive(conversationId, archive).done(new DoneCallback<Void>() {

            @Override
            public void onDone(Void result) {
                Intent intent = new Intent();
                intent.putExtra(archive ? EXTRA_ARCHIVED_CONVERSATION_ID : EXTRA_UNARCHIVED_CONVERSATION_ID, conversationId);

                setResult(Activity.RESULT_OK, intent);

                finish();
            }

        });

        handleBlockingAction(action);
        handleActionPromise(action);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_SELECT_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    FilePickerIntent.Parser intentParser = new FilePickerIntent.Parser();

                    // Camera shots are sent at once, one message per file; picks from elsewhere go
                    // through the confirmation screen first.
                    boolean needsConfirmation = !intentParser.isFromCamera(getContext(), data);
                    List<Uri> files = intentParser.getFiles(data, getContext());

                    if (needsConfirmation) {
                        Intent intent = new MediaConfirmationActivity.IntentBuilder(getContext(), files).build();
                        startActivityForResult(intent, REQUEST_CONFIRM_MEDIA_SENDING);
                    } else {
                        for (Uri file : files) {
                            messageController.sendMessage(new RawMessage(file));
                        }
                    }
                }
                break;
            case REQUEST_OPEN_DETAILS:
                // result code sent by the details screen when the conversation no longer exists
                if (resultCode == 32) {
                    finish();
                }
                break;
            case REQUEST_CONFIRM_MEDIA_SENDING:
                if (resultCode == Activity.RESULT_OK) {
                    // Assumes data is non-null whenever the result is RESULT_OK, and reads the
                    // confirmed files under the confirmation screen's key.
                    List<Uri> files = data.getParcelableArrayListExtra("ch.beekeeper.sdk.ui.activities.MediaConfirmationActivity.files");
                    for (Uri file : files) {
                        messageController.sendMessage(new RawMessage(file));
                    }
                }
                break;
        }
    }

    public void onTitleClicked() {
        // Does nothing until the conversation loads; groups open the details screen, and other
        // conversations open the profile from the conversation.
        if (conversation.hasItem()) {
            if (conversation.getItem().isGroup()) {
                openGroupChatDetails();
            } else {
                Intent intent = new ProfileActivity.IntentBuilder(getContext(), conversation.getItem().getProfile()).build();
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume reloads from the first page, which through the reset callback also marks
        // the conversation read, and clears notifications for it.
        resetContent();

        notificationHelper.removeConversationNotifications(conversationId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        messageListView.clearOnScrollListeners();

        // Saves whatever the bar holds as the draft for this conversation, so applyInitialMessage
        // can restore it next time.
        drafts.setDraft(DRAFT_TYPE, conversationId, messageBarView.getMessage());
        analytics.trackChatSessionCompletedWithConversation(conversation.getItem());
        drafts.destroy();
    }

    public void markAllAsRead() {
        conversationController.markAsRead(conversationId);
    }

    public void resetContent() {
        iterator.reset();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        permissionManager.handle(requestCode, permissions, grantResults);
    }

    public int getConversationId() {
        return conversationId;
    }

    /**
     * Builds a ConversationFragment whose arguments carry the conversation id and, optionally,
     * initial text and file URIs.
     */
    public static class Builder implements FragmentBuilder<ConversationFragment> {

        private final Bundle arguments;

        public Builder(int conversationId) {
            arguments = new Bundle();
            arguments.putInt(ARG_CONVERSATION_ID, conversationId);
        }

        public Builder text(String text) {
            arguments.putString(ARG_TEXT, text);
            return this;
        }

        public Builder files(ArrayList<Uri> files) {
            arguments.putParcelableArrayList(ARG_FILE_URIS, files);
            return this;
        }

        @Override
        public ConversationFragment build() {
            ConversationFragment fragment = new ConversationFragment();
            fragment.setArguments(arguments);

            return fragment;
        }

    }

}
