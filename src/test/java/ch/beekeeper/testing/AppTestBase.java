package ch.beekeeper.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.content.FileProvider;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.model.ConfigObject;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.activities.HomeActivity;
import ch.beekeeper.sdk.ui.authentication.AuthenticatorActivity;
import ch.beekeeper.sdk.ui.controllers.ConfigController;
import ch.beekeeper.sdk.ui.fragments.StreamFragment;
import ch.beekeeper.sdk.ui.fragments.StreamsFragment;
import ch.beekeeper.sdk.ui.services.realtime.RealTimeUpdateService;
import ch.beekeeper.standin.server.StandInServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app from its launcher start against the stand-in tenant server (started from
 * seed-example.json unless a test gives its own seed), signs in through the login screen the way
 * the sign-in page ends, and opens the screens the app starts from there.
 */
public abstract class AppTestBase {

    public static final String DOMAIN = "acme.bkpr.link";
    public static final int MORE_TAB = 3;
    public static final String EXAMPLE_SEED = "stubs/ch/beekeeper/standin/server/seed-example.json";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected StandInServer server;

    /** Started screens, destroyed after the test so their listeners on the shared store go too. */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @BeforeClass
    public static void setUpRuntime() {
        AndroidRuntime.setSystemProperties();
    }

    /** The seed the server starts from; a test overrides it to start from another. */
    protected String seed() throws IOException {
        return new String(java.nio.file.Files.readAllBytes(new File(EXAMPLE_SEED).toPath()), StandardCharsets.UTF_8);
    }

    @Before
    public void startServer() throws IOException {
        File seed = folder.newFile("seed.json");
        Writer writer = new OutputStreamWriter(new FileOutputStream(seed), StandardCharsets.UTF_8);
        writer.write(seed());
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
    public void destroyScreensAndStopServer() {
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = started.get(i);
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        idle();
        server.stop();
    }

    /**
     * FileProvider keeps the roots it read from the first test's folders in a static cache; each
     * test has folders of its own, as each run of the app has, so they are forgotten before and
     * after each test.
     */
    @Before
    @After
    public void forgetFileProviderCache() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The launcher start; with no account signed in it opens the login screen. */
    protected HomeActivity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), "ch.beekeeper.app.MainActivity");
        HomeActivity home = track(Robolectric.buildActivity(HomeActivity.class, launch).setup()).get();
        idle();
        return home;
    }

    /**
     * The launcher start, then the login screen it opens, whose sign-in page ends at the callback
     * url with the token; returns the home screen, which reloads the signed-in user's data.
     */
    protected HomeActivity launchAndSignIn(String token) {
        HomeActivity home = launch();
        AuthenticatorActivity login = startNext(home, AuthenticatorActivity.class);
        WebView webView = (WebView) login.findViewById(R.id.web_view);
        // The sign-in page's part: it ends at the callback url.
        assertTrue(webView.getWebViewClient().shouldOverrideUrlLoading(webView, "beekeeper://login/" + token + "/" + DOMAIN));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        return home;
    }

    /** Signs in as the seed's user anna and waits for her user and the tenant config. */
    protected HomeActivity openHomeSignedIn() {
        final HomeActivity home = launchAndSignIn("anna-token");
        final SingleItemData<ConfigObject> config = new ConfigController(home).getConfig();
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                return home.getCurrentUser().hasItem() && config.hasItem();
            }
        });
        return home;
    }

    /** Switches the home screen to its More tab. */
    public static void showMoreTab(HomeActivity home) {
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(MORE_TAB, false);
        idle();
    }

    /** Switches the home screen to its Streams tab; returns the stream's feed once it lists the post. */
    public static RecyclerView feedWithPost(final HomeActivity home, final int postId) {
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(0, false);
        idle();
        final RecyclerView[] feed = new RecyclerView[1];
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                StreamFragment stream = streamFragment(home);
                feed[0] = stream == null || stream.getView() == null ? null : (RecyclerView) stream.getView().findViewById(R.id.stream_list);
                return feed[0] != null && position(feed[0], postId) >= 0;
            }
        });
        return feed[0];
    }

    /** The Streams tab's stream feed, or null while the tab shows none. */
    public static StreamFragment streamFragment(HomeActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StreamsFragment && fragment.isAdded()) {
                for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                    if (child instanceof StreamFragment) {
                        return (StreamFragment) child;
                    }
                }
            }
        }
        return null;
    }

    /** Logs out from the More tab, saying yes to the confirmation. */
    public static void logOutFromMoreTab(HomeActivity home) {
        showMoreTab(home);
        home.findViewById(R.id.drawer_logout).performClick();
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** A picture as a gallery or the camera hands it back: a small PNG in the app's files. */
    public static File pictureFile() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(240, 160, 40));
        File file = File.createTempFile("party", ".png", RuntimeEnvironment.getApplication().getFilesDir());
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Starts the screen that the given one asked the system to start last, as the system would. */
    protected <A extends Activity> A startNext(Activity from, Class<A> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    protected <A extends Activity> A start(Class<A> type, Intent intent) {
        A activity = track(Robolectric.buildActivity(type, intent).setup()).get();
        idle();
        return activity;
    }

    /** Shows the given screen again, as when the screen started from it has finished. */
    protected void returnTo(Activity screen) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == screen) {
                controller.pause().stop().restart().resume();
            }
        }
        idle();
    }

    protected <T extends ActivityController<?>> T track(T controller) {
        started.add(controller);
        return controller;
    }

    public interface Condition {
        boolean holds();
    }

    /**
     * Runs the main looper until the condition holds; the server's answers arrive from OkHttp's
     * threads.
     */
    public static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the server keeps, as the user with the token sees it; null for 404. */
    public static JsonElement serverGet(String token, String path) throws IOException {
        return serverCall(token, "GET", path, null);
    }

    /** A change made on the server by another client, as the user with the token. */
    public static JsonElement serverPost(String token, String path, String json) throws IOException {
        return serverCall(token, "POST", path, json);
    }

    /** A call to the server as the user with the token; the answer, or null for 404. */
    public static JsonElement serverCall(String token, String method, String path, String json) throws IOException {
        Request request = new Request.Builder().url("http://" + DOMAIN + "/api/2/" + path)
                .method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json))
                .header("Authorization", "Token " + token)
                .build();
        Response response = new OkHttpClient().newCall(request).execute();
        String body = response.body().string();
        return response.code() == 404 || body.isEmpty() ? null : new JsonParser().parse(body);
    }

    // ---- what a user sees and taps ----

    /** Lays the window out as a phone screen would, so lists bind their rows. */
    public static void layout(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The shown text view under root reading exactly the text, or null. */
    public static TextView findText(View root, String text) {
        layout(root);
        return findIn(root, text);
    }

    private static TextView findIn(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findIn(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type under root (root itself included), or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until a text view under root shows exactly the text. */
    public static TextView waitForText(final View root, final String text) {
        final TextView[] found = new TextView[1];
        waitFor(new Condition() {
            @Override
            public boolean holds() {
                found[0] = findText(root, text);
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The position of the list's item with the id, or -1. */
    public static int position(RecyclerView list, long id) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemId(i) == id) {
                return i;
            }
        }
        return -1;
    }

    /** The list's row at the position, laid out four screens tall so rows further down bind too. */
    public static View rowAtPosition(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920 * 4, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920 * 4);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** The list row holding the view. */
    public static View row(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The dialog on screen. */
    public static AlertDialog latestDialog() {
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", dialog != null && dialog.isShowing());
        return dialog;
    }

    /** Picks the entry of the list dialog on screen. */
    public static void chooseInDialog(String entry) {
        ListView list = latestDialog().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no dialog entry " + entry);
    }

    /** Taps a button (DialogInterface.BUTTON_...) of the dialog on screen. */
    public static void clickDialogButton(int which) {
        latestDialog().getButton(which).performClick();
        idle();
    }
}
