/*
 * Hosts a StreamPostLikesFragment for one post. IntentBuilder stores the post id as an int extra,
 * and buildFragment reads it back.
 */
package ch.beekeeper.sdk.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.fragments.StreamPostLikesFragment;

public class StreamPostLikesActivity extends BaseFragmentActivity<StreamPostLikesFragment> {

    private static final String
            EXTRA_POST_ID = "ch.beekeeper.sdk.ui.activities.StreamPostLikesActivity.postId";

    @Override
    protected StreamPostLikesFragment buildFragment(Bundle extras) {
        // The key is checked first because getInt would return 0 for a missing key. With the
        // check, a missing id gives null instead of a fragment for post 0.
        return !extras.containsKey(EXTRA_POST_ID)
                ? null
                : new StreamPostLikesFragment.Builder(extras.getInt(EXTRA_POST_ID))
                .build();
    }

    public static class IntentBuilder {

        private final Intent intent;

        public IntentBuilder(Context context, int postId) {
            this.intent = new Intent(context, StreamPostLikesActivity.class);

            intent.putExtra(EXTRA_POST_ID, postId);
        }

        public Intent build() {
            return intent;
        }

    }

    public static int getTransitionIn() {
        return R.anim.slide_in_right;
    }

    @Override
    public int getTransitionOut() {
        return R.anim.slide_out_right;
    }

}
