/*
 * Shows one tab's fragment at a time by replacing the contents of the inflated container with the
 * adapter's fragment for that index, using fade animations. fragmentManager and adapter must both
 * be set before setCurrentItem, or the !! throws.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.util.AttributeSet
import android.widget.FrameLayout

import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.adapters.BaseTabAdapter

class TabContentView : FrameLayout {

    var fragmentManager: FragmentManager? = null
    var adapter: BaseTabAdapter? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        inflate(context, R.layout.tab_content_view, this)
    }

    fun setCurrentItem(tabIndex: Int) {
        val transaction = fragmentManager!!.beginTransaction()
        transaction.setCustomAnimations(R.anim.fade_in_decelerated, R.anim.fade_out_accelerated)
        transaction.replace(R.id.tab_content_container, adapter!!.getItem(tabIndex) as Fragment)
        // Allowing state loss lets the tab switch happen even after the state has been saved, but
        // the switch may then be lost when the state is restored.
        transaction.commitAllowingStateLoss()
    }

}
