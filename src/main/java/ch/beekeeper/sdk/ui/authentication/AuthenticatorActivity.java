/*
 * Shows the login page in a WebView and decides what happens to each navigation the page attempts.
 * An authentication URI with a valid token registers an Account and auth token with AccountManager
 * and returns them as the result. A QR-scanner URI opens QrReaderActivity with request code 117,
 * and a scanned quick-login URL is then loaded. Web URLs load in place, and any other URI goes to
 * LinkHandler. The WebView's loading and failure observers belong to a Restarter that runs only
 * between onResume and onPause. The WebView is owned by a Destroyer that releases it in onDestroy.
 */
package ch.beekeeper.sdk.ui.authentication;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.webkit.CookieManager;

import ch.beekeeper.sdk.core.analytics.Analytics;
import ch.beekeeper.sdk.core.authentication.AnalyticsService;
import ch.beekeeper.sdk.core.authentication.Authentication;
import ch.beekeeper.sdk.core.authentication.BeekeeperAuthentication;
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials;
import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.config.BeekeeperConfig;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.network.HttpHeaderBuilder;
import ch.beekeeper.sdk.core.util.Destroyer;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.util.Restarter;
import ch.beekeeper.sdk.core.utils.BeekeeperUrls;
import ch.beekeeper.sdk.core.utils.UriUtils;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.activities.QrReaderActivity;
import ch.beekeeper.sdk.ui.customviews.WebView;
import ch.beekeeper.sdk.ui.utils.LinkHandler;
import ch.beekeeper.sdk.ui.utils.RestarterUtil;
import ch.beekeeper.sdk.ui.utils.SnackbarUtil;
import ch.beekeeper.sdk.ui.utils.dialog.DialogBuilder;

import java.util.Map;

import javax.inject.Inject;

public class AuthenticatorActivity extends AccountAuthenticatorActivity {
    private static final String ANALYTICS_PATH_QR_SCANNER = "qr-scanner";
    private static final String ANALYTICS_PATH_APP = "app";

    /**
     * Optional intent extra holding a login URL. When it is absent, the default login URL for the
     * credentials' domain is used instead.
     */
    public static final String EXTRA_URL = "ch.beekeeper.sdk.ui.authentication.AuthenticatorActivity.url";

    public static final String ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE";
    public static final String ARG_AUTH_TYPE = "AUTH_TYPE";
    public static final String ARG_ACCOUNT_NAME = "ACCOUNT_NAME";

    @Inject
    BeekeeperConfig beekeeperConfig;
    @Inject
    BeekeeperCredentials credentials;
    @Inject
    BeekeeperColors colors;
    @Inject
    Analytics analytics;

    private final Restarter restarter = new Restarter();
    private final Destroyer destroyer = new Destroyer();

    private WebView webView;
    private ProgressDialog progressDialog;

    private String customLoginUrl, defaultLoginUrl;
    /**
     * The page reaches this object through the JavaScript name "BeekeeperAnalytics". Page views
     * are sent only once it holds a client id.
     */
    private AnalyticsClientIdHelper clientIdHelper = new AnalyticsClientIdHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Field injection happens here, so this call must come before credentials is read on the
        // next lines; otherwise credentials would still be null.
        ApplicationGraphUtils.buildActivityGraph(this, null);

        setContentView(R.layout.authenticator_activity);

        defaultLoginUrl = BeekeeperUrls.getLoginUrl(credentials.getDomainName()).toString();
        customLoginUrl = getIntent().getStringExtra(EXTRA_URL);

        // Cookies are cleared before the first load so the login page does not start with cookies
        // from an earlier session.
        clearCookies();
        setupWebView();
        loadWebview();
    }

    private void setupWebView() {
        webView = destroyer.own((WebView) findViewById(R.id.web_view));

        // Both observers are registered with the restarter. It starts delivering events in
        // onResume and stops in onPause.
        restarter.own(RestarterUtil.attach(webView.getLoadingStateSource(), new EventSource.Observer<Boolean>() {
            @Override
            public void on(Boolean loading) {
                if (loading) {
                    showProgressDialog();
                } else {
                    hideProgressDialog();
                }
            }
        }));

        restarter.own(RestarterUtil.attach(webView.getEventSource(), new EventSource.Observer<WebView.Event>() {
            @Override
            public void on(WebView.Event event) {
                // Only URL failures produce the error dialog. The isFinishing check keeps a dialog
                // from opening on an activity that is closing.
                if ((event instanceof WebView.UrlFailedEvent)
                        && !isFinishing()) {
                    showError();
                }
            }
        }));

        webView.setInterceptor(new WebView.WebViewInterceptor() {
            @Override
            public boolean interceptUrl(String url) {
                Uri uri = Uri.parse(url);

                // The order of checks matters. An authentication URI is handled before the QR
                // check, and a URI counts as a web URL only when neither special case matches.
                if (BeekeeperUrls.isAuthenticationUri(uri)) {
                    Authentication authentication = BeekeeperAuthentication.extractAuthentication(uri);
                    // An invalid token or id reloads the default login URL, even when the activity
                    // was opened with a custom one.
                    if (authentication.isValid()) {
                        finishLogin(authentication.getAuthenticationToken(), authentication.getBeekeeperId());
                    } else {
                        // invalid token/ id
                        loadWebLogin(defaultLoginUrl);
                    }
                } else if (BeekeeperUrls.isQRScannerUri(uri)) {
                    startQRScanner();
                } else if (isSchemeSupportedByWebView(uri)) {
                    // Returning false lets the WebView load the URL itself. Every other branch
                    // returns true, which means the navigation was handled here.
                    return false; // load it in webview
                } else {
                    LinkHandler.handle(AuthenticatorActivity.this, url);
                }

                return true;
            }
        });

        webView.addJavascriptInterface(clientIdHelper, "BeekeeperAnalytics");
    }

    private void startQRScanner() {
        sendPageView(ANALYTICS_PATH_QR_SCANNER);

        startActivityForResult(new QrReaderActivity.IntentBuilder(this)
                .build(), 117);
    }

    private void sendPageView(String path) {
        // Nothing is sent in debug builds, or before the page has supplied a client id.
        if (clientIdHelper.hasClientId() && !beekeeperConfig.isDebug()) {
            AnalyticsService.sendPageView(this, clientIdHelper.getClientId(), getUrlForAnalytics(path));
        }
    }

    private String getUrlForAnalytics(String path) {
        Uri uri = Uri.parse(defaultLoginUrl);

        // Keeps the scheme, host and query of the default login URL and replaces only its path.
        // For example, passing "app" gives the login host with path "app".
        return uri.buildUpon().path(path).toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 117 matches the request code used in startQRScanner. Results from other requests, and
        // cancelled scans, are ignored.
        if (resultCode == RESULT_OK && requestCode == 117) { // user scanned QR
            String scannedText = data.getStringExtra("ch.beekeeper.sdk.ui.activities.QrReaderActivity.scanned_text");
            final Uri uri = Uri.parse(scannedText);
            // Only quick-login URIs are loaded. Any other scanned text shows a snackbar and leaves
            // the current page as it is.
            if (BeekeeperUrls.isQuickLoginUri(uri)) {
                loadWebLogin(scannedText);
            } else {
                SnackbarUtil.show(webView, R.string.message_invalid_login_qr_code);
            }
        }
    }

    private boolean isSchemeSupportedByWebView(Uri uri) {
        return UriUtils.isWebURL(uri);
    }

    private void showError() {
        if (!isFinishing()) {
            // A connection failure is recorded as an unsuccessful login before the dialog appears.
            analytics.trackUserLoggedInWithSuccess(false);

            new AlertDialog.Builder(this)
                    .setTitle(R.string.error_connection_generic)
                    .setMessage(R.string.error_connection_message)
                    .setPositiveButton(R.string.btn_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry reloads the URL the activity started with, the custom one if
                            // it was given.
                            loadWebview();
                        }
                    })
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelLogin();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            cancelLogin();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    private void loadWebview() {
        // A custom URL from EXTRA_URL takes priority over the default login URL.
        loadWebLogin(customLoginUrl != null ? customLoginUrl : defaultLoginUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        restarter.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        restarter.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress dialog is dismissed here so it does not outlive the activity. The owned
        // WebView is released after it.
        hideProgressDialog();
        destroyer.destroy();
    }

    @Override
    public void onBackPressed() {
        // Back first walks back through the WebView history. Only at its start does it cancel the
        // login.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            cancelLogin();
        }
    }

    private void cancelLogin() {
        // A cancel still returns RESULT_OK, but with empty extras and a null authenticator result.
        // Callers tell it apart from a login by the missing account keys.
        setAccountAuthenticatorResult(null);
        Intent intent = new Intent();
        intent.putExtras(new Bundle());
        setResult(RESULT_OK, intent);
        finish();
    }

    @SuppressWarnings("deprecation")
    private void clearCookies() {
        final CookieManager cookieManager = CookieManager.getInstance();

        // Below Lollipop only the deprecated synchronous removeAllCookie exists. On later versions
        // removeAllCookies runs without a completion callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookie();
        } else {
            cookieManager.removeAllCookies(null);
        }
    }

    private void loadWebLogin(String loginUrl) {
        // Headers are rebuilt for every load, so each request gets the current values from
        // HttpHeaderBuilder.
        Map<String, String> headers = new HttpHeaderBuilder(this).build();

        webView.loadUrl(loginUrl, headers);
    }

    private void showProgressDialog() {
        // At most one dialog is kept. A second loading event while it is showing does nothing.
        if (progressDialog == null && !isFinishing()) {
            progressDialog = DialogBuilder.showProgressDialog(AuthenticatorActivity.this);
        }
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Resetting the field to null lets the next loading event create a new dialog.
            progressDialog = null;
        }
    }

    private void finishLogin(String authToken, String username) {
        // The value passed as username is the Beekeeper id taken from the authentication URI. It
        // also becomes the account name.
        analytics.setTenantDomain(username);
        analytics.trackUserLoggedInWithSuccess(true);

        sendPageView(ANALYTICS_PATH_APP);
        // Cookies are cleared again so the web session left behind after login does not remain in
        // the WebView.
        clearCookies();

        final Account account = new Account(username, getString(R.string.beekeeper_account_type));

        AccountManager accountManager = AccountManager.get(getApplicationContext());
        // The account is added with no password and no user data. AccountManager returns false if
        // the account already exists, which is ignored, and the token is then stored under the
        // type "ch.beekeeper.auth.token".
        accountManager.addAccountExplicitly(account, null, null);
        accountManager.setAuthToken(account, "ch.beekeeper.auth.token", authToken);

        Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, username);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, getString(R.string.beekeeper_account_type));
        intent.putExtra(AccountManager.KEY_AUTHTOKEN, authToken);

        // AccountAuthenticatorActivity hands these extras to the waiting authenticator response
        // when finish runs, and setResult returns the same data to the caller.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }
}
