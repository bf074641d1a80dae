/*
 * Shows a StreamFragment for one stream filtered by a label, and uses the label as the screen
 * title. IntentBuilder writes the stream id and label as extras, which onCreate and buildFragment
 * read back.
 */
package ch.beekeeper.sdk.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.fragments.StreamFragment;

public class StreamFilteredByLabelActivity extends BaseFragmentActivity<StreamFragment> {

    private static final String
            EXTRA_STREAM_ID = "ch.beekeeper.sdk.ui.activities.StreamFilteredByLabelActivity.streamId",
            EXTRA_LABEL = "ch.beekeeper.sdk.ui.activities.StreamFilteredByLabelActivity.label";

    private String label;

    public static class IntentBuilder {

        private final Intent intent;

        public IntentBuilder(Context context, int streamId, String label) {
            intent = new Intent(context, StreamFilteredByLabelActivity.class);

            intent.putExtra(EXTRA_STREAM_ID, streamId);
            intent.putExtra(EXTRA_LABEL, label);
        }

        public Intent build() {
            return intent;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The label is read straight from the intent, and setTitle is given whatever is there,
        // including null if the extra is absent.
        label = getIntent().getStringExtra(EXTRA_LABEL);
        setTitle(label);
    }

    @Override
    protected StreamFragment buildFragment(Bundle extras) {
        // Both extras are required; if either is missing, null is returned. The assignment inside
        // the argument list also stores the label in the field while passing it to the fragment.
        return
                !extras.containsKey(EXTRA_STREAM_ID)
                        || !extras.containsKey(EXTRA_LABEL)
                        ? null
                        : StreamFragment.newInstance(extras.getInt(EXTRA_STREAM_ID),
                        label = extras.getString(EXTRA_LABEL)
                );
    }

    public static int getTransitionIn() {
        return R.anim.slide_in_right;
    }

    @Override
    public int getTransitionOut() {
        return R.anim.slide_out_right;
    }

}
