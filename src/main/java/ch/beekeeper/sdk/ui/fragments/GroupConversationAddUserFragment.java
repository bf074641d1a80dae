/*
 * Lets the user pick someone to add to an existing group chat. newInstance stores the chat id and
 * the users already present as arguments; onCreate reads the id, and setupAdapter disables those
 * users so they cannot be picked. A click calls addGroupMember while the UI is blocked; on success
 * it tracks the addition, returns OK and finishes, and on failure shows an error. The current user
 * is excluded from the list, and the list is searchable.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.app.Activity;
import android.os.Bundle;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.model.Profile;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.controllers.ConversationController;

import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

/**
 * Fragment for adding a user to a group conversation.
 *
 * @see BaseProfilesFragment
 */
public class GroupConversationAddUserFragment extends BaseProfilesFragment {

    private static final String ARG_CONVERSATION_ID = "ch.beekeeper.sdk.ui.fragments.GroupConversationAddUserFragment.conversation_id";
    private static final String ARG_PRESELECTED_USERS = "ch.beekeeper.sdk.ui.fragments.GroupConversationAddUserFragment.preselected_users";

    private int conversationId;
    private ConversationController conversationController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments come from newInstance, so the fragment must be created through it.
        conversationId = getArguments().getInt(ARG_CONVERSATION_ID);
        // The controller is handed to destroyer, so its lifetime follows that owner.
        conversationController = destroyer.own(new ConversationController(getContext()));
    }

    @Override
    protected void setupAdapter() {
        // Users passed as preselected stay visible but disabled, which prevents adding an existing
        // member twice.
        String[] preselectedUsers = getArguments().getStringArray(ARG_PRESELECTED_USERS);
        for (String user : preselectedUsers) {
            adapter.setUserEnabled(user, false);
        }
    }

    @Override
    void onUserClicked(final Profile user) {
        // The UI stays blocked until the request settles, so only one add runs at a time from this
        // screen.
        handleBlockingAction(
                conversationController.addGroupMember(conversationId, user.getId())
                        .done(new DoneCallback<Void>() {
                            @Override
                            public void onDone(Void aVoid) {

                                analytics.trackChatMemberAdded(user.getId(), conversationId);
                                // RESULT_OK tells the calling activity that a member was added;
                                // failures leave the screen open.
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }).fail(new FailCallback<BeekeeperServiceException>() {
                            @Override
                            public void onFail(BeekeeperServiceException error) {
                                errorHandler.handle(error, R.string.error_failed_to_add_user_to_group);
                            }
                        }));
    }

    @Override
    protected boolean isCurrentUserExcluded() {
        return true;
    }

    @Override
    protected boolean isSearchable() {
        return true;
    }

    /**
     * Stores both values as arguments so they survive fragment re-creation and are read back in
     * onCreate and setupAdapter.
     */
    public static GroupConversationAddUserFragment newInstance(int conversationId, String[] preselectedUsers) {
        Bundle args = new Bundle();
        args.putInt(ARG_CONVERSATION_ID, conversationId);
        args.putStringArray(ARG_PRESELECTED_USERS, preselectedUsers);

        GroupConversationAddUserFragment fragment = new GroupConversationAddUserFragment();
        fragment.setArguments(args);
        return fragment;
    }

}
