/*
 * Strips formatting from an editable after each change, keeping only emoji and mention spans. Only
 * MetricAffectingSpan instances are examined, so spans that do not affect text metrics are left in
 * place.
 */
package ch.beekeeper.sdk.ui.utils;

import android.text.Editable;
import android.text.style.CharacterStyle;
import android.text.style.MetricAffectingSpan;

import ch.beekeeper.sdk.ui.customviews.EmojiSpan;
import ch.beekeeper.sdk.ui.customviews.MentionReplacementSpan;
import ch.beekeeper.sdk.ui.customviews.MentionSpan;

import java.util.Arrays;
import java.util.List;

public class RemoveFormattingTextWatcher extends SimpleTextWatcher {

    private static final List<Class> ALLOWED_CLASSES = Arrays.asList(
            EmojiSpan.class, MentionReplacementSpan.class, MentionSpan.class);

    @Override
    public void afterTextChanged(Editable s) {
        CharacterStyle[] styles = s.getSpans(0, s.length(), MetricAffectingSpan.class);

        for (CharacterStyle style : styles) {
            if (!isAllowed(style)) {
                s.removeSpan(style);
            }
        }
    }

    /**
     * The match is on the exact class, so a subclass of an allowed span type is not in the list
     * and gets removed.
     */
    private boolean isAllowed(CharacterStyle style) {
        Class<? extends CharacterStyle> styleClass = style.getClass();

        return ALLOWED_CLASSES.contains(styleClass);
    }
}
