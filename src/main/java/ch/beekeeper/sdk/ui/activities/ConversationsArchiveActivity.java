/*
 * Hosts the conversations archive fragment, created through the Kotlin companion's factory, with
 * transitions that slide in and out from the bottom. No extras are read, so the IntentBuilder only
 * targets this activity.
 */
package ch.beekeeper.sdk.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.fragments.ConversationsArchiveFragment;

public class ConversationsArchiveActivity extends BaseFragmentActivity<ConversationsArchiveFragment> {

    @Override
    protected ConversationsArchiveFragment buildFragment(final Bundle extras) {
        return ConversationsArchiveFragment.Companion.newInstance();
    }

    /**
     * Static counterpart of getTransitionOut, so the enter and exit animations both use the bottom
     * slide.
     */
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
            intent = new Intent(context, ConversationsArchiveActivity.class);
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
