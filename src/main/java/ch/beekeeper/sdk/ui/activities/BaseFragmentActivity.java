package ch.beekeeper.sdk.ui.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.fragments.BaseFragment;

/**
 * A screen showing one fragment, built from the starting intent's extras by buildFragment. The
 * fragment goes into the layout's fragment container and gets the first say on back presses.
 */
public abstract class BaseFragmentActivity<T extends BaseFragment> extends BaseActivity {

    private T fragment;

    /**
     * @return the fragment for these extras, or null when they lack what it needs; the screen
     * then closes
     */
    protected abstract T buildFragment(Bundle extras);

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());

        // After recreation the fragment manager has restored the fragment already.
        fragment = (T) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment == null) {
            fragment = buildFragment(getExtras());
            if (fragment == null) {
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    /**
     * The layout; it must have a fragment_container view for the fragment.
     */
    protected int getLayoutResource() {
        return R.layout.fragment_activity;
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
