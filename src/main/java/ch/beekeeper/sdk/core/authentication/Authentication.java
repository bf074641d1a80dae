package ch.beekeeper.sdk.core.authentication;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * The result the login page hands back as beekeeper://login/&lt;token&gt;/&lt;beekeeper id&gt;.
 */
public class Authentication {

    private final String authenticationToken;
    private final String beekeeperId;

    public Authentication(Uri data) {
        List<String> segments = data.getPathSegments();
        authenticationToken = segments.size() > 0 ? segments.get(0) : null;
        beekeeperId = segments.size() > 1 ? segments.get(1) : null;
    }

    /**
     * TextUtils.isEmpty treats null and empty alike, so a URI with only one path segment is
     * invalid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(authenticationToken) && !TextUtils.isEmpty(beekeeperId);
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public String getBeekeeperId() {
        return beekeeperId;
    }
}
