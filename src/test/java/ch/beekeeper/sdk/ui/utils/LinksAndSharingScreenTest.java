/*
 * Starts the signed-in home screen under Robolectric and checks what happens when the app is
 * entered from outside: links tapped in posts, deep links, text shared from other apps, the
 * status's announcement and update prompt, and the Google Play services notice. seed() adds to the
 * server data per test, using the running method's name from the TestName rule, so a method's name
 * prefix decides which status is seeded. Started screens are not launched automatically. Each test
 * reads the next started intent from the Robolectric shadow, checks its target, starts it itself
 * with start or startNext, and feeds activity results back by hand. Prompts are checked for
 * repeats by starting the home screen a second time within the same test.
 */
package ch.beekeeper.sdk.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.activities.AnnouncementActivity;
import ch.beekeeper.sdk.ui.activities.BaseActivity;
import ch.beekeeper.sdk.ui.activities.ConversationActivity;
import ch.beekeeper.sdk.ui.activities.ConversationShareActivity;
import ch.beekeeper.sdk.ui.activities.HomeActivity;
import ch.beekeeper.sdk.ui.activities.HtmlActivity;
import ch.beekeeper.sdk.ui.activities.NotificationSettingsActivity;
import ch.beekeeper.sdk.ui.activities.SettingsActivity;
import ch.beekeeper.sdk.ui.activities.StreamPostActivity;
import ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity;
import ch.beekeeper.sdk.ui.activities.StreamSelectorActivity;
import ch.beekeeper.sdk.ui.pushnotifications.PlayStoreChecker;
import ch.beekeeper.testing.AppTestBase;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Links and deep links into the app, content shared in from other apps, update
 * prompts and announcements and the Google Play services check, all from the home
 * screen signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class LinksAndSharingScreenTest extends AppTestBase {

    /**
     * Plain http on the test domain; the seeded post text and the announcement URL are built from
     * it, so assertions can compare whole URLs.
     */
    private static final String TENANT = "http://" + DOMAIN;
    /**
     * Sent as the update's bundle_id, and expected in the market URL the store intent carries.
     */
    private static final String PACKAGE = "ch.beekeeper.cellpack";

    /**
     * JUnit requires the field to be public; seed reads the current method name from it.
     */
    @Rule
    public TestName testName = new TestName();

    /**
     * A post linking the fair-play rules; the announcement test's tenant announces a required
     * update, the update test's tenant a newer version in the Play Store.
     */
    @Override
    protected String seed() throws IOException {
        // The base seed is parsed as a JSON object and extended in place; it must already hold a
        // posts array.
        JsonObject seed = new JsonParser().parse(super.seed()).getAsJsonObject();
        // Post 14 in stream 1, whose text contains the fair-play URL so the post screen can turn
        // it into a link.
        seed.getAsJsonArray("posts").add(new JsonParser().parse("{\"id\": 14, \"streamid\": 1, \"name\": \"bob\","
                + " \"text\": \"Please read " + TENANT + "/fairplay first\", \"created\": \"2017-03-04T09:00:00\","
                + " \"labels\": [], \"status\": \"published\", \"_subscribers\": [\"bob\"]}"));
        String update = "{\"version\": \"5.0.0\", \"bundle_id\": \"" + PACKAGE + "\"}";
        // For example announcementUpgradeLinkOpensThePlayStore gets the update plus the
        // announcement, updatePromptOpensThePlayStoreAndIsNotRepeatedTheSameDay gets only the
        // update, and every other test gets no status key at all.
        if (testName.getMethodName().startsWith("announcement")) {
            // dismissible false is what the announcement test relies on when it expects the home
            // screen to finish after the upgrade link.
            seed.add("status", new JsonParser().parse("{\"update\": " + update + ", \"announcement\": {\"id\": \"a1\","
                    + " \"dismissible\": false, \"type\": \"update\", \"url\": \"" + TENANT + "/announcements/a1\"}}"));
        } else if (testName.getMethodName().startsWith("update")) {
            seed.add("status", new JsonParser().parse("{\"update\": " + update + "}"));
        }
        return seed.toString();
    }

    /**
     * A link tapped in a post's text goes to the system, which hands the tenant's link back to
     * the home screen; it opens the fair-play rules page in the app.
     */
    @Test
    public void linkTappedInAPostOpensTheTenantsPageInTheApp() {
        HomeActivity home = openHomeSignedIn();
        // Tapping the post's row in the feed opens the post screen, where the link itself is
        // shown.
        row(waitForTextContaining(home, TENANT + "/fairplay")).performClick();
        StreamPostActivity post = startNext(home, StreamPostActivity.class);
        TextView text = waitForTextContaining(post, TENANT + "/fairplay");
        // Exactly one URLSpan is expected, so the whole fair-play URL was made into a single link.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);

        // The click's ACTION_VIEW intent is recorded by the shadow instead of being delivered.
        links[0].onClick(text);
        Intent link = shadowOf(post).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // Resolved through the package manager, so the assertion checks that the app's declared
        // intent filters route the tenant's URL to HomeActivity.
        ResolveInfo target = post.getPackageManager().resolveActivity(link, 0);
        assertEquals(HomeActivity.class.getName(), target.activityInfo.name);

        // Starts the resolved activity with a copy of the same intent, as the system would.
        HomeActivity linked = start(HomeActivity.class, new Intent(link).setClassName(post, target.activityInfo.name));
        waitFor(startedSomething(linked));
        HtmlActivity page = startNext(linked, HtmlActivity.class);
        WebView webView = (WebView) page.findViewById(R.id.html_web_view);
        // The page loads exactly the tapped URL, not a rewritten one.
        assertEquals(TENANT + "/fairplay", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * Deep links: the notification settings link opens settings with notification settings on top;
     * an unknown page of the tenant and a malformed settings link are not the app's and go to the
     * browser.
     */
    @Test
    public void deepLinksOpenSettingsAndHandUnknownPagesToTheBrowser() {
        openHomeSignedIn();

        // The last started screen comes first: notification settings, on top of settings.
        HomeActivity linked = openLink(TENANT + "/settings/notifications");
        // Each getNextStartedActivity call consumes one recorded intent, so the two asserts read
        // the two starts in turn.
        assertEquals(NotificationSettingsActivity.class.getName(), shadowOf(linked).getNextStartedActivity().getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), shadowOf(linked).getNextStartedActivity().getComponent().getClassName());

        // An unknown page, and a settings subpath the app doesn't know.
        for (String unknown : new String[]{TENANT + "/no-such-page", TENANT + "/settings/colours"}) {
            Intent browser = shadowOf(openLink(unknown)).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(unknown, browser.getDataString());
            // No component means an implicit view intent for another app, not a route back into
            // this one.
            assertEquals(null, browser.getComponent());
        }
    }

    /**
     * Text shared to "create post" asks for a stream the user can post to and opens the post
     * editor in it with the text.
     */
    @Test
    public void textSharedToCreatePostOpensTheEditorOfTheChosenStream() {
        openHomeSignedIn();
        // The target is the component name of the share entry that the system would start.
        HomeActivity share = share("ch.beekeeper.app.MainActivity.CreatePost", "Lunch menu: pasta");

        Intent selectStream = shadowOf(share).getNextStartedActivity();
        assertEquals(StreamSelectorActivity.class.getName(), selectStream.getComponent().getClassName());
        StreamSelectorActivity selector = start(StreamSelectorActivity.class, selectStream);
        row(waitForText(selector.getWindow().getDecorView(), "Ideas")).performClick();
        idle();
        // Picking a stream finishes the selector with RESULT_OK, and its result intent carries the
        // chosen stream.
        assertTrue(selector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());

        // The selector's result is handed back to the sharing screen by hand, which then starts
        // the editor.
        shadowOf(share).receiveResult(selectStream, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        StreamPostEditorActivity editor = startNext(share, StreamPostEditorActivity.class);
        EditText text = (EditText) editor.findViewById(R.id.beekeeper_stream_addpost_text);
        // The shared text arrives in the editor's text field unchanged.
        assertEquals("Lunch menu: pasta", text.getText().toString());
    }

    /**
     * Text shared to "send to chat" asks for a conversation and opens it with the text in the
     * message bar.
     */
    @Test
    public void textSharedToAChatOpensTheChosenConversationWithTheText() {
        openHomeSignedIn();
        HomeActivity share = share("ch.beekeeper.app.MainActivity.SendToConversation", "See you at noon");

        Intent selectConversation = shadowOf(share).getNextStartedActivity();
        assertEquals(ConversationShareActivity.class.getName(), selectConversation.getComponent().getClassName());
        ConversationShareActivity selector = start(ConversationShareActivity.class, selectConversation);
        row(waitForText(selector.getWindow().getDecorView(), "Lunch crew")).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());

        shadowOf(share).receiveResult(selectConversation, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        ConversationActivity conversation = startNext(share, ConversationActivity.class);
        final EditText message = (EditText) conversation.findViewById(R.id.beekeeper_messages_addmessage);
        // Polled rather than read once, so the check still passes if the text is set after the
        // screen has started.
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return "See you at noon".equals(message.getText().toString());
            }
        });
    }

    /**
     * An announcement in the status is shown once signed in; its upgrade link starts the
     * update from the Play Store, and since it can't be dismissed the app closes.
     */
    @Test
    public void announcementUpgradeLinkOpensThePlayStore() {
        HomeActivity home = openHomeSignedIn();
        // The home screen starts the announcement on its own after sign-in, so the test waits for
        // any start and then checks its target.
        waitFor(startedSomething(home));
        Intent shown = shadowOf(home).getNextStartedActivity();
        assertEquals(AnnouncementActivity.class.getName(), shown.getComponent().getClassName());
        AnnouncementActivity announcement = start(AnnouncementActivity.class, shown);
        WebView webView = (WebView) announcement.findViewById(R.id.web_view);
        assertEquals(TENANT + "/announcements/a1", shadowOf(webView).getLastLoadedUrl());

        // True means the WebViewClient handles the upgrade link itself, which finishes the
        // announcement with RESULT_OK.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "beekeeper://upgrade"));
        assertTrue(announcement.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(announcement).getResultCode());

        // The announcement's OK result, without data, is what makes the home screen open the
        // store.
        shadowOf(home).receiveResult(shown, Activity.RESULT_OK, null);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + PACKAGE, store.getDataString());
        // The home screen finishes because the announcement is not dismissible.
        assertTrue(home.isFinishing());
    }

    /**
     * A newer version in the status prompts to update from the Play Store; the prompt comes at
     * most once a day.
     */
    @Test
    public void updatePromptOpensThePlayStoreAndIsNotRepeatedTheSameDay() {
        HomeActivity home = openHomeSignedIn();
        waitForDialog(home.getString(R.string.update_app_store_info));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=" + PACKAGE, store.getDataString());

        // Clears the recorded dialogs, so the null check below only sees dialogs from the second
        // start.
        ShadowDialog.reset();
        // Started through the launcher's MainActivity name, as a fresh app start would be.
        HomeActivity again = start(HomeActivity.class, new Intent(Intent.ACTION_MAIN)
                .setClassName(RuntimeEnvironment.getApplication(), "ch.beekeeper.app.MainActivity"));
        // Waits until the login is validated, so the stored status has been acted on before
        // checking that no prompt appeared.
        waitFor(loggedIn(again));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /**
     * Without Google Play services the home screen explains, a moment after sign-in, that
     * push messages need them; once accepted it is not shown again.
     */
    @Test
    public void missingPlayServicesArePointedOutOnce() {
        openHomeSignedIn();
        // Advances the main looper's clock by the notice's delay so its pending show runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PlayStoreChecker.DISPLAY_DELAY));
        waitForDialog(RuntimeEnvironment.getApplication().getString(R.string.error_google_play_service_message));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        ShadowDialog.reset();
        HomeActivity again = start(HomeActivity.class, new Intent(Intent.ACTION_MAIN)
                .setClassName(RuntimeEnvironment.getApplication(), "ch.beekeeper.app.MainActivity"));
        waitFor(loggedIn(again));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PlayStoreChecker.DISPLAY_DELAY));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /** The tenant's link opened from outside the app, as the system starts it. */
    private HomeActivity openLink(String url) {
        // ACTION_VIEW with the URL as data, sent explicitly to HomeActivity.
        HomeActivity linked = start(HomeActivity.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url))
                .setClassName(RuntimeEnvironment.getApplication(), HomeActivity.class.getName()));
        waitFor(startedSomething(linked));
        return linked;
    }

    /** Another app shares the text to the share target, as the system starts it. */
    private HomeActivity share(String target, String text) {
        HomeActivity share = start(HomeActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text).setClassName(RuntimeEnvironment.getApplication(), target));
        waitFor(startedSomething(share));
        return share;
    }

    /**
     * Waits until the latest dialog is a showing AlertDialog with the message in its window, then
     * returns that dialog.
     */
    private static AlertDialog waitForDialog(final String message) {
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                        && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), message) != null;
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Condition startedSomething(final Activity from) {
        return new Condition() {
            @Override
            public boolean holds() {
                // Peeking doesn't consume the intent, so the test can still read it with
                // getNextStartedActivity.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        };
    }

    /** Whether the screen has validated the login (and so acted on the stored status). */
    private static Condition loggedIn(final HomeActivity home) {
        return new Condition() {
            @Override
            public boolean holds() {
                try {
                    // The method is looked up on BaseActivity by reflection; if the lookup or call
                    // fails, the AssertionError fails the test at once instead of letting the poll
                    // time out.
                    Method validated = BaseActivity.class.getDeclaredMethod("isLoginValidated");
                    validated.setAccessible(true);
                    return (Boolean) validated.invoke(home);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        };
    }

    /** Lays the screen out as a phone's would be, so lists bind their rows, until a text view shows text containing the text. */
    private static TextView waitForTextContaining(Activity screen, final String text) {
        final View root = screen.getWindow().getDecorView();
        // A one-element array lets the anonymous condition hand its match back to the enclosing
        // method.
        final TextView[] found = new TextView[1];
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                // Laid out again on every poll, so rows bound since the last poll are searched
                // too.
                layout(root);
                found[0] = findTextContaining(root, text);
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The shown text view under view whose text contains the text, or null. */
    private static TextView findTextContaining(View view, String text) {
        // A view that isn't VISIBLE hides its whole subtree, even visible children.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Contains, not equals, and depth-first in child order, so the first match is the
        // outermost earliest text view.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findTextContaining(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
