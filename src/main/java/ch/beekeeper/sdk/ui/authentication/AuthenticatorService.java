package ch.beekeeper.sdk.ui.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound by the system (action android.accounts.AccountAuthenticator, see res/xml/authenticator)
 * to reach the app's AccountAuthenticator.
 */
public class AuthenticatorService extends Service {

    private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

}
