/*
 * Handles the exact path /notifications by showing the notifications tab. It switches through the
 * Performer, or, when none is given, restarts HomeActivity in a new cleared task with this URI as
 * data and finishes an Activity context.
 */
package ch.beekeeper.sdk.ui.utils.urls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ch.beekeeper.sdk.ui.activities.HomeActivity;
import ch.beekeeper.sdk.ui.fragments.NotificationsFragment;
import ch.beekeeper.sdk.ui.utils.intent.IntentHandler;

import java.util.List;

public class NotificationsUrl extends InternalUrl {
    public static final String PATH_PREFIX = "notifications";

    protected NotificationsUrl(Uri uri) {
        super(uri);

        // format: '/notifications'
        List<String> pathSegments = uri.getPathSegments();
        // "/notifications/5" has two segments and is rejected; only the bare path is accepted.
        if (pathSegments.size() != 1
                || !pathSegments.get(0).equals(PATH_PREFIX)) {
            throw new InvalidInternalUrlException();
        }
    }

    @Override
    public void execute(Context context, IntentHandler.Performer performer) {
        // With a Performer the current screen stays and only the tab changes; no activity is
        // started.
        if (performer != null) {
            performer.switchTab(NotificationsFragment.class.getName());
        } else {
            // Without a Performer, HomeActivity becomes the root of a fresh task and receives this
            // URI as its data.
            Intent intent = new Intent(context, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            context.startActivity(intent);
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }
}
