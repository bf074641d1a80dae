/*
 * Compact PostView for lists. The constructor hides the full text, likes status and action icon.
 * The overrides route the text into a TruncatingTextView and show at most three poll options that
 * cannot be voted on, behind a view-poll button. A footer adds like and comment counters after the
 * base updateViews pass. The extra views are bound alongside the base ones by
 * PostPreviewView_ViewBinding.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import ch.beekeeper.sdk.ui.controllers.TranslationController;
import ch.beekeeper.sdk.ui.utils.MentionUtils;
import ch.beekeeper.sdk.ui.utils.QuantityStrings;

import com.bumptech.glide.RequestManager;

/**
 * This PostView limits the max number of lines to 3 for post text and to 1 for post labels.
 * Also, this view does not show the likes status view.
 */
public class PostPreviewView extends PostView {

    private static final int POLL_OPTION_LIMIT = 3;

    private static final int MAX_TEXT_LINES_PREVIEW = 3;

    @BindView(ch.beekeeper.cellpack.R.id.post_status_panel)
    View statusView;

    @BindView(ch.beekeeper.cellpack.R.id.stream_post_text_truncated)
    TruncatingTextView truncatedText;

    @BindView(ch.beekeeper.cellpack.R.id.stream_post_footer_infos)
    View footerInfos;

    @BindView(ch.beekeeper.cellpack.R.id.stream_post_counter_likes)
    TextView likeCounter;

    @BindView(ch.beekeeper.cellpack.R.id.stream_post_counter_comments)
    TextView commentCounter;

    /**
     * Relies on the PostView constructor having already bound the views, because the fields are
     * used right after super.
     */
    public PostPreviewView(@NonNull Context context, TranslationController translationController, @NonNull RequestManager glide) {
        super(context, translationController, glide);
        statusView.setPadding(0, 0, 0, 0);
        text.setVisibility(View.GONE);
        likesStatus.setVisibility(View.GONE);
        actionIcon.setVisibility(View.GONE);
        // The footer starts visible; updateFooterInfos hides it again when both counts are zero.
        footerInfos.setVisibility(View.VISIBLE);
        labelView.setSingleLine(true);
    }

    @Override
    public void updateViews() {
        super.updateViews();

        // The footer counters need the item, so a post without one keeps whatever footer state it
        // had before.
        if (post.hasItem()) {
            updateFooterInfos();
        }
    }

    @Override
    protected void updateText() {
        // Null or empty text hides the truncated view instead of leaving a blank area.
        if (TextUtils.isEmpty(post.getItem().getText())) {
            truncatedText.setVisibility(View.GONE);
        } else {
            truncatedText.setVisibility(View.VISIBLE);
            setTextWithMentions(truncatedText, post.getItem().getText());
            truncatedText.setLinkTextColor(colors.getLink());
            // The movement method makes links tappable and also makes the view handle taps itself,
            // which is why setOnClickListener forwards the card listener to it.
            truncatedText.setMovementMethod(LinkMovementMethod.getInstance());
            truncatedText.setMaxLines(MAX_TEXT_LINES_PREVIEW);
        }
    }

    @Override
    void setTextWithMentions(TextView textView, final String text) {
        textView.setText(MentionUtils.addMentions(text, post.getItem().getMentionDetails(), getContext(), intentPipe, colors.getLink()));
    }

    /**
     * Do not show like status
     */
    @Override
    protected void updateLikesStatus() {

    }

    @Override
    protected void updatePoll() {
        // Passing false disables voting in the preview, and POLL_OPTION_LIMIT cuts the list to
        // three rows; the button below offers the full poll.
        pollView.setOptions(post.getItem().getOptions(), post.getItem().hasVoted(), post.getItem().getVoteCount(), colors.getLink(), false, POLL_OPTION_LIMIT);
        pollView.setTag(false);

        // With no options, the button and its background image are removed.
        if (post.getItem().getOptions().isEmpty()) {
            pollButton.setBackgroundImage(null);
            pollButton.setVisibility(View.GONE);
        } else {
            pollOverlay.setVisibility(View.VISIBLE);

            pollButton.setVisibility(View.VISIBLE);
            pollButton.setBackgroundImage(getPollButtonBackground());

            pollButton.setContentColor(colors.getLink());
            pollButton.setText(ch.beekeeper.sdk.ui.R.string.btn_view_poll);
        }
    }

    /**
     * Each counter is hidden at zero, and the footer only when both are: 0 likes and 2 comments
     * leaves only the comment counter shown.
     */
    protected void updateFooterInfos() {
        int likeCount = post.getItem().getLikeCount();
        likeCounter.setText(QuantityStrings.get(getContext(), ch.beekeeper.sdk.ui.R.plurals.label_likes_count, likeCount));
        likeCounter.setVisibility(likeCount > 0 ? View.VISIBLE : View.GONE);

        int commentCount = post.getItem().getCommentCount();
        commentCounter.setText(QuantityStrings.get(getContext(), ch.beekeeper.sdk.ui.R.plurals.label_comments_count, commentCount));
        commentCounter.setVisibility(commentCount > 0 ? View.VISIBLE : View.GONE);

        footerInfos.setVisibility(likeCount > 0 || commentCount > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The same listener goes on the text views, because a clickable text view consumes the tap
     * before it reaches this view.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        truncatedText.setOnClickListener(l);
        translatedText.setOnClickListener(l);
    }

    /**
     * Does not call super; the comment counter acts as a second comment button.
     */
    @Override
    public void setOnCommentButtonClickListener(@Nullable OnClickListener l) {
        commentButton.setOnClickListener(l);
        commentCounter.setOnClickListener(l);
    }

}
