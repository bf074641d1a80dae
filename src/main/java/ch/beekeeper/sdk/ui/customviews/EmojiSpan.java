package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.style.DynamicDrawableSpan;

/**
 * Draws an emoji image in place of its characters, sized to the surrounding text.
 */
public class EmojiSpan extends DynamicDrawableSpan {

    final Context context;
    final int resource;

    private int textSize;
    private Drawable drawable;

    public EmojiSpan(Context context, int resource) {
        super(ALIGN_BASELINE);
        this.context = context;
        this.resource = resource;
    }

    /**
     * Edge length of the emoji in pixels: the size of the text it sits in.
     */
    protected int getEmojiSize() {
        return textSize;
    }

    protected Drawable getEmojiDrawable() {
        return ContextCompat.getDrawable(context, resource);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        int size = (int) Math.ceil(paint.getTextSize());
        if (size != textSize) {
            textSize = size;
            drawable = null;
        }
        return super.getSize(paint, text, start, end, fm);
    }

    @Override
    public Drawable getDrawable() {
        if (drawable == null) {
            drawable = getEmojiDrawable();
            int size = getEmojiSize();
            drawable.setBounds(0, 0, size, size);
        }
        return drawable;
    }
}
