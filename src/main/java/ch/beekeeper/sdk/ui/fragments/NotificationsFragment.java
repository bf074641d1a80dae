/*
 * Shows the notifications list inside a tab with its own collapsible app bar. The controller
 * supplies the list data; taps mark a notification opened and open its post (at a comment when it
 * has one), while avatar taps open a profile. The unread count is cleared and stream push
 * notifications are removed whenever the tab is resumed while visible, becomes visible while
 * resumed, or the list iterator moves on. The menu offers marking all as read after a confirmation
 * dialog, and reselecting the tab scrolls back to the top.
 */
package ch.beekeeper.sdk.ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.model.Notification;
import ch.beekeeper.sdk.core.model.NotificationDataType;
import ch.beekeeper.sdk.ui.activities.ProfileActivity;
import ch.beekeeper.sdk.ui.activities.StreamPostActivity;
import ch.beekeeper.sdk.ui.adapters.ListDataAdapter;
import ch.beekeeper.sdk.ui.adapters.NotificationAdapter;
import ch.beekeeper.sdk.ui.adapters.clicklisteners.OnItemClickListener;
import ch.beekeeper.sdk.ui.controllers.DataIterator;
import ch.beekeeper.sdk.ui.controllers.NotificationController;
import ch.beekeeper.sdk.ui.controllers.StatusController;
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler;
import ch.beekeeper.sdk.ui.utils.ToolBarHider;
import ch.beekeeper.sdk.ui.utils.ViewUtils;

import javax.inject.Inject;

public class NotificationsFragment extends BaseListFragment<Notification> implements TabReselectedListener {
    /**
     * Largest first visible position from which reselecting the tab still animates the scroll;
     * further down it jumps instead.
     */
    private static final int SMOOTH_SCROLL_THRESHOLD = 20;

    @BindView(R.id.app_bar)
    AppBarLayout appBar;

    @Inject
    PushNotificationHandler notificationHelper;

    private NotificationAdapter adapter;
    private NotificationController notificationController;
    private StatusController statusController;

    @Override
    protected NotificationController createController() {
        // Kept in a field because createItems and the click listeners use it, so createItems
        // relies on createController having run first.
        notificationController = new NotificationController(getContext());
        return notificationController;
    }

    @Override
    protected ListData<Notification> createItems() {
        return notificationController.getNotifications();
    }

    @Override
    protected ListDataAdapter<Notification> createAdapter() {
        // Stored so setupClickListeners can attach listeners to this same adapter.
        adapter = new NotificationAdapter(getContext(), getGlide());
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The status controller is handed to destroyer, which takes ownership of it.
        statusController = destroyer.own(new StatusController(getContext()));

        // Runs on every iterator step, whether or not it moved.
        getIterator().onNext(new DataIterator.NextCallback() {
            @Override
            public void next(final boolean hasMoved) {
                NotificationsFragment.this.resetNotifications();
            }
        });
    }

    @Override
    protected void setupClickListeners() {
        adapter.setItemClickListener(new OnItemClickListener<Notification>() {
            @Override
            public void onItemClicked(final Notification notification) {
                // Marks it opened first, so this happens even when the data type opens nothing.
                notificationController.markAsOpenedInRealm(notification.getId());
                openActivityForNotification(notification);
            }
        });

        adapter.setAvatarClickListener(new OnItemClickListener<Notification>() {
            @Override
            public void onItemClicked(final Notification notification) {
                openProfile(notification.getProfile());
            }
        });
    }

    /**
     * Push notifications are removed on every call; only the count reset depends on visibility.
     */
    private void resetNotifications() {
        // Every home tab stays resumed, so the count is cleared only while this tab is shown.
        if (getUserVisibleHint()) {
            statusController.resetNotificationCount();
        }
        notificationHelper.removeStreamNotifications();
    }

    @Override
    protected int getLoadingErrorStringResource() {
        return ch.beekeeper.sdk.ui.R.string.error_failed_to_load_notifications;
    }

    private void openActivityForNotification(Notification notification) {
        final StreamPostActivity.IntentBuilder intentBuilder = new StreamPostActivity.IntentBuilder(getContext(), notification.getPostId());
        // Data types other than COMMENT and POST start no activity.
        switch (NotificationDataType.parse(notification.getDataType())) {
            case COMMENT:
                intentBuilder.commentId(notification.getDataId());
                // falls through to open the post at the comment
            case POST:
                startActivity(intentBuilder.forceUpdate(true).build());
                break;
            default:
                break;
        }
    }

    private void openProfile(String profile) {
        final Intent profileIntent = new ProfileActivity.IntentBuilder(getContext(), profile).build();
        startActivity(profileIntent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(ch.beekeeper.sdk.ui.R.string.title_notifications);

        // Pads the app bar by the status bar height on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBar.setPadding(0, ViewUtils.getStatusBarHeight(getContext()), 0, 0);
        }

        appBar.setBackgroundColor(colors.getMain());
        followMainColor(appBar);
        // The toolbar hider is owned by restarter and tied to this app bar and toolbar.
        restarter.own(new ToolBarHider(appBar, toolbar));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers the case where the tab is already visible when the fragment resumes;
        // setUserVisibleHint covers the opposite order.
        resetNotifications();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can change before the fragment resumes, so the reset waits for onResume in that
        // case.
        if (isVisibleToUser && isResumed()) {
            resetNotifications();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu) {
        inflateMenu(menu, ch.beekeeper.sdk.ui.R.menu.notifications_fragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ch.beekeeper.sdk.ui.R.id.menubtn_mark_all_read) {
            showMarkAllOpenedDialog();
            return true;
        }

        // Other items are reported unhandled without asking the base class.
        return false;
    }

    private void showMarkAllOpenedDialog() {
        new AlertDialog.Builder(getContext())
                .setMessage(ch.beekeeper.sdk.ui.R.string.warning_confirm_mark_all_read)
                .setPositiveButton(ch.beekeeper.sdk.ui.R.string.btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        markAllOpened();
                    }
                })
                .setNegativeButton(ch.beekeeper.sdk.ui.R.string.btn_no, null)
                .show();
    }

    private void markAllOpened() {
        // The snackbar appears right away and does not wait for the promise to finish.
        loadingIndicator.withPromise(notificationController.markAllOpened());
        showSnackbar(ch.beekeeper.sdk.ui.R.string.message_notifications_marked_as_read);
    }

    @Override
    protected int getLayoutResource() {
        return ch.beekeeper.sdk.ui.R.layout.base_list_with_toolbar_fragment;
    }

    @Override
    public void onTabReselected() {
        appBar.setExpanded(true, true);

        // Example: position 15 gives a smooth scroll, 40 jumps directly; -1, meaning no visible
        // item, also jumps.
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

        if (firstVisibleItemPosition != -1 && firstVisibleItemPosition <= SMOOTH_SCROLL_THRESHOLD) {
            list.smoothScrollToPosition(0);
        } else {
            list.scrollToPosition(0);
        }
    }
}
