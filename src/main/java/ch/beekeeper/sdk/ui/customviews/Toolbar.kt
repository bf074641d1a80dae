/*
 * Tints the support toolbar with one foreground color across its title, subtitle, ImageView
 * children, menu item icons and overflow icon. Changing foregroundColor or inflating a menu reruns
 * updateColors, so newly inflated icons take the current color.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import ch.beekeeper.sdk.ui.utils.ViewUtils

import kotlin.properties.Delegates

class Toolbar : android.support.v7.widget.Toolbar {

    /**
     * Starts transparent; assigning an equal value does not retint.
     */
    var foregroundColor: Int by Delegates.observable(Color.TRANSPARENT) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            updateColors()
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun inflateMenu(resId: Int) {
        super.inflateMenu(resId)
        updateColors()
    }

    fun updateColors() {
        // SRC_ATOP keeps each drawable's alpha shape and paints it in foregroundColor; one filter
        // instance is shared by all ImageView children.
        val colorFilter = PorterDuffColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP)

        for (i in 0..childCount - 1) {
            val v = getChildAt(i)
            if (v is ImageView) {
                v.drawable.colorFilter = colorFilter
            }
        }

        setTitleTextColor(foregroundColor)
        setSubtitleTextColor(foregroundColor)

        val toolbarMenu = menu
        if (toolbarMenu != null) {
            (0..toolbarMenu.size() - 1).forEach {
                // Items without an icon are skipped, and the overflow icon below is tinted only
                // when a menu exists.
                toolbarMenu.getItem(it).icon?.run {
                    setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP)
                }
            }

            overflowIcon?.run {
                setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP)
            }
        }
    }

    /**
     * Attaches to the first TextView child by index; if no TextView child exists yet, nothing is
     * attached, so the title must already be set.
     */
    fun setTitleClickListener(listener: () -> Unit) {
        (0..childCount - 1)
                .firstOrNull { getChildAt(it) is TextView }
                ?.run {
                    val textView = getChildAt(this) as TextView
                    ViewUtils.setOnClickListener(textView, View.OnClickListener { listener() }, true)
                }
    }

}
