/*
 * Drives login and logout for a host activity that must be a BaseActivity. acquireLoginToken asks
 * the Android AccountManager for a token of the Beekeeper account type. It migrates the account
 * name, stores domain and token in the injected credentials, loads the current user and config,
 * and sends the push token. Once both user and config exist, the host's onLoginValidated is called
 * at most once. logout starts the server logout, wipes local data right away, and when that call
 * settles either way, invalidates the account token and tells the host. Controllers are created in
 * onCreate after injection and released through the destroyer in onDestroy, so the public methods
 * need onCreate to have run.
 */
package ch.beekeeper.sdk.ui.authentication;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import ch.beekeeper.sdk.core.analytics.Analytics;
import ch.beekeeper.sdk.core.authentication.BeekeeperAuthentication;
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials;
import ch.beekeeper.sdk.core.client.v2.BeekeeperClient;
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.config.BeekeeperConfig;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.database.RealmFactory;
import ch.beekeeper.sdk.core.model.ConfigObject;
import ch.beekeeper.sdk.core.model.LoginToken;
import ch.beekeeper.sdk.core.model.User;
import ch.beekeeper.sdk.core.preferences.BeekeeperPreferences;
import ch.beekeeper.sdk.core.util.Destroyer;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.activities.BaseActivity;
import ch.beekeeper.sdk.ui.controllers.AuthController;
import ch.beekeeper.sdk.ui.controllers.ConfigController;
import ch.beekeeper.sdk.ui.controllers.UserController;
import ch.beekeeper.sdk.ui.fragments.FragmentBuilder;
import ch.beekeeper.sdk.ui.pushnotifications.PushTokenService;

import com.crashlytics.android.Crashlytics;

import javax.inject.Inject;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

public class AuthenticationFragment extends Fragment {

    public final static String FRAGMENT_TAG = AuthenticationFragment.class.getSimpleName();

    @Inject
    BeekeeperClient client;
    @Inject
    BeekeeperPreferences preferences;
    @Inject
    BeekeeperConfig beekeeperConfig;
    @Inject
    RealmFactory realmFactory;
    @Inject
    BeekeeperCredentials credentials;
    @Inject
    Analytics analytics;

    /**
     * Set once the host has been told the login is valid, so the two update callbacks of
     * loadUserAndConfig cannot notify it twice; it is never cleared.
     */
    private boolean loginCompletionNotified;
    /**
     * Keeps a second connection-error dialog from opening when both updates fail;
     * loadUserAndConfig clears it on each start, including on retry.
     */
    private boolean errorDialogVisible;
    private SingleItemData<User> user;
    private SingleItemData<ConfigObject> config;
    /**
     * Owns the three controllers created in onCreate and destroys them in onDestroy.
     */
    private Destroyer destroyer = new Destroyer();
    private UserController userController;
    private ConfigController configController;
    private AuthController authController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @Inject fields. The token callback, logout and push registration all read
        // credentials, analytics, preferences or the client from them.
        ApplicationGraphUtils.inject(getContext(), this);

        userController = destroyer.own(new UserController(getContext()));
        configController = destroyer.own(new ConfigController(getContext()));
        authController = destroyer.own(new AuthController(getContext()));
        // The user and config holders are fetched once here and reused by every load, retry and
        // completion check.
        user = userController.getCurrentUser();
        config = configController.getConfig();
    }

    public void acquireLoginToken() {
        acquireLoginToken(null);
    }

    /**
     * Acquires a login token using its auth token api.
     * @param startingUrl An optional url to provide auth token api the starting login screen
     */
    public void acquireLoginToken(@Nullable final String startingUrl) {
        Bundle options = new Bundle();
        // The same bundle goes in both as add-account options and as token options, so the
        // starting url is handed over on either path; a null url is stored as null.
        options.putString("ch.beekeeper.sdk.ui.authentication.AuthenticatorActivity.url", startingUrl);
        final AccountManager accountManager = AccountManager.get(getContext());
        accountManager.getAuthTokenByFeatures(
            BeekeeperAuthentication.getBeekeeperAccountType(getContext()),
            "ch.beekeeper.auth.token", null, getActivity(), options, options, new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    try {
                        // The callback can arrive after the fragment is detached; the result is
                        // then dropped.
                        if (isAdded()) {
                            // If the account request is cancelled, the host activity is closed.
                            if (future.isCancelled()) {
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
                            } else {
                                Bundle bnd = future.getResult();
                                String accountName = bnd.getString(AccountManager.KEY_ACCOUNT_NAME);
                                String accountToken = bnd.getString(AccountManager.KEY_AUTHTOKEN);
                                // The name is migrated before it is stored, so credentials and
                                // analytics get the dotted domain.
                                accountName = AccountMigration4_4.migrateAccount(getContext(), accountManager, accountName, accountToken);
                                // A token different from the stored one means a different login,
                                // so all local data is cleared before the new credentials are
                                // written. With no stored token, nothing is cleared.
                                if (credentials.hasToken() && !TextUtils.equals(accountToken, credentials.getToken())) {
                                    deleteAllUserData();
                                }
                                credentials.setDomainName(accountName);
                                credentials.setToken(accountToken);
                                Crashlytics.setString("Domain Name", accountName);
                                analytics.setTenantDomain(accountName);
                                loadUserAndConfig();
                                registerPush();
                            }
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        if (isAdded()) {
                            showAuthenticationError(startingUrl);
                        }
                    }
                }
            }, null);
    }

    private void loadUserAndConfig() {
        errorDialogVisible = false;
        boolean shouldUpdateUser = userController.shouldUpdate(user);
        boolean shouldUpdateConfig = configController.shouldUpdate(config);
        // When neither item needs updating, completion is checked at once; it still notifies only
        // if both items exist.
        if (shouldUpdateUser || shouldUpdateConfig) {
            // Show progress dialog only when user or config does not exist.
            if (!user.hasItem() || !config.hasItem()) {
                showProgressDialog();
            }

            // The two updates can be in flight together, and each success calls onConfigLoaded.
            // That method notifies only when both items are present, so whichever finishes last
            // completes the login. Example: the user update succeeds while config is still
            // missing, so nothing happens; then config succeeds and the host is notified.
            if (shouldUpdateUser) {
                userController.update(user).done(new DoneCallback<Boolean>() {
                    @Override
                    public void onDone(Boolean result) {
                        onConfigLoaded();
                    }
                }).fail(new FailCallback<BeekeeperServiceException>() {
                    @Override
                    public void onFail(BeekeeperServiceException result) {
                        onConfigLoadFailed();
                    }
                });
            }

            if (shouldUpdateConfig) {
                configController.update(config).done(new DoneCallback<Boolean>() {
                    @Override
                    public void onDone(Boolean result) {
                        onConfigLoaded();
                    }
                }).fail(new FailCallback<BeekeeperServiceException>() {
                    @Override
                    public void onFail(BeekeeperServiceException result) {
                        onConfigLoadFailed();
                    }
                });
            }
        } else {
            onConfigLoaded();
        }
    }

    private void onConfigLoaded() {
        // Requires both items and no earlier notification; the progress dialog is hidden only on
        // this path or on failure.
        if (user.hasItem() && config.hasItem() && !loginCompletionNotified) {
            hideProgressDialog();
            loginCompletionNotified = true;
            onLoginTokenAcquired();
        }
    }

    private void onConfigLoadFailed() {
        hideProgressDialog();
        // Prevent showing dialog if config and user already loaded.
        // It could happen if first user or config request succeeded and second failed.
        if (!user.hasItem() || !config.hasItem()) {
            showConnectionError();
        }
    }

    private void onLoginTokenAcquired() {
        // Skipped if the fragment has no host; otherwise the host is cast to BaseActivity.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).onLoginValidated();
        }
    }

    private void registerPush() {
        if (isAdded()) {
            PushTokenService.sendPushToken(getContext(), client, preferences, credentials);
        }
    }

    /**
     * Both dialog helpers cast the host to BaseActivity without a null check, so they need the
     * fragment to be attached.
     */
    private void hideProgressDialog() {
        ((BaseActivity)getActivity()).hideProgressDialog();
    }

    private void showProgressDialog() {
        ((BaseActivity)getActivity()).showProgressDialog();
    }

    private void showAuthenticationError(@Nullable final String startingUrl) {
        // No dialog is opened for a missing or finishing activity.
        if (getActivity() != null && !getActivity().isFinishing()) {
            showRetryDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry repeats the whole account-manager request with the same starting url.
                    acquireLoginToken(startingUrl);
                }
            });
        }
    }

    private void showConnectionError() {
        // The flag stops a second failing update from stacking another dialog while one is open.
        if (!errorDialogVisible && getActivity() != null && !getActivity().isFinishing()) {
            errorDialogVisible = true;
            showRetryDialog(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Retry reruns both checks and updates, and clears the dialog flag first.
                    loadUserAndConfig();
                }
            });
        }
    }

    /**
     * The connection error dialog: retry runs the given action, cancel closes the activity.
     */
    private void showRetryDialog(DialogInterface.OnClickListener retry) {
        // Not cancelable, so the user must choose retry or leave; cancel finishes the host
        // activity.
        new AlertDialog.Builder(getContext())
            .setTitle(R.string.error_connection_generic)
            .setMessage(R.string.error_connection_message)
            .setPositiveButton(R.string.btn_retry, retry)
            .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            })
            .setCancelable(false)
            .show();
    }

    /**
     * Logs the user out by forgetting the user token from the token manager API and invalidating (server-side) it as well.
     * @param forced Whether the user has been forced to login again
     */
    public void logout(final boolean forced) {
        // Order: show progress, track the logout, then start the server call. Local data and the
        // badge count are cleared right away, without waiting for the call. Token invalidation and
        // the host callback wait until the call settles, whether it succeeds or fails.
        showProgressDialog();
        analytics.trackUserLoggedOut();
        authController.logout().always(new AlwaysCallback<LoginToken, BeekeeperServiceException>() {
            @Override
            public void onAlways(Promise.State state, LoginToken resolved, BeekeeperServiceException rejected) {
                invalidateToken();
                onLogoutComplete(forced);
            }
        });
        deleteAllUserData();
        ShortcutBadger.removeCount(getContext());
    }

    private void onLogoutComplete(boolean forced) {
        hideProgressDialog();
        if (getActivity() != null) {
            ((BaseActivity)getActivity()).onLogout(forced);
        }
    }

    public SingleItemData<User> getUser() {
        return this.user;
    }

    private void invalidateToken() {
        // The account name is the stored domain, matching the names migrateAccount creates; with
        // no domain, no account is touched, but the token is still cleared.
        if (!TextUtils.isEmpty(credentials.getDomainName())) {
            Account account = new Account(credentials.getDomainName(), getString(R.string.beekeeper_account_type));
            AccountManager accountManager = AccountManager.get(getContext());
            accountManager.invalidateAuthToken(BeekeeperAuthentication.getBeekeeperAccountType(getContext()), credentials.getToken());
            accountManager.removeAccount(account, null, null);
        }
        credentials.clearToken();
        // The domain falls back to the configured tenant domain, so the next login starts from the
        // default, and analytics drops its tenant.
        credentials.setDomainName(beekeeperConfig.getTenantDomain());
        Crashlytics.setString("Domain Name", beekeeperConfig.getTenantDomain());
        analytics.setTenantDomain("");
        PushTokenService.invalidateToken();
    }

    private void deleteAllUserData() {
        // Clears preferences, analytics state and the Realm database, in that order; used on
        // logout and when a different token replaces the stored one.
        preferences.clearData();
        analytics.reset();
        realmFactory.clearRealm();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the controllers owned since onCreate.
        destroyer.destroy();
    }

    /**
     * Lets fragment-building code create instances without knowing the constructor.
     */
    public static class Builder implements FragmentBuilder<AuthenticationFragment> {

        @Override
        public AuthenticationFragment build() {
            return new AuthenticationFragment();
        }

    }
}
