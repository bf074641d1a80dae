/*
 * Text field that turns '@' queries into mention spans. As the caret moves, enoughToFilter and
 * performFiltering take the text from the trigger up to the caret and hand it to the autocomplete
 * filter. A chosen suggestion comes back through replaceText, which either sends the query to
 * searchRequests or swaps the query for the display name plus a space, covering the name with a
 * MentionReplacementSpan. addMention makes the same insertion from outside the dropdown, and the
 * text watcher, registered only while attached, deletes any mention whose text was edited.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.utils.StringFormatter;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.utils.SimpleTextWatcher;
import ch.beekeeper.sdk.ui.utils.ViewUtils;

import javax.inject.Inject;

public class MentionEditText
    extends EmojiEditText {

    /**
     * Link colour for mention spans; assigned by ApplicationGraphUtils.inject in the constructor,
     * before any mention can be built.
     */
    @Inject
    BeekeeperColors colors;

    /**
     * Starts a query for word scanning and enoughToFilter; replaceText and addMention still build
     * raw mentions with a literal "@".
     */
    private char trigger = '@';
    private final MentionWatcher mentionWatcher = new MentionWatcher();
    /**
     * Emits the query without its leading trigger when the "search" suggestion is picked.
     */
    public final EventSource<String> searchRequests = new EventSource<>();

    private final int maxLength;

    public MentionEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        ApplicationGraphUtils.inject(context, this);

        // Read from android:maxLength; without that attribute the limit is Integer.MAX_VALUE, so
        // the length check in replaceText cannot fail.
        maxLength = ViewUtils.getAttributeValue(context, attrs, android.R.attr.maxLength, Integer.MAX_VALUE);

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override public void onFocusChange(View v, boolean hasFocus) {
                // The too-long error set by replaceText is cleared once focus leaves the field.
                if (!hasFocus) {
                    setError(null);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added on attach and removed on detach, so mention checking only runs while the view is
        // in a window.
        addTextChangedListener(mentionWatcher);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeTextChangedListener(mentionWatcher);
    }

    @Override
    protected void performFiltering(
        final CharSequence text,
        final int keyCode
    ) {
        // Filters only with a collapsed caret and non-empty text, and filters the word ending at
        // the caret rather than the whole text.
        if (getSelectionStart() > -1 && getSelectionStart() == getSelectionEnd() && text.length() > 0) {
            getFilter().filter(getWord(text, getSelectionStart()));
        }
    }

    @Override
    public boolean enoughToFilter() {
        if (getSelectionStart() > -1
            && getSelectionStart() == getSelectionEnd()
            && getText().length() > 0) {

            final String text = getWord(getText(), getSelectionStart()).toString();
            // Example: "hi @an" with caret at 6 gives "@an": longer than one char, starts with
            // '@', no space, so it filters. "@ann lee" has one space and still passes; "@ann lee
            // x" has spaces at 4 and 8, so indexOf differs from lastIndexOf and it stops.
            if (text.length() > 1
                && text.charAt(0) == trigger
                // avoid filtering for multiple words
                && text.indexOf(' ') == text.lastIndexOf(' ')) {
                // A mention span found at the caret suppresses the dropdown, so the caret inside a
                // finished mention does not reopen suggestions.
                final int existingMentions =
                    getText().getSpans(getSelectionStart(), getSelectionEnd(),
                        MentionReplacementSpan.class).length;
                return existingMentions == 0;
            }
        }
        return false;
    }

    private CharSequence getWord(final CharSequence text, final int position) {
        return text.subSequence(getWordStart(text, position), getWordEnd(text, position));
    }

    private int getWordStart(final CharSequence text, int start) {
        // allow spaces for searching and check stop condition if some space was already typed
        while (start > 0 && (Character.isJavaIdentifierPart(text.charAt(start - 1)) ||
            text.charAt(start - 1) == ' ' || (text.charAt(start - 1) == trigger))) {
            start--;
            // we have a space between @ and a user which might be in the middle of the name
            if (text.charAt(start) == trigger) {
                break;
            }
        }
        // skip over trigger char to ensure filtering
        return start > 0 && (Character.isJavaIdentifierPart(text.charAt(start - 1)) || (text.charAt(start - 1) == trigger)) ? start - 1 : start;
    }

    /**
     * Extends forward over identifier chars and spaces but never past the selection end; with a
     * collapsed caret passed as end the loop exits at once and the word ends at the caret. A
     * selection end of -1 lifts that cap.
     */
    private int getWordEnd(final CharSequence text, int end) {
        final int selectionEnd = getSelectionEnd();
        while (end < text.length()
            && (selectionEnd == -1 || end < selectionEnd)
            && (Character.isJavaIdentifierPart(text.charAt(end)) || (text.charAt(end) == ' '))) {
            end++;
        }
        return end;
    }

    @Override
    protected void replaceText(final CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The IME's composing region is dropped before the Editable is rewritten.
        clearComposingText();

        final Editable originalText = getText();
        final int start = getWordStart(originalText, getSelectionStart());
        final int end = getWordEnd(originalText, getSelectionEnd());

        // "search" is a sentinel suggestion; start + 1 skips the trigger, so "@an" sends "an".
        if ("search".equals(text)) {
            final String searchQuery = originalText.subSequence(start + 1, end).toString();
            searchRequests.notifyObservers(searchQuery);
        } else {
            // ID + Display name
            final String[] parts = text.toString().split("\\|", 2);
            // Example: "42|Ann Lee" gives raw mention "@42" and inserted text "Ann Lee "; the
            // split limit of 2 keeps any later '|' inside the name.
            final String rawMention = "@" + parts[0];
            final String displayName = parts[1];
            final String replacement = displayName + " ";

            // Resulting length, e.g. 10 chars with word "@an" (3) replaced by "Ann Lee " (8) gives
            // 15; above maxLength only the error is shown and the text stays as it was.
            final int lengthTmp = originalText.length() - (end - start) + replacement.length();
            if (lengthTmp > maxLength) {
                setError(StringFormatter.format(
                    getContext().getString(R.string.error_title_too_long),
                    maxLength
                ));
            } else {
                originalText.replace(start, end, replacement);

                final MentionReplacementSpan span = new MentionReplacementSpan(colors.getLink(),
                    rawMention, displayName);
                // The span covers the name but not the trailing space, and exclusive bounds keep
                // text typed at either edge outside it.
                originalText.setSpan(span, start, start + displayName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // + 1 to account for the additional space we add after the mention
                setSelection(start + displayName.length() + 1);
            }
        }
    }

    public void addMention(final String userName, final String displayName,
        @Nullable final String originalQuery) {
        final String query = "@" + (originalQuery == null ? "" : originalQuery);
        final Editable originalText = getText();
        final String rawMention = "@" + userName;
        final String replacement = displayName + " ";
        // Negative when the query is longer than the text before the caret; the start >= 0 test
        // keeps subSequence in range.
        int start = getSelectionStart() - query.length();
        final int end = getSelectionStart();

        if (start >= 0
            // basic check to ensure we replace the correct query
            && originalText.subSequence(start, end).toString().equals(query)) {
            originalText.replace(start, end, replacement);
        } else {
            // Fallback insertion: the span then starts at the caret.
            start = end;
            originalText.insert(end, replacement);
        }

        final MentionReplacementSpan span = new MentionReplacementSpan(colors.getLink(),
            rawMention, displayName);
        originalText.setSpan(span, start, start + displayName.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // + 1 to account for the additional space we add after the mention
        setSelection(start + displayName.length() + 1);
    }

    @Override
    public void setSelection(final int index) {
        // Clamps to the text length, e.g. 20 on a 15-char text becomes 15, so super.setSelection
        // never gets an index past the end.
        int pos = Math.min(index, getText().toString().length());
        super.setSelection(pos);
    }

    @Override
    public void showDropDown() {
        int pos = getSelectionStart();
        Layout layout = getLayout();
        int line = layout.getLineForOffset(pos);
        int baseline = layout.getLineBottom(line);
        int ascent = layout.getLineAscent(line);

        // Offset is the caret line's bottom minus its ascent minus the view height, so for a line
        // far above the view's bottom the offset turns negative and the dropdown moves up toward
        // that line.
        setDropDownVerticalOffset(baseline - ascent - getHeight());
        super.showDropDown();
    }

    @Override
    protected void onSelectionChanged(final int selStart, final int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // getLayout is null before the first layout pass and showDropDown reads it, so both checks
        // must pass; any caret move into a query reopens the suggestions.
        if (getLayout() != null && enoughToFilter()) {
            performFiltering(getText(), 0);
            showDropDown();
        }
    }

    /**
     * Watches edits for mention spans whose covered text no longer matches their display name.
     */
    private class MentionWatcher
        extends SimpleTextWatcher {

        String oldString;

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count,
            final int after) {
            oldString = s.toString();
        }

        @Override
        public void afterTextChanged(final Editable text) {
            final MentionReplacementSpan[] spans =
                text.getSpans(0, text.length(), MentionReplacementSpan.class);
            for (final MentionReplacementSpan span : spans) {
                final int spanStart = text.getSpanStart(span);
                final int spanEnd = text.getSpanEnd(span);
                final String mentionText = text.subSequence(spanStart, spanEnd).toString();
                if (!mentionText.equals(span.getDisplayName())) {
                    // remove mention because the display name has been modified by the user
                    text.delete(spanStart, spanEnd);
                    break;
                }
            }
        }
    }
}
