/*
 * Shows a header background image behind an app bar that moves with parallax and fades out as it
 * is scrolled away. Callers set url, the app bar offset and height, and the content offset and
 * height. Offset changes re-translate the container and image at once, while height changes are
 * merged into one posted update. The image is loaded through the optional Glide manager at the
 * view's width and the computed height, but only once both are positive. Colors come from the
 * injected BeekeeperColors and are reapplied on change while attached; the destroyer releases that
 * subscription on detach.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils
import ch.beekeeper.sdk.core.util.DestroyableHandler
import ch.beekeeper.sdk.core.util.Destroyer
import ch.beekeeper.sdk.core.utils.ColorUtils
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.ViewUtils

import com.bumptech.glide.RequestManager

import javax.inject.Inject

import kotlin.math.max
import kotlin.math.min

import kotterknife.bindView

class StreamBackgroundImageView : FrameLayout {

    companion object {

        /**
         * The container moves by the full offset and the image moves back by half of it. With an
         * offset of -100 the container shifts -100 and the image +50 inside it, so the image moves
         * -50 on screen.
         */
        private val PARALLAX_FACTOR = 0.5f

    }

    var url: String? = null
        set(value) {
            // Null and the empty string both become null, so switching between them never starts a
            // reload. Assigning glide alone does not load anything; the next url change or size
            // change does.
            val newValue = if (!TextUtils.isEmpty(value)) value else null
            if (newValue != field) {
                field = newValue
                updateImage()
            }
        }

    var appBarOffset = 0
        set(value) {
            if (value != field) {
                field = value
                updateOffset()
            }
        }

    var appBarHeight = 0
        set(value) {
            if (value != field) {
                field = value
                requestUpdateHeight()
            }
        }

    var contentOffset = 0
        set(value) {
            var newValue = value
            // The clamp uses contentHeight as it is at the moment of the call: with contentHeight
            // 300, a value of -450 is stored as -300. A later contentHeight change does not clamp
            // the stored value again.
            if (newValue < -contentHeight) {
                newValue = -contentHeight
            }
            if (newValue != field) {
                field = newValue
                updateOffset()
            }
        }

    var contentHeight = 0
        set(value) {
            if (value != field) {
                field = value
                requestUpdateHeight()
            }
        }

    private val destroyer = Destroyer()
    private val handler = destroyer.own(DestroyableHandler())
    /**
     * Below Lollipop this is 0, so calculateHeight and calculateAlpha leave the status bar out.
     */
    private val statusBarHeight = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        ViewUtils.getStatusBarHeight(context) else 0
    private val container: ViewGroup by bindView(R.id.background_image_container)
    private val image: ImageView by bindView(R.id.background_image)
    /**
     * One shared instance is needed so that removeCallbacks in requestUpdateHeight can find and
     * drop an update that is still pending.
     */
    private val updateHeightRunnable = Runnable { updateHeight() }

    var glide: RequestManager? = null

    @Inject
    lateinit var colors: BeekeeperColors

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * Injection must run first because updateColors reads the lateinit colors. Inflation must come
     * before updateColors and updateHeight because the bound container and image exist only after
     * the layout is inflated.
     */
    private fun init() {
        ApplicationGraphUtils.inject(context, this)
        inflate(context, R.layout.header_background_image, this)
        updateColors()
        updateHeight()
    }

    private fun updateOffset() {
        val offset = calculateOffset()
        image.translationY = offset * -PARALLAX_FACTOR
        container.translationY = offset.toFloat()
        updateAlpha()
    }

    private fun calculateOffset(): Int = appBarOffset + contentOffset

    /**
     * Setting appBarHeight and contentHeight one after the other leads to a single updateHeight
     * call on the handler, not two.
     */
    private fun requestUpdateHeight() {
        handler.removeCallbacks(updateHeightRunnable)
        handler.post(updateHeightRunnable)
    }

    internal fun updateHeight() {
        val height = calculateHeight()

        image.layoutParams.height = height
        image.requestLayout()

        container.layoutParams.height = height
        container.requestLayout()

        // Alpha depends on the height, so it has to be recomputed here too.
        updateAlpha()
    }

    private fun calculateHeight(): Int = contentHeight + appBarHeight + statusBarHeight

    /**
     * If the url or glide is missing, or the size is not yet positive, the drawable is cleared; a
     * null url therefore blanks the image. With width 1080 and height 600, Glide center-crops the
     * image to 1080x600.
     */
    private fun updateImage() {
        if (url != null && glide != null) {
            val width = width
            val height = calculateHeight()
            if (width > 0 && height > 0) {
                glide!!.load(url)
                        .centerCrop()
                        .override(width, height)
                        .into(image)
                return
            }
        }
        image.setImageDrawable(null)
    }

    private fun updateColors() {
        container.setBackgroundColor(colors.main)

        // A resource value of 40 gives a factor of 0.4, applied as alpha to the inverted contrast
        // color used as the tint.
        val filterFactor = resources.getInteger(R.integer.stream_image_filter_percentage) / 100f
        val imageColorFilter = ColorUtils.adjustAlpha(
                ColorUtils.invertContrastColor(colors.mainContrast),
                filterFactor
        )
        image.setColorFilter(imageColorFilter)
    }

    private fun updateAlpha() {
        image.alpha = calculateAlpha()
    }

    // Fades the image out while the visible part shrinks towards half the app bar height
    private fun calculateAlpha(): Float {
        var alpha = 0f

        // Example with appBarHeight 200, contentHeight 400 and statusBarHeight 0: height is 600,
        // minimumImageHeight 100 and transitionDistance 80. Offset 0 gives 500/80, which clamps to
        // 1; offset -480 gives 20/80 = 0.25; offset -500 or lower gives 0. If appBarHeight is
        // below 3, transitionDistance truncates to 0 and alpha stays 0.
        val offset = calculateOffset()
        val height = calculateHeight()

        val visibleHeight = height + offset
        val minimumImageHeight = appBarHeight / 2
        val startHidingAtHeight = visibleHeight - minimumImageHeight - statusBarHeight
        val transitionDistance = (minimumImageHeight * 0.8).toInt()

        if (transitionDistance != 0) {
            val offsetOffset = startHidingAtHeight / transitionDistance.toFloat()
            alpha = min(max(offsetOffset, alpha), 1f)
        }

        return alpha
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Clearing first means that a second attach without a detach in between does not leave two
        // color listeners registered.
        destroyer.destroy()
        destroyer.own(colors.onChanged.add({ updateColors() }))
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)
        // Width is 0 before the first layout, so the first real load usually starts here, and
        // every resize reloads the image so the Glide override matches the new width.
        updateImage()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        destroyer.destroy()
    }

}
