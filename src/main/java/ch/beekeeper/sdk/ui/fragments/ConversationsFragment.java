/*
 * Drives the chat list's interactions: taps open a chat, a profile or group details, and
 * long-presses switch into a multi-select bulk mode whose toolbar offers archive, mute and
 * read/unread actions. The selection lives in the adapter. toggleSelection updates the toolbar
 * title and menu, and the toolbar callback rebuilds item visibility from the current selection and
 * clears the selection when the mode ends. Bulk actions send the selected ids to the conversation
 * controller and block the UI on the returned promise; on success they leave bulk mode and show a
 * snackbar, with undo for archiving. Results from the create and chat screens come back through
 * onActivityResult, and mute choices arrive from a dialog through an event source subscribed in
 * onCreate.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.Menu;
import android.view.MenuItem;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.data.RealmSingleItemData;
import ch.beekeeper.sdk.core.model.Conversation;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.activities.BaseActivity;
import ch.beekeeper.sdk.ui.activities.ConversationActivity;
import ch.beekeeper.sdk.ui.activities.ConversationCreateActivity;
import ch.beekeeper.sdk.ui.activities.ConversationsArchiveActivity;
import ch.beekeeper.sdk.ui.activities.GroupConversationDetailsActivity;
import ch.beekeeper.sdk.ui.activities.ProfileActivity;
import ch.beekeeper.sdk.ui.adapters.clicklisteners.OnItemClickListener;
import ch.beekeeper.sdk.ui.dialogs.ConversationDialogs;
import ch.beekeeper.sdk.ui.dto.MuteConversation;
import ch.beekeeper.sdk.ui.utils.BulkActionToolbar;
import ch.beekeeper.sdk.ui.utils.QuantityStrings;
import ch.beekeeper.sdk.ui.utils.SnackbarUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

/**
 * Displays the available chats.
 *
 * @see BaseConversationsFragment
 */
public abstract class ConversationsFragment extends BaseConversationsFragment {

    /**
     * Request codes let onActivityResult tell the two flows apart. A chat opened right after
     * creation also uses REQUEST_OPEN_CONVERSATION, so its archive outcome gets the same undo
     * snackbar.
     */
    private static final int REQUEST_CREATE_CONVERSATION = 1;
    private static final int REQUEST_OPEN_CONVERSATION = 2;

    /**
     * Bulk-selection toolbar. onDrawMenu runs when the menu is drawn, including after
     * invalidateMenu, so visibility always reflects the adapter's current selection.
     */
    final BulkActionToolbar bulkActionToolbar = new BulkActionToolbar(R.menu.conversation_bulk_actions, new BulkActionToolbar.Callback() {
        @Override
        public void onDrawMenu(Menu menu) {

            onBulkActionToolbarEnabled(menu);

            // Mute and unmute show only for a single selected group chat, and which one depends on
            // its current state. For example, selecting two chats hides both.
            if (adapter.getSelectedConversationCount() == 1) {
                Conversation conversation = adapter.getSelectedConversations().iterator().next();

                menu.findItem(R.id.menubtn_mute).setVisible(conversation.isGroup() && !conversation.isMuted());
                menu.findItem(R.id.menubtn_unmute).setVisible(conversation.isGroup() && conversation.isMuted());
            } else {
                menu.findItem(R.id.menubtn_mute).setVisible(false);
                menu.findItem(R.id.menubtn_unmute).setVisible(false);
            }

            // Read/unread items need the feature flag and a uniform selection. All unread offers
            // "mark as read", all read offers "mark as unread", and a mixed selection hides both.
            menu.findItem(R.id.menubtn_mark_as_read).setVisible(preferences.getFeatureFlags().canMarkChatsAsReadOrUnread() && areAllSelectedConversationsUnread());
            menu.findItem(R.id.menubtn_mark_as_unread).setVisible(preferences.getFeatureFlags().canMarkChatsAsReadOrUnread() && areAllSelectedConversationsRead());
        }

        @Override
        public void onDisable() {
            // The subclass hook runs before the selection is cleared, so it can still see what was
            // selected.
            ConversationsFragment.this.onBulkActionToolbarDisabled();

            adapter.clearSelection();
        }

        @Override
        public boolean onActionItemClicked(MenuItem item) {

            // archiveBulk's flag is the target state, so unarchive passes false. The read/unread
            // flag means "unread", so "mark as read" passes false.
            if (item.getItemId() == R.id.menubtn_archive) {
                archiveBulk(true);
                return true;
            } else if (item.getItemId() == R.id.menubtn_unarchive) {
                archiveBulk(false);
                return true;
            } else if (item.getItemId() == R.id.menubtn_mute || item.getItemId() == R.id.menubtn_unmute) {
                toggleMute();
                return true;
            } else if (item.getItemId() == R.id.menubtn_mark_as_read) {
                bulkMarkAsReadOrUnread(false);
                return true;
            } else if (item.getItemId() == R.id.menubtn_mark_as_unread) {
                bulkMarkAsReadOrUnread(true);
                return true;
            }
            return false;
        }
    });
    /**
     * Package-private no-op hooks that subclasses can override to react when bulk mode starts or
     * ends.
     */
    void onBulkActionToolbarEnabled(Menu menu) {}
    void onBulkActionToolbarDisabled() {}

    /**
     * Returns true for an empty selection, because the loop never runs.
     */
    private boolean areAllSelectedConversationsUnread() {
        for (Conversation conversation : adapter.getSelectedConversations()) {
            if (!conversation.isUnread()) return false;
        }
        return true;
    }

    private boolean areAllSelectedConversationsRead() {
        for (Conversation conversation : adapter.getSelectedConversations()) {
            if (conversation.isUnread()) return false;
        }
        return true;
    }

    /**
     * Carries the choice from the notification settings dialog back into this fragment; see
     * showMuteOptions.
     */
    private final EventSource<MuteConversation> mutingSource = new EventSource<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The subscription is handed to destroyer, so its lifetime follows that owner rather than
        // this method.
        destroyer.own(mutingSource.add(new EventSource.Observer<MuteConversation>() {
            @Override
            public void on(MuteConversation muteConversation) {
                muteConversation(muteConversation.getConversationId(), muteConversation.getHours());
            }
        }));
    }

    @Override
    protected void setupClickListeners() {
        // A long-press always enters bulk mode first, then toggles the pressed chat, so the first
        // long-press selects it.
        adapter.setOnConversationLongClickListener(new OnItemClickListener<Conversation>() {
            @Override
            public void onItemClicked(Conversation conversation) {
                enableBulkActionMode();
                toggleSelection(conversation);
            }
        });
        adapter.setOnAvatarConversationClickListener(new OnItemClickListener<Conversation>() {
            @Override
            public void onItemClicked(Conversation conversation) {
                if (bulkActionToolbar.isEnabled()) {
                    toggleSelection(conversation);
                } else {
                    // Outside bulk mode, the avatar opens the profile when the chat has one,
                    // otherwise group details for a group. A chat with neither does nothing.
                    if (conversation.getProfile() != null) {
                        openProfile(conversation.getProfile());
                    } else if (conversation.isGroup()) {
                        openConversationDetails(conversation.getId());
                    }
                }
            }
        });
        adapter.setOnConversationClickListener(new OnItemClickListener<Conversation>() {
            @Override
            public void onItemClicked(Conversation conversation) {
                if (bulkActionToolbar.isEnabled()) {
                    toggleSelection(conversation);
                } else {
                    openConversation(conversation.getId());
                }
            }
        });
    }

    private void openProfile(String profile) {
        final Intent intent = new ProfileActivity.IntentBuilder(getContext(), profile).build();
        startActivity(intent);
    }

    private void openConversationDetails(int conversationId) {
        final Intent intent = new GroupConversationDetailsActivity.IntentBuilder(getContext(), conversationId).build();
        startActivity(intent);
    }

    /**
     * Guarded by isAdded because the toolbar needs the host activity, which is cast to
     * BaseActivity.
     */
    private void enableBulkActionMode() {
        if (isAdded()) {
            bulkActionToolbar.enable((BaseActivity) getActivity(), colors);
        }
    }

    private void archiveBulk(final boolean archive) {
        // The ids are captured before the request, so the snackbar count and undo use this exact
        // set even after disable() clears the adapter selection.
        final List<Integer> selectedIds = getSelectedConversationIds();

        final Promise<?, BeekeeperServiceException, Void> promise = conversationController.archiveAll(selectedIds, archive)
                .done(new DoneCallback<Void>() {
                    @Override
                    public void onDone(Void result) {
                        bulkActionToolbar.disable();

                        // Undo sends the inverse archive state for the same ids, with a loading
                        // indicator and the usual action handling.
                        SnackbarUtil.show(getView(), getArchiveFeedbackMessage(selectedIds.size(), archive), new SnackbarUtil.Action(R.string.btn_undo) {
                            @Override
                            public void onClick() {
                                final Promise<?, BeekeeperServiceException, Void> promise = conversationController.archiveAll(selectedIds, !archive);
                                loadingIndicator.withPromise(promise);
                                handleActionPromise(promise);
                            }
                        });
                    }
                });

        handleBlockingAction(promise);
        handleActionPromise(promise);
    }

    private List<Integer> getSelectedConversationIds() {
        final List<Integer> selectedIds = new ArrayList<>();
        for (Conversation conversation : adapter.getSelectedConversations()) {
            selectedIds.add(conversation.getId());
        }
        return selectedIds;
    }

    private CharSequence getArchiveFeedbackMessage(int count, boolean archived) {
        return QuantityStrings.get(getContext(), archived
                ? R.plurals.message_conversations_archived
                : R.plurals.message_conversations_unarchived, count);
    }

    /**
     * Flips the chat's selection. At zero selected, bulk mode ends and onDisable clears the
     * selection; otherwise the title shows the count, e.g. "3", and invalidateMenu re-runs
     * onDrawMenu.
     */
    private void toggleSelection(Conversation conversation) {
        adapter.setSelectedConversation(conversation, !adapter.isConversationSelected(conversation));
        final int selectedCount = adapter.getSelectedConversationCount();
        if (selectedCount == 0) {
            bulkActionToolbar.disable();
        } else {
            bulkActionToolbar.setTitle(String.valueOf(selectedCount));
            bulkActionToolbar.invalidateMenu();
        }
    }

    /**
     * Acts only on the first selected chat and only if it is a group. A muted group is unmuted
     * immediately; otherwise the dialog opens and its choice returns through mutingSource to
     * muteConversation.
     */
    private void toggleMute() {
        final Iterator<Conversation> selectedConversations = adapter.getSelectedConversations().iterator();
        if (selectedConversations.hasNext()) {
            final Conversation conversation = selectedConversations.next();
            if (conversation.isGroup()) {
                if (conversation.isMuted()) {
                    unmuteConversation(conversation.getId());
                } else {
                    showMuteOptions(conversation);
                }
            }
        }
    }

    private void showMuteOptions(Conversation conversation) {
        ConversationDialogs.showNotificationSettingsDialog(getContext(), new RealmSingleItemData<>(conversation), mutingSource);
    }

    private void muteConversation(int conversationId, long hours) {
        analytics.trackConversationMuted(conversationId, hours);

        handleMuteTogglePromise(
                conversationController.mute(conversationId, hours),
                R.string.message_chat_muted,
                R.string.error_failed_to_mute_group);
    }

    /**
     * Unmuting is expressed as muting for 0 hours.
     */
    private void unmuteConversation(int conversationId) {
        analytics.trackConversationUnmuted(conversationId);

        handleMuteTogglePromise(
                conversationController.mute(conversationId, 0L),
                R.string.message_chat_unmuted,
                R.string.error_failed_to_unmute_group);

    }

    /**
     * On success, shows the message and leaves bulk mode; on failure, the error is reported with
     * errorMsg through handleActionPromise.
     */
    private void handleMuteTogglePromise(final Promise<Void, BeekeeperServiceException, Void> promise, @StringRes final int successMsg, @StringRes final int errorMsg) {
        promise.done(new DoneCallback<Void>() {
            @Override
            public void onDone(Void aVoid) {
                showSnackbar(successMsg);
                bulkActionToolbar.disable();
            }
        });
        handleActionPromise(promise, errorMsg);
        handleBlockingAction(promise);
    }

    private void bulkMarkAsReadOrUnread(final boolean unread) {
        // As in archiveBulk, the ids are copied before the toolbar is disabled, so the feedback
        // count matches the request.
        final List<Integer> selectedIds = getSelectedConversationIds();

        final Promise<?, BeekeeperServiceException, Void> promise = conversationController.markAllAsReadOrUnread(selectedIds, unread)
                .done(new DoneCallback<Void>() {
                    @Override
                    public void onDone(Void result) {
                        bulkActionToolbar.disable();

                        showSnackbar(getMarkAsReadFeedbackMessage(selectedIds.size(), unread));
                    }
                });

        handleBlockingAction(promise);
        handleActionPromise(promise);
    }

    private CharSequence getMarkAsReadFeedbackMessage(int count, boolean unread) {
        return QuantityStrings.get(getContext(), unread
                ? R.plurals.message_conversations_marked_as_unread
                : R.plurals.message_conversations_marked_as_read, count);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results with extras are acted on. A non-OK result from the create screen is
        // tracked as a canceled creation.
        if (resultCode == Activity.RESULT_OK) {
            final Bundle extras = data.getExtras();
            if (extras != null) {
                switch (requestCode) {
                    case REQUEST_CREATE_CONVERSATION:
                        // A new chat comes back either as a profile to chat with or as a group id;
                        // the profile key is checked first.
                        if (extras.containsKey("ch.beekeeper.sdk.ui.activities.ConversationCreateActivity.profile")) {
                            final String profile = extras.getString("ch.beekeeper.sdk.ui.activities.ConversationCreateActivity.profile");
                            openConversationWith(profile);
                        } else if (extras.containsKey("ch.beekeeper.sdk.ui.activities.ConversationCreateActivity.groupId")) {
                            final int groupId = extras.getInt("ch.beekeeper.sdk.ui.activities.ConversationCreateActivity.groupId");
                            openConversation(groupId);
                        }
                        break;
                    case REQUEST_OPEN_CONVERSATION: {
                        boolean archived;
                        int conversationId;
                        // The chat screen reports an archive change by one of two keys. With
                        // neither key, nothing is shown.
                        if (extras.containsKey("ch.beekeeper.sdk.ui.fragments.ConversationFragment.archived_conversation_id")) {
                            conversationId = extras.getInt("ch.beekeeper.sdk.ui.fragments.ConversationFragment.archived_conversation_id");
                            archived = true;
                        } else if (extras.containsKey("ch.beekeeper.sdk.ui.fragments.ConversationFragment.unarchived_conversation_id")) {
                            conversationId = extras.getInt("ch.beekeeper.sdk.ui.fragments.ConversationFragment.unarchived_conversation_id");
                            archived = false;
                        } else {
                            break;
                        }

                        // Final copies are needed because the anonymous undo action captures them.
                        final int finalConversationId = conversationId;
                        final boolean wasArchived = archived;
                        SnackbarUtil.show(getView(), getArchiveFeedbackMessage(1, archived), new SnackbarUtil.Action(R.string.btn_undo) {
                            @Override
                            public void onClick() {
                                // Undo sends the opposite of the reported state, e.g. re-archiving
                                // a chat that was unarchived inside the chat screen.
                                loadingIndicator.withPromise(conversationController.archive(finalConversationId, !wasArchived));
                            }
                        });
                        break;
                    }
                    default:
                        break;
                }
            }
        } else if (requestCode == REQUEST_CREATE_CONVERSATION) {
            analytics.trackConversationCreationCanceled();
        }
    }

    private void openConversationWith(String profile) {
        final Intent intent = new ConversationActivity.IntentBuilder(getContext(), profile).build();
        startActivityForResult(intent, REQUEST_OPEN_CONVERSATION);
    }

    private void openConversation(int conversationId) {
        // Marks the chat read locally before opening it, so the list reflects it without waiting
        // for the server.
        conversationController.markAsReadInRealm(conversationId);

        final Intent intent = new ConversationActivity.IntentBuilder(getContext(), conversationId).build();
        startActivityForResult(intent, REQUEST_OPEN_CONVERSATION);
    }

    void createNewConversation() {
        final Intent intent = new ConversationCreateActivity.IntentBuilder(getContext()).build();
        startActivityForResult(intent, REQUEST_CREATE_CONVERSATION);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends bulk mode, which also clears the selection through onDisable.
        bulkActionToolbar.disable();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the archive menu item is handled here; any other item returns false so it can be
        // handled elsewhere.
        if (item.getItemId() == R.id.menubtn_show_archive) {
            final Intent intent = new ConversationsArchiveActivity.IntentBuilder(getContext()).build();
            startActivity(intent);
            return true;
        }
        return false;
    }

}
