package ch.beekeeper.sdk.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import ch.beekeeper.sdk.core.analytics.Analytics;
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials;
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.config.BeekeeperConfig;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.network.ConnectivityService;
import ch.beekeeper.sdk.core.preferences.BeekeeperPreferences;
import ch.beekeeper.sdk.core.util.DestroyableHandler;
import ch.beekeeper.sdk.core.util.Destroyer;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.util.Restarter;
import ch.beekeeper.sdk.core.utils.compressors.ImageCompressor;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.authentication.AuthenticationFragment;
import ch.beekeeper.sdk.ui.customviews.Toolbar;
import ch.beekeeper.sdk.ui.services.realtime.RealTimeUpdateConnection;
import ch.beekeeper.sdk.ui.utils.ErrorHandler;
import ch.beekeeper.sdk.ui.utils.RestarterUtil;
import ch.beekeeper.sdk.ui.utils.SnackbarUtil;
import ch.beekeeper.sdk.ui.utils.SoftKeyboard;
import ch.beekeeper.sdk.ui.utils.SyncManager;
import ch.beekeeper.sdk.ui.utils.dialog.DialogBuilder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;

import javax.inject.Inject;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

/**
 * Base of the app's screens and its login gate: every screen hosts the headless
 * AuthenticationFragment, asks it for the login token when first started and hears back through
 * onLoginValidated and onLogout. Once logged in, the screen keeps the sync channel running while it
 * is started. The content of setContentView is placed below the screen's toolbar, with a loading view
 * over it.
 */
public class BaseActivity extends AppCompatActivity implements ErrorHandler.AuthenticationErrorListener {

    /**
     * Home icon types returned by getHomeIconType: back arrow, or a close cross for screens that
     * discard what they show.
     */
    private static final int HOME_ICON_CLOSE = 1;

    @Inject
    protected BeekeeperCredentials credentials;
    @Inject
    protected BeekeeperPreferences preferences;
    @Inject
    protected Analytics analytics;
    @Inject
    protected ConnectivityService network;
    @Inject
    protected BeekeeperColors colors;
    @Inject
    protected ErrorHandler errorHandler;
    @Inject
    BeekeeperConfig beekeeperConfig;

    /**
     * Destroyed in onDestroy.
     */
    protected final Destroyer destroyer = new Destroyer();
    /**
     * Started in onStart and stopped in onStop.
     */
    protected final Restarter restarter = new Restarter();
    /**
     * Destroyed in every onPause, for things that only live while the screen is resumed.
     */
    protected final Destroyer onPauseDestroyer = new Destroyer();
    protected final Handler handler = destroyer.own(new DestroyableHandler());

    protected AuthenticationFragment authenticationFragment;

    private boolean recreated;
    private boolean loginTokenRequested;
    private boolean loginValidated;

    private View baseView;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private View loadingView;
    private ProgressDialog progressDialog;
    /**
     * Blocking actions still running, see handleBlockingAction.
     */
    private int blockingActions;

    private RealTimeUpdateConnection syncServiceConnection;
    private SyncManager syncManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs first, so subclasses can use the injected fields right after super.
        ApplicationGraphUtils.inject(this, this);

        recreated = savedInstanceState != null;

        if (!beekeeperConfig.areScreenshotsAllowed()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setupAuthenticationFragment();

        restarter.own(RestarterUtil.attach(colors.getOnChanged(), new EventSource.Observer<BeekeeperColors>() {
            @Override
            public void on(BeekeeperColors beekeeperColors) {
                applyThemeColors();
            }
        }));
    }

    /**
     * After recreation the fragment manager has already restored the fragment under its tag.
     */
    private void setupAuthenticationFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        authenticationFragment = (AuthenticationFragment) fragmentManager.findFragmentByTag(AuthenticationFragment.FRAGMENT_TAG);
        if (authenticationFragment == null) {
            authenticationFragment = new AuthenticationFragment.Builder().build();
            fragmentManager.beginTransaction()
                    .add(authenticationFragment, AuthenticationFragment.FRAGMENT_TAG)
                    .commitNow();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.base_activity);

        baseView = findViewById(R.id.base_activity_view);
        loadingView = findViewById(R.id.base_activity_loading);
        toolbar = (Toolbar) findViewById(R.id.base_activity_toolbar);
        toolbarTitle = (TextView) findViewById(R.id.base_activity_toolbar_title);

        ViewGroup content = (ViewGroup) findViewById(R.id.base_activity_content);
        View view = getLayoutInflater().inflate(layoutResID, content, false);
        // Index 0 keeps the loading view on top of the content.
        content.addView(view, 0);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The title is shown by the toolbar's own title view, see onTitleChanged.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (getHomeIconType() == HOME_ICON_CLOSE) {
            actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_clear_material);
        }
        toolbarTitle.setText(getTitle());

        ButterKnife.bind(this);
    }

    /**
     * A screen with a toolbar of its own hides the base toolbar.
     */
    @Override
    public void setSupportActionBar(@Nullable android.support.v7.widget.Toolbar newToolbar) {
        super.setSupportActionBar(newToolbar);
        if (toolbar != null) {
            toolbar.setVisibility(newToolbar == toolbar ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the subclass's onCreate, when all its views are set up.
        applyThemeColors();
    }

    protected void applyThemeColors() {
        if (toolbar != null) {
            toolbar.setBackgroundColor(getActionBarBackgroundColor());
            toolbar.setForegroundColor(colors.getMainContrast());
            toolbarTitle.setTextColor(colors.getMainContrast());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getStatusBarColor());
        }
    }

    protected int getActionBarBackgroundColor() {
        return colors.getMain();
    }

    protected int getStatusBarColor() {
        return colors.getMain();
    }

    /**
     * 0 shows the back arrow in the toolbar, 1 a close cross.
     */
    protected int getHomeIconType() {
        return 0;
    }

    /**
     * Animation of this screen when it closes; 0 keeps the system's.
     */
    public int getTransitionOut() {
        return 0;
    }

    /**
     * Name of the screen for reporting; null when it has none of its own.
     */
    @Nullable
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        restarter.start();
        // The first start asks for the login token, unless a subclass already asked with a
        // starting url.
        if (!loginTokenRequested) {
            acquireLoginToken(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        errorHandler.setBaseView(getBaseView());
        errorHandler.registerAuthenticationErrorListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        errorHandler.unregisterAuthenticationErrorListener(this);
        onPauseDestroyer.destroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        restarter.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgressDialog();
        destroyer.destroy();
    }

    @Override
    public void finish() {
        super.finish();
        if (getTransitionOut() != 0) {
            overridePendingTransition(0, getTransitionOut());
        }
    }

    /**
     * Asks the authentication fragment for the login token; the login screen opens when there is
     * no account yet, starting at the given url when there is one.
     */
    protected void acquireLoginToken(@Nullable String startingUrl) {
        loginTokenRequested = true;
        authenticationFragment.acquireLoginToken(startingUrl);
    }

    /**
     * Called by the authentication fragment once the token, the user and the config are there.
     */
    public void onLoginValidated() {
        loginValidated = true;
        if (syncManager == null) {
            syncManager = destroyer.own(restarter.own(new SyncManager(this, getSyncServiceConnection())));
        }
    }

    protected boolean isLoginValidated() {
        return loginValidated;
    }

    /**
     * Called by the authentication fragment after logging out; the app starts over at the home
     * screen, which asks for a new login.
     *
     * @param forced whether the logout was forced (authentication error) rather than chosen
     */
    public void onLogout(boolean forced) {
        loginValidated = false;
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onAuthenticationError() {
        // A rejected token ends the session.
        if (authenticationFragment.isAdded()) {
            authenticationFragment.logout(true);
        }
    }

    /**
     * The connection to the realtime service that the sync channel is set on once logged in.
     */
    public RealTimeUpdateConnection getSyncServiceConnection() {
        if (syncServiceConnection == null) {
            syncServiceConnection = destroyer.own(new RealTimeUpdateConnection(this));
        }
        return syncServiceConnection;
    }

    /**
     * Whether this instance was recreated from a saved state (e.g. after a rotation).
     */
    public boolean isRecreated() {
        return recreated;
    }

    public void showProgressDialog() {
        if (progressDialog == null && !isFinishing()) {
            progressDialog = DialogBuilder.showProgressDialog(this);
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Reports a failure of the action through the error handler, without a message of its own.
     */
    public void handleActionPromise(Promise<?, BeekeeperServiceException, Void> promise) {
        handleActionPromise(promise, 0);
    }

    public void handleActionPromise(Promise<?, BeekeeperServiceException, Void> promise, @StringRes final int errorMessageId) {
        promise.fail(new FailCallback<BeekeeperServiceException>() {
            @Override
            public void onFail(BeekeeperServiceException error) {
                errorHandler.handle(error, errorMessageId);
            }
        });
    }

    /**
     * Shows the progress dialog until the promise settles.
     */
    @SuppressWarnings("unchecked")
    public void handleBlockingAction(Promise<?, ?, ?> promise) {
        blockingActions++;
        showProgressDialog();
        ((Promise<Object, Object, Object>) promise).always(new AlwaysCallback<Object, Object>() {
            @Override
            public void onAlways(Promise.State state, Object resolved, Object rejected) {
                blockingActions--;
                // The dialog stays while another blocking action still runs.
                if (blockingActions == 0) {
                    hideProgressDialog();
                }
            }
        });
    }

    public boolean isBlockingActionInProgress() {
        return blockingActions > 0;
    }

    /**
     * Intents emitted by the source are started while the screen is started.
     */
    protected void registerIntentSource(EventSource<Intent> intentSource) {
        restarter.own(RestarterUtil.attach(intentSource, new EventSource.Observer<Intent>() {
            @Override
            public void on(Intent intent) {
                startActivity(intent);
            }
        }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackButton();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The toolbar's home button.
     */
    protected void onBackButton() {
        onBackPressed();
    }

    protected void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    protected void showSnackbar(@StringRes int messageRes) {
        SnackbarUtil.show(getBaseView(), messageRes);
    }

    protected void showSnackbar(CharSequence message) {
        SnackbarUtil.show(getBaseView(), message);
    }

    /**
     * Compresses a picked picture to avatar size and hands the file on, unless the screen is
     * finishing by then; a failure shows its message.
     */
    protected void compressAvatar(Uri pictureUri, final DoneCallback<File> onCompressed) {
        int size = getResources().getInteger(R.integer.avatar_compress_size_in_pixels);
        new ImageCompressor(getContext(), getGlide())
                .process(pictureUri, size)
                .done(new DoneCallback<File>() {
                    @Override
                    public void onDone(File file) {
                        if (!isFinishing()) {
                            onCompressed.onDone(file);
                        }
                    }
                })
                .fail(new FailCallback<Throwable>() {
                    @Override
                    public void onFail(Throwable error) {
                        showSnackbar(error instanceof OutOfMemoryError ? R.string.error_failed_to_load_picture_out_of_memory : R.string.error_photo_upload);
                    }
                });
    }

    protected void showSoftKeyboard(View view) {
        SoftKeyboard.show(this, view);
    }

    /**
     * The root of the screen's views; the window's content view before setContentView ran.
     */
    public View getBaseView() {
        return baseView != null ? baseView : findViewById(android.R.id.content);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public TextView getToolbarTitle() {
        return toolbarTitle;
    }

    /**
     * The extras of the starting intent; empty when it had none.
     */
    public Bundle getExtras() {
        Bundle extras = getIntent().getExtras();
        return extras != null ? extras : new Bundle();
    }

    public Context getContext() {
        return this;
    }

    public RequestManager getGlide() {
        return Glide.with(this);
    }
}
