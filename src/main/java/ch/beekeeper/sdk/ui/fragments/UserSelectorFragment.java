/*
 * newInstance stores an optional title and a starting search in the arguments. onCreate applies
 * the title when it is present. A click on a user finishes with RESULT_OK and, as extras under
 * UserSelectorActivity's keys, the user's id, name and display name plus the starting search. The
 * list shows an alphabet and is searchable.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import ch.beekeeper.sdk.core.model.Profile;
import ch.beekeeper.sdk.ui.activities.UserSelectorActivity;

/**
 * Searchable user list for picking someone to mention; the picked user goes back to the caller
 * together with the search that led to it.
 */
public class UserSelectorFragment extends BaseProfilesFragment {

    private static final String ARG_TITLE = "title";

    public static UserSelectorFragment newInstance(@Nullable String title, @Nullable String search) {
        UserSelectorFragment fragment = new UserSelectorFragment();

        Bundle args = new Bundle();
        // A null title is stored as it is; onCreate then skips setTitle.
        args.putString(ARG_TITLE, title);
        // Read by BaseProfilesFragment as the initial search.
        args.putString(ARG_INITIAL_SEARCH, search);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedState) {
        super.onCreate(savedState);
        // Relies on creation through newInstance, which always sets arguments; a null title keeps
        // whatever title the base class sets.
        String title = getArguments().getString(ARG_TITLE);
        if (title != null) {
            setTitle(title);
        }
    }

    @Override
    void onUserClicked(Profile user) {
        Intent data = new Intent();
        data.putExtra(UserSelectorActivity.EXTRA_USER_ID, user.getId());
        data.putExtra(UserSelectorActivity.EXTRA_USER_NAME, user.getName());
        data.putExtra(UserSelectorActivity.EXTRA_DISPLAY_NAME, user.getDisplayName());
        // The caller replaces the typed search with the mention.
        data.putExtra(UserSelectorActivity.EXTRA_SEARCH, getArguments().getString(ARG_INITIAL_SEARCH));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void setupAdapter() {
        adapter.showAlphabet(true);
    }

    @Override
    protected boolean isSearchable() {
        return true;
    }
}
