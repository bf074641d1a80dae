/*
 * Static text helpers for filling placeholders and joining lines; format returns a
 * SpannableStringBuilder, so styles survive.
 */
package ch.beekeeper.sdk.core.utils;

import android.text.SpannableStringBuilder;

/**
 * Fills the numbered placeholders of the app's texts: "[[0]] of [[1]]" with 3 and 8 gives
 * "3 of 8". A placeholder can appear several times; one without a matching argument stays as it is.
 */
public class StringFormatter {

    public static CharSequence format(CharSequence format, Object... args) {
        SpannableStringBuilder result = new SpannableStringBuilder(format);
        for (int i = 0; i < args.length; i++) {
            String placeholder = "[[" + i + "]]";
            // Styled arguments keep their styling.
            CharSequence value = args[i] instanceof CharSequence ? (CharSequence) args[i] : String.valueOf(args[i]);
            int start = result.toString().indexOf(placeholder);
            while (start >= 0) {
                result.replace(start, start + placeholder.length(), value);
                // The search resumes after the inserted value, so a value that contains its own
                // placeholder is not replaced again and the loop ends. Later placeholders inside a
                // value are still filled: "[[0]]" with "[[1]]" and "x" gives "x".
                start = result.toString().indexOf(placeholder, start + value.length());
            }
        }
        return result;
    }

    /**
     * Puts the text on one line: each line break becomes a space.
     */
    public static String removeNewLines(String text) {
        if (text == null) {
            return null;
        }
        // Both "\r\n" and "\n" count as a break; a lone "\r" is left as it is.
        return text.replaceAll("\\r?\\n", " ");
    }
}
