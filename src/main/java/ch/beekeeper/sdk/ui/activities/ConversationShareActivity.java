/*
 * Presents a tabbed sharing screen in which a ViewPager fed by ConversationShareTabAdapter drives
 * a TabLayout whose tabs carry themed custom views. Selecting a page marks which tab view is
 * active and sets the toolbar title from the adapter. applyThemeColors tints the tab bar and the
 * app bar from the theme colors. Bound view ids come from the cellpack R class, while the layout
 * and drawables come from the sdk ui R class.
 */
package ch.beekeeper.sdk.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.ui.adapters.ConversationShareTabAdapter;
import ch.beekeeper.sdk.ui.customviews.ThemedTabView;

public class ConversationShareActivity extends BaseActivity {

    public static final String EXTRA_CONVERSATION_ID = "ch.beekeeper.sdk.ui.activities.ConversationShareActivity.conversation_id";
    public static final String EXTRA_PROFILE = "ch.beekeeper.sdk.ui.activities.ConversationShareActivity.profile";

    @BindView(R.id.tab_layout)
    protected TabLayout tabLayout;
    @BindView(R.id.viewpager)
    protected ViewPager viewPager;
    @BindView(R.id.app_bar)
    protected AppBarLayout appBar;
    private ConversationShareTabAdapter adapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupTabs uses the bound tabLayout and viewPager, so it must run after the content view
        // is set.
        setContentView(ch.beekeeper.sdk.ui.R.layout.conversation_share_activity);

        setupTabs();
    }

    private void setupTabs() {
        adapter = new ConversationShareTabAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // setupWithViewPager creates the tabs from the adapter, so custom views can only be
        // attached afterwards. getTabAt(i) is expected to be non-null for each adapter position.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < adapter.getCount(); i++) {
            final ThemedTabView tabView = new ThemedTabView(getContext(), adapter.getTabIcon(i));
            tabLayout.getTabAt(i).setCustomView(tabView);
        }

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                updateTabViews();
            }
        });

        // onPageSelected does not fire for the initial page, so the first active state and title
        // are applied here directly.
        updateTabViews();
    }

    private void updateTabViews() {
        final int currentTabPosition = viewPager.getCurrentItem();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Exactly one tab view is marked active: the one at the pager's current position.
            getTabView(i).setActive(i == currentTabPosition);
        }
        setTitle(adapter.getTitleResource(currentTabPosition));
    }

    private ThemedTabView getTabView(final int position) {
        return (ThemedTabView) tabLayout.getTabAt(position).getCustomView();
    }

    @Override
    protected void applyThemeColors() {
        super.applyThemeColors();

        tabLayout.setSelectedTabIndicatorColor(colors.getMainContrast());
        // A black contrast color picks the black tab bar background; any other value picks the
        // white one.
        tabLayout.setBackgroundResource(colors.getMainContrast() == Color.BLACK ? ch.beekeeper.sdk.ui.R.drawable.tab_bar_background_black : ch.beekeeper.sdk.ui.R.drawable.tab_bar_background_white);
        appBar.setBackgroundColor(colors.getMain());
    }

    @Override
    protected int getHomeIconType() {
        return 1;
    }

    public static class IntentBuilder {

        private final Intent intent;

        public IntentBuilder(final Context context) {
            intent = new Intent(context, ConversationShareActivity.class);
        }

        public Intent build() {
            return intent;
        }
    }
}
