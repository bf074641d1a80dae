/*
 * One static check on the scheme of a Uri.
 */
package ch.beekeeper.sdk.core.utils;

import android.net.Uri;

public class UriUtils {

    /**
     * True for http and https links (in any letter case); false for other schemes such as mailto,
     * tel or the app's own beekeeper scheme, and for links without a scheme.
     */
    public static boolean isWebURL(Uri uri) {
        // getScheme is null for a relative Uri, and equalsIgnoreCase(null) returns false.
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }
}
