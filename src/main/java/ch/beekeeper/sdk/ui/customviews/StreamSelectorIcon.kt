/*
 * Shows a stream icon tinted in the theme's contrast color, with a count badge that zooms in when
 * the count turns positive and zooms out when it drops to zero or below. badgeVisible holds the
 * intended state, not the view's visibility, because the badge stays visible until the zoom-out
 * animation ends.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.support.annotation.AttrRes
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.AnimationListener

import javax.inject.Inject

import kotterknife.bindView

class StreamSelectorIcon : FrameLayout {

    companion object {

        /**
         * Counts above 100 show as "100+", and exactly 100 shows as "100".
         */
        private val MAX_COUNT = 100

    }

    private val icon: ImageView by bindView(R.id.stream_selector_icon)
    private val badge: TextView by bindView(R.id.stream_selector_badge)

    private var badgeVisible = false
    @Inject
    lateinit var colors: BeekeeperColors

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, @AttrRes defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        ApplicationGraphUtils.inject(context, this)
        inflate(context, R.layout.stream_selector_icon, this)
        // The tint is applied only here and is not updated when the colors change later.
        icon.setColorFilter(colors.mainContrast)
    }

    /**
     * If the badge is hidden and the count is zero or below, nothing happens. When the badge is
     * hidden, its text is left as is, so the last number stays on screen during the zoom out.
     */
    fun setBadgeCount(count: Int) {
        if (!badgeVisible && count > 0) {
            badgeVisible = true
            badge.visibility = View.VISIBLE
            badge.text = formatCount(count)
            val animIn = AnimationUtils.loadAnimation(context, R.anim.badge_zoom)
            badge.startAnimation(animIn)
        } else if (badgeVisible && count <= 0) {
            badgeVisible = false
            val animOut = AnimationUtils.loadAnimation(context, R.anim.zoom_out)
            animOut.setAnimationListener(object : AnimationListener() {
                override fun onAnimationEnd(animation: Animation) {
                    badge.visibility = View.GONE
                }
            })
            badge.startAnimation(animOut)
        } else if (count > 0) {
            badge.text = formatCount(count)
        }

    }

    private fun formatCount(count: Int): String = if (count > MAX_COUNT) "100+" else count.toString()

}
