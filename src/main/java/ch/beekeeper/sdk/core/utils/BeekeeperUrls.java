/*
 * Builds and classifies the app's URIs: custom-scheme deep links for login and the QR scanner,
 * tenant web links matched against the credentials' domain, and base and login URLs whose scheme
 * comes from getUrlSchemeForDomainName.
 */
package ch.beekeeper.sdk.core.utils;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials;

public class BeekeeperUrls {

    private static final String DUMMY_DOMAIN = "beekeeper.beekeeper.io";
    private static final String DEV_TENANT_DOMAIN_SUFFIX = ".bkpr.link";
    private static final String SELF_SERVICE_DOMAIN = "start.beekeeper.io";
    private static final String API_ROOT_PATH = "/api/2/";
    private static final String LOGIN_PATH = "/login";
    private static final String QR_LOGIN_PATH = "quick-login";
    private static final String BEEKEEPER_URL_SCHEME = "beekeeper";
    private static final String AUTHENTICATION_URL_HOST = "login";
    private static final String QR_SCANNER_URL_HOST = "qr-scanner";

    @SuppressWarnings("RedundantIfStatement")
    public static boolean isAuthenticationUri(Uri uri) {
        if (!BEEKEEPER_URL_SCHEME.equals(uri.getScheme())) {
            return false;
        }

        if (!AUTHENTICATION_URL_HOST.equals(uri.getHost())) {
            return false;
        }

        // Needs at least two path segments after the login host; a URI with host login and path
        // /a/b passes, while one with only /a fails.
        if (uri.getPathSegments().size() < 2) {
            return false;
        }

        return true;
    }

    @SuppressWarnings("RedundantIfStatement")
    public static boolean isQRScannerUri(Uri uri) {
        if (!BEEKEEPER_URL_SCHEME.equals(uri.getScheme())) {
            return false;
        }

        if (!QR_SCANNER_URL_HOST.equals(uri.getHost())) {
            return false;
        }

        return true;
    }

    /**
     * Checks only the path, not the scheme or host: there must be exactly two segments, and the
     * first must equal QR_LOGIN_PATH.
     */
    public static boolean isQuickLoginUri(Uri uri) {
        return uri.getPathSegments().size() == 2
                && QR_LOGIN_PATH.equals(uri.getPathSegments().get(0));
    }

    public static boolean isTenantUri(@Nullable Uri uri, BeekeeperCredentials credentials) {
        if (uri == null) {
            return false;
        }

        String host = uri.getHost();

        boolean isWebUrlType = UriUtils.isWebURL(uri);
        // TextUtils.equals treats two nulls as equal, so a URI without a host matches credentials
        // whose domain name is null.
        boolean isCredentialsHost = TextUtils.equals(host, credentials.getDomainName());

        // When the credentials carry no domain, any web URL counts as a tenant URI.
        return isWebUrlType && (isCredentialsHost || !credentials.hasDomainName());
    }

    public static Uri getBaseUrl(String domainName) {
        return new Uri.Builder()
                .scheme(getUrlSchemeForDomainName(domainName))
                .authority(domainName)
                .build();
    }

    /**
     * Uses the fixed host DUMMY_DOMAIN with API_ROOT_PATH. The scheme is always https, and no
     * tenant domain is involved.
     */
    public static Uri getApiBaseUrl() {
        return new Uri.Builder()
                .scheme("https")
                .authority(DUMMY_DOMAIN)
                .path(API_ROOT_PATH)
                .build();
    }

    public static Uri getLoginUrl(String domainName) {
        // TextUtils.isEmpty also covers null, so a null or empty domain falls back to
        // SELF_SERVICE_DOMAIN.
        String host = TextUtils.isEmpty(domainName) ? SELF_SERVICE_DOMAIN : domainName;
        return new Uri.Builder()
                .scheme(getUrlSchemeForDomainName(host))
                .authority(host)
                .path(LOGIN_PATH)
                .build();
    }

    /**
     * Gives http only for domains that end in DEV_TENANT_DOMAIN_SUFFIX: "acme.bkpr.link" yields
     * http and "acme.example.com" yields https. domainName must not be null, because endsWith is
     * called on it.
     */
    public static String getUrlSchemeForDomainName(String domainName) {
        return requiresHttps(domainName) ? "https" : "http";
    }

    private static boolean requiresHttps(String domainName) {
        return !domainName.endsWith(DEV_TENANT_DOMAIN_SUFFIX);
    }

}
