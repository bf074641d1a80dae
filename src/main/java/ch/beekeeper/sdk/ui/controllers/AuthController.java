/*
 * Logs the current user out through the auth client, sending the unique device ID and the app's
 * package name, using the base controller's call tracking and authentication error hook.
 */
package ch.beekeeper.sdk.ui.controllers;

import android.content.Context;
import android.support.annotation.NonNull;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.model.LoginToken;
import ch.beekeeper.sdk.core.preferences.BeekeeperPreferences;

import javax.inject.Inject;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

import retrofit2.Call;

public class AuthController extends AbstractController {

    /**
     * Supplies the unique device ID sent with logout; the base constructor injects it.
     */
    @Inject
    BeekeeperPreferences preferences;

    public AuthController(@NonNull final Context context) {
        super(context);
    }

    public Promise<LoginToken, BeekeeperServiceException, Void> logout() {
        // Without a token there is nothing to log out, so the promise is rejected at once with a
        // null exception and no request is made.
        if (!credentials.hasToken()) {
            final DeferredObject<LoginToken, BeekeeperServiceException, Void> result = new DeferredObject<>();
            result.reject(null);
            return result.promise();
        } else {
            final Call<LoginToken> call = client.auth().logout(preferences.getUniqueDeviceId(), context.getPackageName());
            return call(call);
        }
    }
}
