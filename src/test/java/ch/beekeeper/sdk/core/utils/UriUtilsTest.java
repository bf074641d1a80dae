/*
 * Passes parsed Uris to UriUtils.isWebURL. Only http and https count, in any letter case; a custom
 * scheme, mailto and a host with no scheme are all rejected.
 */
package ch.beekeeper.sdk.core.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UriUtilsTest {

    @Test
    public void onlyHttpAndHttpsLinksAreWebUrls() {
        assertTrue(UriUtils.isWebURL(Uri.parse("https://acme.beekeeper.io/streams/3")));
        // An upper-case scheme still counts.
        assertTrue(UriUtils.isWebURL(Uri.parse("HTTP://acme.bkpr.link/login")));

        assertFalse(UriUtils.isWebURL(Uri.parse("beekeeper://login/abc/acme.beekeeper.io")));
        assertFalse(UriUtils.isWebURL(Uri.parse("mailto:support@example.com")));
        // Without a scheme, Uri.parse yields a relative Uri with no scheme to match.
        assertFalse(UriUtils.isWebURL(Uri.parse("acme.beekeeper.io/streams")));
    }
}
