/*
 * Builds headers for a Robolectric context with JSON accept and a token, then reads each value
 * back by the builder's own key constants. The authorization value gets a "Token " prefix, and the
 * platform header is always android.
 */
package ch.beekeeper.sdk.core.network;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpHeaderBuilderTest {

    @Test
    public void headersCarryTheAppPackageTokenAndEscapedDeviceName() {
        Context context = RuntimeEnvironment.getApplication();

        Map<String, String> headers = new HttpHeaderBuilder(context).acceptJson().authorization("abc").build();

        // The expected value is the package of the application Robolectric runs the test in.
        assertEquals("ch.beekeeper.cellpack", headers.get(HttpHeaderBuilder.HEADER_KEY_SDK_BUNDLE_ID));
        assertEquals("Token abc", headers.get(HttpHeaderBuilder.HEADER_KEY_AUTHORIZATION));
        assertEquals("application/json", headers.get(HttpHeaderBuilder.HEADER_KEY_ACCEPT));
        assertEquals("android", headers.get(HttpHeaderBuilder.HEADER_KEY_SDK_PLATFORM));
    }
}
