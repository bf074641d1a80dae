/*
 * Matches only /profiles and opens the user directory screen, ignoring any Performer.
 */
package ch.beekeeper.sdk.ui.utils.urls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ch.beekeeper.sdk.ui.activities.UserDirectoryActivity;

import java.util.List;

public class ProfilesUrl extends InternalUrl {
    public static final String PATH_PREFIX = "profiles";

    protected ProfilesUrl(Uri uri) {
        super(uri);

        // format: '/profiles'
        List<String> pathSegments = uri.getPathSegments();
        // "/profiles/x" has two segments and is rejected; the singular "/profile/..." is handled
        // by ProfileUrl.
        if (pathSegments.size() != 1
                || !pathSegments.get(0).equals(PATH_PREFIX)) {
            throw new InvalidInternalUrlException();
        }
    }

    @Override
    protected void execute(Context context) {
        Intent intent = new UserDirectoryActivity.IntentBuilder(context).build();
        context.startActivity(intent);
    }
}
