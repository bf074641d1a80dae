/*
 * A post lives in a SimpleSingleItemWrapper: setPost stores it and runs updateViews, which redraws
 * every section and leaves the poll, likes, buttons and translation to their own update methods.
 * User actions leave the view three ways: intents through intentPipe to observers of
 * getIntentSource, like and comment clicks to listeners the owner sets, and votes to PollListener,
 * whose promise drives the vote button's loading state. Translation and vote state live in the
 * view and are reset when a different post is set, and every entry point checks for a valid post
 * before reading it.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException;
import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.data.SimpleSingleItemWrapper;
import ch.beekeeper.sdk.core.data.SingleItemData;
import ch.beekeeper.sdk.core.utils.RealmUtils;
import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.core.model.LanguageInformation;
import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.Post;
import ch.beekeeper.sdk.core.model.PostTranslation;
import ch.beekeeper.sdk.core.preferences.BeekeeperPreferences;
import ch.beekeeper.sdk.core.util.EventPipe;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.activities.ImagesActivity;
import ch.beekeeper.sdk.ui.activities.StreamPostLikesActivity;
import ch.beekeeper.sdk.ui.adapters.LabelAdapter;
import ch.beekeeper.sdk.ui.attachments.AttachmentType;
import ch.beekeeper.sdk.ui.controllers.TranslationController;
import ch.beekeeper.sdk.ui.utils.DateUtils;
import ch.beekeeper.sdk.ui.utils.LanguageUtils;
import ch.beekeeper.sdk.ui.utils.MentionUtils;
import ch.beekeeper.sdk.ui.utils.QuantityStrings;

import com.bumptech.glide.RequestManager;

import org.jdeferred.AlwaysCallback;
import org.jdeferred.Promise;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Card showing one stream post in full: author, time, title, text with mentions and links,
 * labels, photos, links, files, a poll to vote in, the likes and the like/comment buttons, and a
 * translation of the post on request. Subclasses show it shortened in lists.
 */
public class PostView extends FrameLayout {

    /**
     * Asked to vote for the option with this id. The returned promise, or null when no vote was
     * sent, keeps the vote button loading until it settles.
     */
    public interface PollListener {
        Promise<?, ?, ?> onVoted(int optionId);
    }

    /**
     * Compared with the post's source, ignoring case, to show the matching network icon.
     */
    private static final String SOURCE_FACEBOOK = "facebook";
    private static final String SOURCE_TWITTER = "twitter";
    /**
     * With several photos, each takes this share of the gallery width so the next one peeks in.
     */
    private static final float GALLERY_ITEM_WIDTH_SHARE = 0.85f;

    /**
     * Injected at the start of the constructor, before the label adapter and the update methods
     * use them.
     */
    @Inject
    BeekeeperColors colors;
    @Inject
    BeekeeperPreferences preferences;

    /**
     * The constructor uses these straight after inflating the layout and calling ButterKnife.bind,
     * so they must be set by then.
     */
    View likeButton;
    View commentButton;
    View stickyView;
    View lockedView;
    ImageView actionIcon;
    View facebookIcon;
    View twitterIcon;
    TextView displayName;
    TextView nameExtension;
    TextView title;
    LinkifyTextView text;
    View likesStatus;
    TextView timeView;
    AvatarView avatarView;
    PollView pollView;
    LoadingButton pollButton;
    LabelsView labelView;
    View pollOverlay;
    GalleryView galleryView;
    Space gallerySpace;
    CardView card;
    LinearLayout linkListView;
    LinearLayout fileListView;
    TextView likesStatusText;
    TextView likeButtonLabel;
    ImageView likeButtonIcon;
    TextView commentButtonLabel;
    ImageView commentButtonIcon;
    TextView translateButton;
    View translationContainer;
    TextView translatedTitle;
    LinkifyTextView translatedText;
    View translationLoadingSpinner;

    /**
     * Shared with subclasses; it may be empty or hold a post that is no longer valid, so readers
     * check hasItem and isValid first.
     */
    protected final SimpleSingleItemWrapper<Post> post = new SimpleSingleItemWrapper<>();
    /**
     * Intents the view wants started (profiles from mentions, labels, photos, likes); the owner
     * observes getIntentSource and starts them.
     */
    final EventPipe<Intent> intentPipe = new EventPipe<>();

    private final TranslationController translationController;
    private final RequestManager glide;
    private final LabelAdapter labelAdapter;
    private final PostGalleryAdapter galleryAdapter;

    @Nullable
    private PollListener pollListener;
    /**
     * True from a sent vote until its promise settles; it blocks a second vote and keeps the
     * button loading across updatePoll calls.
     */
    private boolean voting;

    /**
     * Observed only while non-null; translationPostId records which post it belongs to, so a
     * second request for the same post reuses it.
     */
    private SingleItemData<PostTranslation> translation;
    private int translationPostId;
    private boolean translationRequested;
    private boolean translationLoading;
    /**
     * A change to the observed translation redraws only the translation views.
     */
    private final DataChangedListener translationListener = new DataChangedListener() {
        @Override
        public void dataChanged() {
            updateTranslationViews();
        }
    };

    public PostView(@NonNull Context context, TranslationController translationController, @NonNull RequestManager glide) {
        super(context);
        // Must come first, since colors is needed just below by the label adapter.
        ApplicationGraphUtils.inject(context, this);
        this.translationController = translationController;
        this.glide = glide;

        // Inflates into this view itself and then binds the view fields from the result.
        LayoutInflater.from(context).inflate(R.layout.customviews_postview, this, true);
        ButterKnife.bind(this);

        labelAdapter = new LabelAdapter(context, colors);
        // Label clicks produce intents that are forwarded through this view's own pipe.
        labelAdapter.getIntentSource().add(intentPipe);
        labelView.setAdapter(labelAdapter);
        labelView.setItemPadding(
                getResources().getDimensionPixelSize(R.dimen.label_spacing_horizontal),
                getResources().getDimensionPixelSize(R.dimen.label_spacing_vertical));

        galleryAdapter = new PostGalleryAdapter(context, glide, card.getCardElevation());
        galleryView.setAdapter(galleryAdapter);
        galleryAdapter.getMediaClickSource().add(new EventSource.Observer<Medium>() {
            @Override
            public void on(Medium medium) {
                // A click arriving after the post is gone or invalid is dropped.
                if (post.hasItem() && post.getItem().isValid()) {
                    List<Medium> media = post.getItem().getMedia();
                    intentPipe.notifyObservers(new ImagesActivity.IntentBuilder(getContext(), media,
                            getWidth() / 3).selected(medium).build());
                }
            }
        });

        likesStatus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post.hasItem() && post.getItem().isValid()) {
                    intentPipe.notifyObservers(new StreamPostLikesActivity.IntentBuilder(getContext(), post.getItem().getId()).build());
                }
            }
        });

        pollView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checking or unchecking an option re-evaluates whether the vote button is
                // enabled.
                updatePollButtonEnabled();
            }
        });
        pollButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vote();
            }
        });
    }

    public EventSource<Intent> getIntentSource() {
        return intentPipe;
    }

    /**
     * Null detaches the view from its post, e.g. when a list row is recycled.
     */
    public void setPost(@Nullable Post post) {
        Post previous = this.post.getItem();
        // The same object is only a refresh and keeps all state. A different object keeps the
        // shown translation and checked option only when both posts are valid and share an id,
        // e.g. a re-fetched copy of post 7 replacing an older copy of post 7.
        if (previous != post) {
            // A different post drops the translation shown for the previous one.
            if (post == null || previous == null || !previous.isValid() || !post.isValid() || previous.getId() != post.getId()) {
                resetTranslation();
                pollView.clearCheck();
            }
        }
        // Stored even when null, so later clicks and callbacks find no item and stop.
        this.post.setData(post);
        galleryAdapter.setPost(post);
        // With null the views keep their last content; nothing is cleared here.
        if (post != null) {
            updateViews();
        }
    }

    public void setMarkedLabel(String markedLabel) {
        labelAdapter.setMarkedLabel(markedLabel);
    }

    public void setCurrentImageMap(Map<Integer, Integer> currentImageMap) {
        galleryAdapter.setCurrentImageMap(currentImageMap);
    }

    public void setOnLikeButtonClickListener(@Nullable OnClickListener l) {
        likeButton.setOnClickListener(l);
    }

    public void setOnCommentButtonClickListener(@Nullable OnClickListener l) {
        commentButton.setOnClickListener(l);
    }

    /**
     * The action icon (edit, delete, report, ...) is shown only while a listener is set.
     */
    public void setActionButtonClickListener(@Nullable OnClickListener l) {
        actionIcon.setOnClickListener(l);
        actionIcon.setVisibility(l != null ? VISIBLE : GONE);
    }

    public void setPollListener(@Nullable PollListener pollListener) {
        this.pollListener = pollListener;
        // Redraws the poll at once, because the listener decides whether options can be checked
        // and whether the vote button shows.
        if (post.hasItem() && post.getItem().isValid() && !post.getItem().getOptions().isEmpty()) {
            updatePoll();
        }
    }

    public void updateViews() {
        // This check also covers the helper methods below, which read the post without checking.
        if (!post.hasItem() || !post.getItem().isValid()) {
            return;
        }
        Post item = post.getItem();

        avatarView.setAvatarUrl(item.getAvatar(), glide);
        displayName.setText(item.getDisplayName());
        nameExtension.setText(item.getDisplayNameExtension());
        // Hidden when null or empty, so no blank line is left.
        nameExtension.setVisibility(TextUtils.isEmpty(item.getDisplayNameExtension()) ? GONE : VISIBLE);
        timeView.setText(getTimeLabelText());

        stickyView.setVisibility(item.isSticky() ? VISIBLE : GONE);
        lockedView.setVisibility(item.isLocked() ? VISIBLE : GONE);
        facebookIcon.setVisibility(SOURCE_FACEBOOK.equalsIgnoreCase(item.getSource()) ? VISIBLE : GONE);
        twitterIcon.setVisibility(SOURCE_TWITTER.equalsIgnoreCase(item.getSource()) ? VISIBLE : GONE);

        title.setText(item.getTitle());
        title.setVisibility(TextUtils.isEmpty(item.getTitle()) ? GONE : VISIBLE);
        updateText();

        labelAdapter.setLabels(item.getStreamId(), RealmUtils.toStringList(item.getLabels()));
        labelView.setVisibility(item.getLabels().isEmpty() ? GONE : VISIBLE);

        boolean hasMedia = !item.getMedia().isEmpty();
        galleryView.setVisibility(hasMedia ? VISIBLE : GONE);
        // The spacer is shown and hidden together with the gallery.
        gallerySpace.setVisibility(hasMedia ? VISIBLE : GONE);
        // The adapter already holds the post from setPost; this makes it rebuild its items.
        galleryAdapter.dataChanged();

        // Links and files share the same container logic, each with its own view type.
        applyAttachments(AttachmentType.LINK, linkListView, item.getLinks());
        applyAttachments(AttachmentType.FILE, fileListView, item.getFiles());

        boolean hasPoll = !item.getOptions().isEmpty();
        pollView.setVisibility(hasPoll ? VISIBLE : GONE);
        if (hasPoll) {
            updatePoll();
        } else {
            // Without a poll, the button and overlay are hidden here because updatePoll, which
            // would otherwise manage them, is not called.
            pollButton.setVisibility(GONE);
            pollOverlay.setVisibility(GONE);
        }

        updateLikesStatus();
        updateButtons();
        updateTranslationViews();
    }

    protected void updateText() {
        // Assumes a present, valid post, as updateViews has already checked.
        String postText = post.getItem().getText();
        text.setVisibility(TextUtils.isEmpty(postText) ? GONE : VISIBLE);
        if (!TextUtils.isEmpty(postText)) {
            setTextWithMentions(text, postText);
            // URL links get the same link colour that is given to mentions.
            text.setLinkTextColor(colors.getLink());
        }
    }

    void setTextWithMentions(TextView textView, final String text) {
        // Mention clicks become intents sent through intentPipe, like label and photo clicks.
        textView.setText(MentionUtils.addMentions(text, post.getItem().getMentionDetails(), getContext(), intentPipe, colors.getLink()));
    }

    protected void updateLikesStatus() {
        int likeCount = post.getItem().getLikeCount();
        // The row shows only for at least one like; the text is set anyway so it is ready when the
        // row appears.
        likesStatus.setVisibility(likeCount > 0 ? VISIBLE : GONE);
        likesStatusText.setText(QuantityStrings.get(getContext(), R.plurals.label_likes_count, likeCount));
        likesStatusText.setTextColor(colors.getLink());
    }

    /**
     * Before voting the options are radio buttons and the vote button sends the checked one;
     * after voting they show the results.
     */
    protected void updatePoll() {
        Post item = post.getItem();
        // The last argument lets options be checked only when a listener can take the vote and
        // none is in flight.
        pollView.setOptions(item.getOptions(), item.hasVoted(), item.getVoteCount(), colors.getLink(), pollListener != null && !voting);
        pollOverlay.setVisibility(GONE);
        // Once voted, or with no listener, there is nothing to send, so the button is hidden.
        if (item.hasVoted() || pollListener == null) {
            pollButton.setVisibility(GONE);
        } else {
            pollButton.setVisibility(VISIBLE);
            pollButton.setBackgroundImage(getPollButtonBackground());
            pollButton.setContentColor(colors.getLink());
            pollButton.setText(R.string.uiinfra_btn_vote);
            // Restores the spinner when the poll is redrawn during a vote.
            pollButton.setLoading(voting);
            updatePollButtonEnabled();
        }
    }

    /**
     * Outlined, rounded background of the poll button in the link colour.
     */
    protected Drawable getPollButtonBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(getResources().getDimension(R.dimen.cell_corner_radius));
        background.setStroke(getResources().getDimensionPixelSize(R.dimen.label_stroke_width), colors.getLink());
        return background;
    }

    private void updatePollButtonEnabled() {
        boolean enabled = getCheckedOptionIndex() >= 0;
        pollButton.setEnabled(enabled);
        // Half transparent when disabled, except while voting, when the spinner shows at full
        // opacity.
        pollButton.setAlpha(enabled || voting ? 1f : 0.5f);
    }

    private int getCheckedOptionIndex() {
        // The checked child's position is used as the option index, so pollView's children must be
        // in the same order as the post's options. Example: the third child checked gives 2.
        for (int i = 0; i < pollView.getChildCount(); i++) {
            View child = pollView.getChildAt(i);
            if (child instanceof TintableRadioButton && ((TintableRadioButton) child).isChecked()) {
                return i;
            }
        }
        return -1;
    }

    private void vote() {
        int index = getCheckedOptionIndex();
        // Ignores a click with no listener, with a vote in flight or with nothing checked.
        if (pollListener == null || voting || index < 0) {
            return;
        }
        Promise<?, ?, ?> promise = pollListener.onVoted(post.getItem().getOptions().get(index).getId());
        // Null means nothing was sent, so the button never starts loading.
        if (promise == null) {
            return;
        }
        // The state is set before the callback is registered, so a promise that has already
        // settled, whose callback runs at once, still ends with voting cleared.
        voting = true;
        pollButton.setLoading(true);
        promise.always(new AlwaysCallback() {
            @Override
            public void onAlways(Promise.State state, Object resolved, Object rejected) {
                // Whatever the outcome, the button stops loading and the poll is redrawn from the
                // post as it is now, which hides the button if a vote is recorded.
                voting = false;
                pollButton.setLoading(false);
                if (post.hasItem() && post.getItem().isValid()) {
                    updatePoll();
                }
            }
        });
    }

    private void updateButtons() {
        Post item = post.getItem();
        // A liked post shows the link colour on both label and icon; otherwise both use the
        // inactive colour.
        int likeColor = item.isLikedByUser() ? colors.getLink() : getResources().getColor(R.color.default_text_inactive);
        likeButtonLabel.setTextColor(likeColor);
        likeButtonIcon.setColorFilter(likeColor);
        int commentColor = getResources().getColor(R.color.default_text_inactive);
        commentButtonLabel.setTextColor(commentColor);
        commentButtonIcon.setColorFilter(commentColor);
        // Locked posts take no new comments.
        commentButton.setVisibility(item.isLocked() ? GONE : VISIBLE);
    }

    CharSequence getTimeLabelText() {
        return DateUtils.getFormattedTimestamp(post.getItem().getCreated(), getContext());
    }

    /**
     * Translation is offered, where the tenant has inline translations, for posts whose language
     * is known and differs from the device's. Once asked for, the translation is shown under the
     * post until asked to hide it.
     */
    void updateTranslationViews() {
        Post item = post.getItem();
        LanguageInformation language = item.getLanguageInformation();
        // Needs the feature flag on, a known post language, and a language other than the
        // device's, ignoring case.
        boolean translatable = preferences.getFeatureFlags().isInlineTranslationEnabled()
                && language != null && language.getLanguage() != null
                && !language.getLanguage().equalsIgnoreCase(LanguageUtils.INSTANCE.getDeviceLanguage(getContext()));
        // Stays visible while a translation is requested, even if the post is no longer
        // translatable, so it can still be hidden.
        translateButton.setVisibility(translatable || translationRequested ? VISIBLE : GONE);
        translateButton.setTextColor(colors.getLink());
        translateButton.setText(translationRequested ? R.string.uiinfra_btn_show_original : R.string.uiinfra_btn_translate);

        // The spinner shows only while requested, loading and with nothing cached; a cached
        // translation shows straight away even during a refresh.
        boolean hasTranslation = translationRequested && translation != null && translation.hasItem();
        translationContainer.setVisibility(translationRequested ? VISIBLE : GONE);
        translationLoadingSpinner.setVisibility(translationRequested && translationLoading && !hasTranslation ? VISIBLE : GONE);
        if (hasTranslation) {
            PostTranslation postTranslation = translation.getItem();
            translatedTitle.setText(postTranslation.getTitle());
            translatedTitle.setVisibility(TextUtils.isEmpty(postTranslation.getTitle()) ? GONE : VISIBLE);
            translatedText.setVisibility(TextUtils.isEmpty(postTranslation.getText()) ? GONE : VISIBLE);
            if (!TextUtils.isEmpty(postTranslation.getText())) {
                // The translated text gets the same mention handling, using the original post's
                // mention details.
                setTextWithMentions(translatedText, postTranslation.getText());
                translatedText.setLinkTextColor(colors.getLink());
            }
        } else {
            translatedTitle.setVisibility(GONE);
            translatedText.setVisibility(GONE);
        }
    }

    void onTranslateButtonClicked() {
        if (!post.hasItem() || !post.getItem().isValid()) {
            return;
        }
        // A second click only hides it; the observed translation is kept, so showing it again
        // needs no new request.
        if (translationRequested) {
            translationRequested = false;
            updateTranslationViews();
            return;
        }
        translationRequested = true;
        int postId = post.getItem().getId();
        // A new SingleItemData is fetched only for a different post, and the old one stops being
        // observed first so its changes no longer redraw this view.
        if (translation == null || translationPostId != postId) {
            stopObservingTranslation();
            translationPostId = postId;
            translation = translationController.getPostTranslation(postId);
            translation.addChangeListener(translationListener);
        }
        // Only an empty translation triggers a request; a cached one is shown without updating.
        if (!translation.hasItem()) {
            translationLoading = true;
            translationController.update(translation).always(new AlwaysCallback<Boolean, BeekeeperServiceException>() {
                @Override
                public void onAlways(Promise.State state, Boolean resolved, BeekeeperServiceException rejected) {
                    translationLoading = false;
                    if (state == Promise.State.REJECTED) {
                        // Nothing to show: back to the original only.
                        translationRequested = false;
                    }
                    // Redraws only if a valid post is still set.
                    if (post.hasItem() && post.getItem().isValid()) {
                        updateTranslationViews();
                    }
                }
            });
        }
        // Shows the requested state at once, with the spinner while the request runs.
        updateTranslationViews();
    }

    /**
     * Leaves the view as if no translation had been requested, with no data observed.
     */
    private void resetTranslation() {
        stopObservingTranslation();
        translation = null;
        translationRequested = false;
        translationLoading = false;
    }

    private void stopObservingTranslation() {
        if (translation != null) {
            translation.removeChangeListener(translationListener);
        }
    }

    /**
     * Fills the container with one attachment view per attachment, reusing the views already
     * there and hiding the container when there is nothing to show.
     */
    @SuppressWarnings("unchecked")
    private <T> void applyAttachments(AttachmentType type, LinearLayout container, @Nullable List<T> attachments) {
        // Null counts as no attachments: the container is hidden and all its views are reset.
        if (attachments == null) {
            attachments = Collections.emptyList();
        }
        // Grows the container to the list's size but never shrinks it; extra views are reset and
        // kept for reuse. Example: 2 views and 3 links add 1 view; 3 views and 1 file fill 1 view
        // and reset 2.
        while (container.getChildCount() < attachments.size()) {
            container.addView(type.createView(getContext(), glide));
        }
        Iterator<T> iterator = attachments.iterator();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Every child must be an AttachmentView created by type.createView for this container.
            AttachmentView<T> view = (AttachmentView<T>) container.getChildAt(i);
            if (iterator.hasNext()) {
                view.setAttachment(iterator.next());
            } else {
                view.reset();
            }
        }
        container.setVisibility(attachments.isEmpty() ? GONE : VISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout; while the width is still 0, no item width is set.
        int galleryWidth = galleryView.getMeasuredWidth();
        if (galleryWidth > 0) {
            // A single photo takes the full width; with more, each takes the share so the next one
            // is partly visible.
            int itemWidth = galleryView.getImageCount() > 1 ? (int) (galleryWidth * GALLERY_ITEM_WIDTH_SHARE) : galleryWidth;
            galleryView.setItemWidth(itemWidth);
        }
    }
}
