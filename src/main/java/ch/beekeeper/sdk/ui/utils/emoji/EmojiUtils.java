package ch.beekeeper.sdk.ui.utils.emoji;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import ch.beekeeper.sdk.ui.customviews.BigEmojiSpan;
import ch.beekeeper.sdk.ui.customviews.EmojiSpan;

/**
 * Finds known emoji sequences in text and marks them with EmojiSpan, using a prefix tree built
 * once from EmojiCharacters.EMOJIS.
 */
public class EmojiUtils {

    private static final int UNICODE_VARIATION_SELECTOR_16 = 0xFE0F;
    private static final int UNICODE_ZERO_WIDTH_JOINER = 0x200D;

    /**
     * Built lazily on the first wrapEmojis call. The check-then-assign is not synchronized, so
     * concurrent first calls may each build a tree, and the last one written wins.
     */
    private static EmojiNode rootNode = null;

    @NonNull
    public static CharSequence wrapEmojis(@NonNull CharSequence text, @Nullable Context context) {
        if (rootNode == null) {
            rootNode = generateTree();
        }

        // We don't want to modify input text, so we create `SpannableStringBuilder`
        // that allow us to modify text without affecting the input text
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        // Start parsing from first character (index 0) and we'll move that index while in wild
        int offset = 0;
        int length = text.length();

        // In this variable will be accumulated index of emoji sequence beginning
        int start = -1;

        // We're starting from root of a tree
        EmojiNode last = rootNode;

        // Parse sequence from begning to the end
        while (offset < length) {
            // Get current character
            int point = Character.codePointAt(text, offset);

            // Variation selectors and joiners are skipped only inside a sequence. A leading one is
            // looked up in the tree like any other code point.
            if ((start != -1)) {
                // If we're parsing emoji sequence then we can skip/omit:
                // - Variation Selector 16
                // - Zero Width Joiner
                // Because we want to search for plain emoji without any
                // spaces, continuation of chars, etc.
                if (point == UNICODE_VARIATION_SELECTOR_16 || point == UNICODE_ZERO_WIDTH_JOINER) {
                    // A skipped selector still lies inside [start, offset), so it ends up covered
                    // by the span of the emoji around it.
                    offset += Character.charCount(point);
                    continue;
                }
            }

            // Search character in a tree, we want to find emoji
            EmojiNode node = last.getChild(point);
            // A mismatch with no sequence open just resets to the root. The character is then
            // consumed without being retried as the start of a new emoji.
            if (node == null) {
                // We didn't find character in the tree of emoji
                if (start != -1) {
                    // If we accumulated emoji sequence and current character is not a
                    // part of tree, then we found either standard emoji sequence or
                    // user's custom emoji sequence that needs to be spanned as text
                    if (last.isEmoji()) {
                        // If current node is Emoji then it's Emoji sequence (like in List)
                        // For examples:
                        // EXISTING -> EXISTING EMOJI ON LIST
                        //"\uD83D\uDC4D" -> 👍
                        // "\uD83D\uDC4D\uD83C\uDFFB" ->  👍🏻
                        builder.setSpan(new EmojiSpan(context, last.getResource()), start, offset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    } else {
                        // If current node is NOT Emoji then the sequence isn't a known emoji;
                        // continue parsing right after the first character of the sequence
                        offset = start + Character.charCount(Character.codePointAt(text, start));
                    }
                    // After a match, offset is not advanced, so the current character is looked up
                    // again from the root. After a failed sequence, scanning restarts one code
                    // point past start. This backtracking makes "👍x" span only the thumb and lets
                    // an emoji that starts inside a failed prefix still be found.
                    start = -1;
                    last = rootNode;
                    continue;
                }
                // Defensive. With start == -1, last is always already rootNode here.
                last = rootNode;
            } else {
                // The character is part of an emoji sequence, so move deeper in the tree
                if (start == -1) {
                    // If we're starting to emoji sequence, then
                    // get index of first character of emoji sequnce
                    start = offset;
                }
                last = node;
            }

            // Let's try next character
            offset += Character.charCount(point);
        }

        // After this loop we have situation where the rest of the `text` could be emoji
        // For example: "😎"
        if (start != -1 && last.isEmoji()) {
            // The text ended mid-sequence. It is spanned only if the deepest node matched is
            // itself a complete emoji.
            builder.setSpan(new EmojiSpan(context, last.getResource()), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Each code point sequence becomes a path from the root. Only the node for the last code point
     * carries the resource id, and 0 means "no emoji ends here". Shared prefixes share nodes, for
     * example 👍 and 👍🏻.
     */
    private static EmojiNode generateTree() {
        EmojiNode root = new EmojiNode(0);
        for (Emoji e : EmojiCharacters.EMOJIS) {
            EmojiNode node = root;
            int[] codes = e.getCodepoints();
            for (int i = 0; i < codes.length; i++) {
                // We build the Emoji tree by adding pieces of emoji from first character to
                // the last, and add resource ID only to last character of Emoji
                node = node.addChild(codes[i], i == codes.length - 1 ? e.getResource() : 0);
            }
        }
        return root;
    }

    /**
     * Returns how many EmojiSpans the text has, but only if those spans cover every char. Plain
     * text, any uncovered char, or empty text gives 0. Example: "😎😎" spanned as two 2-char spans
     * gives length 4 - 4 = 0, so the result is 2. Overlapping spans would be subtracted twice.
     */
    public static int getEmojiOnlyCount(CharSequence charSequence) {
        if (charSequence instanceof Spanned) {
            Spanned spanned = (Spanned) charSequence;
            EmojiSpan[] spans = spanned.getSpans(0, spanned.length(), EmojiSpan.class);
            int countableChars = spanned.length();
            for (EmojiSpan span : spans) {
                countableChars -= spanned.getSpanEnd(span) - spanned.getSpanStart(span);
            }
            return countableChars == 0 ? spans.length : 0;
        }
        return 0;
    }

    /**
     * Swaps each EmojiSpan for a BigEmojiSpan over the same range. The start and end must be read
     * before removeSpan, because once the span is removed they are no longer available.
     */
    public static CharSequence replaceEmojisWithBigEmojis(CharSequence charSequence) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(charSequence);
        EmojiSpan[] spans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), EmojiSpan.class);
        for (EmojiSpan span : spans) {
            spannableStringBuilder.setSpan(
                    new BigEmojiSpan(span),
                    spannableStringBuilder.getSpanStart(span),
                    spannableStringBuilder.getSpanEnd(span),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.removeSpan(span);
        }
        return spannableStringBuilder;
    }
}
