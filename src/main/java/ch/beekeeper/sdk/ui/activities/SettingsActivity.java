/*
 * Settings screen with two buttons, one that opens notification settings and one that opens a
 * password change dialog. onCreate creates a UserController and fetches the current user's data
 * holder. On each onResume the user is refreshed if the controller reports it stale, and the
 * password button is shown only when the feature flags allow editing the password. The password
 * dialog opens only once the user data is present and the activity is not finishing.
 */
package ch.beekeeper.sdk.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.model.User;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.controllers.UserController;
import ch.beekeeper.sdk.ui.customviews.IconButton;
import ch.beekeeper.sdk.ui.dialogs.PasswordDialog;

public class SettingsActivity extends BaseActivity {

    private IconButton changePasswordButton;
    private IconButton notificationSettingsButton;

    private UserController userController;
    private SingleItemData<User> user;

    public static class IntentBuilder {

        private final Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, SettingsActivity.class);
        }

        public Intent build() {
            return intent;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        setTitle(R.string.title_settings);

        // The controller is passed through destroyer.own, which hands it back for use here.
        userController = destroyer.own(new UserController(getContext()));
        // The holder can still be empty at this point; loadUser in onResume fills or refreshes it.
        user = userController.getCurrentUser();

        changePasswordButton = (IconButton) findViewById(R.id.change_password_button);
        notificationSettingsButton = (IconButton) findViewById(R.id.notification_settings_button);

        setupOnClickListeners();
    }

    private void setupOnClickListeners() {
        notificationSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotificationSettings();
            }
        });
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordChangeDialog();
            }
        });
    }

    private void showNotificationSettings() {
        final Intent intent = new NotificationSettingsActivity.IntentBuilder(this).build();
        startActivity(intent);
    }

    private void showPasswordChangeDialog() {
        // No dialog opens before the user has loaded. A finishing activity is also skipped,
        // because its window is being torn down and cannot host a dialog.
        if (!user.hasItem()) {
            return;
        }
        if (isFinishing()) {
            return;
        }

        PasswordDialog.build(getBaseView(), userController, credentials.getDomainName()).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadUser();
        // The flag is checked again on every resume, so a changed feature flag takes effect when
        // the user comes back to this screen.
        changePasswordButton.setVisibility(preferences.getFeatureFlags().canEditPassword() ? View.VISIBLE : View.GONE);
    }

    private void loadUser() {
        // An update is requested only when the controller says the held user needs one, which
        // avoids a reload on every resume.
        if (userController.shouldUpdate(user)) {
            userController.update(user);
        }
    }

    @Override
    protected void applyThemeColors() {
        super.applyThemeColors();
        notificationSettingsButton.setIconColor(colors.getLink());
        changePasswordButton.setIconColor(colors.getLink());
    }

    /**
     * Static so that callers can read the enter animation before an instance exists; it pairs with
     * the bottom slide-out in getTransitionOut.
     */
    public static int getTransitionIn() {
        return R.anim.slide_in_bottom;
    }

    @Override
    public int getTransitionOut() {
        return R.anim.slide_out_bottom;
    }

}
