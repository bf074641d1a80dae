/*
 * Home screen tab adapter with four tabs: streams, conversations inbox, notifications and more, at
 * positions 0 to 3. getCount returns a constant, which matters because BaseTabAdapter calls it
 * from its constructor, before this constructor's body runs. Any other position makes
 * createFragment throw IllegalArgumentException. BaseTabAdapter caches each fragment, so each tab
 * is built at most once per cache slot.
 */
package ch.beekeeper.sdk.ui.adapters;

import android.support.v4.app.FragmentManager;

import ch.beekeeper.sdk.ui.fragments.BaseFragment;
import ch.beekeeper.sdk.ui.fragments.ConversationsInboxFragment;
import ch.beekeeper.sdk.ui.fragments.MoreFragment;
import ch.beekeeper.sdk.ui.fragments.NotificationsFragment;
import ch.beekeeper.sdk.ui.fragments.StreamsFragment;

public class HomeTabAdapter extends BaseTabAdapter {
    public HomeTabAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected BaseFragment createFragment(int position) {
        BaseFragment fragment;
        switch (position) {
            case 0:
                fragment = new StreamsFragment();
                break;
            case 1:
                fragment = ConversationsInboxFragment.Companion.newInstance();
                break;
            case 2:
                fragment = new NotificationsFragment();
                break;
            case 3:
                fragment = new MoreFragment();
                break;
            default:
                throw new IllegalArgumentException("No tab fragment for position " + position);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }
}
