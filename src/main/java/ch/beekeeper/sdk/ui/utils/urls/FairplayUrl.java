/*
 * Accepts only the path /fairplay and opens an in-app HTML page that loads the "fairplay" path
 * under the fair-play rules title.
 */
package ch.beekeeper.sdk.ui.utils.urls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.activities.HtmlActivity;

import java.util.List;

public class FairplayUrl extends InternalUrl {
    public static final String PATH_PREFIX = "fairplay";

    protected FairplayUrl(Uri uri) {
        super(uri);

        // format: '/fairplay'
        List<String> pathSegments = uri.getPathSegments();
        // Any extra segment, as in "/fairplay/x", fails.
        if (pathSegments.size() != 1
                || !pathSegments.get(0).equals(PATH_PREFIX)) {
            throw new InvalidInternalUrlException();
        }
    }

    /**
     * Only the one-argument hook is overridden, so any Performer passed to InternalUrl.execute is
     * ignored.
     */
    @Override
    protected void execute(Context context) {
        Intent intent = new HtmlActivity.IntentBuilder(context)
                .title(R.string.title_fairplay_rules)
                .path("fairplay")
                .build();
        context.startActivity(intent);
    }
}
