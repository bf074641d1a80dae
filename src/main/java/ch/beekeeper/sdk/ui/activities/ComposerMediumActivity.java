/*
 * Shows one medium from the composer in a fragment-hosting screen. The IntentBuilder stores the
 * medium's id as an extra. onCreate closes the screen when that extra is absent, and buildFragment
 * reads the id back to create the fragment.
 */
package ch.beekeeper.sdk.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.ui.fragments.ComposerMediumFragment;

public class ComposerMediumActivity extends BaseFragmentActivity<ComposerMediumFragment> {

    public static final String EXTRA_MEDIUM_ID = "ch.beekeeper.sdk.ui.activities.ComposerMediumActivity.id";
    public static final int REQUEST_VIEW_MEDIA = 71;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the id there is nothing to show. finish() does not end this method, so the title
        // is still cleared afterwards.
        if (!getExtras().containsKey(EXTRA_MEDIUM_ID)) {
            finish();
        }

        setTitle("");
    }

    @Override
    protected ComposerMediumFragment buildFragment(final Bundle extras) {
        // Bundle.getInt gives 0 for a missing key, but onCreate has already asked to close the
        // screen in that case.
        return ComposerMediumFragment.newInstance(extras.getInt(ComposerMediumActivity.EXTRA_MEDIUM_ID));
    }

    public static class IntentBuilder {
        private final Intent intent;

        public IntentBuilder(final Context context, @NonNull final Medium medium) {
            intent = new Intent(context, ComposerMediumActivity.class);
            intent.putExtra(EXTRA_MEDIUM_ID, medium.getId());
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
