/*
 * Shared base for fragments. onCreate injects the services, and a layout inflated through
 * inflateView is placed in a frame with a loading view on top; the frame uses either its own
 * toolbar or, without one, the activity's options menu. Three lifetimes are kept apart: what the
 * restarter owns runs only between onStart and onStop; the toolbar and loading view references
 * last until onDestroyView and the bindings until onDetach; what the destroyer owns, including the
 * handler, is released in onDetach, and only after onDestroy. Title, subtitle and menu calls go to
 * whichever toolbar exists, and helper methods forward results, finishing and blocking actions to
 * the activity.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.MenuRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import ch.beekeeper.sdk.core.analytics.Analytics;
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.network.ConnectivityService;
import ch.beekeeper.sdk.core.preferences.BeekeeperPreferences;
import ch.beekeeper.sdk.core.util.DestroyableHandler;
import ch.beekeeper.sdk.core.util.Destroyer;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.util.Restarter;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.activities.BaseActivity;
import ch.beekeeper.sdk.ui.customviews.Toolbar;
import ch.beekeeper.sdk.ui.utils.ErrorHandler;
import ch.beekeeper.sdk.ui.utils.LoadingIndicator;
import ch.beekeeper.sdk.ui.utils.RestarterUtil;
import ch.beekeeper.sdk.ui.utils.SnackbarUtil;
import ch.beekeeper.sdk.ui.utils.SoftKeyboard;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import javax.inject.Inject;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;

/**
 * Base of the app's fragments: injected services, lifetime helpers (destroyer, restarter, handler),
 * a loading view laid over the content, and the fragment's own toolbar when its layout has one
 * (id "toolbar"); without one, title and menu go to the hosting activity.
 */
public class BaseFragment extends Fragment {

    @Inject
    protected BeekeeperColors colors;
    @Inject
    protected BeekeeperPreferences preferences;
    @Inject
    protected Analytics analytics;
    @Inject
    protected ConnectivityService network;
    @Inject
    protected ErrorHandler errorHandler;

    /**
     * Destroyed in onDetach, after onDestroy.
     */
    protected final Destroyer destroyer = new Destroyer();
    /**
     * Started in onStart and stopped in onStop.
     */
    protected final Restarter restarter = new Restarter();
    protected final LoadingIndicator loadingIndicator = new LoadingIndicator();
    /**
     * Owned by the destroyer, so it is released together with it in onDetach after onDestroy.
     */
    protected final Handler handler = destroyer.own(new DestroyableHandler());

    /**
     * The toolbar of the fragment's own layout; null when the layout has none.
     */
    protected Toolbar toolbar;

    /**
     * Kept so that setupToolbar can apply a title that was set before the view existed.
     */
    private CharSequence title;
    private View loadingView;
    private Unbinder unbinder;
    /**
     * Set in onDestroy; onDetach destroys owned objects only when this is true.
     */
    private boolean destroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs first, so subclasses can use the injected fields right after super.
        ApplicationGraphUtils.inject(getContext(), this);
    }

    /**
     * Inflates the layout inside a frame that also holds the loading view, binds the annotated
     * views and picks up the layout's toolbar.
     */
    protected View inflateView(LayoutInflater inflater, ViewGroup container, @LayoutRes int layoutRes) {
        // The base_fragment layout must be a FrameLayout that contains the base_fragment_loading
        // view.
        FrameLayout frame = (FrameLayout) inflater.inflate(R.layout.base_fragment, container, false);
        View content = inflater.inflate(layoutRes, frame, false);
        // Index 0 keeps the loading view on top of the content.
        frame.addView(content, 0);
        loadingView = frame.findViewById(R.id.base_fragment_loading);

        // Bound on the frame, which holds the content, so annotated views of the subclass layout
        // are found; the unbinder is released in onDetach.
        unbinder = ButterKnife.bind(this, frame);

        toolbar = (Toolbar) frame.findViewById(R.id.toolbar);
        if (toolbar != null) {
            setupToolbar();
        } else {
            // Only without an own toolbar does the activity ask this fragment for menu items,
            // through onCreateOptionsMenu(Menu, MenuInflater).
            setHasOptionsMenu(true);
        }
        return frame;
    }

    private void setupToolbar() {
        // Applied now, and again on every colour change while the fragment is started, through the
        // observer held by the restarter.
        applyToolbarColors();
        restarter.own(RestarterUtil.attach(colors.getOnChanged(), new EventSource.Observer<BeekeeperColors>() {
            @Override
            public void on(BeekeeperColors beekeeperColors) {
                applyToolbarColors();
            }
        }));
        toolbar.setOnMenuItemClickListener(new android.support.v7.widget.Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Clicks in the own toolbar go through onOptionsItemSelected, so subclasses handle
                // items the same way with either kind of menu.
                return onOptionsItemSelected(item);
            }
        });
        // The toolbar menu is built once here; invalidateOptionsMenu clears it and builds it
        // again.
        onCreateOptionsMenu(toolbar.getMenu());
        if (title != null) {
            toolbar.setTitle(title);
        }
    }

    private void applyToolbarColors() {
        toolbar.setBackgroundColor(getToolbarBackgroundColor());
        toolbar.setForegroundColor(colors.getMainContrast());
    }

    /**
     * Gives the view (a tab's own app bar) the main colour again whenever the tenant's colours
     * change.
     */
    protected void followMainColor(final View view) {
        restarter.own(RestarterUtil.attach(colors.getOnChanged(), new EventSource.Observer<BeekeeperColors>() {
            @Override
            public void on(BeekeeperColors beekeeperColors) {
                view.setBackgroundColor(colors.getMain());
            }
        }));
    }

    /**
     * Background of the fragment's own toolbar.
     */
    int getToolbarBackgroundColor() {
        // Package-private, so only subclasses in this package can override it; applyToolbarColors
        // reads it on every colour change.
        return colors.getMain();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only reached for fragments without an own toolbar, whose menu lives in the activity.
        onCreateOptionsMenu(menu);
    }

    /**
     * Fills the menu of the fragment's toolbar, or of the activity when there is no toolbar.
     */
    public void onCreateOptionsMenu(Menu menu) {
        // nothing by default
    }

    /**
     * Inflates into the toolbar's menu, which tints itself, or into the activity's menu, whose
     * icons are tinted here.
     */
    protected void inflateMenu(Menu menu, @MenuRes int menuRes) {
        if (toolbar != null && menu == toolbar.getMenu()) {
            toolbar.inflateMenu(menuRes);
        } else {
            // The loop tints every item in the menu, including items already added by the activity
            // or by other fragments.
            getActivity().getMenuInflater().inflate(menuRes, menu);
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getIcon() != null) {
                    menu.getItem(i).getIcon().setColorFilter(colors.getMainContrast(), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    /**
     * Builds the menu again through onCreateOptionsMenu.
     */
    protected void invalidateOptionsMenu() {
        if (toolbar != null) {
            // Cleared first, so that building the menu again does not duplicate its items.
            toolbar.getMenu().clear();
            onCreateOptionsMenu(toolbar.getMenu());
        } else if (getActivity() != null) {
            // The activity then calls onCreateOptionsMenu(Menu, MenuInflater) again, which
            // forwards to onCreateOptionsMenu(Menu).
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    public void setTitle(@StringRes int titleRes) {
        setTitle(getText(titleRes));
    }

    /**
     * May be called before the view exists; the title is then applied once the toolbar is there.
     */
    public void setTitle(CharSequence title) {
        // Stored before it is applied, so a toolbar created later still receives it.
        this.title = title;
        if (toolbar != null) {
            toolbar.setTitle(title);
        } else if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    public void setSubtitle(CharSequence subtitle) {
        if (toolbar != null) {
            // Unlike the title, the subtitle is not stored. Without any toolbar it goes to the
            // activity's toolbar if that is a BaseActivity with one, and otherwise nowhere.
            toolbar.setSubtitle(subtitle);
        } else if (getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).getToolbar() != null) {
            ((BaseActivity) getActivity()).getToolbar().setSubtitle(subtitle);
        }
    }

    /**
     * The fragment's view; throws when it has none (before onCreateView or after onDestroyView).
     */
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " has no view.");
        }
        return view;
    }

    public RequestManager getGlide() {
        // Glide.with(this) ties the requests to this fragment's lifecycle.
        return Glide.with(this);
    }

    protected void showLoading() {
        // loadingView is null before inflateView, after onDestroyView, and in fragments that do
        // not use inflateView; the call then does nothing.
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
        // Without a view, the message is dropped.
        if (getView() != null) {
            SnackbarUtil.show(getView(), messageRes);
        }
    }

    protected void showSnackbar(CharSequence message) {
        if (getView() != null) {
            SnackbarUtil.show(getView(), message);
        }
    }

    protected void showSoftKeyboard(View view) {
        SoftKeyboard.show(getContext(), view);
    }

    protected void hideSoftKeyboard() {
        // The keyboard is hidden from the focused view when there is one, and otherwise from the
        // fragment's view; with neither, nothing happens.
        if (getActivity() != null && getActivity().getCurrentFocus() != null) {
            SoftKeyboard.hide(getContext(), getActivity().getCurrentFocus());
        } else if (getView() != null) {
            SoftKeyboard.hide(getContext(), getView());
        }
    }

    /**
     * Intents emitted by the source are started while the fragment is started.
     */
    protected void registerIntentSource(EventSource<Intent> intentSource) {
        restarter.own(RestarterUtil.attach(intentSource, new EventSource.Observer<Intent>() {
            @Override
            public void on(Intent intent) {
                startActivity(intent);
            }
        }));
    }

    /**
     * Reports a failure of the action through the error handler, without a message of its own.
     */
    protected void handleActionPromise(Promise<?, BeekeeperServiceException, Void> promise) {
        handleActionPromise(promise, 0);
    }

    protected void handleActionPromise(Promise<?, BeekeeperServiceException, Void> promise, @StringRes final int errorMessageId) {
        // Only failure is handled here; success is left to the caller's own callbacks.
        promise.fail(new FailCallback<BeekeeperServiceException>() {
            @Override
            public void onFail(BeekeeperServiceException error) {
                errorHandler.handle(error, errorMessageId);
            }
        });
    }

    /**
     * Blocks the screen with the activity's progress dialog until the promise settles.
     */
    protected void handleBlockingAction(Promise<?, ?, ?> promise) {
        final Activity activity = getActivity();
        // In other activities the promise runs without blocking the screen.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).handleBlockingAction(promise);
        }
    }

    protected boolean isBlockingActionInProgress() {
        final Activity activity = getActivity();
        // False when the host is not a BaseActivity.
        return activity instanceof BaseActivity && ((BaseActivity) activity).isBlockingActionInProgress();
    }

    /**
     * Called by the hosting activity on back; true means the fragment consumed it.
     */
    public boolean handleBackPressed() {
        // By default the back press is not consumed, so the activity handles it.
        return false;
    }

    protected void setResult(int resultCode) {
        if (getActivity() != null) {
            getActivity().setResult(resultCode);
        }
    }

    protected void setResult(int resultCode, Intent data) {
        if (getActivity() != null) {
            getActivity().setResult(resultCode, data);
        }
    }

    /**
     * Closes the hosting activity.
     */
    protected void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaches everything the restarter owns for the started period.
        restarter.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Detaches the restarter's observers, so colour updates and intent starts stop while the
        // fragment is stopped.
        restarter.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment does not hold the old view; from now on, setTitle goes to the
        // activity until a new view is inflated.
        toolbar = null;
        loadingView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks a real destroy, unlike a detach of a retained fragment.
        destroyed = true;
    }

    /**
     * What the fragment owns and its bound views are released only here, after the subclasses'
     * onDestroy, which may still use them (ConversationFragment saves its draft from the message
     * bar and reads its conversation there). A retained fragment detached for a new screen
     * without being destroyed keeps what it owns.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // A detach without a preceding onDestroy keeps the destroyer's objects, including the
        // handler.
        if (destroyed) {
            destroyer.destroy();
        }
        // The unbinder is null when inflateView never ran; it is set to null afterwards so a later
        // detach does not unbind twice.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
