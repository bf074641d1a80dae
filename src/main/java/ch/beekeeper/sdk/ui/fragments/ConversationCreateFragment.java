/*
 * Turns the profile list of the base fragment into a picker for a new conversation. Tapping a
 * profile returns it to the hosting activity as an OK result and closes it. An optional header
 * button launches group creation, whose group id is passed back the same way. The header appears
 * only when the feature flags allow group chats, and it is dropped while search has focus. The
 * list is kept from createList so the focus handler can read its scroll offset.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.beekeeper.sdk.core.model.Profile;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.activities.GroupConversationCreateActivity;
import ch.beekeeper.sdk.ui.adapters.clicklisteners.OnItemClickListener;
import ch.beekeeper.sdk.ui.customviews.IconButton;

public class ConversationCreateFragment extends BaseProfilesFragment {

    /**
     * Request code that matches the group creation launch to its result in onActivityResult.
     */
    private static final int RESULT_CREATE_GROUP = 4;

    private View header;
    private RecyclerView list;
    private IconButton createGroupButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup baseView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        baseView.setBackgroundColor(getResources().getColor(R.color.cell_background));
        // The header is inflated but not attached here; the adapter shows it only once it is set
        // as the header view.
        header = inflater.inflate(R.layout.conversation_create_header, baseView, false);

        createGroupButton = (IconButton) header.findViewById(R.id.create_group_button);
        createGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startGroupCreationActivity();
            }
        });
        createGroupButton.setIconColor(colors.getLink());
        // Attaches the header only when the feature flags allow group chats.
        attachCreateGroupButton();


        return baseView;
    }

    private void attachCreateGroupButton() {
        if (preferences.getFeatureFlags().canCreateGroupChat()) {
            adapter.setHeaderView(header);
        }
    }

    private void startGroupCreationActivity() {
        final Intent intent = new GroupConversationCreateActivity.IntentBuilder(getContext()).build();
        startActivityForResult(intent, RESULT_CREATE_GROUP);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Other request codes and results that are not OK fall through, so this screen stays open.
        if (requestCode == RESULT_CREATE_GROUP && resultCode == Activity.RESULT_OK) {
            final Intent intent = new Intent();
            // Moves the group id from the group activity's key to this screen's key before
            // returning it.
            intent.putExtra("ch.beekeeper.sdk.ui.activities.ConversationCreateActivity.groupId", data.getExtras().getInt("ch.beekeeper.sdk.ui.activities.GroupConversationCreateActivity.groupId"));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    @NonNull
    protected RecyclerView createList(final View parent) {
        list = super.createList(parent);
        return list;
    }

    @Override
    protected void setupClickListeners() {
        adapter.setOnItemClickListener(new OnItemClickListener<Profile>() {
            @Override
            public void onItemClicked(final Profile user) {
                onUserClicked(user);
            }
        });
    }

    @Override
    protected void onUserClicked(final Profile user) {
        analytics.trackConversationCreatedWithUserId(user.getId());

        final Intent intent = new Intent();
        intent.putExtra("ch.beekeeper.sdk.ui.activities.ConversationCreateActivity.profile", user.getProfile());
        setResult(Activity.RESULT_OK, intent);
        finish();
        // Hides the keyboard after finish, since the search field may still hold focus.
        hideSoftKeyboard();
    }

    @Override
    protected void onSearchFocusChanged(final boolean hasFocus) {
        super.onSearchFocusChanged(hasFocus);
        if (hasFocus) {
            // Removes the create-group header while searching.
            adapter.setHeaderView(null);
        } else {
            attachCreateGroupButton();
            // With the header back, this scrolls to the first row only when the list reports a
            // vertical offset of zero.
            if (list.computeVerticalScrollOffset() == 0) {
                list.scrollToPosition(0);
            }
        }
    }

    @Override
    protected void setupAdapter() {
        // Shows the alphabet index next to the profile list.
        adapter.showAlphabet(true);
    }

    @Override
    protected boolean isSearchable() {
        return true;
    }

    @Override
    protected boolean isCurrentUserExcluded() {
        return true;
    }

    public static ConversationCreateFragment newInstance() {
        return new ConversationCreateFragment();
    }
}
