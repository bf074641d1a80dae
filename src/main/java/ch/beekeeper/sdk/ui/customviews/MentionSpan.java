/*
 * Bold is set in updateMeasureState, which layout uses for measuring, and again in updateDrawState
 * so the drawn text matches the measured width; the colour is left unchanged.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Marks a mention shown in text, drawn in bold. One of the spans an editor keeps when formatting
 * is removed from pasted text (see RemoveFormattingTextWatcher).
 */
public class MentionSpan extends MetricAffectingSpan {

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD));
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        updateMeasureState(paint);
    }
}
