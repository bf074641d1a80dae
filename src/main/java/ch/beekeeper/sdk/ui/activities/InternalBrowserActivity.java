/*
 * Opens a given URI in the in-app browser fragment, with an optional title. IntentBuilder requires
 * the URI, and buildFragment returns no fragment when the intent carries none.
 */
package ch.beekeeper.sdk.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ch.beekeeper.sdk.ui.fragments.InternalBrowserFragment;

/**
 * Shows a web page inside the app, e.g. a tenant's navigation extension.
 */
public class InternalBrowserActivity extends BaseFragmentActivity<InternalBrowserFragment> {

    private static final String EXTRA_URI = InternalBrowserActivity.class.getName() + ".uri";
    private static final String EXTRA_TITLE = InternalBrowserActivity.class.getName() + ".title";

    @Override
    protected InternalBrowserFragment buildFragment(Bundle extras) {
        // getParcelable yields null when the extra is missing, e.g. for an intent not built by
        // IntentBuilder.
        Uri uri = extras.getParcelable(EXTRA_URI);
        if (uri == null) {
            return null;
        }
        // The title extra is optional and may be passed on as null.
        return InternalBrowserFragment.newInstance(uri, extras.getString(EXTRA_TITLE));
    }

    public static class IntentBuilder {

        private final Intent intent;

        public IntentBuilder(Context context, Uri uri) {
            intent = new Intent(context, InternalBrowserActivity.class);
            intent.putExtra(EXTRA_URI, uri);
        }

        public IntentBuilder title(String title) {
            intent.putExtra(EXTRA_TITLE, title);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
