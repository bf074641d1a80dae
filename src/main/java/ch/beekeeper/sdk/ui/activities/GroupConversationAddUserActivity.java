/*
 * Hosts the fragment for adding users to an existing group conversation. It takes the conversation
 * id, and optionally an array of already selected user strings, from the extras written by
 * IntentBuilder. Transitions slide in and out from the bottom.
 */
package ch.beekeeper.sdk.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.fragments.GroupConversationAddUserFragment;

public class GroupConversationAddUserActivity extends BaseFragmentActivity<GroupConversationAddUserFragment> {

    private static final String EXTRA_CONVERSATION_ID = "ch.beekeeper.sdk.ui.activities.GroupConversationAddUserActivity.conversationId";
    private static final String EXTRA_SELECTED_USERS = "ch.beekeeper.sdk.ui.activities.GroupConversationAddUserActivity.selectedUsers";

    @Override
    protected GroupConversationAddUserFragment buildFragment(final Bundle extras) {
        // Returns null when no conversation id is present, although IntentBuilder always sets one.
        // Without selected users an empty array is passed, but a key stored with a null array
        // yields null.
        return !extras.containsKey(EXTRA_CONVERSATION_ID) ?
                null :
                GroupConversationAddUserFragment.newInstance(
                        extras.getInt(EXTRA_CONVERSATION_ID),
                        extras.containsKey(EXTRA_SELECTED_USERS) ? extras.getStringArray(EXTRA_SELECTED_USERS) : new String[0]);
    }

    public static int getTransitionIn() {
        return R.anim.slide_in_bottom;
    }

    @Override
    public int getTransitionOut() {
        return R.anim.slide_out_bottom;
    }

    public static class IntentBuilder {
        private final Intent intent;

        public IntentBuilder(final Context context, final int conversationId) {
            this.intent = new Intent(context, GroupConversationAddUserActivity.class);
            intent.putExtra(EXTRA_CONVERSATION_ID, conversationId);
        }

        /**
         * @param previouslySelectedUsers users that are already selected
         */
        public IntentBuilder selected(final String[] previouslySelectedUsers) {
            // Stores the given array under the key, so calling this again replaces the earlier
            // selection.
            intent.putExtra(EXTRA_SELECTED_USERS, previouslySelectedUsers);
            return this;
        }

        /**
         * Builds the Intent.
         *
         * @return the resulting Intent.
         */
        public Intent build() {
            return intent;
        }
    }
}
