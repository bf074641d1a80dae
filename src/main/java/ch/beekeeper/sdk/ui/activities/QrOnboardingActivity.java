package ch.beekeeper.sdk.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.fragments.QrOnboardingFragment;

/**
 * Shows the onboarding QR code of a profile (QrOnboardingFragment) for a colleague to scan.
 */
public class QrOnboardingActivity extends BaseFragmentActivity<QrOnboardingFragment> {

    private static final String EXTRA_PROFILE_NAME = "ch.beekeeper.sdk.ui.activities.QrOnboardingActivity.profileName";

    public static class IntentBuilder {

        private final Intent intent;

        public IntentBuilder(Context context, String profileName) {
            intent = new Intent(context, QrOnboardingActivity.class);
            intent.putExtra(EXTRA_PROFILE_NAME, profileName);
        }

        public Intent build() {
            return intent;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_qr_onboarding);
    }

    /**
     * Without a profile name there is no code to show and the screen closes.
     */
    @Override
    protected QrOnboardingFragment buildFragment(Bundle extras) {
        String profileName = extras.getString(EXTRA_PROFILE_NAME);
        if (profileName == null) {
            return null;
        }
        return QrOnboardingFragment.newInstance(profileName);
    }
}
