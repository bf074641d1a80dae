/*
 * Robolectric tests of signing in and out, built on helpers inherited from AppTestBase that launch
 * activities, wait on conditions and drain queued work. signIn is the shared path: it reaches a
 * signed-in home screen and checks the account, token, user and layout. The logout test continues
 * from that state. Started screens are inspected through the shadow activity's queue of started
 * intents, which are read oldest first. The WebView's last loaded URL shows what the login page
 * was told to open.
 */
package ch.beekeeper.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.activities.HomeActivity;
import ch.beekeeper.sdk.ui.activities.QrReaderActivity;
import ch.beekeeper.sdk.ui.authentication.AuthenticatorActivity;
import ch.beekeeper.testing.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Signing in: the launcher start opens the login screen, whose sign-in page hands back
 * beekeeper://login/&lt;token&gt;/&lt;id&gt;; the account is stored, user and config come from the
 * tenant server, and the home screen stays.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void signInStoresAccountLoadsUserAndConfigAndShowsHome() throws Exception {
        // All the checks live in signIn, which the logout test also uses as its starting point.
        signIn();
    }

    /**
     * Log out: the More tab's logout, once confirmed, removes the account and the token, and
     * the home screen starts over.
     */
    @Test
    public void logoutFromMoreTabRemovesAccount() throws Exception {
        // final, so the anonymous Condition below can read it.
        final BeekeeperApplication app = (BeekeeperApplication) RuntimeEnvironment.getApplication();
        HomeActivity home = signIn();

        logOutFromMoreTab(home);
        // Log-out does not finish at once, so the test waits until the token is gone and then
        // drains queued work before checking the account manager.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return !app.credentials.hasToken();
            }
        });
        idle();

        assertEquals(0, AccountManager.get(app).getAccountsByType(app.getString(R.string.beekeeper_account_type)).length);
        // The domain name is kept after log-out; only the token and the account are removed.
        assertEquals(DOMAIN, app.credentials.getDomainName());
        assertTrue(home.isFinishing());
        // The intent home starts next is HomeActivity itself, the fresh start after log-out.
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
    }

    /**
     * A token the server doesn't know: users/me answers 401, which ends the session again.
     */
    @Test
    public void wrongTokenIsRefusedAndTheAccountRemoved() throws Exception {
        final BeekeeperApplication app = (BeekeeperApplication) RuntimeEnvironment.getApplication();
        // The refusal arrives only after the sign-in, so the test waits until both the finish and
        // the account removal have happened before it asserts.
        final HomeActivity home = launchAndSignIn("wrong-token");
        final String accountType = app.getString(R.string.beekeeper_account_type);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return home.isFinishing() && AccountManager.get(app).getAccountsByType(accountType).length == 0;
            }
        });

        assertFalse(app.credentials.hasToken());
        // After the refused session, the current-user holder holds no item.
        assertFalse(home.getCurrentUser().hasItem());
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
    }

    /**
     * Quick login: the sign-in page's QR link opens the scanner, and a scanned quick-login
     * url is loaded in the login page; any other code is refused and nothing is loaded.
     */
    @Test
    public void scannedQuickLoginUrlIsLoadedInTheLoginPage() {
        HomeActivity home = launch();
        AuthenticatorActivity login = startNext(home, AuthenticatorActivity.class);
        WebView webView = (WebView) login.findViewById(R.id.web_view);

        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, "beekeeper://qr-scanner"));
        ShadowActivity.IntentForResult scanner = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(QrReaderActivity.class.getName(), scanner.intent.getComponent().getClassName());

        // A stream URL on the same domain is a readable scan but not a quick-login link, so the
        // page must not load it.
        String otherCode = "https://" + DOMAIN + "/streams/1";
        // receiveResult delivers the scanner's answer to the login activity, under the extra key
        // the scanner uses for the scanned text.
        shadowOf(login).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent()
                .putExtra("ch.beekeeper.sdk.ui.activities.QrReaderActivity.scanned_text", otherCode));
        assertNotEquals(otherCode, shadowOf(webView).getLastLoadedUrl());

        String quickLogin = "https://" + DOMAIN + "/quick-login/a1b2c3";
        shadowOf(login).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent()
                .putExtra("ch.beekeeper.sdk.ui.activities.QrReaderActivity.scanned_text", quickLogin));
        // The quick-login URL is loaded exactly as scanned.
        assertEquals(quickLogin, shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * A tenant's reset-password link opened while logged out starts the login at that page.
     */
    @Test
    public void resetPasswordLinkOpensTheLoginAtThatPage() {
        String link = "https://" + DOMAIN + "/reset-password?code=abc123";
        // The link arrives as an ACTION_VIEW intent with the link as its data, aimed at the
        // launcher component, as an opened link would.
        HomeActivity home = start(HomeActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                .setClassName(RuntimeEnvironment.getApplication(), "ch.beekeeper.app.MainActivity"));

        AuthenticatorActivity login = startNext(home, AuthenticatorActivity.class);

        WebView webView = (WebView) login.findViewById(R.id.web_view);
        // The login screen opens on the link itself, query included, not on its default sign-in
        // page.
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Shared sign-in check. It reaches a signed-in home screen through openHomeSignedIn and then
     * asserts several things: exactly one account of the app's type, named after the domain,
     * holding "anna-token" under the token type; the same token and domain in the credentials; the
     * user anna loaded; home still open; and the bottom navigation bar visible.
     */
    private HomeActivity signIn() throws Exception {
        BeekeeperApplication app = (BeekeeperApplication) RuntimeEnvironment.getApplication();
        HomeActivity home = openHomeSignedIn();

        AccountManager accountManager = AccountManager.get(app);
        Account[] accounts = accountManager.getAccountsByType(app.getString(R.string.beekeeper_account_type));
        assertEquals(1, accounts.length);
        assertEquals(DOMAIN, accounts[0].name);
        // peekAuthToken reads the token stored on the account without asking the authenticator, so
        // this checks what sign-in wrote.
        assertEquals("anna-token", accountManager.peekAuthToken(accounts[0], "ch.beekeeper.auth.token"));
        assertEquals("anna-token", app.credentials.getToken());
        assertEquals(DOMAIN, app.credentials.getDomainName());
        assertEquals("anna", home.getCurrentUser().getItem().getName());
        assertFalse(home.isFinishing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.bottom_navigation_bar).getVisibility());
        // No second login screen.
        Intent next = shadowOf(home).getNextStartedActivity();
        // Either no further intent or one that is not the login screen is accepted.
        assertTrue(next == null || !AuthenticatorActivity.class.getName().equals(next.getComponent().getClassName()));
        return home;
    }
}
