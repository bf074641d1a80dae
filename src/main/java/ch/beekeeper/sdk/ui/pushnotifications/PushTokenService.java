/*
 * Two static helpers with no state of their own. sendPushToken reads the current Firebase token
 * and, when signed in, enqueues an asynchronous registration with the server, logging failures to
 * Crashlytics. invalidateToken deletes the Firebase instance id on a background thread. Call
 * invalidateToken on logout and sendPushToken after login.
 */
package ch.beekeeper.sdk.ui.pushnotifications;

import android.content.Context;
import android.os.AsyncTask;

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials;
import ch.beekeeper.sdk.core.client.v2.BeekeeperClient;
import ch.beekeeper.sdk.core.client.v2.dto.Device;
import ch.beekeeper.sdk.core.preferences.BeekeeperPreferences;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers this device's push token with the server after each login (PUT devices) and drops
 * the token on logout, so pushes meant for the previous user stop reaching this device.
 */
public class PushTokenService {

    /**
     * Sends the current push token for the signed-in user; without a login token, or while the
     * push service has no token yet, nothing is sent.
     */
    public static void sendPushToken(Context context, BeekeeperClient client, BeekeeperPreferences preferences,
                                     BeekeeperCredentials credentials) {
        String token = FirebaseInstanceId.getInstance().getToken();
        // getToken can return null before Firebase has issued a token; in that case nothing is
        // sent and no retry is scheduled here.
        if (credentials.hasToken() && token != null) {
            client.pushNotifications().register(new Device(context, token, preferences)).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(Call<Void> call, Response<Void> response) {
                    // An HTTP error such as 401 is only logged with its status code; the token is
                    // not resent.
                    if (!response.isSuccessful()) {
                        Crashlytics.log("Push token registration failed: " + response.code());
                    }
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    // Network or conversion failures arrive here; they are logged and dropped.
                    Crashlytics.logException(t);
                }
            });
        }
    }

    /**
     * Deleting the instance id blocks on the push service, so it runs in the background.
     */
    public static void invalidateToken() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Deleting the instance id invalidates its tokens, so a later getToken yields
                    // a new one.
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    Crashlytics.logException(e);
                }
            }
        });
    }

}
