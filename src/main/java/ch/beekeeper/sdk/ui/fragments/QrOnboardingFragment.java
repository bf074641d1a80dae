/*
 * Loads an authenticated QR onboarding page for one profile into an embedded web view. The page is
 * requested on every start with an authorization header built from the stored credentials. The web
 * view's loading state drives the host activity's progress dialog, and a failed load shows a
 * dialog offering retry or closing the screen.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials;
import ch.beekeeper.sdk.core.config.BeekeeperConfig;
import ch.beekeeper.sdk.core.network.HttpHeaderBuilder;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.utils.BeekeeperUrls;
import ch.beekeeper.sdk.ui.activities.BaseActivity;
import ch.beekeeper.sdk.ui.customviews.WebView;
import ch.beekeeper.sdk.ui.utils.RestarterUtil;

import java.util.Map;

import javax.inject.Inject;

public class QrOnboardingFragment extends BaseFragment {
    private static final String ARG_PROFILE_NAME = "profile_name";
    /**
     * Appended as an already-encoded path segment, before the profile name.
     */
    private static final String URL_PATH = "qr-onboarding";

    @BindView(R.id.web_view)
    WebView webView;

    @Inject
    BeekeeperConfig beekeeperConfig;

    @Inject
    BeekeeperCredentials credentials;

    private String profileName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        profileName = getArguments().getString(ARG_PROFILE_NAME);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflateView(inflater, container, ch.beekeeper.sdk.ui.R.layout.qr_onboarding_fragment);

        // The web view is handed to destroyer, which takes ownership of it.
        destroyer.own(webView);

        // Both observers are owned by restarter; the progress callback casts the host to
        // BaseActivity, so the fragment must live inside one.
        restarter.own(RestarterUtil.attach(webView.getLoadingStateSource(), new EventSource.Observer<Boolean>() {
            @Override
            public void on(final Boolean showProgress) {
                // Loading events can arrive after the fragment leaves its activity, when
                // getActivity would no longer give a host to show a dialog on.
                if (!isAdded()) {
                    return;
                }

                if (showProgress) {
                    ((BaseActivity) getActivity()).showProgressDialog();
                } else {
                    ((BaseActivity) getActivity()).hideProgressDialog();
                }
            }
        }));

        restarter.own(RestarterUtil.attach(webView.getEventSource(), new EventSource.Observer<WebView.Event>() {
            @Override
            public void on(final WebView.Event event) {
                // Only URL failures are acted on; every other web view event is ignored.
                if (event instanceof WebView.UrlFailedEvent) {
                    showError();
                }
            }
        }));

        return view;
    }

    private void showError() {
        // A dialog needs a live, non-finishing activity, so a failure reported during teardown is
        // dropped.
        if (!isAdded() || getActivity().isFinishing()) {
            return;
        }

        new AlertDialog.Builder(getContext())
                .setMessage(ch.beekeeper.sdk.ui.R.string.error_failed_to_generate_qr_code)
                .setPositiveButton(ch.beekeeper.sdk.ui.R.string.btn_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadUrl();
                    }
                })
                .setNegativeButton(ch.beekeeper.sdk.ui.R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading in onStart reloads the page each time the fragment starts again, not only on
        // first creation.
        loadUrl();
    }

    private void loadUrl() {
        // appendPath encodes the name, so a profile "a b" yields .../qr-onboarding/a%20b under the
        // domain's base URL.
        final Uri.Builder builder = BeekeeperUrls.getBaseUrl(credentials.getDomainName()).buildUpon()
                .appendEncodedPath(URL_PATH)
                .appendPath(profileName);

        // The token goes in an Authorization header rather than the URL.
        final Map<String, String> headers = new HttpHeaderBuilder(getContext()).authorization(credentials.getToken()).build();

        webView.loadUrl(builder.build().toString(), headers);
    }

    public static QrOnboardingFragment newInstance(final String profileName) {
        final Bundle arguments = new Bundle();
        arguments.putString(ARG_PROFILE_NAME, profileName);

        final QrOnboardingFragment fragment = new QrOnboardingFragment();
        fragment.setArguments(arguments);

        return fragment;
    }
}
