package ch.beekeeper.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.model.ConfigObject;
import ch.beekeeper.sdk.ui.activities.HomeActivity;
import ch.beekeeper.sdk.ui.authentication.AuthenticatorActivity;
import ch.beekeeper.sdk.ui.controllers.ConfigController;
import ch.beekeeper.sdk.ui.services.realtime.RealTimeUpdateService;
import ch.beekeeper.standin.server.StandInServer;
import ch.beekeeper.testing.AndroidRuntime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Signing in (J3): the launcher start opens the login screen, whose sign-in page hands back
 * beekeeper://login/&lt;token&gt;/&lt;id&gt;; the account is stored, user and config come from the
 * tenant server, and the home screen stays.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Started screens, destroyed after the test so their listeners on the shared store go too.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    private static final String DOMAIN = "acme.bkpr.link";
    private static final String SEED = "{\n"
            + "  \"domain\": \"acme.bkpr.link\",\n"
            + "  \"tokens\": {\"anna-token\": \"anna\"},\n"
            + "  \"config\": {\n"
            + "    \"general\": {\"name\": \"Acme\", \"url\": \"http://acme.bkpr.link\", \"support_email\": \"help@acme.bkpr.link\"},\n"
            + "    \"feature_flags\": {\"group_chat\": true},\n"
            + "    \"styling\": {\"color\": \"#3bacc0\", \"color_contrast\": \"#ffffff\"},\n"
            + "    \"integrations\": {\"pubnub\": {\"subscribe_key\": \"\"}}\n"
            + "  },\n"
            + "  \"status\": {},\n"
            + "  \"users\": [\n"
            + "    {\"id\": \"1001\", \"name\": \"anna\", \"profile\": \"anna\", \"display_name\": \"Anna Meier\",\n"
            + "     \"first_name\": \"Anna\", \"email\": \"anna@acme.bkpr.link\", \"is_admin\": false,\n"
            + "     \"created\": \"2016-01-10T08:00:00\", \"custom_fields\": []}\n"
            + "  ],\n"
            + "  \"streams\": [\n"
            + "    {\"id\": 1, \"name\": \"General\", \"type\": \"public\", \"path\": \"general\", \"is_default\": true,\n"
            + "     \"read_only\": false, \"created\": \"2016-01-10T08:00:00\", \"_subscribers\": [\"anna\"],\n"
            + "     \"channel_credentials\": {\"channel\": \"stream-1\", \"key\": \"MDEyMzQ1Njc4OWFiY2RlZjAxMjM0NTY3ODlhYmNkZWY=\"}}\n"
            + "  ]\n"
            + "}\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;

    @BeforeClass
    public static void setUpRuntime() {
        AndroidRuntime.setSystemProperties();
    }

    @Before
    public void startServer() throws IOException {
        File seed = folder.newFile("seed.json");
        Writer writer = new OutputStreamWriter(new FileOutputStream(seed), StandardCharsets.UTF_8);
        writer.write(SEED);
        writer.close();
        server = StandInServer.start(80, seed);
    }

    /**
     * What the system does on bindService: the service is created and its binder handed to the
     * connection (the signed-in screen binds the realtime service).
     */
    @Before
    public void provideRealTimeService() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RealTimeUpdateService.class);
        RealTimeUpdateService service = Robolectric.setupService(RealTimeUpdateService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(RuntimeEnvironment.getApplication(), RealTimeUpdateService.class), service.onBind(intent));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void signInStoresAccountLoadsUserAndConfigAndShowsHome() throws Exception {
        signIn();
    }

    /**
     * Log out (J6): the More tab's logout removes the account and the token, and the home screen
     * starts over.
     */
    @Test
    public void logoutRemovesAccount() throws Exception {
        final BeekeeperApplication app = (BeekeeperApplication) RuntimeEnvironment.getApplication();
        HomeActivity home = signIn();

        home.logout();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return !app.credentials.hasToken();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, AccountManager.get(app).getAccountsByType(
                app.getString(ch.beekeeper.sdk.ui.R.string.beekeeper_account_type)).length);
        assertEquals(DOMAIN, app.credentials.getDomainName());
        assertTrue(home.isFinishing());
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
    }

    /**
     * A token the server doesn't know: users/me answers 401, which ends the session again.
     */
    @Test
    public void wrongTokenIsRefusedAndTheAccountRemoved() throws Exception {
        final BeekeeperApplication app = (BeekeeperApplication) RuntimeEnvironment.getApplication();
        final HomeActivity home = openLoginAndSignIn("wrong-token");
        final String accountType = app.getString(ch.beekeeper.sdk.ui.R.string.beekeeper_account_type);
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return home.isFinishing() && AccountManager.get(app).getAccountsByType(accountType).length == 0;
            }
        });

        assertFalse(app.credentials.hasToken());
        assertFalse(home.getCurrentUser().hasItem());
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
    }

    private HomeActivity signIn() throws Exception {
        BeekeeperApplication app = (BeekeeperApplication) RuntimeEnvironment.getApplication();
        final HomeActivity home = openLoginAndSignIn("anna-token");

        AccountManager accountManager = AccountManager.get(app);
        Account[] accounts = accountManager.getAccountsByType(app.getString(ch.beekeeper.sdk.ui.R.string.beekeeper_account_type));
        assertEquals(1, accounts.length);
        assertEquals(DOMAIN, accounts[0].name);
        assertEquals("anna-token", accountManager.peekAuthToken(accounts[0], "ch.beekeeper.auth.token"));

        final SingleItemData<ConfigObject> config = new ConfigController(app).getConfig();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return home.getCurrentUser().hasItem() && config.hasItem();
            }
        });

        assertEquals("anna-token", app.credentials.getToken());
        assertEquals(DOMAIN, app.credentials.getDomainName());
        assertEquals("anna", home.getCurrentUser().getItem().getName());
        assertFalse(home.isFinishing());
        assertEquals(View.VISIBLE, home.findViewById(ch.beekeeper.sdk.ui.R.id.bottom_navigation_bar).getVisibility());
        // No second login screen.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertTrue(next == null || !AuthenticatorActivity.class.getName().equals(next.getComponent().getClassName()));
        return home;
    }

    /**
     * The launcher start, then the login screen it opens, whose sign-in page ends at the callback url.
     */
    private HomeActivity openLoginAndSignIn(String token) throws Exception {
        BeekeeperApplication app = (BeekeeperApplication) RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).setClassName(app, "ch.beekeeper.app.MainActivity");
        final HomeActivity home = track(Robolectric.buildActivity(HomeActivity.class, launch).setup()).get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(AuthenticatorActivity.class.getName(), login.getComponent().getClassName());
        ActivityController<AuthenticatorActivity> loginController =
                track(Robolectric.buildActivity(AuthenticatorActivity.class, login).setup());
        AuthenticatorActivity loginActivity = loginController.get();

        // The sign-in page's part: it ends at the callback url.
        WebView webView = (WebView) loginActivity.findViewById(ch.beekeeper.sdk.ui.R.id.web_view);
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, "beekeeper://login/" + token + "/" + DOMAIN));
        assertTrue(loginActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(loginActivity).getResultCode());

        return home;
    }

    private interface Condition {
        boolean holds();
    }

    /**
     * Runs the main looper until the condition holds; the server's answers arrive from OkHttp's
     * threads.
     */
    private static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    private <T extends ActivityController<?>> T track(T controller) {
        started.add(controller);
        return controller;
    }

    @After
    public void destroyScreens() {
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
