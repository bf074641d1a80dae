/*
 * Tab adapter for picking a share target, with two tabs: position 0 lists conversations and
 * position 1 lists users. createFragment, getTitleResource and getTabIcon all branch on the same
 * two positions, so getCount must stay at 2 to match them. Any other position throws
 * IllegalArgumentException. The fragments come from BaseTabAdapter's cache, so createFragment runs
 * only when neither the cache nor the FragmentManager already holds that tab.
 */
package ch.beekeeper.sdk.ui.adapters;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;

import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.fragments.BaseFragment;
import ch.beekeeper.sdk.ui.fragments.BaseListFragment;
import ch.beekeeper.sdk.ui.fragments.ConversationsShareFragment;
import ch.beekeeper.sdk.ui.fragments.UsersShareFragment;

public class ConversationShareTabAdapter extends BaseTabAdapter {
    public ConversationShareTabAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected BaseFragment createFragment(int position) {
        BaseListFragment fragment;
        switch (position) {
            case 0:
                fragment = ConversationsShareFragment.newInstance();
                break;
            case 1:
                fragment = UsersShareFragment.newInstance();
                break;
            default:
                throw new IllegalArgumentException("No tab fragment for position " + position);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * String resource for the title of each tab: choosing a conversation at 0 and a user at 1.
     */
    @StringRes
    public int getTitleResource(int position) {
        int title;
        switch (position) {
            case 0:
                title = R.string.title_select_conversation_for_sharing;
                break;
            case 1:
                title = R.string.title_select_user_for_sharing;
                break;
            default:
                throw new IllegalArgumentException("No title for position " + position);
        }
        return title;
    }

    /**
     * Drawable for each tab's icon, using the same numbering as the titles.
     */
    @DrawableRes
    public int getTabIcon(int position) {
        int icon;
        switch (position) {
            case 0:
                icon = R.drawable.ic_forum_black_24dp;
                break;
            case 1:
                icon = R.drawable.ic_add_message_black_24dp;
                break;
            default:
                throw new IllegalArgumentException("No title for position " + position);
        }
        return icon;
    }
}
