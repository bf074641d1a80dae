package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.text.Editable;
import android.text.Spanned;
import android.util.AttributeSet;

import ch.beekeeper.sdk.ui.utils.RemoveFormattingTextWatcher;
import ch.beekeeper.sdk.ui.utils.SimpleTextWatcher;
import ch.beekeeper.sdk.ui.utils.emoji.EmojiUtils;

/**
 * Text input (with suggestions) that shows the emojis typed or pasted as the app's emoji images
 * and drops any other formatting that pasted text brings along.
 */
public class EmojiEditText extends AppCompatAutoCompleteTextView {

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new RemoveFormattingTextWatcher());
        addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                applyEmojiSpans(s);
            }
        });
    }

    /**
     * Replaces the emoji spans of the text by those found in it now. Setting spans does not change
     * the text, so this does not call the watchers again.
     */
    private void applyEmojiSpans(Editable text) {
        for (EmojiSpan span : text.getSpans(0, text.length(), EmojiSpan.class)) {
            text.removeSpan(span);
        }
        CharSequence wrapped = EmojiUtils.wrapEmojis(text.toString(), getContext());
        if (wrapped instanceof Spanned) {
            Spanned spanned = (Spanned) wrapped;
            for (EmojiSpan span : spanned.getSpans(0, spanned.length(), EmojiSpan.class)) {
                text.setSpan(span, spanned.getSpanStart(span), spanned.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
