/*
 * Changes only how the marked text is drawn. updateMeasureState makes the typeface bold so layout
 * measures the bold width, and updateDrawState adds the colour. The two strings are only carried
 * along for code that reads the span back.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Marks a mention in an editor: the user sees the display name, in bold and the given colour,
 * while the text saved keeps the original mention text ("@username") in its place.
 */
public class MentionReplacementSpan extends MetricAffectingSpan {

    private final int color;
    private final String originalText;
    private final String displayName;

    public MentionReplacementSpan(int color, String originalText, String displayName) {
        this.color = color;
        this.originalText = originalText;
        this.displayName = displayName;
    }

    public String getOriginalText() {
        return originalText;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD));
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // Applies the bold again so the drawn glyphs match the width that was measured.
        updateMeasureState(paint);
        paint.setColor(color);
    }
}
