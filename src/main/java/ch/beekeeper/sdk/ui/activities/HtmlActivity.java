/*
 * Shows a titled HTML page in the app's WebView, loaded either from a path on the tenant's site
 * with request headers or from a raw resource read into a string. onCreate wires the view's
 * loading state to the spinner and its failure events to a snackbar, installs the link
 * interceptor, and then picks the source from the extras that IntentBuilder writes. With neither
 * source given, the screen finishes at once.
 */
package ch.beekeeper.sdk.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.RawRes;
import android.support.annotation.StringRes;

import ch.beekeeper.sdk.core.network.HttpHeaderBuilder;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.utils.BeekeeperUrls;
import ch.beekeeper.sdk.core.utils.UriUtils;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.customviews.WebView;
import ch.beekeeper.sdk.ui.utils.LinkHandler;
import ch.beekeeper.sdk.ui.utils.RestarterUtil;

import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Shows an HTML page under a title: either a page of the tenant's web site given by its path
 * (fair play rules, terms of service, privacy policy), or an HTML file of the app's raw resources
 * (the licences).
 */
public class HtmlActivity extends BaseActivity {

    /**
     * Keys are prefixed with the class name so they cannot collide with extras of other screens
     * carried in the same intent.
     */
    private static final String EXTRA_TITLE = HtmlActivity.class.getName() + ".title";
    private static final String EXTRA_PATH = HtmlActivity.class.getName() + ".path";
    private static final String EXTRA_RESOURCE = HtmlActivity.class.getName() + ".resource";

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        webView = (WebView) findViewById(R.id.html_web_view);
        // The web view is handed to destroyer together with the activity's other owned objects.
        destroyer.own(webView);

        Bundle extras = getExtras();
        // getInt gives 0 for a missing key, and 0 is never a valid resource id, so a builder
        // without title() ends up with an empty title.
        int titleRes = extras.getInt(EXTRA_TITLE);
        setTitle(titleRes != 0 ? getString(titleRes) : "");

        restarter.own(RestarterUtil.attach(webView.getLoadingStateSource(), new EventSource.Observer<Boolean>() {
            @Override
            public void on(Boolean loading) {
                // True means a page is loading, so the spinner shows; false hides it again.
                if (loading) {
                    showLoading();
                } else {
                    hideLoading();
                }
            }
        }));
        restarter.own(RestarterUtil.attach(webView.getEventSource(), new EventSource.Observer<WebView.Event>() {
            @Override
            public void on(WebView.Event event) {
                // Only load failures are reported; every other web view event is ignored here.
                if (event instanceof WebView.UrlFailedEvent) {
                    showSnackbar(R.string.error_connection_message);
                }
            }
        }));
        // Links to other web pages open inside the view; anything else goes to LinkHandler.
        webView.setInterceptor(new WebView.WebViewInterceptor() {
            @Override
            public boolean interceptUrl(String url) {
                Uri uri = Uri.parse(url);
                if (UriUtils.isWebURL(uri)) {
                    // Returning false leaves the URL to the web view itself.
                    return false;
                }
                LinkHandler.handle(getContext(), uri);
                // Returning true tells the web view the URL was consumed, so it does not load it
                // as well.
                return true;
            }
        });

        String path = extras.getString(EXTRA_PATH);
        int resource = extras.getInt(EXTRA_RESOURCE);
        // A path wins over a resource when both are set; a resource id of 0 counts as absent.
        if (path != null) {
            loadPath(path);
        } else if (resource != 0) {
            loadResource(resource);
        } else {
            finish();
        }
    }

    /**
     * The page lies on the tenant's site, or on the self-service site when there is no tenant yet.
     */
    private void loadPath(String path) {
        // Uri.Builder.path replaces whatever path the login URL had, so "fairplay" yields the
        // login host with the path /fairplay.
        Uri uri = BeekeeperUrls.getLoginUrl(credentials.getDomainName()).buildUpon()
                .path(path)
                .build();
        HttpHeaderBuilder headerBuilder = new HttpHeaderBuilder(getContext()).userAgent();
        // As in the internal browser, only the tenant's own pages get the auth token.
        if (BeekeeperUrls.isTenantUri(uri, credentials)) {
            headerBuilder = headerBuilder.authorization(credentials.getToken());
        }
        Map<String, String> headers = headerBuilder.build();
        webView.loadUrl(uri.toString(), headers);
    }

    private void loadResource(@RawRes int resource) {
        String html;
        try {
            html = readResource(resource);
        } catch (IOException e) {
            // An unreadable resource is logged and closes the screen rather than showing an empty
            // page.
            Crashlytics.logException(e);
            finish();
            return;
        }
        // With a null base URL, relative links and assets inside the HTML have nothing to resolve
        // against.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    private String readResource(@RawRes int resource) throws IOException {
        InputStream in = getResources().openRawResource(resource);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Chunks of up to 8192 bytes are collected first and decoded only once at the end, so
            // a UTF-8 character split across two reads still decodes correctly.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            // The stream is closed in finally, so a read failure does not leave it open; the
            // IOException still reaches loadResource.
            in.close();
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history before it closes the screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Writes the extras that onCreate reads; the caller sets either path or resource, and title is
     * optional.
     */
    public static class IntentBuilder {

        private final Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, HtmlActivity.class);
        }

        public IntentBuilder title(@StringRes int title) {
            intent.putExtra(EXTRA_TITLE, title);
            return this;
        }

        /**
         * Path of the page on the tenant's site, e.g. "fairplay".
         */
        public IntentBuilder path(String path) {
            intent.putExtra(EXTRA_PATH, path);
            return this;
        }

        /**
         * Raw resource holding the page's HTML.
         */
        public IntentBuilder resource(@RawRes int resource) {
            intent.putExtra(EXTRA_RESOURCE, resource);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
