/*
 * Hosts the group-conversation creation fragment with right-side slide transitions, and closes
 * itself when the chat-creation feature flag is off. Neither the fragment factory nor the
 * IntentBuilder uses any extras.
 */
package ch.beekeeper.sdk.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.fragments.GroupConversationCreateFragment;

public class GroupConversationCreateActivity extends BaseFragmentActivity<GroupConversationCreateFragment> {
    public static final String EXTRA_GROUP_ID = "ch.beekeeper.sdk.ui.activities.GroupConversationCreateActivity.groupId";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This uses the same flag as the one-to-one creation screen. finish() only schedules the
        // close, and the method then ends normally.
        if (!preferences.getFeatureFlags().isChatCreationEnabled()) {
            finish();
        }
    }

    @Override
    protected GroupConversationCreateFragment buildFragment(final Bundle extras) {
        // Ignores the extras, including any EXTRA_GROUP_ID value.
        return GroupConversationCreateFragment.newInstance();
    }

    public static int getTransitionIn() {
        return R.anim.slide_in_right;
    }

    @Override
    public int getTransitionOut() {
        return R.anim.slide_out_right;
    }

    public static class IntentBuilder {
        private final Intent intent;

        public IntentBuilder(final Context context) {
            intent = new Intent(context, GroupConversationCreateActivity.class);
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
