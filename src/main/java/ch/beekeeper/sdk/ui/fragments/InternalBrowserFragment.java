/*
 * Shows a web page inside the app in a WebView, loaded once per fragment instance from the URI and
 * title passed to newInstance. Requests to URIs that BeekeeperUrls.isTenantUri accepts carry the
 * user's token in an authorization header. Non-web links are passed to LinkHandler instead of
 * being loaded. The WebView's loading events drive a progress bar and the initial loader. A load
 * failure raises a retry dialog that reloads the failed or initial URI, or finishes the fragment
 * on cancel.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials;
import ch.beekeeper.sdk.core.network.HttpHeaderBuilder;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.utils.BeekeeperUrls;
import ch.beekeeper.sdk.core.utils.UriUtils;
import ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar;
import ch.beekeeper.sdk.ui.customviews.WebView;
import ch.beekeeper.sdk.ui.utils.ErrorHandler;
import ch.beekeeper.sdk.ui.utils.LinkHandler;
import ch.beekeeper.sdk.ui.utils.RestarterUtil;

import java.util.Map;

import javax.inject.Inject;

public class InternalBrowserFragment extends BaseFragment {

    private static final String ARG_URI = "uri";
    private static final String ARG_TITLE = "title";

    /**
     * Injected through Dagger. Supplies the token that loadUrl adds for tenant URIs.
     */
    @Inject BeekeeperCredentials credentials;

    @BindView(R.id.web_view) WebView webView;
    @BindView(R.id.progress_bar) ThemedSmoothProgressBar progressBar;

    /**
     * Set on the first onStart, so a later onStart does not load the initial URI again.
     */
    private boolean initialized;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getArguments().getString(ARG_TITLE));
    }

    private void setupWebView() {
        // The WebView is handed to destroyer, while the observers below are registered through
        // restarter.
        destroyer.own(webView);

        restarter.own(RestarterUtil.attach(webView.getLoadingStateSource(), new EventSource.Observer<Boolean>() {
            @Override public void on(Boolean loading) {
                if (loading) {
                    // The full loader appears only while the WebView is still GONE. The first
                    // finished load makes it visible, so later navigations show only the bar.
                    if (webView.getVisibility() == View.GONE) {
                        showLoading();
                    }
                    progressBar.progressiveStart();
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    hideLoading();
                    progressBar.progressiveStop();
                    webView.setVisibility(View.VISIBLE);

                }
            }
        }));

        restarter.own(RestarterUtil.attach(webView.getEventSource(), new EventSource.Observer<WebView.Event>() {
            @Override
            public void on(WebView.Event event) {
                if (event instanceof WebView.UrlFailedEvent) {
                    final WebView.UrlFailedEvent urlFailedEvent = (WebView.UrlFailedEvent) event;
                    errorHandler.handle(new ErrorHandler.Builder()
                            .dialog()
                            .message(ch.beekeeper.sdk.ui.R.string.error_connection_message)
                            .retry(new ErrorHandler.RetryAction() {
                                @Override
                                public void retry() {
                                    // Reloads the URL that failed if the event carries one,
                                    // otherwise the initial URI.
                                    if (urlFailedEvent.getUrl() != null) {
                                        loadUrl(Uri.parse(urlFailedEvent.getUrl()));
                                    } else {
                                        loadUrl(getInitialUri());
                                    }
                                }
                            }).cancel(new ErrorHandler.CancelAction() {
                                @Override
                                public void cancel() {
                                    finish();
                                }
                            }));
                }
            }
        }));

        webView.setInterceptor(new WebView.WebViewInterceptor() {
            @Override public boolean interceptUrl(String url) {
                Uri uri = Uri.parse(url);
                boolean interceptUrl;
                // Returning false lets the WebView load web URLs itself. Any other scheme goes to
                // LinkHandler and is consumed.
                if (UriUtils.isWebURL(uri)) {
                    interceptUrl = false;
                } else {
                    LinkHandler.handle(getContext(), uri);
                    interceptUrl = true;
                }
                return interceptUrl;
            }
        });
    }

    private Uri getInitialUri() {
        return getArguments().getParcelable(ARG_URI);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflateView(inflater, container, ch.beekeeper.sdk.ui.R.layout.internal_browser_fragment);
        // Runs after the layout is inflated because it uses webView and progressBar.
        setupWebView();
        return view;
    }

    @Override public void onStart() {
        super.onStart();
        if (!initialized) {
            initialized = true;
            loadUrl(getInitialUri());
        }
    }

    private void loadUrl(Uri uriToOpen) {

        // Every request gets the user agent header. The authorization token is added only for
        // tenant URIs, so other sites never receive it.
        HttpHeaderBuilder headerBuilder = new HttpHeaderBuilder(getContext()).userAgent();
        if (BeekeeperUrls.isTenantUri(uriToOpen, credentials)) {
            headerBuilder = headerBuilder.authorization(credentials.getToken());
        }
        Map<String, String> additionalHttpHeaders = headerBuilder.build();
        webView.loadUrl(uriToOpen.toString(), additionalHttpHeaders);
    }

    /**
     * The URI is stored as a Parcelable and the title as a string; getInitialUri and onCreate read
     * them back.
     */
    public static InternalBrowserFragment newInstance(Uri uri, String title) {
        InternalBrowserFragment frag = new InternalBrowserFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_URI, uri);
        args.putString(ARG_TITLE, title);

        frag.setArguments(args);
        return frag;
    }
}
