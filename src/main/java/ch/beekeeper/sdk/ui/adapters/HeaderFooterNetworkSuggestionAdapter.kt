/*
 * Adds an optional header row at position 0 and an optional footer row at the last position around
 * the items supplied by the parent adapter. getCount adds one per enabled row. getItem,
 * getItemViewType and getView each test isHeader first, then isFooter, before falling back to the
 * item index, so all three agree on what each position holds. Subclasses supply the header and
 * footer items and views.
 */
package ch.beekeeper.sdk.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup

abstract class HeaderFooterNetworkSuggestionAdapter<T : Any>(
        context: Context
) : NetworkSuggestionAdapter<T>(context) {

    private fun isHeader(position: Int) = hasHeader() && position == 0

    /**
     * Uses the overridden getCount, so with three items plus a header and a footer the footer is
     * position 4.
     */
    private fun isFooter(position: Int) = when {
        !hasFooter() -> false
        else -> position >= getCount() - 1
    }

    override fun getCount() = super.getCount() +
            (if (hasHeader()) 1 else 0) +
            (if (hasFooter()) 1 else 0)

    override fun getItem(position: Int) =
            when {
                isHeader(position) -> headerItem
                isFooter(position) -> footerItem
                // Shifts back by one past the header: with a header, list position 1 reads item 0.
                hasHeader() -> super.getItem(position - 1)
                else -> super.getItem(position)
            }

    /**
     * Stays at three even when the header or footer is disabled, so every value getItemViewType
     * returns is below this count.
     */
    override fun getViewTypeCount() = 3

    override fun getItemViewType(position: Int) =
            when {
                isHeader(position) -> TYPE_HEADER
                isFooter(position) -> TYPE_FOOTER
                else -> TYPE_ITEM
            }

    /**
     * Item views receive the unshifted list position, so subclasses must read their data through
     * getItem rather than the parent's list.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup) =
            when {
                isHeader(position) -> getHeaderView(convertView, parent)
                isFooter(position) -> getFooterView(convertView, parent)
                else -> getItemView(position, convertView, parent)
            }

    internal abstract val headerItem: T
    internal abstract val footerItem: T
    internal abstract fun getItemView(position: Int, convertView: View?, parent: ViewGroup): View
    internal abstract fun getHeaderView(convertView: View?, parent: ViewGroup): View
    internal abstract fun getFooterView(convertView: View?, parent: ViewGroup): View
    internal open fun hasFooter(): Boolean = true
    internal open fun hasHeader(): Boolean = true

    companion object {

        const val TYPE_ITEM = 0
        const val TYPE_HEADER = 1
        const val TYPE_FOOTER = 2
    }
}
