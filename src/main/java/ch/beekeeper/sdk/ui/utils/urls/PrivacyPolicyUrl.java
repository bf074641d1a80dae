/*
 * Accepts only /privacy-policy and opens an HtmlActivity page that loads the "privacy-policy" path
 * under the privacy policy title.
 */
package ch.beekeeper.sdk.ui.utils.urls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.activities.HtmlActivity;

import java.util.List;

public class PrivacyPolicyUrl extends InternalUrl {
    public static final String PATH_PREFIX = "privacy-policy";

    protected PrivacyPolicyUrl(Uri uri) {
        super(uri);

        // format: '/privacy-policy'
        List<String> pathSegments = uri.getPathSegments();
        // Any additional segment, as in "/privacy-policy/en", causes InvalidInternalUrlException.
        if (pathSegments.size() != 1
                || !pathSegments.get(0).equals(PATH_PREFIX)) {
            throw new InvalidInternalUrlException();
        }
    }

    /**
     * The Performer is ignored because only the one-argument hook is overridden.
     */
    @Override
    protected void execute(Context context) {
        Intent intent = new HtmlActivity.IntentBuilder(context)
                .title(R.string.title_privacy_policy)
                .path("privacy-policy")
                .build();
        context.startActivity(intent);
    }
}
