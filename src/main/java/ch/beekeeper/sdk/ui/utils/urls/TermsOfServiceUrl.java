/*
 * Accepts only /terms-of-service and opens an HtmlActivity page that loads the "terms-of-service"
 * path under the terms-of-service title.
 */
package ch.beekeeper.sdk.ui.utils.urls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.activities.HtmlActivity;

import java.util.List;

public class TermsOfServiceUrl extends InternalUrl {
    public static final String PATH_PREFIX = "terms-of-service";

    protected TermsOfServiceUrl(Uri uri) {
        super(uri);

        // format: '/terms-of-service'
        List<String> pathSegments = uri.getPathSegments();
        // A path with more than this one segment, as in "/terms-of-service/extra", throws
        // InvalidInternalUrlException.
        if (pathSegments.size() != 1
                || !pathSegments.get(0).equals(PATH_PREFIX)) {
            throw new InvalidInternalUrlException();
        }
    }

    /**
     * Only the one-argument hook is overridden, so any Performer is ignored.
     */
    @Override
    protected void execute(Context context) {
        Intent intent = new HtmlActivity.IntentBuilder(context)
                .title(R.string.title_terms_of_service)
                .path("terms-of-service")
                .build();
        context.startActivity(intent);
    }
}
