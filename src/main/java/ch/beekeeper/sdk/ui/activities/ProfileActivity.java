/*
 * Shows one profile, the viewer's own or another one found by name, and keeps it up to date.
 * onCreate fixes which kind it is from the extras, and each onResume either sets up the
 * SingleItemData for the profile name or refreshes data already set up. Its change listener
 * redraws the views and rebuilds the menu. Own profiles find their name through UserController, so
 * a renamed profile is set up again. The menu shows edit for one's own profile, and a QR
 * onboarding item for a profile the viewer manages.
 */
package ch.beekeeper.sdk.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.core.model.Field;
import ch.beekeeper.sdk.core.model.Profile;
import ch.beekeeper.sdk.core.model.User;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.controllers.ProfileController;
import ch.beekeeper.sdk.ui.controllers.UserController;
import ch.beekeeper.sdk.ui.customviews.AvatarView;
import ch.beekeeper.sdk.ui.customviews.ProfileFieldView;

import java.util.List;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.DoneCallback;
import org.jdeferred.Promise;

/**
 * Shows a profile: avatar, names and the fields it has a value for. Someone else's profile offers
 * to start a chat with them, and one the viewer manages its onboarding QR code; one's own profile
 * offers to edit it. Without a profile name the current user's profile is shown.
 */
public class ProfileActivity extends BaseActivity {

    private static final String EXTRA_PROFILE_NAME = "ch.beekeeper.sdk.ui.activities.ProfileActivity.profileName";

    /**
     * Menu item ids local to this screen, matched in onOptionsItemSelected.
     */
    private static final int MENU_EDIT = 1;
    private static final int MENU_QR_ONBOARDING = 2;

    private AvatarView avatarView;
    private TextView displayNameView;
    private TextView displayNameExtensionView;
    private View sendMessageButton;
    private ViewGroup fieldsContainer;

    private ProfileController profileController;
    private UserController userController;

    /**
     * Null until known; for one's own profile it is read from the current user.
     */
    @Nullable private String profileName;
    /**
     * Starts true only without a profile name; updateViews also sets it once a loaded profile
     * turns out to be the viewer's own.
     */
    private boolean ownProfile;
    /**
     * Null until setupProfile has run; after that, the other methods read it.
     */
    @Nullable private SingleItemData<Profile> profile;

    public static class IntentBuilder {

        private final Intent intent;

        /**
         * Opens the current user's own profile.
         */
        public IntentBuilder(Context context) {
            intent = new Intent(context, ProfileActivity.class);
        }

        public IntentBuilder(Context context, String profileName) {
            this(context);
            intent.putExtra(EXTRA_PROFILE_NAME, profileName);
        }

        public Intent build() {
            return intent;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setTitle(R.string.title_profile);

        avatarView = (AvatarView) findViewById(R.id.profile_avatar);
        displayNameView = (TextView) findViewById(R.id.profile_display_name);
        displayNameExtensionView = (TextView) findViewById(R.id.profile_display_name_extension);
        sendMessageButton = findViewById(R.id.profile_send_message);
        fieldsContainer = (ViewGroup) findViewById(R.id.profile_fields);

        // Both controllers are handed to destroyer together with the activity.
        profileController = destroyer.own(new ProfileController(getContext()));
        userController = destroyer.own(new UserController(getContext()));

        profileName = getExtras().getString(EXTRA_PROFILE_NAME);
        ownProfile = profileName == null;

        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startConversation();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every return, e.g. after editing one's own profile, which may rename it.
        if (ownProfile) {
            loadOwnProfileName();
        } else if (profile != null) {
            loadProfile();
        } else {
            setupProfile();
        }
    }

    /**
     * The own profile's name comes from the current user, fetched first when it is not stored yet;
     * the profile shown is set up again when that name has changed.
     */
    private void loadOwnProfileName() {
        final SingleItemData<User> user = userController.getCurrentUser();
        User current = user.getItem();
        // Same name and a profile already set up: only a refresh is needed. A different name means
        // the profile was renamed, so it is set up afresh.
        if (current != null && profile != null && current.getProfile().equals(profileName)) {
            loadProfile();
        } else if (current != null) {
            profileName = current.getProfile();
            setupProfile();
        } else {
            Promise<Boolean, BeekeeperServiceException, Void> promise = userController.update(user)
                    .done(new DoneCallback<Boolean>() {
                        @Override
                        public void onDone(Boolean result) {
                            // The callback may run after a later resume has already found the
                            // name, or after the screen is closing, so it sets up only if the name
                            // is still unknown.
                            if (profileName == null && user.hasItem() && !isFinishing()) {
                                profileName = user.getItem().getProfile();
                                setupProfile();
                            }
                        }
                    });
            // A failed fetch is reported through handleActionPromise with the profile load
            // message.
            handleActionPromise(promise, R.string.error_failed_to_load_profile);
        }
    }

    private void setupProfile() {
        profile = profileController.getProfile(profileName);
        profile.addChangeListener(new DataChangedListener() {
            @Override
            public void dataChanged() {
                updateViews();
            }
        });
        // Draws stored data at once, before the server answers.
        updateViews();
        loadProfile();
    }

    private void loadProfile() {
        // A stored but incomplete profile (from a list) is shown at once and completed from the
        // server.
        if (profileController.shouldUpdate(profile) || !profile.hasItem() || !profile.getItem().isComplete()) {
            if (!profile.hasItem()) {
                // The spinner shows only when there is nothing to draw yet; a stored profile
                // refreshes quietly.
                showLoading();
            }
            Promise<Boolean, BeekeeperServiceException, Void> promise = profileController.update(profile);
            promise.always(new AlwaysCallback<Boolean, BeekeeperServiceException>() {
                @Override
                public void onAlways(Promise.State state, Boolean resolved, BeekeeperServiceException rejected) {
                    // Runs on success and on failure alike, so the spinner never stays on screen.
                    hideLoading();
                }
            });
            handleActionPromise(promise, R.string.error_failed_to_load_profile);
        }
    }

    private void updateViews() {
        // Change events can arrive after the screen starts closing; they are ignored then.
        if (profile == null || !profile.hasItem() || isFinishing()) {
            return;
        }
        Profile item = profile.getItem();
        // Latches to true: a later item never makes an own profile foreign again.
        ownProfile = ownProfile || item.isMe();

        setTitle(item.getDisplayName());
        avatarView.setAvatarUrl(item.getAvatar(), getGlide());
        displayNameView.setText(item.getDisplayName());
        displayNameExtensionView.setText(item.getDisplayNameExtension());
        displayNameExtensionView.setVisibility(TextUtils.isEmpty(item.getDisplayNameExtension()) ? View.GONE : View.VISIBLE);
        sendMessageButton.setVisibility(ownProfile ? View.GONE : View.VISIBLE);

        updateFields(item.getCustomFields());
        // The edit and QR items depend on the loaded item, so the menu is rebuilt on each change.
        supportInvalidateOptionsMenu();
    }

    /**
     * Field views are reused by position; views beyond the current fields are removed.
     */
    @SuppressWarnings("unchecked")
    private void updateFields(List fields) {
        // The fields arrive as a raw List and are cast unchecked to Field.
        List<Field> customFields = (List<Field>) fields;
        int count = customFields == null ? 0 : customFields.size();
        for (int i = 0; i < count; i++) {
            ProfileFieldView fieldView;
            if (i < fieldsContainer.getChildCount()) {
                fieldView = (ProfileFieldView) fieldsContainer.getChildAt(i);
            } else {
                fieldView = new ProfileFieldView(getContext());
                fieldsContainer.addView(fieldView);
            }
            fieldView.setField(customFields.get(i), false);
        }
        if (fieldsContainer.getChildCount() > count) {
            // E.g. with 5 views and 3 fields, views 0 to 2 are reused and 2 views are removed from
            // index 3; a null list removes them all.
            fieldsContainer.removeViews(count, fieldsContainer.getChildCount() - count);
        }
    }

    private void startConversation() {
        // The button does nothing until the profile is loaded.
        if (profile != null && profile.hasItem()) {
            // Uses the name from the loaded item, not the extra, so it also works for profiles
            // found through the current user.
            Intent intent = new ConversationActivity.IntentBuilder(getContext(), profile.getItem().getName()).build();
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Before the profile has loaded, no item is added; updateViews rebuilds the menu later.
        if (ownProfile && profile != null && profile.hasItem()) {
            menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, R.string.btn_edit)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else if (profile != null && profile.hasItem() && profile.getItem().isManagedByMe()) {
            menu.add(Menu.NONE, MENU_QR_ONBOARDING, Menu.NONE, R.string.btn_qr_onboarding);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_EDIT) {
            startActivity(new ProfileEditorActivity.IntentBuilder(getContext()).build());
            return true;
        } else if (item.getItemId() == MENU_QR_ONBOARDING) {
            // The analytics event is sent before the QR screen opens, using the name this screen
            // was given.
            analytics.trackAdminQrCodeLogin();
            startActivity(new QrOnboardingActivity.IntentBuilder(getContext(), profileName).build());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
