/*
 * Robolectric tests for the More tab and the screens it opens, each signing in through the base
 * class and then clicking through or starting a screen directly. Each test checks what the screen
 * hands on: the URL and Authorization header of the last WebView load, the intents queued by the
 * shadow activity, or the dialogs on screen. The seed override builds one tenant per test and
 * picks its feature flags by the running test's name. The password tests confirm the server's
 * state with their own HTTP call rather than trusting the dialog's message. Asynchronous outcomes
 * are wrapped in Condition objects handed to the base class's waitFor.
 */
package ch.beekeeper.sdk.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.activities.HomeActivity;
import ch.beekeeper.sdk.ui.activities.HtmlActivity;
import ch.beekeeper.sdk.ui.activities.InternalBrowserActivity;
import ch.beekeeper.sdk.ui.activities.NotificationSettingsActivity;
import ch.beekeeper.sdk.ui.activities.QrOnboardingActivity;
import ch.beekeeper.sdk.ui.activities.SettingsActivity;
import ch.beekeeper.sdk.ui.activities.SupportActivity;
import ch.beekeeper.testing.AppTestBase;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The More tab and the screens it opens: the onboarding QR code, settings (password,
 * notification settings), support (feedback, fair-play rules, licences, support requests) and the
 * tenant's navigation extensions.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTabScreenTest extends AppTestBase {

    /**
     * Prefix of every expected page URL and of the direct password request; it is plain http, so
     * the asserted WebView URLs must match it exactly.
     */
    private static final String TENANT = "http://" + DOMAIN;

    /**
     * JUnit fills this per test method; seed reads it to decide whether the help-desk flag is set.
     */
    @Rule
    public TestName testName = new TestName();

    /**
     * The example tenant with a section header, an unknown extension type (left out) and a link that
     * opens outside the app; the support-request test's tenant has the help desk switched on.
     */
    @Override
    protected String seed() throws IOException {
        // The base seed must already hold an "extensions" array and a config.feature_flags object:
        // Gson's getAsJsonArray and getAsJsonObject return null for a missing member, and the add
        // calls below would then throw a NullPointerException.
        JsonObject seed = new JsonParser().parse(super.seed()).getAsJsonObject();
        // A section entry becomes a bare TextView header in the list, which the navigation test
        // finds at child index 1.
        seed.getAsJsonArray("extensions").add(new JsonParser().parse(
                "{\"id\": \"tools\", \"type\": \"section\", \"title\": \"Tools\"}"));
        // An unknown type is not listed, so the list settles at three children: the base seed's
        // help link, this header and the shop link.
        seed.getAsJsonArray("extensions").add(new JsonParser().parse(
                "{\"id\": \"game\", \"type\": \"game\", \"title\": \"Quiz\"}"));
        // With in_app false a tap starts an outside ACTION_VIEW intent instead of the internal
        // browser.
        seed.getAsJsonArray("extensions").add(new JsonParser().parse(
                "{\"id\": \"shop\", \"type\": \"url\", \"title\": \"Shop\", \"url\": \"https://shop.example.com/\", \"in_app\": false}"));
        // A prefix match, so every test whose name starts with supportRequest gets the flag and
        // all other tests run without it.
        if (testName.getMethodName().startsWith("supportRequest")) {
            seed.getAsJsonObject("config").getAsJsonObject("feature_flags").addProperty("zendesk_on_mobile", true);
        }
        return seed.toString();
    }

    /**
     * The onboarding QR code of a profile is the tenant's qr-onboarding page, loaded signed in;
     * when the page fails to load, the error dialog's cancel closes the screen.
     */
    @Test
    public void qrOnboardingLoadsTheProfilesCodePageSignedIn() {
        HomeActivity home = openHomeSignedIn();

        // The profile name passed to the builder becomes the last path segment of the loaded URL.
        QrOnboardingActivity qr = start(QrOnboardingActivity.class, new QrOnboardingActivity.IntentBuilder(home, "anna").build());

        WebView webView = (WebView) qr.findViewById(R.id.web_view);
        assertEquals(TENANT + "/qr-onboarding/anna", shadowOf(webView).getLastLoadedUrl());
        // Signed in means the session token travels as an extra Authorization header with the
        // load.
        assertEquals("Token anna-token", shadowOf(webView).getLastAdditionalHttpHeaders().get("Authorization"));

        // The failure is raised by calling the shadow's WebViewClient directly, so no real network
        // error is needed.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", TENANT + "/qr-onboarding/anna");
        assertNotNull(findText(latestDialog().getWindow().getDecorView(), qr.getString(R.string.error_failed_to_generate_qr_code)));
        // The negative button is the dialog's cancel; the screen must finish rather than stay open
        // on the error.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(qr.isFinishing());
    }

    /**
     * Settings from the More tab; the password is changed through the dialog and the server
     * takes the new one; notification settings show the tenant's page, signed in.
     */
    @Test
    public void settingsChangePasswordAndOpenNotificationSettings() throws Exception {
        HomeActivity home = openMoreTab();
        home.findViewById(R.id.drawer_settings).performClick();
        // startNext takes the activity the click asked the home screen to start.
        SettingsActivity settings = startNext(home, SettingsActivity.class);

        assertEquals(View.VISIBLE, settings.findViewById(R.id.change_password_button).getVisibility());
        AlertDialog dialog = openPasswordDialog(settings);
        // The first value is the seed's current password; the other two match, so every dialog
        // check passes.
        save(dialog, "anna-secret", "new-secret", "new-secret");
        // The success message appears only once the server call returns, hence a wait rather than
        // a direct check.
        waitFor(shows(settings, R.string.uiinfra_message_password_changed));
        assertFalse(dialog.isShowing());
        // Checked against the server itself, independent of what the dialog reported.
        assertTrue(passwordAccepted("new-secret"));

        settings.findViewById(R.id.notification_settings_button).performClick();
        NotificationSettingsActivity notificationSettings = startNext(settings, NotificationSettingsActivity.class);
        WebView webView = (WebView) notificationSettings.findViewById(R.id.web_view);
        assertEquals(TENANT + "/settings/notifications", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Token anna-token", shadowOf(webView).getLastAdditionalHttpHeaders().get("Authorization"));
    }

    /**
     * The password dialog's checks: it stays open while a field is empty or the repeated password
     * differs; a wrong current password is refused by the server and the password is kept.
     */
    @Test
    public void passwordDialogRefusesEmptyFieldsDifferentRepeatsAndAWrongCurrentPassword() throws Exception {
        HomeActivity home = openHomeSignedIn();
        // Started directly from an intent, skipping the More tab.
        SettingsActivity settings = start(SettingsActivity.class, new SettingsActivity.IntentBuilder(home).build());
        AlertDialog dialog = openPasswordDialog(settings);

        // An empty current password keeps the dialog open and marks field 0 with the
        // required-field error.
        List<EditText> fields = save(dialog, "", "new-secret", "new-secret");
        assertTrue(dialog.isShowing());
        assertEquals(settings.getString(R.string.uiinfra_error_field_required), fields.get(0).getError().toString());

        // Repeats that differ mark the third field, the repeated password, not the new one.
        fields = save(dialog, "anna-secret", "new-secret", "other-secret");
        assertTrue(dialog.isShowing());
        assertEquals(settings.getString(R.string.uiinfra_error_passwords_differ), fields.get(2).getError().toString());

        // This one passes the local checks, so it reaches the server, which refuses it; the dialog
        // closes and an error message shows instead.
        save(dialog, "wrong-secret", "new-secret", "new-secret");
        waitFor(shows(settings, R.string.uiinfra_error_password_not_changed));
        assertFalse(dialog.isShowing());
        // Both checks together show the stored password is unchanged; passwordAccepted does not
        // change it either.
        assertTrue(passwordAccepted("anna-secret"));
        assertFalse(passwordAccepted("new-secret"));
    }

    /**
     * Support from the More tab; feedback is an e-mail to the tenant's support address, the
     * fair-play rules are the tenant's page and the licences the app's own HTML.
     */
    @Test
    public void supportSendsFeedbackAndShowsFairplayRulesAndLicences() {
        HomeActivity home = openMoreTab();
        home.findViewById(R.id.drawer_support).performClick();
        SupportActivity support = startNext(home, SupportActivity.class);

        support.findViewById(R.id.contact_button).performClick();
        // Lets the work posted by the click run before the started intent is read.
        idle();
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // intent can be read only once.
        Intent chooser = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual e-mail intent in EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("help@acme.bkpr.link", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The feedback e-mail carries an attachment stream.
        assertNotNull(email.getParcelableExtra(Intent.EXTRA_STREAM));

        support.findViewById(R.id.fairplay_rules_button).performClick();
        HtmlActivity fairplay = startNext(support, HtmlActivity.class);
        assertEquals(support.getString(R.string.title_fairplay_rules), fairplay.getTitle().toString());
        WebView page = (WebView) fairplay.findViewById(R.id.html_web_view);
        assertEquals(TENANT + "/fairplay", shadowOf(page).getLastLoadedUrl());
        assertEquals("Token anna-token", shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization"));

        support.findViewById(R.id.acknowledgements_button).performClick();
        HtmlActivity licences = startNext(support, HtmlActivity.class);
        WebView licencesPage = (WebView) licences.findViewById(R.id.html_web_view);
        assertEquals("text/html", shadowOf(licencesPage).getLastLoadDataWithBaseURL().mimeType);
        // The licences are loaded as inline HTML data rather than a URL; the check only shows the
        // data holds markup.
        assertTrue(shadowOf(licencesPage).getLastLoadDataWithBaseURL().data.contains("<"));
    }

    /**
     * With the help desk switched on, the support screen and a help-desk push open a support
     * request to the tenant's support address that names the requester.
     */
    @Test
    public void supportRequestNamesTheRequesterFromSupportAndFromAPush() {
        HomeActivity home = openMoreTab();
        home.findViewById(R.id.drawer_support).performClick();
        SupportActivity support = startNext(home, SupportActivity.class);

        support.findViewById(R.id.contact_button).performClick();
        idle();
        // The help-desk flag makes the same contact button start a support request instead of the
        // feedback chooser.
        assertSupportRequest(shadowOf(support).getNextStartedActivity());

        // A push tap is simulated with the push action aimed by class name at the app's main
        // activity and started as HomeActivity; the help-desk data type and ticket id route it to
        // a support request.
        HomeActivity fromPush = start(HomeActivity.class, new Intent("ch.beekeeper.action.push_notification")
                .setClassName(RuntimeEnvironment.getApplication(), "ch.beekeeper.app.MainActivity")
                .putExtra("data_type", "zendesk").putExtra("zendesk_ticket_id", "77"));
        // The request starts asynchronously; startedSomething only peeks, leaving the intent
        // queued for the next line.
        waitFor(startedSomething(fromPush));
        assertSupportRequest(shadowOf(fromPush).getNextStartedActivity());
    }

    /**
     * The tenant's navigation extensions are listed in the More tab (sections as headers,
     * unknown types left out); an in-app link opens in the app's browser, signed in, another one
     * outside the app.
     */
    @Test
    public void navigationExtensionsOpenInTheInternalBrowserOrOutside() {
        HomeActivity home = openMoreTab();
        final LinearLayout list = (LinearLayout) home.findViewById(R.id.navigation_extensions_list);
        // Extensions load asynchronously; three children means the unknown type has already been
        // left out.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return list.getChildCount() == 3;
            }
        });
        assertNotNull(findText(list.getChildAt(0), "Help centre"));
        // A section header is itself the TextView, while link rows hold their title somewhere
        // inside, which findText searches.
        assertEquals("Tools", ((TextView) list.getChildAt(1)).getText().toString());
        assertNotNull(findText(list.getChildAt(2), "Shop"));

        list.getChildAt(0).performClick();
        InternalBrowserActivity browser = startNext(home, InternalBrowserActivity.class);
        assertEquals("Help centre", browser.getTitle().toString());
        WebView webView = (WebView) browser.findViewById(R.id.web_view);
        assertEquals(TENANT + "/help", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Token anna-token", shadowOf(webView).getLastAdditionalHttpHeaders().get("Authorization"));

        list.getChildAt(2).performClick();
        // An outside link starts a plain ACTION_VIEW intent from the home screen with the link as
        // its data.
        Intent outside = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://shop.example.com/", outside.getDataString());
    }

    private HomeActivity openMoreTab() {
        HomeActivity home = openHomeSignedIn();
        showMoreTab(home);
        return home;
    }

    private static AlertDialog openPasswordDialog(SettingsActivity settings) {
        settings.findViewById(R.id.change_password_button).performClick();
        // The dialog the click opened is taken as the latest one shown.
        return latestDialog();
    }

    /** Fills the dialog's current, new and repeated password and taps save; returns the fields. */
    private static List<EditText> save(AlertDialog dialog, String current, String password, String repeated) {
        List<EditText> fields = new ArrayList<>();
        collectEditTexts(dialog.getWindow().getDecorView(), fields);
        // The three fields are taken in view-tree order, which must be current, new, repeated for
        // the indexes below to fit.
        assertEquals(3, fields.size());
        fields.get(0).setText(current);
        fields.get(1).setText(password);
        fields.get(2).setText(repeated);
        // Tapping save runs the dialog's checks; idle lets any resulting work run before the
        // caller asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return fields;
    }

    /**
     * Depth-first walk in child order; an EditText is added but not searched further, since it has
     * no children to hold more fields.
     */
    private static void collectEditTexts(View view, List<EditText> fields) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectEditTexts(((ViewGroup) view).getChildAt(i), fields);
            }
        }
    }

    /** Whether the server takes the password as anna's current one. */
    private static boolean passwordAccepted(String password) throws IOException {
        // Sends the same password as old and new, so a success both proves it is the current one
        // and leaves it unchanged, letting the check run any number of times. The JSON is built by
        // concatenation, so passwords with quotes or backslashes would break it.
        String body = "{\"old_password\": \"" + password + "\", \"new_password\": \"" + password + "\"}";
        Request request = new Request.Builder().url(TENANT + "/api/2/users/me/password")
                .header("Authorization", "Token anna-token")
                .put(RequestBody.create(MediaType.parse("application/json"), body)).build();
        // A synchronous call on the test thread; only the status is read, any 2xx counting as
        // accepted.
        return new OkHttpClient().newCall(request).execute().isSuccessful();
    }

    private static void assertSupportRequest(Intent request) {
        assertEquals(Intent.ACTION_SENDTO, request.getAction());
        assertEquals("help@acme.bkpr.link", request.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String details = request.getStringExtra(Intent.EXTRA_TEXT);
        // The whole message text doubles as the failure message, so a failing run shows what the
        // request held.
        assertTrue(details, details.contains("Name: anna") && details.contains("Email: anna@acme.bkpr.link"));
    }

    private static Condition startedSomething(final Activity from) {
        return new Condition() {
            @Override
            public boolean holds() {
                // peek rather than get, so waiting does not use up the intent the caller reads
                // next.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        };
    }

    private static Condition shows(final Activity screen, final int text) {
        return new Condition() {
            @Override
            public boolean holds() {
                // Resolves the string resource on each check and searches the whole window,
                // dialogs of the activity excluded.
                return findText(screen.getWindow().getDecorView(), screen.getString(text)) != null;
            }
        };
    }
}
