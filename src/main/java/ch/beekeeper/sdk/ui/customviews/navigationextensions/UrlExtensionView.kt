/*
 * Button for a link extension. On tap it opens the extension's URL either in the in-app browser,
 * titled with the extension's title, or through the general link handler.
 */
package ch.beekeeper.sdk.ui.customviews.navigationextensions

import android.content.Context
import android.net.Uri
import ch.beekeeper.sdk.core.model.NavigationExtension
import ch.beekeeper.sdk.core.utils.UriUtils
import ch.beekeeper.sdk.ui.activities.InternalBrowserActivity
import ch.beekeeper.sdk.ui.utils.LinkHandler
import com.bumptech.glide.RequestManager

internal class UrlExtensionView(context: Context, navigationExtension: NavigationExtension, glide: RequestManager) : BaseButtonExtension(context, navigationExtension, glide) {

    override fun onButtonClicked() {
        val uri = Uri.parse(navigationExtension.url)
        // The in-app browser is used only when the extension asks for in-app display and the URI
        // is a web URL. Every other case, including non-web schemes, goes to LinkHandler.
        if (navigationExtension.isInApp && UriUtils.isWebURL(uri)) {
            InternalBrowserActivity.IntentBuilder(context, uri)
                    .title(navigationExtension.title)
                    .build()
                    .let {
                        context.startActivity(it)
                    }
        } else {
            LinkHandler.handle(context, uri)
        }
    }

}
