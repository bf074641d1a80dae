package ch.beekeeper.sdk.ui.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import ch.beekeeper.sdk.core.authentication.BeekeeperAuthentication;
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials;

/**
 * Fills the credentials from the stored account when the UI has not done it yet (e.g. a
 * background service started before any screen logged in).
 */
public class CredentialsHelper {

    /**
     * Takes the app's account (its name is the tenant domain) and its stored login token. Returns
     * false and leaves the credentials as they are when there is no account or no token.
     */
    public static boolean loadCredentials(Context context, BeekeeperCredentials credentials) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType(BeekeeperAuthentication.getBeekeeperAccountType(context));
        if (accounts.length == 0) {
            return false;
        }
        Account account = accounts[0];
        String token = accountManager.peekAuthToken(account, BeekeeperAuthentication.LOGIN_TOKEN);
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        credentials.setDomainName(account.name);
        credentials.setToken(token);
        return true;
    }

}
