/*
 * Reuses the profile editor, with its own title and an explanatory message made visible, and turns
 * the back button into sending the whole task to the background.
 */
package ch.beekeeper.sdk.ui.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import ch.beekeeper.sdk.ui.R;

/**
 * The profile editor shown when required fields of the user's own profile are still empty: it
 * explains why it is shown, and cannot be left for the rest of the app before the profile is
 * saved; going back only sends the app to the background.
 */
public class MissingProfileActivity extends ProfileEditorActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_missing_profile);

        TextView messageView = (TextView) findViewById(R.id.profile_editor_message);
        messageView.setText(R.string.message_missing_profile);
        messageView.setVisibility(TextView.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Neither finishes this activity nor calls super, so no screen behind it comes back into
        // view; the task just moves to the background.
        moveTaskToBack(true);
    }
}
