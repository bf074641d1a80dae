/*
 * A floating action button that is tinted with the theme colors, the main color for the background
 * and the contrast color for the icon. It also animates icon changes: a new icon replaces the old
 * one after a zoom out, and resource 0 hides the button. currentIconResource holds the target icon
 * and is updated before the zoom out starts. Colors are reapplied on change while attached.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.graphics.PorterDuff
import android.support.design.widget.FloatingActionButton
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils
import ch.beekeeper.sdk.core.util.Destroyer
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.AnimationListener

import javax.inject.Inject

class ThemedFloatingActionButton : FloatingActionButton {

    @Inject
    lateinit var colors: BeekeeperColors

    /**
     * 0 means that no icon is shown.
     */
    private var currentIconResource: Int = 0
    private val destroyer = Destroyer()

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    private fun init() {
        ApplicationGraphUtils.inject(context, this)
        updateColors()
    }

    private fun updateColors() {
        // SRC_ATOP tints only the opaque pixels, so the shape of the background is kept.
        background.setColorFilter(colors.main, PorterDuff.Mode.SRC_ATOP)
        if (drawable != null) {
            drawable.setColorFilter(colors.mainContrast, PorterDuff.Mode.SRC_ATOP)
        }
    }

    /**
     * If an icon is set, this zooms it out and then hides the button; if no icon is set, it does
     * nothing.
     */
    fun clear() {
        setImageResource(0)
    }

    override fun setImageResource(resId: Int) {
        if (resId != currentIconResource) {
            // 0 to A sets A at once and zooms in; A to B zooms out and then shows B; A to 0 zooms
            // out and sets the button to GONE.
            if (currentIconResource == 0) {
                super.setImageResource(resId)
                currentIconResource = resId
                animateIn()
            } else {
                currentIconResource = resId
                val animOut = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out)
                animOut.setAnimationListener(object : AnimationListener() {
                    override fun onAnimationEnd(animation: Animation) {
                        // The field is read when the animation ends, so a clear() made during the
                        // zoom out hides the button instead of showing the new icon.
                        if (currentIconResource == 0) {
                            visibility = View.GONE
                        } else {
                            super@ThemedFloatingActionButton.setImageResource(resId)
                            animateIn()
                        }
                    }
                })
                startAnimation(animOut)
            }
        }
    }

    private fun animateIn() {
        // The tint is applied again because a newly set drawable does not carry the filter from
        // updateColors. With no drawable, the button is neither shown nor animated.
        if (drawable != null) {
            visibility = View.VISIBLE
            drawable.setColorFilter(colors.mainContrast, PorterDuff.Mode.SRC_ATOP)
            val animIn = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in)
            startAnimation(animIn)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Clearing first means that a second attach without a detach in between does not register
        // a second color listener.
        destroyer.destroy()
        destroyer.own(colors.onChanged.add({ updateColors() }))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        destroyer.destroy()
    }

}
