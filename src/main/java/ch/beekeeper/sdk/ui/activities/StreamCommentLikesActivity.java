/*
 * Hosts a StreamCommentLikesFragment for one comment. IntentBuilder stores the comment id as an
 * int extra, and buildFragment reads it back to build the fragment.
 */
package ch.beekeeper.sdk.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.fragments.StreamCommentLikesFragment;

public class StreamCommentLikesActivity extends BaseFragmentActivity<StreamCommentLikesFragment> {

    private static final String
            EXTRA_COMMENT_ID = "ch.beekeeper.sdk.ui.activities.StreamCommentLikesActivity.commentId";

    @Override
    protected StreamCommentLikesFragment buildFragment(Bundle extras) {
        // The key is checked explicitly because getInt returns 0 for a missing key. Without the
        // check, a missing id would turn into a fragment for comment 0 instead of null.
        return !extras.containsKey(EXTRA_COMMENT_ID)
                ? null
                : new StreamCommentLikesFragment.Builder(extras.getInt(EXTRA_COMMENT_ID))
                .build();
    }

    public static class IntentBuilder {

        private final Intent intent;

        public IntentBuilder(Context context, int commentId) {
            this.intent = new Intent(context, StreamCommentLikesActivity.class);

            intent.putExtra(EXTRA_COMMENT_ID, commentId);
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
