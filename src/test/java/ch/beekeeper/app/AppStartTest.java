/*
 * Robolectric test of a cold start. It builds HomeActivity with a launcher intent and drains the
 * main looper. It then checks that the application set up analytics, credentials and the tenant
 * domain, and that home started the login activity without finishing itself. Every activity
 * controller is recorded through track, so the @After step can destroy it and the next test starts
 * without leftover screens.
 */
package ch.beekeeper.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import ch.beekeeper.sdk.ui.activities.HomeActivity;
import ch.beekeeper.sdk.ui.authentication.AuthenticatorActivity;

import ch.beekeeper.testing.AndroidRuntime;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The launcher start: the application sets itself up and, with no account signed in, the home
 * screen opens the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Started screens, destroyed after the test so their listeners on the shared store go too.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void setUpRuntime() {
        // This runs once, before any test method of the class.
        AndroidRuntime.setSystemProperties();
    }

    @Test
    public void launcherStartWithoutAccountOpensLogin() {
        BeekeeperApplication app = (BeekeeperApplication) RuntimeEnvironment.getApplication();
        // The intent names the launcher component by string, while the activity actually built
        // below is HomeActivity with this intent.
        Intent launch = new Intent(Intent.ACTION_MAIN).setClassName(app, "ch.beekeeper.app.MainActivity");

        // setup drives the activity through create, start and resume to visible. track records the
        // controller for destroyScreens.
        HomeActivity home = track(Robolectric.buildActivity(HomeActivity.class, launch).setup()).get();
        // Drains the work queued on the main looper during start-up, so work posted after resume
        // has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Even with no account, the credentials carry the same tenant domain as the config.
        assertNotNull(app.analytics);
        assertNotNull(app.credentials);
        assertEquals("acme.bkpr.link", app.config.getTenantDomain());
        assertEquals("acme.bkpr.link", app.credentials.getDomainName());

        // getNextStartedActivity returns the oldest intent home started and removes it from the
        // queue; null would mean no screen was started.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(AuthenticatorActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(home.isFinishing());
    }

    private <T extends ActivityController<?>> T track(T controller) {
        started.add(controller);
        return controller;
    }

    @After
    public void destroyScreens() {
        // Screens are torn down newest first. The looper is then drained, so callbacks posted
        // during destroy run before the next test.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
