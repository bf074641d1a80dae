/*
 * Converts between stored text, where mentions appear as @key tokens, and display or editor text,
 * where each known token is replaced by its detail text. getReplacements finds PATTERN matches
 * whose lower-cased key appears in the mention details. addMentions swaps those matches for
 * clickable spans, and getTextForEditor swaps them for MentionReplacementSpan, which remembers the
 * original token. getTextForSaving reverses the editor form by putting each token back.
 * insertMentionIndicator adds an "@" with spacing chosen so the result still matches PATTERN.
 */
package ch.beekeeper.sdk.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import ch.beekeeper.sdk.core.model.MentionDetail;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.ui.customviews.ClickableMentionSpan;
import ch.beekeeper.sdk.ui.customviews.MentionReplacementSpan;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MentionUtils {
    public static Pattern PATTERN = Pattern.compile("(?<=\\B)@([_a-zA-Z0-9]+)");

    public static CharSequence addMentions(
            String text, List<MentionDetail> mentionDetails, Context context, EventSource<Intent> intentEvents, int color) {

        LinkedList<Replacement> replacements = getReplacements(text, mentionDetails);
        if (!replacements.isEmpty()) {
            SpannableStringBuilder result = new SpannableStringBuilder(text);

            // Replacements are applied from last to first so earlier indices stay valid when
            // lengths change; in "@a hi @b", replacing "@b" first leaves "@a" at 0..2.
            Iterator<Replacement> iterator = replacements.descendingIterator();
            while (iterator.hasNext()) {
                Replacement replacement = iterator.next();

                ClickableMentionSpan mentionSpan = new ClickableMentionSpan(context, replacement.profile, color, intentEvents);

                result.replace(replacement.startIndex, replacement.endIndex, replacement.text);
                // The span covers the inserted detail text, not the original token length.
                result.setSpan(mentionSpan, replacement.startIndex, replacement.startIndex + replacement.text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return result;
        } else {
            // With no known mention, the plain String is returned without building spans.
            return text;
        }
    }

    public static Spanned getTextForEditor(String text, List<MentionDetail> mentionDetails, int color) {
        LinkedList<Replacement> replacements = getReplacements(text, mentionDetails);

        SpannableStringBuilder result = new SpannableStringBuilder(text);

        Iterator<Replacement> iterator = replacements.descendingIterator();
        while (iterator.hasNext()) {
            Replacement replacement = iterator.next();
            // The original token is captured before replacing, so getTextForSaving can restore it.
            String originalMentionText = result.subSequence(replacement.startIndex, replacement.endIndex).toString();
            result.replace(replacement.startIndex, replacement.endIndex, replacement.text);
            result.setSpan(
                    new MentionReplacementSpan(color, originalMentionText, replacement.text),
                    replacement.startIndex, replacement.startIndex + replacement.text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return result;
    }

    public static String getTextForSaving(Spanned editorText) {
        MentionReplacementSpan[] spans = editorText.getSpans(0, editorText.length(), MentionReplacementSpan.class);
        // Sorting by descending start lets the StringBuilder be edited right to left while
        // positions are still read from editorText in its original coordinates.
        Arrays.sort(spans, new Comparator<MentionReplacementSpan>() {
            @Override
            public int compare(MentionReplacementSpan lhs, MentionReplacementSpan rhs) {
                return editorText.getSpanStart(rhs) - editorText.getSpanStart(lhs);
            }
        });

        StringBuilder result = new StringBuilder(editorText);
        for (MentionReplacementSpan span : spans) {
            int start = editorText.getSpanStart(span);
            int end = editorText.getSpanEnd(span);
            String placeHolder = span.getOriginalText();

            // A space is appended if the following character would merge into the key. For
            // example, "@bob" followed by "s" gives "@bobs", which fully matches, so "@bob s" is
            // written; "@bob!" does not match, so no space is added.
            if (end < editorText.length() && PATTERN.matcher(placeHolder + editorText.charAt(end)).matches()) {
                placeHolder = placeHolder + " ";
            }
            // find(1) checks whether the token still counts as a mention after the preceding
            // character. In "x@bob" the boundary fails and a space is prepended, while " @bob"
            // needs none.
            if (start > 0 && !PATTERN.matcher(editorText.charAt(start - 1) + placeHolder).find(1)) {
                placeHolder = " " + placeHolder;
            }

            result.replace(start, end, placeHolder);
        }

        return result.toString();
    }

    @NonNull
    private static Map<String, MentionDetail> getDetailMap(List<MentionDetail> mentionDetails) {
        Map<String, MentionDetail> detailMap = new HashMap<>();
        for (MentionDetail mentionDetail : mentionDetails) {
            // Keys are lower-cased; detail keys that differ only in case collapse, and the last
            // one wins.
            detailMap.put(mentionDetail.getKey().toLowerCase(), mentionDetail);
        }
        return detailMap;
    }

    @NonNull
    private static LinkedList<Replacement> getReplacements(String text, List<MentionDetail> mentionDetails) {
        Matcher matcher = PATTERN.matcher(text);
        Map<String, MentionDetail> detailMap = getDetailMap(mentionDetails);

        LinkedList<Replacement> replacements = new LinkedList<>();
        while (matcher.find()) {
            // The lookup ignores case, so "@Bob" finds the key "bob", and the Replacement stores
            // the lower-cased key as its profile.
            String key = matcher.group(1).toLowerCase();
            MentionDetail detail = detailMap.get(key);
            if (detail != null) {
                replacements.add(new Replacement(matcher.start(), matcher.end(), detail.getDetail(), key));
            }
        }
        return replacements;
    }

    /**
     * Returns how far the cursor should move past start to sit right after "@": 1 normally, or 2
     * when a space is inserted before it. For text "hi" with start 2, "i@dummy" has no match from
     * index 1, so " @" is inserted and 2 is returned. A trailing space, added when the next
     * character is not whitespace, is not counted.
     */
    public static int insertMentionIndicator(Editable editorText, int start, int end) {
        StringBuilder indicator = new StringBuilder("@");
        int offset = 1;
        if (start > 0 && !PATTERN.matcher(editorText.charAt(start - 1) + "@dummy").find(1)) {
            indicator.insert(0, ' ');
            offset++;
        }
        if (start < editorText.length() && !Character.isWhitespace(editorText.charAt(start))) {
            indicator.append(' ');
        }

        editorText.replace(start, end, indicator.toString());

        return offset;
    }

    /**
     * startIndex and endIndex are the match range in the original text, text is the detail shown,
     * and profile is the lower-cased key.
     */
    private static class Replacement {
        final int startIndex;
        final int endIndex;
        final String text;
        final String profile;

        public Replacement(int startIndex, int endIndex, String text, String profile) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.text = text;
            this.profile = profile;
        }
    }
}
