/*
 * Base for navigation-extension buttons: it fills an IconButton with the extension's title and
 * icon, with no dividers and bold text, and sends every tap to the subclass's onButtonClicked.
 */
package ch.beekeeper.sdk.ui.customviews.navigationextensions

import android.content.Context
import android.view.View
import ch.beekeeper.sdk.core.model.NavigationExtension
import ch.beekeeper.sdk.ui.customviews.IconButton
import com.bumptech.glide.RequestManager

internal abstract class BaseButtonExtension protected constructor(context: Context, protected val navigationExtension: NavigationExtension, glide: RequestManager) : IconButton(context) {

    init {
        setDividers(0)
        setMainText(navigationExtension.title)
        setBold(true)
        setRoundedSquareIcon(navigationExtension.icon, glide)
        // Subclasses decide only what a tap does, reading the extension from the protected field.
        setOnClickListener(View.OnClickListener { onButtonClicked() })
    }

    protected abstract fun onButtonClicked()

}
