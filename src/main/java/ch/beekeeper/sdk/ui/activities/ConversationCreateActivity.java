/*
 * Hosts the conversation-creation fragment, which slides in and out from the bottom, and closes
 * itself when the chat-creation feature flag is off. The fragment takes no arguments, so the
 * IntentBuilder adds no extras.
 */
package ch.beekeeper.sdk.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.fragments.ConversationCreateFragment;

public class ConversationCreateActivity extends BaseFragmentActivity<ConversationCreateFragment> {
    public static final String EXTRA_GROUP_ID = "ch.beekeeper.sdk.ui.activities.ConversationCreateActivity.groupId";
    public static final String EXTRA_PROFILE = "ch.beekeeper.sdk.ui.activities.ConversationCreateActivity.profile";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is read on every creation, recreation included. finish() only schedules the
        // close, and the method then ends normally.
        if (!preferences.getFeatureFlags().isChatCreationEnabled()) {
            finish();
        }
    }

    @Override
    protected ConversationCreateFragment buildFragment(final Bundle extras) {
        // The extras are ignored, so nothing from the launch intent reaches the fragment.
        return ConversationCreateFragment.newInstance();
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

        public IntentBuilder(final Context context) {
            intent = new Intent(context, ConversationCreateActivity.class);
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
