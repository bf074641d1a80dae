/*
 * Lists user profiles in the endless list, with an optional search box in the options menu that
 * reloads as the user types. Subclasses turn on search and current-user exclusion by overriding
 * isSearchable and isCurrentUserExcluded. Typed text goes through setSearchQuery into queryString.
 * loadProfiles, run at once on submit or through the delayed loadQuery runnable after each
 * keystroke, swaps the wrapped data when the query changed and resets the iterator. The base
 * class's adapter and iterator keep the same ListDataWrapper, so a new query replaces its data
 * instead of creating new items.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.data.ListDataWrapper;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.model.Profile;
import ch.beekeeper.sdk.core.model.User;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.activities.ProfileActivity;
import ch.beekeeper.sdk.ui.adapters.ListDataAdapter;
import ch.beekeeper.sdk.ui.adapters.ProfileAdapter;
import ch.beekeeper.sdk.ui.adapters.clicklisteners.OnItemClickListener;
import ch.beekeeper.sdk.ui.controllers.AbstractController;
import ch.beekeeper.sdk.ui.controllers.ProfileController;
import ch.beekeeper.sdk.ui.controllers.UserController;
import ch.beekeeper.sdk.ui.utils.RestarterUtil;

import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

public abstract class BaseProfilesFragment extends BaseListFragment<Profile> {

    /**
     * Argument key for the initial search text; read only when the fragment is searchable.
     */
    static final String ARG_INITIAL_SEARCH = "search";
    /**
     * Delay in milliseconds after the last keystroke before the search runs.
     */
    private static final int SEARCH_DELAY = 700;
    /**
     * Same instance the base class uses, kept here with its ProfileAdapter type.
     */
    protected ProfileAdapter adapter;
    private UserController userController;
    protected ProfileController profileController;
    private ListDataWrapper<Profile> profiles;
    private SearchView searchView;
    private String queryString;
    /**
     * Query whose data was last loaded; starts null, matching an empty search.
     */
    private String previousQueryString;
    private Runnable loadQuery = new Runnable() {
        @Override
        public void run() {
            loadProfiles();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedState) {
        // super.onCreate has already called createItems with queryString still null; the initial
        // search is applied afterwards by posting loadQuery.
        super.onCreate(savedState);
        if (isSearchable()) {
            if (getArguments() != null) {
                queryString = getArguments().getString(ARG_INITIAL_SEARCH);
                if (loadQuery != null) {
                    handler.post(loadQuery);
                }
            }
            // Connectivity changes show or hide the search box.
            restarter.own(RestarterUtil.attach(network.getConnectivityChangeSource(), new EventSource.Observer<Boolean>() {
                @Override
                public void on(Boolean input) {
                    updateSearchbarVisibility();
                }
            }));
        }
    }

    @Override
    protected AbstractController createController() {
        // userController exists only when the current user is excluded, and getProfiles checks the
        // same method, so an override must keep returning the same value.
        if (isCurrentUserExcluded()) {
            userController = destroyer.own(new UserController(getContext()));
        }
        profileController = new ProfileController(getContext());
        return profileController;
    }

    @Override
    protected ListData<Profile> createItems() {
        // A wrapper is used so loadProfiles can later swap the inner data through setData.
        profiles = new ListDataWrapper<>(getProfiles(queryString));
        return profiles;
    }

    protected ListData<Profile> getProfiles(@Nullable String queryString) {
        // If the current user is not available, the list falls back to the unfiltered query, which
        // includes them.
        if (isCurrentUserExcluded()) {
            SingleItemData<User> user = userController.getCurrentUser();
            if (user.hasItem()) {
                return profileController.getProfiles(queryString, user.getItem().getName());
            }
        }
        return profileController.getProfiles(queryString);
    }

    @Override
    protected ListDataAdapter<Profile> createAdapter() {
        // Kept in a typed field for setupClickListeners, which base onCreate calls after
        // createAdapter.
        adapter = new ProfileAdapter(getContext(), getGlide());
        return adapter;
    }

    @Override
    protected View createEmptyMarker(View parent) {
        TextView emptyMarker = (TextView) super.createEmptyMarker(parent);
        // Searchable lists show the no-results text instead of the layout's default empty text.
        if (emptyMarker != null && isSearchable()) {
            emptyMarker.setText(R.string.status_no_results);
        }
        return emptyMarker;
    }

    @Override
    protected void setupClickListeners() {
        adapter.setOnItemClickListener(new OnItemClickListener<Profile>() {
            @Override
            public void onItemClicked(Profile user) {
                onUserClicked(user);
            }
        });
    }

    void onUserClicked(Profile user) {
        Intent intent = new ProfileActivity.IntentBuilder(getContext(), user.getProfile()).build();
        startActivity(intent);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.base_profiles_fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        if (isSearchable()) {
            inflateMenu(menu, R.menu.user_search);
            initSearchView(menu);
        }
    }

    protected void initSearchView(Menu menu) {
        MenuItem searchBtn = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchBtn);

        // Restores the current query, either initial or typed before the menu was rebuilt, into
        // the box without submitting it, and opens the box.
        if (queryString != null) {
            searchView.setQuery(queryString, false);
            searchView.setIconified(false);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                hideSoftKeyboard();
                // Submitting cancels any pending delayed load and loads right away.
                handler.removeCallbacks(loadQuery);
                setSearchQuery(query);
                loadProfiles();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Debounces typing: with "a", "an", "ann" each typed within 700 ms of the last,
                // the first two pending loads are removed and only "ann" loads, 700 ms after the
                // last key.
                handler.removeCallbacks(loadQuery);
                setSearchQuery(newText);
                handler.postDelayed(loadQuery, SEARCH_DELAY);
                return true;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onSearchFocusChanged(hasFocus);
            }
        });

        updateSearchbarVisibility();
    }

    private void setSearchQuery(String query) {
        // Empty text is stored as null so that clearing the box matches the initial state;
        // TextUtils.equals would treat "" and null as different and swap the data again.
        queryString = TextUtils.isEmpty(query) ? null : query;
    }

    @Override
    public boolean handleBackPressed() {
        // Back first collapses an open search box and consumes the press.
        if (searchView != null && !searchView.isIconified()) {
            clearSearchQuery();
            searchView.setIconified(true);
            return true;
        }
        return super.handleBackPressed();
    }

    protected void clearSearchQuery() {
        // Setting empty text goes through the text-change listener, which sets queryString to null
        // and schedules a reload.
        if (!TextUtils.isEmpty(searchView.getQuery())) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }
    }

    private void loadProfiles() {
        boolean reloadAfter = false;
        // Only a changed query swaps the data; the same query just resets the iterator.
        if (!TextUtils.equals(previousQueryString, queryString)) {
            previousQueryString = queryString;
            profiles.setData(getProfiles(queryString));
            // If a load was already running when the data was swapped, another load is posted
            // after this reset finishes. On that second run the query equals previousQueryString,
            // so it only resets.
            reloadAfter = loadingIndicator.isInProgress();
        }
        Promise promise = getIterator().reset();
        if (reloadAfter) {
            promise.done(new DoneCallback() {
                @Override
                public void onDone(Object result) {
                    handler.removeCallbacks(loadQuery);
                    handler.post(loadQuery);
                }
            });
        }
    }

    protected void onSearchFocusChanged(boolean hasFocus) {
        // Collapses the box when it loses focus while empty.
        if (!hasFocus && searchView.getQuery().length() == 0) {
            searchView.setIconified(true);
        }
    }

    private void updateSearchbarVisibility() {
        // the search view only exists once the options menu has been created
        if (searchView != null) {
            // Search is hidden while offline.
            searchView.setVisibility(network.isOnline() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hook, off by default; when true the current user is filtered out by name.
     */
    protected boolean isCurrentUserExcluded() {
        return false;
    }

    /**
     * Hook, off by default; enables the search menu, initial query and no-results text.
     */
    protected boolean isSearchable() {
        return false;
    }

}
