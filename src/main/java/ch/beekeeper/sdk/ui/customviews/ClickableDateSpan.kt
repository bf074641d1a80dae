/*
 * Styles a span of text as a colored, underlined link. When tapped, it asks another app to create
 * an all-day event starting at the given date.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.support.annotation.ColorInt
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.SnackbarUtil

import java.util.Date

/**
 * Text span which marks the text as date and links it with calendar app.
 */
class ClickableDateSpan(private val context: Context, private val date: Date, @ColorInt private val color: Int) : ClickableSpan() {

    override fun onClick(widget: View) {
        try {
            // ACTION_EDIT with the event item type requests an event editor, and beginTime carries
            // the date in epoch milliseconds.
            val intent = Intent(Intent.ACTION_EDIT)
            intent.type = "vnd.android.cursor.item/event"
            intent.putExtra("beginTime", date.time)
            intent.putExtra("allDay", true)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            SnackbarUtil.show(widget, R.string.error_no_application_for_link)
        }
    }

    /**
     * Runs whenever the span is drawn and replaces the paint color, so the constructor's color
     * shows instead of the default link color.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.isUnderlineText = true
    }
}
