/*
 * Lets the user edit a list of poll options and returns the non-empty ones. The options list is
 * shared with PollAdapter, which edits it in place, and onSaveInstanceState writes it back into
 * the saved state. Only the done menu item sets a result, RESULT_OK with the filtered options; any
 * other exit leaves the caller without a result.
 */
package ch.beekeeper.sdk.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import ch.beekeeper.sdk.core.model.PollOption;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.adapters.PollAdapter;
import ch.beekeeper.sdk.ui.utils.PollUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the poll options of the post composer. It starts with the given options and, on done,
 * returns the options that have a text under EXTRA_OPTIONS (a PollUtils bundle); no options left
 * means no poll. Closing it any other way changes nothing.
 */
public class PollEditorActivity extends BaseActivity {

    /**
     * The options, as a PollUtils bundle, both in the starting intent and in the result.
     */
    public static final String EXTRA_OPTIONS = "ch.beekeeper.sdk.ui.activities.PollEditorActivity.options";

    /**
     * Value returned from getHomeIconType for this screen.
     */
    private static final int HOME_ICON_CLOSE = 1;

    /**
     * Always a mutable ArrayList once onCreate has run; the same instance is passed to the
     * adapter, so it sees every edit.
     */
    private List<PollOption> options;

    public static class IntentBuilder {

        private final Intent intent;

        public IntentBuilder(Context context, @NonNull List<PollOption> options) {
            intent = new Intent(context, PollEditorActivity.class);
            intent.putExtra(EXTRA_OPTIONS, PollUtils.toBundle(options));
        }

        public Intent build() {
            return intent;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll_editor);
        setTitle(R.string.title_poll_editor);

        // The edits made so far survive a recreation; PollUtils gives an immutable list when the
        // bundle is empty, while the adapter edits the list in place.
        Bundle optionsBundle = savedInstanceState != null
                ? savedInstanceState.getBundle(EXTRA_OPTIONS)
                : getExtras().getBundle(EXTRA_OPTIONS);
        options = new ArrayList<>();
        if (optionsBundle != null) {
            options.addAll(PollUtils.fromBundle(optionsBundle));
        }

        RecyclerView optionsView = (RecyclerView) findViewById(R.id.poll_editor_options);
        optionsView.setLayoutManager(new LinearLayoutManager(this));
        optionsView.setAdapter(new PollAdapter(options, this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empty rows are saved too, so the editor comes back exactly as it was left.
        outState.putBundle(EXTRA_OPTIONS, PollUtils.toBundle(options));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item id doubles as the id that onOptionsItemSelected checks.
        menu.add(Menu.NONE, R.id.poll_editor_done, Menu.NONE, R.string.btn_save)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.poll_editor_done) {
            done();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void done() {
        // A row emptied while it still has the focus is still in the list; it is not an option.
        List<PollOption> result = new ArrayList<>();
        for (PollOption option : options) {
            // E.g. rows "Yes", "" and "No" return only "Yes" and "No"; if every row is empty, the
            // caller gets an empty list.
            if (!TextUtils.isEmpty(option.getText())) {
                result.add(option);
            }
        }

        Intent data = new Intent();
        data.putExtra(EXTRA_OPTIONS, PollUtils.toBundle(result));
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected int getHomeIconType() {
        return HOME_ICON_CLOSE;
    }
}
