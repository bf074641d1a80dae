/*
 * Renders a poll as the rows of this RadioGroup: selectable radio buttons before the user has
 * voted, and inflated result rows with a vote count and a ratio bar afterwards. setOptions drives
 * everything. It clears or trims the children, then calls getVoteView or getVotedView for each
 * option index, and each of those reuses the child already at that index or appends a new one.
 * Result rows queue bar animations into the shared anims list, which setOptions empties before the
 * pass and starts all at once at its end.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import ch.beekeeper.sdk.core.model.PollOption;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.utils.QuantityStrings;
import ch.beekeeper.sdk.ui.utils.emoji.EmojiUtils;

import java.util.ArrayList;
import java.util.List;

public class PollView extends RadioGroup {

    /**
     * Mode of the current children; a change of mode forces a full rebuild because the two modes
     * use different child views. Starts false, which matches the empty group.
     */
    private boolean hasVoted;
    /**
     * Bar animators collected during one setOptions pass; only meaningful between the clear and
     * the start in that method.
     */
    private List<Animator> anims = new ArrayList<>();

    public PollView(Context context) {
        super(context);
    }

    public PollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the radio button at index, reusing the child there or appending a new
     * TintableRadioButton; color reaches only the constructor of a new button. Callers must fill
     * indices in order, because a new button is appended at the end, not inserted at index.
     */
    @NonNull
    private View getVoteView(int index, PollOption option, boolean voteable, @ColorInt int color) {
        TintableRadioButton b;
        if (index < getChildCount()) {
            b = (TintableRadioButton) getChildAt(index);
        } else {
            b = new TintableRadioButton(getContext(), color);
            addView(b);
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) b.getLayoutParams();
        // The negative left margin equals the radio_button_padding dimension, shifting the button
        // left by that amount.
        params.leftMargin = -getResources().getDimensionPixelSize(R.dimen.radio_button_padding);

        // The tag holds the PollOption so a checked button maps back to its option.
        b.setTag(option);
        b.setTextAppearance(getContext(), R.style.Beekeeper_Post_Title);
        b.setText(EmojiUtils.wrapEmojis(option.getText(), getContext()));
        // A non-clickable button still shows the option but cannot be chosen; PostPreviewView
        // passes false here.
        b.setClickable(voteable);

        return b;
    }

    /**
     * Fills a result row with the option text, a pluralized vote count and a RatioView bar,
     * reusing the child at index when present. The row's tag holds the option id and the bar's tag
     * holds the ratio last shown, so refreshing the same option animates from the old ratio
     * instead of from zero.
     */
    @NonNull
    private View getVotedView(int index, PollOption option, int total, @ColorInt int color) {
        View v;
        if (index < getChildCount()) {
            v = getChildAt(index);
        } else {
            v = LayoutInflater.from(getContext()).inflate(R.layout.poll_voted, this, false);
            addView(v);
        }

        ((TextView) v.findViewById(R.id.beekeeper_option_text)).setText(option.getText());

        CharSequence votesText = QuantityStrings.get(getContext(), R.plurals.label_votes, option.getVoteCount());
        ((TextView) v.findViewById(R.id.beekeeper_option_votes_count)).setText(votesText);
        RatioView bar = (RatioView) v.findViewById(R.id.beekeeper_option_votes_bar);

        Object previousOptionIdObj = v.getTag();
        // A new, untagged row counts as id 0.
        int previousOptionId = previousOptionIdObj != null ? (int) previousOptionIdObj : 0;
        // If the same option id is at this index, the bar starts from its stored ratio; a
        // different option starts the bar from 0.
        float oldValue = previousOptionId == option.getId() ? (float) bar.getTag() : 0f;
        v.setTag(option.getId());
        // Share of all votes, guarded against division by zero: 3 of 12 votes gives 0.25, and a
        // total of 0 gives 0.
        float newValue = total == 0 ? 0f : ((float) option.getVoteCount()) / total;
        bar.setTag(newValue);

        bar.setColor(color);

        // An unchanged ratio queues no animator, so rebinding with the same counts leaves the bar
        // still.
        if (oldValue != newValue) {
            ObjectAnimator a = ObjectAnimator.ofFloat(bar, "ratio", oldValue, newValue);
            a.setInterpolator(new DecelerateInterpolator(2));
            a.setDuration(300);
            anims.add(a);
        }
        return v;
    }

    public void setOptions(List<PollOption> options, boolean hasVoted, int totalVotes, @ColorInt int color, boolean enabled) {
        setOptions(options, hasVoted, totalVotes, color, enabled, Integer.MAX_VALUE);
    }

    public void setOptions(List<PollOption> options, boolean hasVoted, int totalVotes, @ColorInt int color, boolean enabled, int limit) {
        // Switching between voting and result modes drops all children, because a radio button
        // cannot be reused as a result row.
        if (this.hasVoted != hasVoted) {
            removeAllViews();
        } else {
            // Trims children beyond the number shown, which is the option count capped by limit.
            while (getChildCount() > Math.max(0, Math.min(options.size(), limit))) {
                removeViewAt(getChildCount() - 1);
            }
        }
        this.hasVoted = hasVoted;

        // Cleared before the loop so that only this pass's animators are played.
        anims.clear();
        // Index i matches child i, which the reuse logic in both row builders depends on.
        for (int i = 0; i < options.size() && i < limit; i++) {
            PollOption option = options.get(i);
            if (hasVoted) {
                getVotedView(i, option, totalVotes, color);
            } else {
                getVoteView(i, option, enabled, color);
            }
        }

        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.playTogether(anims);
        animSetXY.start();
    }
}
