/*
 * Turns the styling section of the stored config into ColorInt values and passes itself to
 * onChanged observers after each refresh. The constructor runs update once. Calling update again
 * rereads the config, because the properties can only be written from inside this class.
 */
package ch.beekeeper.sdk.core.config

import android.graphics.Color
import android.support.annotation.ColorInt

import ch.beekeeper.sdk.core.preferences.BeekeeperPreferences
import ch.beekeeper.sdk.core.util.EventSource
import ch.beekeeper.sdk.core.utils.ColorUtils

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BeekeeperColors @Inject internal constructor(private val preferences: BeekeeperPreferences) {
    @get:ColorInt
    var main: Int = 0
        private set

    @get:ColorInt
    var mainContrast: Int = 0
        private set

    @get:ColorInt
    var background: Int = 0
        private set

    @get:ColorInt
    var backgroundContrast: Int = 0
        private set

    @get:ColorInt
    var link: Int = 0
        private set

    @get:ColorInt
    var linkContrast: Int = 0
        private set

    val onChanged: EventSource<BeekeeperColors> = EventSource()

    @get:ColorInt
    var backgroundHighlighted: Int = 0
        private set

    init {
        // Runs at construction so every colour is filled before any caller reads it. A colour
        // string that Color.parseColor cannot read makes it throw here.
        update()
    }

    fun update() {
        val style = preferences.getConfig().getStyling()

        main = Color.parseColor(style.getColor())
        mainContrast = Color.parseColor(style.getColorContrast())
        background = Color.parseColor(style.getColorBackground())
        backgroundContrast = Color.parseColor(style.getColorBackgroundContrast())
        link = Color.parseColor(style.getColorLink())
        linkContrast = Color.parseColor(style.getColorLinkContrast())

        // This must run after link is assigned, because the highlight is derived from the new link
        // colour.
        generateBackgroundHighlighted()
        // Observers receive this same instance, already holding the new values.
        onChanged.notifyObservers(this)
    }

    private fun generateBackgroundHighlighted() {
        // Passes the link colour and a factor of 0.1 to ColorUtils.adjustAlpha.
        backgroundHighlighted = ColorUtils.adjustAlpha(link, 0.1f)
    }
}
