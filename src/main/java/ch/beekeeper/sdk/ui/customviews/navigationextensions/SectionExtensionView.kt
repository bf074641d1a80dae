/*
 * Shows a top-level section extension as padded subheader text. An extension with a parent id
 * makes the constructor throw, and the list view treats that as a skip.
 */
package ch.beekeeper.sdk.ui.customviews.navigationextensions

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import ch.beekeeper.sdk.core.model.NavigationExtension
import ch.beekeeper.sdk.ui.R

internal class SectionExtensionView(context: Context, navigationExtension: NavigationExtension) : AppCompatTextView(context) {

    init {

        setTextAppearance(context, R.style.Beekeeper_SubHeader)

        // Subsection headers not supported
        val isSubsection = navigationExtension.parentId != null
        if (isSubsection) {
            throw InvalidNavigationExtensionException()
        }

        // The same padding goes on the left and right, with none on the top or bottom.
        val titlePadding = context.resources.getDimensionPixelSize(R.dimen.extension_title_padding)
        setPadding(titlePadding, 0, titlePadding, 0)

        text = navigationExtension.title
    }
}
