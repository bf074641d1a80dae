/*
 * Shows navigation extensions as stacked child views and rebuilds them from the wrapped ListData
 * on each change the data reports. setGlide must run before start, because the factory it creates
 * builds every child. The view listens for changes only between start and stop.
 */
package ch.beekeeper.sdk.ui.customviews.navigationextensions

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.data.ListDataWrapper
import ch.beekeeper.sdk.core.listeners.DataChangedListener
import ch.beekeeper.sdk.core.model.NavigationExtension
import ch.beekeeper.sdk.core.util.Restartable
import com.bumptech.glide.RequestManager

class NavigationExtensionListView : LinearLayout, Restartable {

    /**
     * Assigned only by setGlide. Reading it earlier throws, so setGlide must come before start or
     * any rebuild.
     */
    private lateinit var factory: NavigationExtensionFactory

    private val navigationExtensions = ListDataWrapper<NavigationExtension>()

    private val changedListener = object : DataChangedListener {
        override fun dataChanged() {
            updateNavigationExtensions()
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setGlide(glide: RequestManager) {
        factory = NavigationExtensionFactory(context, glide)
    }

    fun setNavigationExtensions(extensions: ListData<NavigationExtension>) {
        navigationExtensions.setData(extensions)
    }

    /**
     * Rebuilds right away so the view shows any data that changed while no listener was attached.
     */
    override fun start() {
        navigationExtensions.addChangeListener(changedListener)
        updateNavigationExtensions()
    }

    override fun stop() {
        navigationExtensions.removeChangeListener(changedListener)
    }

    /**
     * Clears the view and re-adds a child for each item. With a count of 0 the range 0..-1 is
     * empty, so the view stays blank. An item of unknown type, or a section with a parent id,
     * throws InvalidNavigationExtensionException. It is left out and the remaining items are still
     * added.
     */
    private fun updateNavigationExtensions() {
        removeAllViews()
        (0..navigationExtensions.count - 1).forEach { i ->
            try {
                val navigationExtension = navigationExtensions.getItem(i)
                addView(factory.create(navigationExtension))
            } catch (e: InvalidNavigationExtensionException) {
                // Skip invalid extension
            }
        }
    }
}
