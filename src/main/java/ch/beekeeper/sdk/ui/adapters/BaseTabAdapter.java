/*
 * Keeps one fragment per tab position for a ViewPager backed by FragmentStatePagerAdapter, with
 * subclasses supplying the tab count and how each fragment is built. getItem fills an empty slot
 * with the fragment the FragmentManager still holds under this adapter's tag for that position, or
 * else with a new one from createFragment. instantiateItem then replaces the slot with whatever
 * instance the pager really attached. So the list ends up holding the fragments on screen,
 * including ones restored after a configuration change.
 */
package ch.beekeeper.sdk.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTabAdapter extends FragmentStatePagerAdapter {
    private final FragmentManager fragmentManager;
    private final List<BaseFragment> fragments;

    public BaseTabAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;

        // getCount is called here, before the subclass constructor body runs, so subclasses must
        // return a count that needs none of their own fields. The list is pre-filled with nulls so
        // that set(position) works for every index from 0 to getCount() - 1.
        fragments = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            fragments.add(null);
        }
    }

    protected abstract BaseFragment createFragment(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Keep the instance the pager actually shows, including one restored from saved state
        Object item = super.instantiateItem(container, position);
        if (item instanceof BaseFragment) {
            fragments.set(position, (BaseFragment) item);
        }
        return item;
    }

    @Override
    public abstract int getCount();

    @Override
    public BaseFragment getItem(int position) {
        if (fragments.get(position) == null) {
            // See if the fragment manager still has the instance
            Fragment restoredFragment = fragmentManager.findFragmentByTag(makeFragmentName(position));
            if (restoredFragment != null && restoredFragment instanceof BaseFragment) {
                fragments.set(position, (BaseFragment) restoredFragment);
            } else {
                fragments.set(position, createFragment(position));
            }
        }
        return fragments.get(position);
    }

    /**
     * Calls getItem for each position in turn, so it can create fragments that were never shown.
     * The class must match exactly, so a subclass of tabClass does not count. Throws if no tab
     * matches.
     */
    public int getTabIndexByClass(Class<? extends BaseFragment> tabClass) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getClass() == tabClass) {
                return i;
            }
        }
        throw new IllegalArgumentException("No such tab fragment: " + tabClass.getName());
    }

    /**
     * The tag joins the viewpager id and the position; position 2, for example, gives
     * "android:switcher:" + R.id.viewpager + ":2".
     */
    private String makeFragmentName(int position) {
        return "android:switcher:" + R.id.viewpager + ":" + position;
    }
}
