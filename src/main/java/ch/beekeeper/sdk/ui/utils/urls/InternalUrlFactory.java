/*
 * Turns a URI into the matching InternalUrl subclass or throws InvalidInternalUrlException.
 * QR-scanner URIs are recognised first, whatever their host. Any other URI must share baseUrl's
 * host and be a web URL; its first path segment then picks the subclass, whose constructor checks
 * the rest of the path.
 */
package ch.beekeeper.sdk.ui.utils.urls;

import android.net.Uri;
import android.text.TextUtils;

import ch.beekeeper.sdk.core.utils.BeekeeperUrls;
import ch.beekeeper.sdk.core.utils.UriUtils;

import java.util.Map;

public class InternalUrlFactory {

    public static InternalUrl parse(Uri uri, Uri baseUrl, Map<String, Integer> streamIds) throws InvalidInternalUrlException {
        if (BeekeeperUrls.isQRScannerUri(uri)) {
            return new QrScannerUrl(uri);
        }

        // The host comparison uses TextUtils.equals, so two null hosts count as equal.
        if (isSameHost(uri, baseUrl) && isValidScheme(uri)) {
            if (uri.getPathSegments().isEmpty()) {
                return new HomeUrl(uri);
            } else {
                // Constructors can throw as well, so "/post/abc" fails inside PostUrl rather than
                // here. An unknown first segment matches no case and reaches the throw below.
                switch (uri.getPathSegments().get(0)) {
                    case StreamUrl.PATH_PREFIX:
                        return new StreamUrl(uri, streamIds);
                    case PostUrl.PATH_PREFIX:
                        return new PostUrl(uri);
                    case ProfileUrl.PATH_PREFIX:
                        return new ProfileUrl(uri);
                    case FairplayUrl.PATH_PREFIX:
                        return new FairplayUrl(uri);
                    case TermsOfServiceUrl.PATH_PREFIX:
                        return new TermsOfServiceUrl(uri);
                    case PrivacyPolicyUrl.PATH_PREFIX:
                        return new PrivacyPolicyUrl(uri);
                    case SettingsUrl.PATH_PREFIX:
                        return new SettingsUrl(uri);
                    case ProfilesUrl.PATH_PREFIX:
                        return new ProfilesUrl(uri);
                    case NotificationsUrl.PATH_PREFIX:
                        return new NotificationsUrl(uri);
                    case ConversationsUrl.PATH_PREFIX:
                        return new ConversationsUrl(uri);
                    case ConversationUrl.PATH_PREFIX:
                        return new ConversationUrl(uri);
                }
            }
        }

        throw new InvalidInternalUrlException();
    }

    private static boolean isSameHost(Uri uri, Uri baseUrl) {
        return TextUtils.equals(uri.getHost(), baseUrl.getHost());
    }

    private static boolean isValidScheme(Uri uri) {
        return UriUtils.isWebURL(uri);
    }
}
