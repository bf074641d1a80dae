/*
 * Shows a support screen with the app version and a set of buttons whose clicks reach this class
 * through its view binding. The contact button uses a feature flag to choose between Zendesk and
 * an email chooser. On the Zendesk path the signed-in user is registered first when both a user
 * and a domain name are known. The email can carry a JSON file of app details. The remaining
 * buttons open HtmlActivity, either on a web path or, for licenses, on a bundled raw resource.
 * Injected preferences supply the feature flags, config and user id used throughout.
 */
package ch.beekeeper.sdk.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.client.v2.dto.AppDetails;
import ch.beekeeper.sdk.core.model.User;
import ch.beekeeper.sdk.core.preferences.BeekeeperPreferences;
import ch.beekeeper.sdk.core.utils.FileUtils;
import ch.beekeeper.sdk.core.utils.gson.GsonUtil;
import ch.beekeeper.sdk.ui.zendesk.ZendeskBuilder;
import ch.beekeeper.sdk.ui.zendesk.ZendeskUtils;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.inject.Inject;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;

public class SupportActivity extends BaseActivity {

    private static final String SUPPORT_EMAIL_SUBJECT = "Beekeeper for Android Feedback";

    @BindView(R.id.version_number)
    TextView versionNumber;

    @Inject
    BeekeeperPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_activity);

        versionNumber.setText(getVersionString());
    }

    private String getVersionString() {
        String versionNumber = "4.20.0b100";

        return versionNumber + (TextUtils.isEmpty("")? "" : " (" + "" + ")");
    }

    @OnClick(R.id.contact_button)
    void openFeedbackOption() {
        // The feature flag decides per click, so a flag change in preferences takes effect without
        // restarting the screen.
        if (preferences.getFeatureFlags().isZendeskEnabled()) {
            startOpeningZendesk();
        } else {
            sendEmail();
        }
    }

    private void startOpeningZendesk() {
        // Registration runs only when a user item and a domain name both exist; otherwise Zendesk
        // opens straight away. The progress dialog is hidden in an always-callback, so it closes
        // and Zendesk opens whether registration resolves or rejects.
        if (authenticationFragment.getUser().hasItem() && this.credentials.hasDomainName()) {
            showProgressDialog();
            ZendeskUtils
                    .registerUser((User) authenticationFragment.getUser().getItem(), this.credentials.getDomainName())
                    .always(new AlwaysCallback<Void, Void>() {
                        @Override
                        public void onAlways(Promise.State state, Void resolved, Void rejected) {
                            hideProgressDialog();
                            openZendesk();
                        }
                    });
        } else {
            openZendesk();
        }
    }

    private void openZendesk() {
        // Hands the user, config and user id to ZendeskBuilder, which shows the Zendesk UI from
        // this activity's context.
        new ZendeskBuilder()
                .user((User) authenticationFragment.getUser().getItem())
                .config(preferences.getConfig())
                .userId(preferences.getUserId())
                .show(getContext());
    }

    private void sendEmail() {
        // ACTION_SENDTO with a bare mailto URI limits the chooser to email apps; the recipient
        // from the config and the subject travel as extras.
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{preferences.getConfig().getGeneral().getSupportEmail()});
        email.putExtra(Intent.EXTRA_SUBJECT, SUPPORT_EMAIL_SUBJECT);
        final String appSdkVersion = "4.20.0b100";
        // The app-details attachment is written only for a valid config. If writing fails with
        // IOException, the error goes to Crashlytics and the email still opens without the
        // attachment.
        if (preferences.getConfig().isValid()) {
            try {
                // The file lives in the external cache under a fixed name, so each send overwrites
                // the previous copy.
                File file = new File(getExternalCacheDir(), "appdetails.json");
                PrintWriter writer = new PrintWriter(file);
                writer.write(GsonUtil.createDefaultSerializer().toJson(new AppDetails(preferences.getUserId(), appSdkVersion, preferences.getConfig())));
                writer.flush();
                writer.close();
                // FileUtils.fromFile turns the file into the Uri that the email app reads through
                // EXTRA_STREAM.
                email.putExtra(Intent.EXTRA_STREAM, FileUtils.fromFile(getContext(), file));
            } catch (IOException e) {
                Crashlytics.logException(e);
            }
        }
        // The chooser lets the user pick the email app and uses the feedback button text as its
        // title.
        startActivity(Intent.createChooser(email, getString(R.string.btn_feedback)));
    }

    @OnClick(R.id.fairplay_rules_button)
    void openFairplayRules() {
        Intent intent = new HtmlActivity.IntentBuilder(getContext())
                .title(R.string.title_fairplay_rules)
                .path("fairplay")
                .build();
        startActivity(intent);
    }

    @OnClick(R.id.tos_button)
    void openTermsOfService() {
        Intent intent = new HtmlActivity.IntentBuilder(this)
                .title(R.string.title_terms_of_service)
                .path("terms-of-service")
                .build();
        startActivity(intent);
    }

    @OnClick(R.id.acknowledgements_button)
    void openLicenses() {
        // Unlike the other pages, licenses load from a bundled raw resource instead of a path.
        Intent intent = new HtmlActivity.IntentBuilder(this)
                .title(R.string.title_acknowledgements)
                .resource(R.raw.licenses)
                .build();
        startActivity(intent);
    }

    @OnClick(R.id.privacy_policy_button)
    void openPrivacyPolicy() {
        Intent intent = new HtmlActivity.IntentBuilder(this)
                .title(R.string.title_privacy_policy)
                .path("privacy-policy")
                .build();
        startActivity(intent);
    }

    /**
     * Sets no extras, so build returns a plain explicit intent for this activity.
     */
    public static class IntentBuilder {

        private final Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, SupportActivity.class);
        }

        public Intent build() {
            return intent;
        }

    }

    /**
     * Static, so the slide-from-bottom enter animation can be read without an instance.
     */
    public static int getTransitionIn() {
        return R.anim.slide_in_bottom;
    }

    @Override
    public int getTransitionOut() {
        return R.anim.slide_out_bottom;
    }

}
