/*
 * Runs the home screen, where a ViewPager of four tab fragments and a BottomNavigationBar are kept
 * in step in both directions. Incoming intents are routed through an IntentHandler, which calls
 * back into the Performer methods here. An intent that arrives before login validation is handled
 * once without the validated flag and kept in pendingIntent. It is then handled again with the
 * flag in onLoginValidated. The StatusController's status data drives the tab badges, announcement
 * screens and upgrade prompts through onStatusChanged. Share flows park the text or file uris in
 * fields and open a picker for a result; onActivityResult then builds the post or conversation
 * intent and clears them.
 */
package ch.beekeeper.sdk.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;

import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.core.model.Announcement;
import ch.beekeeper.sdk.core.model.Field;
import ch.beekeeper.sdk.core.model.Status;
import ch.beekeeper.sdk.core.model.Update;
import ch.beekeeper.sdk.core.model.User;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.utils.RealmUtils;
import ch.beekeeper.sdk.core.utils.gson.GsonUtil;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.adapters.HomeTabAdapter;
import ch.beekeeper.sdk.ui.controllers.StatusController;
import ch.beekeeper.sdk.ui.customviews.BottomNavigationBar;
import ch.beekeeper.sdk.ui.fragments.BaseFragment;
import ch.beekeeper.sdk.ui.fragments.ConversationsFragment;
import ch.beekeeper.sdk.ui.fragments.MoreFragment;
import ch.beekeeper.sdk.ui.fragments.NotificationsFragment;
import ch.beekeeper.sdk.ui.fragments.StreamsFragment;
import ch.beekeeper.sdk.ui.fragments.TabReselectedListener;
import ch.beekeeper.sdk.ui.pushnotifications.PlayStoreChecker;
import ch.beekeeper.sdk.ui.utils.AppUpgradeHandler;
import ch.beekeeper.sdk.ui.utils.FileDownloadUtils;
import ch.beekeeper.sdk.ui.utils.RestarterUtil;
import ch.beekeeper.sdk.ui.utils.UserWrapper;
import ch.beekeeper.sdk.ui.utils.intent.IntentHandler;
import ch.beekeeper.sdk.ui.zendesk.ZendeskBuilder;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The home screen: four tabs (streams, chats, notifications, more) switched by the bottom
 * navigation bar. Incoming intents (composer, push notification, share, links) are routed through
 * the IntentHandler once logged in; before that only login links are acted on. The status drives the
 * tab badges, announcements and app updates.
 */
public class HomeActivity extends BaseActivity implements IntentHandler.Performer, MoreFragment.TabHost {

    /**
     * Request codes for the three pickers started for a result. onActivityResult tells the answers
     * apart by these codes alone, so they must stay distinct.
     */
    private static final int REQUEST_SELECT_STREAM = 1;
    private static final int REQUEST_SELECT_CONVERSATION = 2;
    private static final int REQUEST_ANNOUNCEMENT = 3;

    /**
     * Tab ids, in the position order of HomeTabAdapter. The ids are the class names that
     * switchTab callers pass; the chats tab answers to the ConversationsFragment name.
     */
    private static final String TAB_STREAMS = StreamsFragment.class.getName();
    private static final String TAB_CONVERSATIONS = ConversationsFragment.class.getName();
    private static final String TAB_NOTIFICATIONS = NotificationsFragment.class.getName();
    private static final String TAB_MORE = MoreFragment.class.getName();
    /**
     * TABS is indexed by ViewPager position. onPageSelected and setupTabs map a position to a tab
     * id through it, so its order must match both HomeTabAdapter and the addTab calls; a mismatch
     * highlights the wrong tab in the bar.
     */
    private static final String[] TABS = {TAB_STREAMS, TAB_CONVERSATIONS, TAB_NOTIFICATIONS, TAB_MORE};

    private ViewPager viewPager;
    private BottomNavigationBar bottomNavigationBar;
    private HomeTabAdapter tabAdapter;

    private IntentHandler intentHandler;
    private AppUpgradeHandler appUpgradeHandler;
    private PlayStoreChecker playStoreChecker;
    private StatusController statusController;
    /**
     * Owned by statusController. loadStatus refreshes it, and the listener attached in onCreate
     * reruns onStatusChanged after every change.
     */
    private SingleItemData<Status> status;

    /**
     * An intent that arrived before the login was validated; it is handled once it is.
     */
    @Nullable
    private Intent pendingIntent;
    /**
     * Makes sure the delayed prompt is posted only once per activity instance, even when
     * onLoginValidated runs more than once.
     */
    private boolean playStoreChecked;

    /**
     * What is being shared while the user picks the stream or conversation to share to.
     */
    @Nullable
    private String shareText;
    @Nullable
    private List<Uri> shareFileUris;

    /**
     * The update and dismissibility of the announcement on screen, for when it asks to upgrade.
     */
    @Nullable
    private Update announcedUpdate;
    private boolean announcementDismissible;
    /**
     * Set when the announcement screen starts and cleared in onActivityResult for
     * REQUEST_ANNOUNCEMENT whatever its result. Status changes in between therefore cannot open a
     * second announcement screen.
     */
    private boolean announcementOnScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Each tab has a toolbar of its own.
        getToolbar().setVisibility(View.GONE);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);
        setupTabs();

        // The activity is passed both as the context and as the Performer whose methods the
        // handler calls back.
        intentHandler = new IntentHandler(this, this);
        // Subscribed for the whole lifetime, because a new intent may arrive while the screen is
        // stopped.
        destroyer.own(intentHandler.getIntentSource().add(new EventSource.Observer<Intent>() {
            @Override
            public void on(Intent intent) {
                startActivity(intent);
            }
        }));

        appUpgradeHandler = new AppUpgradeHandler(this);
        playStoreChecker = new PlayStoreChecker(this);

        // Downloaded files past their age limit are removed as the app starts.
        FileDownloadUtils fileDownloadUtils = new FileDownloadUtils(this);
        fileDownloadUtils.deleteOldDownloads();
        fileDownloadUtils.destroy();

        statusController = destroyer.own(new StatusController(this));
        status = statusController.getStatus();
        // Every change of the status data calls onStatusChanged, which returns early while the
        // data holds no status yet.
        restarter.own(RestarterUtil.attach(status, new DataChangedListener() {
            @Override
            public void dataChanged() {
                onStatusChanged();
            }
        }));

        // A recreated screen has handled its intent already.
        if (!isRecreated()) {
            // The intent is both kept and handled unvalidated. onLoginValidated replays it in
            // full, unless setLoginUrl has cleared it because it was a login link.
            pendingIntent = getIntent();
            intentHandler.handleIntent(getIntent(), false);
        }
    }

    private void setupTabs() {
        tabAdapter = new HomeTabAdapter(getSupportFragmentManager());
        // All tabs stay alive, so switching keeps their state and scroll position.
        viewPager.setOffscreenPageLimit(tabAdapter.getCount() - 1);
        viewPager.setAdapter(tabAdapter);

        bottomNavigationBar.addTab(TAB_STREAMS, R.string.title_streams, R.drawable.home_tab_streams);
        bottomNavigationBar.addTab(TAB_CONVERSATIONS, R.string.home_tab_chats, R.drawable.ic_forum_black_24dp);
        bottomNavigationBar.addTab(TAB_NOTIFICATIONS, R.string.title_notifications, R.drawable.ic_notifications_black_24dp);
        bottomNavigationBar.addTab(TAB_MORE, R.string.title_more_tab, R.drawable.home_tab_more);

        bottomNavigationBar.setTabSwitchedListener(new Function2<String, Integer, Unit>() {
            @Override
            public Unit invoke(String tabId, Integer index) {
                // The index comes from the bar and is used directly as the pager position; this
                // relies on the addTab order matching the adapter's order. Passing false switches
                // without the page animation.
                viewPager.setCurrentItem(index, false);
                return Unit.INSTANCE;
            }
        });
        bottomNavigationBar.setTabReselectedListener(new Function2<String, Integer, Unit>() {
            @Override
            public Unit invoke(String tabId, Integer index) {
                // Only tab fragments that implement TabReselectedListener react to a second tap on
                // their tab; the others ignore it.
                BaseFragment fragment = tabAdapter.getItem(index);
                if (fragment instanceof TabReselectedListener) {
                    ((TabReselectedListener) fragment).onTabReselected();
                }
                return Unit.INSTANCE;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                bottomNavigationBar.setActiveTab(TABS[position]);
            }
        });
        // No page change has happened yet at this point, so the initial highlight is set from the
        // pager's current page.
        bottomNavigationBar.setActiveTab(TABS[viewPager.getCurrentItem()]);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // After this, getIntent returns the newest intent rather than the one the activity was
        // created with.
        setIntent(intent);
        if (isLoginValidated()) {
            intentHandler.handleIntent(intent, true);
        } else {
            // A later intent replaces any pending one, so only the last intent received before
            // validation is replayed.
            pendingIntent = intent;
            intentHandler.handleIntent(intent, false);
        }
    }

    @Override
    public void onLoginValidated() {
        super.onLoginValidated();

        // pendingIntent is cleared before handling, so a later call of onLoginValidated cannot
        // replay the same intent.
        if (pendingIntent != null) {
            Intent intent = pendingIntent;
            pendingIntent = null;
            intentHandler.handleIntent(intent, true);
        }

        loadStatus();
        // Runs once straight away, because a stored status was only applied to the badges before
        // validation. Its announcement or upgrade can be acted on now.
        onStatusChanged();

        if (!playStoreChecked) {
            playStoreChecked = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed run can fire after the user has left the screen, so nothing is
                    // prompted while the activity is finishing.
                    if (!isFinishing()) {
                        playStoreChecker.promptIfNecessary();
                    }
                }
            }, PlayStoreChecker.DISPLAY_DELAY);
        }
        checkMissingProfile();
    }

    /**
     * A required field of the user's own profile left empty, as the profile editor checks before
     * saving, is asked for first.
     */
    private void checkMissingProfile() {
        SingleItemData<User> currentUser = getCurrentUser();
        if (!currentUser.hasItem()) {
            return;
        }
        // UserWrapper is built from the user as JSON text together with the feature flags. The
        // Realm user therefore passes through detachFromRealm before it is serialized.
        User user = RealmUtils.detachFromRealm(this, currentUser.getItem());
        UserWrapper userWrapper = new UserWrapper(GsonUtil.createDefaultSerializer().toJson(user), preferences.getFeatureFlags(), this);
        for (Field field : userWrapper.getCustomFields()) {
            // The loop returns at the first missing field, so at most one missing-profile screen
            // is started per call.
            if (ProfileEditorActivity.isMissing(field)) {
                startActivity(new Intent(this, MissingProfileActivity.class));
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before validation the login flow is still in progress. shouldUpdate lets repeated
        // resumes skip the refresh when the controller decides none is needed.
        if (isLoginValidated()) {
            loadStatus();
        }
    }

    private void loadStatus() {
        if (statusController.shouldUpdate(status)) {
            statusController.update(status);
        }
    }

    private void onStatusChanged() {
        if (!status.hasItem()) {
            return;
        }
        Status currentStatus = status.getItem();
        // A badge only shows or hides: for example, 3 notifications shows it and 0 hides it.
        // Badges are updated even before validation.
        bottomNavigationBar.setBadgeVisible(TAB_NOTIFICATIONS, currentStatus.getNotifications() > 0);
        bottomNavigationBar.setBadgeVisible(TAB_CONVERSATIONS, currentStatus.getUnreadMessages() > 0);

        // A stored status of an earlier session must not prompt before the login is validated.
        if (!isLoginValidated()) {
            return;
        }
        // An announcement comes first; its page may ask for the upgrade itself.
        Announcement announcement = currentStatus.getAnnouncement();
        if (announcement != null) {
            // Only one announcement screen at a time.
            if (!announcementOnScreen) {
                // handleAnnouncement may return null. In that case nothing starts and the flag
                // stays false, so a later status change tries again.
                Intent intent = appUpgradeHandler.handleAnnouncement(announcement);
                if (intent != null) {
                    announcementOnScreen = true;
                    // The update and the dismissibility are captured now, because the status may
                    // change before the announcement screen returns.
                    announcedUpdate = currentStatus.getUpdate();
                    announcementDismissible = announcement.getDismissible();
                    startActivityForResult(intent, REQUEST_ANNOUNCEMENT);
                }
            }
        } else if (currentStatus.getUpdate() != null) {
            // Reached only when there is no announcement, so the announcement always takes
            // precedence over a plain upgrade prompt.
            appUpgradeHandler.handleUpgradeWithPrompt(currentStatus.getUpdate());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flag is cleared before the result check, so a cancelled announcement also frees the
        // way for the next one.
        if (requestCode == REQUEST_ANNOUNCEMENT) {
            announcementOnScreen = false;
        }
        // After a cancelled picker the share fields keep their content. Every share entry point
        // overwrites both fields, so the leftover is never used.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_SELECT_STREAM:
                // A missing stream id reads as 0.
                createPostInStream(data.getIntExtra(StreamSelectorActivity.RESULT_STREAM_ID, 0));
                break;
            case REQUEST_SELECT_CONVERSATION:
                sendToConversation(data);
                break;
            case REQUEST_ANNOUNCEMENT:
                // RESULT_OK from the announcement screen means it asked for the upgrade. The
                // update and dismissibility captured when it opened are used.
                appUpgradeHandler.startUpgrade(announcedUpdate, announcementDismissible);
                break;
            default:
                break;
        }
    }

    private void createPostInStream(int streamId) {
        StreamPostEditorActivity.IntentBuilder builder = new StreamPostEditorActivity.IntentBuilder(this, streamId);
        if (shareText != null) {
            builder.text(shareText);
        }
        if (shareFileUris != null) {
            builder.files(shareFileUris);
        }
        // The share content is cleared before starting, so a later plain composer call does not
        // pick up old shared content.
        clearShareContent();
        startActivity(builder.build());
    }

    /**
     * The share screen returns either a conversation id or, for a user without a conversation
     * yet, the user's profile.
     */
    private void sendToConversation(Intent data) {
        ConversationActivity.IntentBuilder builder;
        if (data.hasExtra(ConversationShareActivity.EXTRA_CONVERSATION_ID)) {
            builder = new ConversationActivity.IntentBuilder(this, data.getIntExtra(ConversationShareActivity.EXTRA_CONVERSATION_ID, 0));
        } else if (data.hasExtra(ConversationShareActivity.EXTRA_PROFILE)) {
            builder = new ConversationActivity.IntentBuilder(this, data.getStringExtra(ConversationShareActivity.EXTRA_PROFILE));
        } else {
            // When neither extra is present, nothing is sent and the share fields stay set until
            // the next share overwrites them.
            return;
        }
        if (shareText != null) {
            builder.text(shareText);
        }
        if (shareFileUris != null) {
            builder.files(shareFileUris);
        }
        clearShareContent();
        startActivity(builder.build());
    }

    private void clearShareContent() {
        shareText = null;
        shareFileUris = null;
    }

    // IntentHandler.Performer

    @Override
    public void openComposer(int streamId, int postId) {
        // Used both for a new post and for editing an existing one, depending on postId.
        StreamPostEditorActivity.IntentBuilder builder = new StreamPostEditorActivity.IntentBuilder(this, streamId);
        // 0 means no post, i.e. a new one.
        if (postId != 0) {
            builder.post(postId);
        }
        startActivity(builder.build());
    }

    /**
     * Opens a support request; the request form has no place for the ticket id.
     */
    @Override
    public void openZendesk(@Nullable String ticketId) {
        SingleItemData<User> user = getCurrentUser();
        // A user with no stored item is passed as null; the config and user id come from the
        // preferences regardless.
        new ZendeskBuilder()
                .user(user.hasItem() ? user.getItem() : null)
                .config(preferences.getConfig())
                .userId(preferences.getUserId())
                .show(this);
    }

    @Override
    public void selectStreamAndCreatePostWith(String shareText) {
        this.shareText = shareText;
        // Both fields are set on every share entry, so text and files from different shares never
        // mix.
        this.shareFileUris = null;
        selectStream();
    }

    @Override
    public void selectStreamAndCreatePostWith(List<Uri> fileUris) {
        this.shareText = null;
        this.shareFileUris = fileUris;
        selectStream();
    }

    private void selectStream() {
        // Only streams the user can post to are offered.
        Intent intent = new StreamSelectorActivity.IntentBuilder(this)
                .title(getString(R.string.title_share))
                .badges(false)
                .excludeReadonly(true)
                .build();
        // The picked stream id comes back in onActivityResult and goes to createPostInStream with
        // the stored share content.
        startActivityForResult(intent, REQUEST_SELECT_STREAM);
    }

    @Override
    public void selectConversationAndSend(String message) {
        this.shareText = message;
        this.shareFileUris = null;
        selectConversation();
    }

    @Override
    public void selectConversationAndSend(List<Uri> fileUris) {
        this.shareText = null;
        this.shareFileUris = fileUris;
        selectConversation();
    }

    private void selectConversation() {
        Intent intent = new ConversationShareActivity.IntentBuilder(this).build();
        // The result reaches sendToConversation, which reads the conversation id or profile from
        // it.
        startActivityForResult(intent, REQUEST_SELECT_CONVERSATION);
    }

    /**
     * Shows the tab with the given id and returns its fragment; null for an unknown id.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BaseFragment> T switchTab(String tag) {
        // The index comes from the bar, which answers null for a tag it was never given; that null
        // is returned to the caller.
        Integer index = bottomNavigationBar.getTabIndex(tag);
        if (index == null) {
            return null;
        }
        viewPager.setCurrentItem(index, false);
        bottomNavigationBar.setActiveTab(tag);
        // The cast is unchecked. A caller that expects the wrong fragment type gets a
        // ClassCastException at its own call site, not here.
        return (T) tabAdapter.getItem(index);
    }

    /**
     * A login link starts the login at its url; the link itself needs no handling afterwards.
     */
    @Override
    public void setLoginUrl(String url) {
        // Clearing pendingIntent keeps onLoginValidated from handling the link intent a second
        // time.
        pendingIntent = null;
        acquireLoginToken(url);
    }

    // MoreFragment.TabHost

    @Override
    public SingleItemData<User> getCurrentUser() {
        // The returned data can hold no user; callers check hasItem before they read it.
        return authenticationFragment.getUser();
    }

    @Override
    public void logout() {
        authenticationFragment.logout(false);
    }
}
