/*
 * One-time migrations that turn a bare domain name without a dot into a full host by appending
 * ".beekeeper.io". Each migration is guarded by its own flag in a private preferences file.
 * migrateCredentials rewrites the domain stored in the credentials. migrateAccount replaces the
 * Android account of that name with a renamed one that carries the given token. Once a flag is
 * set, later calls do nothing, and migrateAccount just returns the name it was given.
 */
package ch.beekeeper.sdk.ui.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;

import ch.beekeeper.sdk.core.R;
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials;

public class AccountMigration4_4 {

    private static final String PREFERENCE_NAME = "io.beekeeper.migration.m4_4";
    private static final String FIELD_CREDENTIALS_MIGRATED = "credentials_migrated";
    private static final String FIELD_ACCOUNT_MIGRATED = "account_migrated";

    public static void migrateCredentials(Context context, BeekeeperCredentials credentials) {
        SharedPreferences preferences = getPreferences(context);
        boolean migrated = preferences.getBoolean(FIELD_CREDENTIALS_MIGRATED, false);
        if (!migrated) {
            String domainName = credentials.getDomainName();
            // Example: "acme" becomes "acme.beekeeper.io", while "acme.example.com" or an empty
            // name stays as is. The flag is written either way, so the check runs only once per
            // install.
            if (!domainName.isEmpty() && !domainName.contains(".")) {
                credentials.setDomainName(domainName + ".beekeeper.io");
            }
            preferences.edit().putBoolean(FIELD_CREDENTIALS_MIGRATED, true).apply();
        }
    }

    public static String migrateAccount(Context context, AccountManager accountManager, String accountName, String token) {
        SharedPreferences preferences = getPreferences(context);
        boolean migrated = preferences.getBoolean(FIELD_ACCOUNT_MIGRATED, false);
        String newAccountName = accountName;
        if (!migrated) {
            // Only undotted names are renamed. The old account is removed, a new one is added
            // under the suffixed name, and the token is stored on it under the same auth token
            // type that the login flow requests.
            if (!accountName.contains(".")) {
                Account account = new Account(accountName, context.getString(R.string.beekeeper_account_type));
                accountManager.removeAccount(account, null, null);
                newAccountName = accountName + ".beekeeper.io";
                Account newAccount = new Account(newAccountName, context.getString(R.string.beekeeper_account_type));
                accountManager.addAccountExplicitly(newAccount, null, null);
                accountManager.setAuthToken(newAccount, "ch.beekeeper.auth.token", token);
            }
            preferences.edit().putBoolean(FIELD_ACCOUNT_MIGRATED, true).apply();
        }
        // Returns the suffixed name only when this call renamed the account; otherwise it returns
        // the input unchanged.
        return newAccountName;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

}
