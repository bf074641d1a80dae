/*
 * Cuts the text to maxLines while measuring. After a normal measure, if the layout has more lines
 * than allowed, it sets a shorter copy of the full text plus an ellipsis and measures again,
 * dropping one character per round until the text fits. fullText keeps the whole text: setText
 * from outside replaces it, while setShownText raises the truncating flag so the shortened copies
 * leave it alone. The cut is remembered for one width, so a new width restores the full text and
 * cuts it again.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

/**
 * Text view that cuts its text after the last line allowed by maxLines and ends it with an
 * ellipsis, keeping the spans (links, mentions) of the part shown.
 */
public class TruncatingTextView extends AppCompatTextView {

    private static final String ELLIPSIS = "\u2026";

    private CharSequence fullText;
    /**
     * True while the shown text is a cut copy of fullText.
     */
    private boolean truncated;
    private int truncatedWidth;
    /**
     * Raised only inside setShownText, to tell setText that the text comes from this class.
     */
    private boolean truncating;

    public TruncatingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Only a text set from elsewhere becomes the new full text and resets the cut state.
        if (!truncating) {
            fullText = text;
            truncated = false;
        }
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (truncated && width == truncatedWidth) {
            // Already cut for this width; setting the text again would ask for another layout.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (truncated) {
            // Measures the whole text again for the new width.
            setShownText(fullText);
            truncated = false;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int maxLines = getMaxLines();
        Layout layout = getLayout();
        // No cutting when there is no text, no layout yet, no positive line limit, or the text
        // already fits.
        if (fullText == null || layout == null || maxLines <= 0 || layout.getLineCount() <= maxLines) {
            return;
        }
        // This is the offset just past the text of the last allowed line; with maxLines 2 it is
        // the end of line index 1.
        int end = layout.getLineEnd(maxLines - 1);
        while (end > 0) {
            // Cuts trailing white space, then one more character per round until the ellipsis
            // fits on the last line.
            while (end > 0 && Character.isWhitespace(fullText.charAt(end - 1))) {
                end--;
            }
            // Copying a range keeps the spans that fall within it, so links in the shown part
            // still work.
            SpannableStringBuilder shown = new SpannableStringBuilder(fullText, 0, end).append(ELLIPSIS);
            setShownText(shown);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (getLayout() == null || getLayout().getLineCount() <= maxLines) {
                break;
            }
            end--;
        }
        // The width is recorded so that a later measure at the same width skips this work.
        truncated = true;
        truncatedWidth = width;
    }

    private void setShownText(CharSequence text) {
        truncating = true;
        setText(text);
        truncating = false;
    }
}
