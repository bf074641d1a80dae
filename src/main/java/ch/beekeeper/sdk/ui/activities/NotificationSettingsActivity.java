/*
 * Shows the tenant's notification settings page in the in-app browser fragment. The URL is built
 * from the signed-in domain and a fixed path, so the intent carries no extras and buildFragment
 * ignores the ones it gets.
 */
package ch.beekeeper.sdk.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import ch.beekeeper.sdk.core.utils.BeekeeperUrls;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.fragments.InternalBrowserFragment;

/**
 * The user's notification settings. They are kept by the tenant, not by the app, so the screen
 * shows the tenant's notification settings page (signed in) in the in-app browser.
 */
public class NotificationSettingsActivity extends BaseFragmentActivity<InternalBrowserFragment> {

    /**
     * Appended with appendEncodedPath, so the slash stays a path separator and is not encoded.
     */
    private static final String NOTIFICATION_SETTINGS_PATH = "settings/notifications";

    public static class IntentBuilder {

        private final Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, NotificationSettingsActivity.class);
        }

        public Intent build() {
            return intent;
        }
    }

    @Override
    protected InternalBrowserFragment buildFragment(Bundle extras) {
        // With a base URL ending in /, the result is that URL followed by settings/notifications.
        Uri uri = BeekeeperUrls.getBaseUrl(credentials.getDomainName()).buildUpon()
                .appendEncodedPath(NOTIFICATION_SETTINGS_PATH)
                .build();
        return InternalBrowserFragment.newInstance(uri, getString(R.string.btn_notification_settings));
    }
}
