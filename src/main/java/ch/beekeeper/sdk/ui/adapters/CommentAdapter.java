/*
 * Shows a post's comments, one row per comment built in code by the inner ViewHolder. Row clicks
 * pass the row's current comment to whichever listener the owner set. The translate button calls
 * toggleTranslation, which marks the comment as shown, creates its translation data once and
 * requests it when empty; the shared listener and the request's callback both redraw the list, and
 * setComment reads translations and shownTranslations to decide what each row shows. stop()
 * detaches the listener and forgets both.
 */
package ch.beekeeper.sdk.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.core.model.Comment;
import ch.beekeeper.sdk.core.model.CommentTranslation;
import ch.beekeeper.sdk.core.model.LanguageInformation;
import ch.beekeeper.sdk.core.preferences.BeekeeperPreferences;
import ch.beekeeper.sdk.core.util.EventPipe;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.adapters.clicklisteners.OnAvatarClickListener;
import ch.beekeeper.sdk.ui.adapters.clicklisteners.OnItemClickListener;
import ch.beekeeper.sdk.ui.controllers.TranslationController;
import ch.beekeeper.sdk.ui.customviews.AvatarView;
import ch.beekeeper.sdk.ui.customviews.LinkifyTextView;
import ch.beekeeper.sdk.ui.utils.DateUtils;
import ch.beekeeper.sdk.ui.utils.LanguageUtils;
import ch.beekeeper.sdk.ui.utils.MentionUtils;
import ch.beekeeper.sdk.ui.utils.QuantityStrings;
import ch.beekeeper.sdk.ui.utils.ViewUtils;

import com.bumptech.glide.RequestManager;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * Comments of a post: avatar, author, time, text with mentions and links, likes, and buttons to
 * like the comment, open its actions and see its translation. One comment can be highlighted,
 * e.g. the one a notification points to.
 */
public class CommentAdapter extends ListDataAdapter<Comment> {

    /**
     * Filled by the injection call in the constructor, before any row exists; colors are read on
     * each bind, preferences by isTranslatable.
     */
    @Inject
    BeekeeperColors colors;
    @Inject
    BeekeeperPreferences preferences;

    private final Context context;
    private final TranslationController translationController;
    private final RequestManager glide;
    /**
     * Intents from mentions in the comments, for the owner to start.
     */
    private final EventPipe<Intent> intentPipe = new EventPipe<>();

    /**
     * Compared with each bound comment's id to choose the row background; it starts at 0 until
     * setHighlighted is called.
     */
    private int highlightedCommentId;
    /**
     * Any of these listeners may stay null; the matching click in a row then does nothing.
     */
    private OnAvatarClickListener onAvatarClickListener;
    private OnItemClickListener<Comment> onActionButtonClickListener;
    private OnItemClickListener<Comment> onLikeCounterClickListener;
    private OnItemClickListener<Comment> onLikeButtonClickListener;

    /**
     * Translations asked for, by comment id; those in shownTranslations are shown.
     */
    private final Map<Integer, SingleItemData<CommentTranslation>> translations = new HashMap<>();
    /**
     * An id can be here while its translation is still loading; the row then already offers the
     * original but shows no translated text yet.
     */
    private final Set<Integer> shownTranslations = new HashSet<>();
    /**
     * One listener is shared by every translation, so a change to any of them redraws all rows.
     */
    private final DataChangedListener translationListener = new DataChangedListener() {
        @Override
        public void dataChanged() {
            notifyDataSetChanged();
        }
    };

    public CommentAdapter(Context context, TranslationController translationController, RequestManager glide) {
        // Runs first so the injected fields are set by the time rows are built and bound.
        ApplicationGraphUtils.inject(context, this);
        this.context = context;
        this.translationController = translationController;
        this.glide = glide;
        // Ids come from getItemIdAt, so RecyclerView can match rows to comments across the full
        // redraws this adapter uses.
        setHasStableIds(true);
    }

    public EventSource<Intent> getIntentSource() {
        return intentPipe;
    }

    public void setHighlighted(int commentId) {
        this.highlightedCommentId = commentId;
        notifyDataSetChanged();
    }

    public void setOnAvatarClickListener(OnAvatarClickListener onAvatarClickListener) {
        this.onAvatarClickListener = onAvatarClickListener;
    }

    public void setOnActionButtonClickListener(OnItemClickListener<Comment> onActionButtonClickListener) {
        this.onActionButtonClickListener = onActionButtonClickListener;
    }

    public void setOnLikeCounterClickListener(OnItemClickListener<Comment> onLikeCounterClickListener) {
        this.onLikeCounterClickListener = onLikeCounterClickListener;
    }

    public void setOnLikeButtonClickListener(OnItemClickListener<Comment> onLikeButtonClickListener) {
        this.onLikeButtonClickListener = onLikeButtonClickListener;
    }

    @Override
    public void stop() {
        super.stop();
        // Listeners are detached before the map is cleared, so a translation that changes later no
        // longer redraws this adapter; clearing shownTranslations returns every row to its
        // original text.
        for (SingleItemData<CommentTranslation> translation : translations.values()) {
            translation.removeChangeListener(translationListener);
        }
        translations.clear();
        shownTranslations.clear();
    }

    @Override
    protected long getItemIdAt(int position) {
        // For example, an invalid comment at position 0 gets -2 and one at position 3 gets -5.
        Comment comment = getItemAt(position);
        // Invalid comments get negative ids from their position that never equal NO_ID (-1).
        return comment.isValid() ? comment.getId() : -position - 2;
    }

    @Override
    protected RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // All rows share one layout built in code, so parent and viewType go unused.
        return new ViewHolder();
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).setComment(getItemAt(position));
    }

    /**
     * Hiding only removes the id and keeps loaded data for a later show. For example, a first tap
     * on comment 7 adds 7, creates and subscribes its data and requests it; if the request is
     * rejected, 7 is removed again and the button returns to the translate label.
     */
    private void toggleTranslation(int commentId) {
        if (shownTranslations.remove(commentId)) {
            notifyDataSetChanged();
            return;
        }
        shownTranslations.add(commentId);
        // The data is created and subscribed once per comment id, so the shared listener is not
        // added twice to the same translation.
        SingleItemData<CommentTranslation> translation = translations.get(commentId);
        if (translation == null) {
            translation = translationController.getCommentTranslation(commentId);
            translation.addChangeListener(translationListener);
            translations.put(commentId, translation);
        }
        // Data already loaded is shown at once; data with no item, whether new or after an earlier
        // failure, is requested again.
        if (!translation.hasItem()) {
            final int id = commentId;
            translationController.update(translation).always(new AlwaysCallback<Boolean, BeekeeperServiceException>() {
                @Override
                public void onAlways(Promise.State state, Boolean resolved, BeekeeperServiceException rejected) {
                    if (state == Promise.State.REJECTED) {
                        // Nothing to show: back to the original only.
                        shownTranslations.remove(id);
                    }
                    // Redraws after success or failure, so the row either shows the translated
                    // text or drops back to the translate label.
                    notifyDataSetChanged();
                }
            });
        }
        // Redraws without waiting for the request, so the button shows the show-original label at
        // once.
        notifyDataSetChanged();
    }

    /**
     * True only when inline translation is enabled and the comment's language is known and differs
     * from the device language, ignoring case; for example, a comment in "DE" on a device
     * reporting "de" is not translatable.
     */
    private boolean isTranslatable(Comment comment) {
        LanguageInformation language = comment.getLanguageInformation();
        return preferences.getFeatureFlags().isInlineTranslationEnabled()
                && language != null && language.getLanguage() != null
                && !language.getLanguage().equalsIgnoreCase(LanguageUtils.INSTANCE.getDeviceLanguage(context));
    }

    /**
     * Row layout: avatar at left, then a column of header (name and action button), time, text,
     * translated text and a footer of like, like-count and translate buttons; comment holds the
     * last item bound.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final AvatarView avatar;
        private final TextView name;
        private final TextView time;
        private final LinkifyTextView text;
        private final TextView translatedText;
        private final TextView likeCounter;
        private final TextView likeButton;
        private final TextView translateButton;
        private final ImageView actionButton;
        private Comment comment;

        ViewHolder() {
            // The LinearLayout passed up becomes itemView, which is cast back below to add the
            // children.
            super(new LinearLayout(context));
            int padding = context.getResources().getDimensionPixelSize(R.dimen.cell_padding);
            LinearLayout row = (LinearLayout) itemView;
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(padding, padding, padding, padding);

            avatar = new AvatarView(context, null);
            row.addView(avatar, new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 32), ViewUtils.dpToPx(context, 32)));

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setPadding(padding, 0, 0, 0);
            // Width 0 with weight 1 lets the column take all width beside the avatar; the name
            // uses the same trick to push the action button to the right end.
            row.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            LinearLayout header = new LinearLayout(context);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setGravity(Gravity.CENTER_VERTICAL);
            name = new TextView(context);
            name.setTextColor(context.getResources().getColor(R.color.list_primary_text));
            header.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            actionButton = new ImageView(context);
            actionButton.setImageResource(android.R.drawable.ic_menu_more);
            header.addView(actionButton, new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 24), ViewUtils.dpToPx(context, 24)));
            content.addView(header);

            time = new TextView(context);
            time.setTextColor(context.getResources().getColor(R.color.list_secondary_text));
            content.addView(time);

            text = new LinkifyTextView(context, null);
            // LinkMovementMethod makes the link and mention spans set in setComment react to taps.
            text.setMovementMethod(LinkMovementMethod.getInstance());
            content.addView(text);

            translatedText = new TextView(context);
            translatedText.setMovementMethod(LinkMovementMethod.getInstance());
            content.addView(translatedText);

            LinearLayout footer = new LinearLayout(context);
            footer.setOrientation(LinearLayout.HORIZONTAL);
            likeButton = new TextView(context);
            likeButton.setText(R.string.uiinfra_btn_like);
            likeButton.setPadding(0, padding / 2, padding, 0);
            footer.addView(likeButton);
            likeCounter = new TextView(context);
            likeCounter.setPadding(0, padding / 2, padding, 0);
            footer.addView(likeCounter);
            translateButton = new TextView(context);
            translateButton.setPadding(0, padding / 2, padding, 0);
            footer.addView(translateButton);
            content.addView(footer);

            // Handlers read the comment field at click time, so a reused holder acts on the
            // comment bound last; isValid skips clicks before any bind or on invalid comments.
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAvatarClickListener != null && isValid()) {
                        onAvatarClickListener.onAvatarClicked(comment.getAvatar(), comment.getProfile());
                    }
                }
            });
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onActionButtonClickListener != null && isValid()) {
                        onActionButtonClickListener.onItemClicked(comment);
                    }
                }
            });
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onLikeButtonClickListener != null && isValid()) {
                        onLikeButtonClickListener.onItemClicked(comment);
                    }
                }
            });
            likeCounter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onLikeCounterClickListener != null && isValid()) {
                        onLikeCounterClickListener.onItemClicked(comment);
                    }
                }
            });
            translateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No listener is needed here: translation is toggled by the bound comment's
                    // id.
                    if (isValid()) {
                        toggleTranslation(comment.getId());
                    }
                }
            });
        }

        private boolean isValid() {
            return comment != null && comment.isValid();
        }

        void setComment(Comment comment) {
            this.comment = comment;
            // For an invalid comment only the field is set, and its clicks are ignored through
            // isValid.
            if (!comment.isValid()) {
                return;
            }
            avatar.setAvatarUrl(comment.getAvatar(), glide);
            // The extension follows the name after one space only when non-empty; for example,
            // name "A" with extension "(B)" gives "A (B)".
            name.setText(TextUtils.isEmpty(comment.getDisplayNameExtension())
                    ? comment.getDisplayName()
                    : comment.getDisplayName() + " " + comment.getDisplayNameExtension());
            time.setText(DateUtils.getFormattedTimestamp(comment.getCreated(), context));
            // The same intentPipe and link color are passed for the translated text below, so
            // mentions look and act alike in both.
            text.setText(MentionUtils.addMentions(comment.getText(), comment.getMentionDetails(), context, intentPipe, colors.getLink()));
            text.setLinkTextColor(colors.getLink());

            int likeCount = comment.getLikeCount();
            likeCounter.setText(QuantityStrings.get(context, R.plurals.label_likes_count, likeCount));
            // A count of 0 hides the counter; for 3 it shows the plural label for 3 likes.
            likeCounter.setVisibility(likeCount > 0 ? View.VISIBLE : View.GONE);
            // Liked comments show the button in the link color, others in the inactive text color.
            likeButton.setTextColor(comment.isLikedByUser() ? colors.getLink() : context.getResources().getColor(R.color.default_text_inactive));

            boolean translationShown = shownTranslations.contains(comment.getId());
            // While the translation is shown the button stays visible even if the comment is no
            // longer translatable, so the original can always be restored.
            translateButton.setVisibility(translationShown || isTranslatable(comment) ? View.VISIBLE : View.GONE);
            translateButton.setTextColor(colors.getLink());
            translateButton.setText(translationShown ? R.string.uiinfra_btn_show_original : R.string.uiinfra_btn_translate);
            SingleItemData<CommentTranslation> translation = translations.get(comment.getId());
            // Translated text appears only once the data has loaded with non-null text; while
            // loading, after a failure or after stop() the row shows the original only.
            if (translationShown && translation != null && translation.hasItem() && translation.getItem().getText() != null) {
                translatedText.setVisibility(View.VISIBLE);
                translatedText.setText(MentionUtils.addMentions(translation.getItem().getText(), comment.getMentionDetails(), context, intentPipe, colors.getLink()));
                translatedText.setLinkTextColor(colors.getLink());
            } else {
                translatedText.setVisibility(View.GONE);
            }

            // Each bind sets the background either way, so a reused holder never keeps the
            // highlight of the comment it showed before.
            itemView.setBackgroundColor(comment.getId() == highlightedCommentId
                    ? colors.getBackgroundHighlighted()
                    : context.getResources().getColor(R.color.cell_background));
        }
    }
}
