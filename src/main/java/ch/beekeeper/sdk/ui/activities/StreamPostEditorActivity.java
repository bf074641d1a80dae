/*
 * Hosts a StreamPostEditorFragment for creating or editing a post in a stream. IntentBuilder
 * always sets the stream id, can add a post id and starting text, and collects file URIs that
 * build() writes as one list extra. buildFragment needs the stream id and the file list; a post id
 * of 0, which is also what a missing one reads as, marks the screen as creating a post.
 */
package ch.beekeeper.sdk.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.fragments.StreamPostEditorFragment;

import java.util.ArrayList;
import java.util.List;

public class StreamPostEditorActivity extends BaseFragmentActivity<StreamPostEditorFragment> {

    private static final String
            EXTRA_STREAM_ID = "ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity.streamId",
            EXTRA_POST_ID = "ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity.postId",
            EXTRA_TEXT = "ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity.text",
            EXTRA_FILE_URIS = "ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity.fileUris";

    public static class IntentBuilder {

        private final Intent intent;
        /**
         * URIs pile up across calls to files(), including duplicates, and are written to the
         * intent only in build().
         */
        private final ArrayList<Uri> uris = new ArrayList<>();

        public IntentBuilder(Context context, int streamId) {
            intent = new Intent(context, StreamPostEditorActivity.class);

            intent.putExtra(EXTRA_STREAM_ID, streamId);
        }

        public IntentBuilder post(int postId) {
            intent.putExtra(EXTRA_POST_ID, postId);
            return this;
        }

        public IntentBuilder text(String text) {
            intent.putExtra(EXTRA_TEXT, text);
            return this;
        }

        /**
         * addAll copies the entries, so later changes to the caller's list do not change the
         * intent.
         */
        public IntentBuilder files(List<Uri> uris) {
            this.uris.addAll(uris);
            return this;
        }

        public Intent build() {
            // Because the list is always written here, every built intent carries EXTRA_FILE_URIS,
            // even if it is empty, which satisfies the check in buildFragment.
            intent.putParcelableArrayListExtra(EXTRA_FILE_URIS, uris);
            return intent;
        }

    }

    @Override
    protected StreamPostEditorFragment buildFragment(Bundle extras) {
        // The post id and text are optional: a missing post id arrives as getInt's 0 and a missing
        // text as null. Only the stream id and the file list are required.
        return
                !extras.containsKey(EXTRA_STREAM_ID)
                        || !extras.containsKey(EXTRA_FILE_URIS)
                        ? null
                        : StreamPostEditorFragment.newInstance(
                        extras.getInt(EXTRA_STREAM_ID),
                        extras.getInt(EXTRA_POST_ID),
                        extras.getString(EXTRA_TEXT),
                        extras.<Uri>getParcelableArrayList(EXTRA_FILE_URIS)
                );
    }

    public static int getTransitionIn() {
        return R.anim.slide_in_bottom;
    }

    @Override
    public int getTransitionOut() {
        return R.anim.slide_out_bottom;
    }

    @Override
    protected int getHomeIconType() {
        return 1;
    }

    @Nullable
    @Override
    protected String getScreenName() {
        // For example, an intent built without post() reads 0 and gives "Create Post", while
        // post(42) gives "Edit Post".
        return getExtras().getInt(EXTRA_POST_ID) == 0 ? "Create Post" : "Edit Post";
    }

}
