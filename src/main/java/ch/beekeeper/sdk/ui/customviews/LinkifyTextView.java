/*
 * Every setText passes the text through EmojiUtils. Emojis are wrapped first, and the emoji-only
 * count of the wrapped text sets bigEmojisOnly. Links are then added on a spannable copy.
 * setMaxBigEmoji only affects later setText calls, so it must be called before the text is set.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.AttributeSet;

import ch.beekeeper.sdk.ui.utils.emoji.EmojiUtils;

/**
 * Text view that turns web addresses in its text into links and shows emojis as images. A text of
 * nothing but emojis, at most maxBigEmoji of them, is shown with big emojis.
 */
public class LinkifyTextView extends AppCompatTextView {

    /**
     * The default 0 means no text ever counts as big emojis, since the count must be positive and
     * no larger than this.
     */
    private int maxBigEmoji;
    private boolean bigEmojisOnly;

    public LinkifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxBigEmoji(int maxBigEmoji) {
        this.maxBigEmoji = maxBigEmoji;
    }

    public boolean isBigEmojisOnly() {
        return bigEmojisOnly;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null skips the emoji and link work and clears the flag.
        if (text == null) {
            bigEmojisOnly = false;
            super.setText(text, type);
            return;
        }
        CharSequence wrapped = EmojiUtils.wrapEmojis(text, getContext());
        int emojiCount = EmojiUtils.getEmojiOnlyCount(wrapped);
        // Example: with maxBigEmoji 3, an emoji-only count of 2 gives big emojis and a count of 4
        // does not.
        bigEmojisOnly = emojiCount > 0 && emojiCount <= maxBigEmoji;
        if (bigEmojisOnly) {
            wrapped = EmojiUtils.replaceEmojisWithBigEmojis(wrapped);
        }
        // Linkify needs a spannable to attach URL spans to; SpannableString copies the emoji spans
        // of the wrapped text.
        SpannableString spannable = new SpannableString(wrapped);
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        super.setText(spannable, type);
    }
}
