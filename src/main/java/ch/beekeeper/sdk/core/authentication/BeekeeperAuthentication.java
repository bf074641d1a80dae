/*
 * Static helpers: LOGIN_TOKEN names a key, extractAuthentication constructs an Authentication from
 * a Uri, and the account type is read from a string resource.
 */
package ch.beekeeper.sdk.core.authentication;

import android.content.Context;
import android.net.Uri;

import ch.beekeeper.sdk.core.R;

public class BeekeeperAuthentication {

    public static final String LOGIN_TOKEN = "ch.beekeeper.auth.token";

    public static Authentication extractAuthentication(Uri data) {
        return new Authentication(data);
    }

    public static String getBeekeeperAccountType(Context context) {
        return context.getString(R.string.beekeeper_account_type);
    }
}
