/*
 * Shows a dialog when Google Play Services is not usable on the device, until the user confirms it
 * once. The constructor injects preferences through the application graph. promptIfNecessary
 * checks availability and shows the dialog unless the stored flag says it was already accepted.
 */
package ch.beekeeper.sdk.ui.pushnotifications;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.preferences.BeekeeperPreferences;
import ch.beekeeper.sdk.ui.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import javax.inject.Inject;

public class PlayStoreChecker {

    public static final int DISPLAY_DELAY = 3000;

    private final Context context;

    @Inject
    BeekeeperPreferences preferences;

    public PlayStoreChecker(Context context) {
        ApplicationGraphUtils.inject(context, this);
        this.context = context;
    }

    public void promptIfNecessary() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        if (result != ConnectionResult.SUCCESS) {
            if (!preferences.getAcceptedPlayServicesError()) {
                // Only pressing OK sets the flag. Dismissing the dialog in any other way leaves
                // the flag unset, so the dialog appears again on the next call.
                new AlertDialog.Builder(context)
                        .setTitle(R.string.error_google_play_service_title)
                        .setMessage(R.string.error_google_play_service_message)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                preferences.setAcceptedPlayServicesError(true);
                            }
                        })
                        .show();
            }
        }
    }

}
