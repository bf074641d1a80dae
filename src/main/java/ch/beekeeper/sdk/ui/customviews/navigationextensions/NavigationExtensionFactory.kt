/*
 * Turns a NavigationExtension into a view chosen by its type string: "url" gives a clickable
 * button, "section" gives header text, and any other type throws.
 */
package ch.beekeeper.sdk.ui.customviews.navigationextensions

import android.content.Context
import android.view.View
import ch.beekeeper.sdk.core.model.NavigationExtension
import com.bumptech.glide.RequestManager

internal class NavigationExtensionFactory(private val context: Context, private val glide: RequestManager) {

    /**
     * The exception can also come from SectionExtensionView's constructor, which rejects
     * subsections.
     */
    @Throws(InvalidNavigationExtensionException::class)
    fun create(navigationExtension: NavigationExtension): View = when (navigationExtension.type) {
        "url" -> UrlExtensionView(context, navigationExtension, glide)
        "section" -> SectionExtensionView(context, navigationExtension)
        else -> throw InvalidNavigationExtensionException()
    }
}
