/*
 * Builds the "More" tab: profile, user directory, navigation extensions, settings, support and
 * logout entries. The hosting activity must implement TabHost, because the current user and logout
 * both go through it. Navigation extensions come from a lazily created controller that the
 * destroyer owns. The controller fills one shared list, which the list view shows, and it is asked
 * on each resume whether to refresh.
 */
package ch.beekeeper.sdk.ui.fragments

import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.model.NavigationExtension
import ch.beekeeper.sdk.core.model.User
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.ProfileActivity
import ch.beekeeper.sdk.ui.activities.SettingsActivity
import ch.beekeeper.sdk.ui.activities.SupportActivity
import ch.beekeeper.sdk.ui.activities.UserDirectoryActivity
import ch.beekeeper.sdk.ui.controllers.NavigationExtensionController
import ch.beekeeper.sdk.ui.customviews.IconButton
import ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar
import ch.beekeeper.sdk.ui.customviews.navigationextensions.NavigationExtensionListView
import ch.beekeeper.sdk.ui.utils.ToolBarHider
import ch.beekeeper.sdk.ui.utils.ViewUtils

import kotterknife.bindView

class MoreFragment : BaseFragment(), TabReselectedListener {

    private val appBar: AppBarLayout by bindView(R.id.app_bar)

    private val scrollView: NestedScrollView by bindView(R.id.scroll_view)

    private val userProfileButton: IconButton by bindView(R.id.drawer_user_profile)

    private val userDirectoryButton: IconButton by bindView(R.id.drawer_user_directory)

    private val navigationExtensionsList: NavigationExtensionListView by bindView(R.id.navigation_extensions_list)

    private val settingsButton: IconButton by bindView(R.id.drawer_settings)

    private val supportButton: IconButton by bindView(R.id.drawer_support)

    private val logoutButton: IconButton by bindView(R.id.drawer_logout)

    private val progressBar: ThemedSmoothProgressBar by bindView(R.id.progress_bar)

    private val navigationExtensionController: NavigationExtensionController by lazy {
        // Created on first access, so that access must happen while a context is attached, or the
        // !! throws. The controller's lifetime is handed to the destroyer.
        destroyer.own(NavigationExtensionController(context!!))
    }
    private val navigationExtensions: ListData<NavigationExtension> by lazy {
        // This single list instance is both bound to the list view and passed to the controller
        // for updates, so refreshed entries reach the view through it.
        navigationExtensionController.extensions
    }

    private val user: SingleItemData<User>
        get() = (activity as TabHost).getCurrentUser()

    class Builder : FragmentBuilder<MoreFragment> {
        override fun build() = MoreFragment()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflateView(inflater, container, R.layout.more_fragment)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(R.string.title_more_tab)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBar.setPadding(0, ViewUtils.getStatusBarHeight(context), 0, 0)
        }
        appBar.setBackgroundColor(colors.main)
        followMainColor(appBar)

        restarter.own(ToolBarHider(appBar, toolbar))
        restarter.own(navigationExtensionsList)
        navigationExtensionsList.setGlide(glide)
        navigationExtensionsList.setNavigationExtensions(navigationExtensions)

        // The avatar is set only if a user item exists when the view is created; otherwise the
        // button keeps its layout icon.
        if (user.hasItem()) {
            userProfileButton.setRoundedIcon(user.item.avatar, glide)
        }

        // The value returned by attaching the progress bar is owned by the destroyer.
        destroyer.own(progressBar.attachLoadingIndicator(loadingIndicator))
        setupClickListeners()
    }

    private fun setupClickListeners() {
        userProfileButton.setOnClickListener { _ -> openUserProfile() }
        userDirectoryButton.setOnClickListener { _ -> openUserDirectory() }
        settingsButton.setOnClickListener { _ -> openSettings() }
        supportButton.setOnClickListener { _ -> openSupport() }
        logoutButton.setOnClickListener { _ -> showLogoutDialog() }
    }

    private fun openUserProfile() {
        // With no user item loaded, a tap does nothing.
        if (user.hasItem()) {
            val intent = ProfileActivity.IntentBuilder(context, user.item.profile)
                    .build()
            startActivity(intent)
        }
    }

    private fun openUserDirectory() {
        val intent = UserDirectoryActivity.IntentBuilder(context!!).build()
        startActivity(intent)
    }

    private fun openSettings() {
        val intent = SettingsActivity.IntentBuilder(context)
                .build()
        startActivity(intent)
    }

    private fun openSupport() {
        val intent = SupportActivity.IntentBuilder(context)
                .build()
        startActivity(intent)
    }

    private fun showLogoutDialog() {
        AlertDialog.Builder(context!!)
                .setMessage(R.string.warning_confirm_logout)
                .setPositiveButton(R.string.btn_logout) { _, _ -> logout() }
                .setNegativeButton(R.string.btn_cancel, null)
                .show()
    }

    private fun logout() {
        // The dialog's callback can fire after the fragment is detached, so logout is forwarded
        // only while it is still added and hosted by a TabHost.
        if (isAdded && activity is TabHost) {
            (activity as TabHost).logout()
        }
    }

    override fun onResume() {
        super.onResume()
        loadNavigationExtensions()
    }

    private fun loadNavigationExtensions() {
        // The controller decides whether the list is due for a refresh, so resuming does not
        // always reload.
        if (navigationExtensionController.shouldUpdate(navigationExtensions)) {
            val promise = navigationExtensionController.update(navigationExtensions)
            // The loading indicator follows the request only when nothing is listed yet;
            // refreshing a filled list shows no progress.
            if (navigationExtensions.isEmpty()) {
                loadingIndicator.withPromise(promise)
            }
        }
    }

    override fun onTabReselected() {
        // Reselecting the tab expands the app bar and scrolls the content back to the top.
        appBar.setExpanded(true, true)
        scrollView.smoothScrollTo(0, 0)
    }

    /**
     * Contract the hosting activity must fulfil: it supplies the signed-in user and performs
     * logout.
     */
    interface TabHost {
        fun getCurrentUser(): SingleItemData<User>
        fun logout()
    }
}
