/*
 * Hosts the confirmation fragment for a list of file URIs. IntentBuilder stores the list under
 * EXTRA_FILES, and the result returned to the caller uses the same key. buildFragment refuses to
 * build a fragment for a missing or empty list.
 */
package ch.beekeeper.sdk.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import ch.beekeeper.sdk.ui.fragments.MediaConfirmationFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows picked media one by one before they are sent in a chat. The confirmed files come back as
 * the result, under EXTRA_FILES (the key MediaConfirmationFragment writes).
 */
public class MediaConfirmationActivity extends BaseFragmentActivity<MediaConfirmationFragment> {

    /**
     * Kept public because the caller reads the confirmed files from the result under this same
     * key.
     */
    public static final String EXTRA_FILES = "ch.beekeeper.sdk.ui.activities.MediaConfirmationActivity.files";

    @Override
    protected MediaConfirmationFragment buildFragment(Bundle extras) {
        ArrayList<Parcelable> files = extras.getParcelableArrayList(EXTRA_FILES);
        // The fragment shows the first file right away, so without files there is nothing to do.
        if (files == null || files.isEmpty()) {
            return null;
        }
        return MediaConfirmationFragment.newInstance(files);
    }

    public static class IntentBuilder {

        private final Intent intent;

        public IntentBuilder(Context context, List<Uri> files) {
            intent = new Intent(context, MediaConfirmationActivity.class);
            // Copied into an ArrayList of Parcelable, since Intent stores only ArrayList extras
            // and Uri is Parcelable.
            intent.putParcelableArrayListExtra(EXTRA_FILES, new ArrayList<Parcelable>(files));
        }

        public Intent build() {
            return intent;
        }
    }
}
