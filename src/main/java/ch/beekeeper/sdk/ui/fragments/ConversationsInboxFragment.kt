/*
 * Drives the private-message inbox tab on a shared conversation list base. On view creation it
 * sets up the app bar and the add-conversation button, and then keeps that button in step with
 * bulk selection mode. The host calls it back on tab reselection, and each resume clears
 * conversation notifications.
 */
package ch.beekeeper.sdk.ui.fragments

import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.View

import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.customviews.ThemedFloatingActionButton
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler
import ch.beekeeper.sdk.ui.utils.ToolBarHider
import ch.beekeeper.sdk.ui.utils.ViewUtils

import javax.inject.Inject

import kotterknife.bindView

class ConversationsInboxFragment : ConversationsFragment(), TabReselectedListener {

    @Inject
    lateinit var notificationHelper: PushNotificationHandler

    override fun getLayoutResource() = R.layout.base_list_with_toolbar_fragment

    private val appBar: AppBarLayout by bindView(R.id.app_bar)

    private val floatingActionButton: ThemedFloatingActionButton by bindView(R.id.floating_action_button)

    override fun onBulkActionToolbarEnabled(menu: Menu) {
        updateFloatingActionButton()

        // In the inbox, bulk actions can only archive, so the unarchive entry stays hidden.
        menu.findItem(R.id.menubtn_archive).isVisible = true
        menu.findItem(R.id.menubtn_unarchive).isVisible = false
    }

    override fun onBulkActionToolbarDisabled() {
        // Posted rather than run directly, so the button update runs after the current message and
        // reads the bulk toolbar's state at that later time.
        handler.post { updateFloatingActionButton() }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, the app bar's top is padded by the status bar height so its
            // contents sit below the status bar.
            appBar.setPadding(0, ViewUtils.getStatusBarHeight(context), 0, 0)
        }
        appBar.setBackgroundColor(colors.main)
        followMainColor(appBar)

        restarter.own(ToolBarHider(appBar, toolbar))
        setTitle(R.string.title_private_messages)

        floatingActionButton.setOnClickListener { _ ->
            createNewConversation()
        }
        updateFloatingActionButton()
    }

    private fun updateFloatingActionButton() {
        // The button is emptied during bulk selection or when the chat creation flag is off;
        // otherwise it shows the add-message icon.
        if (bulkActionToolbar.isEnabled || !preferences.featureFlags.isChatCreationEnabled()) {
            floatingActionButton.clear()
        } else {
            floatingActionButton.setImageResource(R.drawable.ic_add_message_black_24dp)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu) {
        inflateMenu(menu, R.menu.conversations_fragment)
    }

    override fun onTabReselected() {
        appBar.setExpanded(true, true)

        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        // A missing position (NO_POSITION) falls to the jump branch, as does any position above
        // the threshold.
        if (firstVisibleItem != RecyclerView.NO_POSITION && firstVisibleItem <= SMOOTH_SCROLL_THRESHOLD) {
            // If the list is not too far then smoothly scroll the list to top
            list.smoothScrollToPosition(0)
        } else {
            // Otherwise jump to the first item immediately
            list.scrollToPosition(0)
        }

        list.smoothScrollToPosition(0)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so conversation notifications are cleared whenever the inbox comes
        // back into view.
        notificationHelper.removeConversationNotifications()
    }

    companion object {
        /**
         * Position 15 counts as near the top, and 21 counts as far.
         */
        private const val SMOOTH_SCROLL_THRESHOLD = 20

        fun newInstance() = ConversationsInboxFragment()
    }
}
