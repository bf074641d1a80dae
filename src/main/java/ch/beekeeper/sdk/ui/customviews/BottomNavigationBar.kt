/*
 * Builds a row of tabs, each keyed by a string id and stored with its insertion index, and keeps
 * at most one of them marked active. addTab creates each BottomNavigationTab, wires its click
 * handler and makes the first added tab active. Setting activeTab afterwards recomputes the active
 * flag on every tab. A click either reports a reselect, or reports a switch and then moves
 * activeTab.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.support.annotation.AttrRes
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils
import ch.beekeeper.sdk.ui.utils.ViewUtils

class BottomNavigationBar : LinearLayout {

    init {
        ApplicationGraphUtils.inject(context, this)
    }

    /**
     * The id is not checked, so an unknown id leaves every tab inactive; each tab animates only if
     * its own flag actually changes.
     */
    var activeTab: String = ""
        set(value) {
            field = value
            tabs.forEach { (tabId, pair) ->
                val tab = pair.second
                tab.active = tabId == value
            }
        }

    /**
     * Both listeners receive the tab id and its insertion index. tabSwitchedListener runs before
     * activeTab changes, so it still sees the previous tab as active.
     */
    var tabSwitchedListener: ((String, Int) -> Unit)? = null
    var tabReselectedListener: ((String, Int) -> Unit)? = null

    /**
     * Keyed by tab id; the Int is the index the tab had when added, e.g. 0, 1, 2 for three tabs,
     * and LinkedHashMap keeps that order.
     */
    private val tabs = LinkedHashMap<String, Pair<Int, BottomNavigationTab>>()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, @AttrRes defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun addTab(tabId: String, @StringRes labelRes: Int, @DrawableRes iconRes: Int) {
        val tabIndex = tabs.size

        // While the map is empty the setter's loop touches nothing, and the new tab picks up the
        // active state from the comparison below.
        if (tabs.isEmpty()) {
            activeTab = tabId
        }

        if (tabs.containsKey(tabId)) {
            throw IllegalArgumentException("Tab already added")
        }

        val tab = BottomNavigationTab(context, labelRes, iconRes)
        tab.active = tabId == activeTab
        tabs[tabId] = Pair(tabIndex, tab)
        addView(tab)
        (tab.layoutParams as LayoutParams).apply {
            weight = 1f
            height = LayoutParams.WRAP_CONTENT
        }

        ViewUtils.setOnClickListener(tab, View.OnClickListener {
            if (tabId == activeTab) {
                tabReselectedListener?.invoke(tabId, tabIndex)
            } else {
                tabSwitchedListener?.invoke(tabId, tabIndex)
                activeTab = tabId
            }
        }, true)
    }

    fun setBadgeVisible(tabId: String, visible: Boolean) {
        tabs[tabId]?.second?.badgeVisible = visible
    }

    fun getTabIndex(tabId: String) = tabs[tabId]?.first
}
