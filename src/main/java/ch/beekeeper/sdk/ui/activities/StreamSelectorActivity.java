/*
 * Hosts a stream-selector fragment in an activity, configured through intent extras that
 * IntentBuilder writes and buildFragment reads back. The builder presets badges shown and
 * read-only streams kept, so callers override only what they need. The title extra is optional:
 * onCreate uses it when present and falls back to a string resource otherwise. The class also
 * supplies its slide-from-left enter and exit animations.
 */
package ch.beekeeper.sdk.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.fragments.StreamSelectorFragment;

public class StreamSelectorActivity extends BaseFragmentActivity<StreamSelectorFragment> {

    /**
     * Each key is prefixed with the class name, which keeps it apart from keys other classes put
     * into the same intent or bundle.
     */
    private static final String EXTRAS_EXCLUDE_READONLY = StreamSelectorActivity.class.getName() + ".exclude_readonly";
    private static final String EXTRA_TITLE = StreamSelectorActivity.class.getName() + ".title";
    private static final String EXTRA_SHOW_BADGES = StreamSelectorActivity.class.getName() + ".show_badges";

    public static final String RESULT_STREAM_ID = StreamSelectorActivity.class.getName() + ".streamId";

    @Override
    protected StreamSelectorFragment buildFragment(Bundle arguments) {
        return StreamSelectorFragment.newInstance(
                arguments.getBoolean(EXTRA_SHOW_BADGES),
                arguments.getBoolean(EXTRAS_EXCLUDE_READONLY));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hasExtra decides which title is used, so a title set through the builder always wins
        // over the default resource.
        if (getIntent().hasExtra(EXTRA_TITLE)) {
            setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        } else {
            setTitle(R.string.title_streams);
        }
    }

    @Override
    protected int getHomeIconType() {
        return 1;
    }

    /**
     * The constructor writes both boolean extras, so build always returns an intent carrying them.
     * build returns the same Intent instance each time, so setter calls made after build still
     * change it.
     */
    public static class IntentBuilder {

        private final Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, StreamSelectorActivity.class);
            intent.putExtra(EXTRA_SHOW_BADGES, true);
            intent.putExtra(EXTRAS_EXCLUDE_READONLY, false);
        }

        public IntentBuilder title(CharSequence title) {
            intent.putExtra(EXTRA_TITLE, title);
            return this;
        }

        public IntentBuilder badges(boolean visible) {
            intent.putExtra(EXTRA_SHOW_BADGES, visible);
            return this;
        }

        public IntentBuilder excludeReadonly(boolean exclude) {
            intent.putExtra(EXTRAS_EXCLUDE_READONLY, exclude);
            return this;
        }

        public Intent build() {
            return intent;
        }

    }

    /**
     * Static, so the enter animation can be read without an instance; getTransitionOut is its
     * instance-side counterpart.
     */
    public static int getTransitionIn() {
        return R.anim.slide_in_left;
    }

    @Override
    public int getTransitionOut() {
        return R.anim.slide_out_left;
    }

}
