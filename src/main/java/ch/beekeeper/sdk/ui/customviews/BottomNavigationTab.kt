/*
 * Shows one bottom-bar entry made of a label, an icon and a badge, inflated from a layout into
 * this frame. The owning bar drives it only through the active and badgeVisible properties. Their
 * setters ignore repeated values and otherwise start animations. Active fades the label and icon
 * tint and resizes the label between its two state values, while badgeVisible zooms the badge in
 * or out. Per-state colors and sizes come from getStateColor and getStateFontSize, with the active
 * color read from the injected colors.
 */
package ch.beekeeper.sdk.ui.customviews

import android.animation.ArgbEvaluator
import android.animation.FloatEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.util.TypedValue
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

class BottomNavigationTab(context: Context, @StringRes labelRes: Int, @DrawableRes iconRes: Int) : FrameLayout(context) {

    companion object {
        /**
         * Milliseconds, shared by the color and font-size animations so both finish together.
         */
        private const val ANIMATION_DURATION = 250L
    }

    @Inject
    lateinit var colors: BeekeeperColors

    /**
     * Looked up lazily on first access, so these views can only be used after the layout is
     * inflated in init.
     */
    private val labelView: TextView by bindView(R.id.label)
    private val iconView: ImageView by bindView(R.id.icon)
    private val badgeView: View by bindView(R.id.badge)

    /**
     * Runs before the active and badgeVisible initializers below, which assign the backing fields
     * directly, so no animation starts during construction.
     */
    init {
        ApplicationGraphUtils.inject(context, this)

        inflate(context, R.layout.bottom_navigation_tab, this)
        labelView.setText(labelRes)
        iconView.setImageResource(iconRes)

        initViews()
    }

    var active = false
        set(value) {
            if (field != value) {
                field = value
                updateActiveState()
            }
        }

    var badgeVisible = false
        set(value) {
            if (field != value) {
                field = value
                updateBadge()
            }
        }

    /**
     * Applies the inactive look without animation, matching active's initial false value. The size
     * is set in pixels because getDimension returns pixels.
     */
    private fun initViews() {
        val inactiveColor = getStateColor(false)
        labelView.setTextColor(inactiveColor)
        iconView.setColorFilter(inactiveColor)
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getStateFontSize(false))
    }

    private fun updateActiveState() {
        // The setter calls this only after a real change, so the previous state is always the
        // opposite of active.
        val oldColor = getStateColor(!active)
        val newColor = getStateColor(active)

        // ArgbEvaluator blends each color channel separately, and every frame's value tints both
        // the label text and the icon.
        val colorAnimation = ValueAnimator.ofObject(ArgbEvaluator(), oldColor, newColor)
        colorAnimation.duration = ANIMATION_DURATION
        colorAnimation.addUpdateListener { animator ->
            val color = animator.animatedValue
            labelView.setTextColor(color as Int)
            iconView.setColorFilter(color)
        }
        colorAnimation.start()

        val oldFontSize = getStateFontSize(!active)
        val newFontSize = getStateFontSize(active)

        // Interpolates the pixel size. For example, with 12px inactive and 14px active, turning
        // active passes 13px halfway through.
        val fontSizeAnimation = ValueAnimator.ofObject(FloatEvaluator(), oldFontSize, newFontSize)
        fontSizeAnimation.duration = ANIMATION_DURATION
        fontSizeAnimation.addUpdateListener { animator -> labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, animator.animatedValue as Float) }
        fontSizeAnimation.start()
    }

    /**
     * Active uses colors.link, and inactive uses a fixed color resource.
     */
    private fun getStateColor(active: Boolean) =
        if (active) colors.link else context.resources.getColor(R.color.bottom_navigation_inactive)


    private fun getStateFontSize(active: Boolean) =
        if (active) context.resources.getDimension(R.dimen.bottom_nav_active_font_size) else context.resources.getDimension(R.dimen.bottom_nav_inactive_font_size)

    private fun updateBadge() {
        if (badgeVisible) {
            badgeView.visibility = View.VISIBLE
            val inAnimation = AnimationUtils.loadAnimation(context, R.anim.badge_zoom)
            badgeView.startAnimation(inAnimation)
        } else {
            // The badge stays visible while zooming out and is set to GONE only when the animation
            // ends, which then frees its layout space.
            val outAnimation = AnimationUtils.loadAnimation(context, R.anim.zoom_out)
            outAnimation.setAnimationListener(object : AnimationListener() {
                override fun onAnimationEnd(animation: Animation) {
                    badgeView.visibility = View.GONE
                }
            })
            badgeView.startAnimation(outAnimation)
        }
    }
}
