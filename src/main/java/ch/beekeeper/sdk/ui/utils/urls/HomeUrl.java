/*
 * Represents a link with an empty path, as built by InternalUrlFactory; executing it brings up
 * HomeActivity unless the context already is one.
 */
package ch.beekeeper.sdk.ui.utils.urls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ch.beekeeper.sdk.ui.activities.HomeActivity;

public class HomeUrl extends InternalUrl {

    protected HomeUrl(Uri uri) {
        super(uri);
    }

    @Override
    protected void execute(Context context) {
        // Inside HomeActivity nothing happens. Elsewhere the task is cleared, HomeActivity starts
        // as the root of a new task with this URI as data, and an Activity context is finished.
        if (!(context instanceof HomeActivity)) {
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
