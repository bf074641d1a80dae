/*
 * Parses /settings with an optional section and opens the matching settings screens. The
 * constructor accepts no section, or one of profile, account or notifications, and stores it, with
 * an empty string meaning no section. execute then opens the profile editor, the settings screen
 * followed by notification settings, or the settings screen alone.
 */
package ch.beekeeper.sdk.ui.utils.urls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ch.beekeeper.sdk.ui.activities.NotificationSettingsActivity;
import ch.beekeeper.sdk.ui.activities.ProfileActivity;
import ch.beekeeper.sdk.ui.activities.SettingsActivity;

public class SettingsUrl extends InternalUrl {
    public static final String PATH_PREFIX = "settings";

    private static final String PATH_PROFILE_SETTINGS = "profile";
    private static final String PATH_ACCOUNT_SETTINGS = "account";
    private static final String PATH_NOTIFICATION_SETTINGS = "notifications";

    private final String section;

    protected SettingsUrl(Uri uri) {
        super(uri);

        // format: '/settings/profile'
        //      or '/settings/account'
        //      or '/settings/notifications'
        if (!uri.getPathSegments().get(0).equals(PATH_PREFIX)) {
            throw new InvalidInternalUrlException();
        }

        // One segment gives an empty section, two segments must name a known section, and three or
        // more throw. For example, "/settings/privacy" fails in the switch below.
        if (uri.getPathSegments().size() == 1) {
            // no section provided
            section = "";
        } else if (uri.getPathSegments().size() == 2) {
            // check if section is valid
            section = uri.getPathSegments().get(1);
            switch (section) {
                case PATH_ACCOUNT_SETTINGS:
                case PATH_PROFILE_SETTINGS:
                case PATH_NOTIFICATION_SETTINGS:
                    // valid
                    break;
                default:
                    throw new InvalidInternalUrlException();
            }
        } else {
            throw new InvalidInternalUrlException();
        }
    }

    @Override
    protected void execute(Context context) {
        // An empty section and "account" both reach the default branch, which opens only the
        // settings screen.
        switch (section) {
            case PATH_PROFILE_SETTINGS:
                openProfileEditor(context);
                break;
            case PATH_NOTIFICATION_SETTINGS:
                // Both activities start in order, so notification settings opens above the
                // settings screen, which stays behind it for back navigation.
                openSettings(context);
                openNotificationSettings(context);
                break;
            case PATH_ACCOUNT_SETTINGS:
            default:
                openSettings(context);
                break;
        }
    }

    private void openSettings(Context context) {
        final Intent intent = new SettingsActivity.IntentBuilder(context).build();
        context.startActivity(intent);
    }

    private void openProfileEditor(Context context) {
        Intent profileIntent = new ProfileActivity.IntentBuilder(context).build();
        context.startActivity(profileIntent);
    }

    private void openNotificationSettings(Context context) {
        final Intent intent = new NotificationSettingsActivity.IntentBuilder(context).build();
        context.startActivity(intent);
    }
}
