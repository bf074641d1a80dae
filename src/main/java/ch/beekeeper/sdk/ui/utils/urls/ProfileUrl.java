/*
 * Parses /profile/{profile} and opens the profile screen for the second segment, which is kept as
 * a string.
 */
package ch.beekeeper.sdk.ui.utils.urls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ch.beekeeper.sdk.ui.activities.ProfileActivity;

import java.util.List;

public class ProfileUrl extends InternalUrl {
    public static final String PATH_PREFIX = "profile";

    private final String profile;

    protected ProfileUrl(Uri uri) {
        super(uri);

        // format: '/profile/{profile}'
        List<String> pathSegments = uri.getPathSegments();
        // Exactly two segments are needed; "/profile" alone, or with more segments, throws.
        if (pathSegments.size() != 2
                || !pathSegments.get(0).equals(PATH_PREFIX)) {
            throw new InvalidInternalUrlException();
        }

        // Unlike post and conversation ids, this segment is not parsed, so any text is accepted as
        // it is.
        this.profile = pathSegments.get(1);
    }

    @Override
    protected void execute(Context context) {
        Intent profileIntent = new ProfileActivity.IntentBuilder(context, profile).build();
        context.startActivity(profileIntent);
    }
}
