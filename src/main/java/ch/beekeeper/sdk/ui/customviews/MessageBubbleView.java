/*
 * Chat message bubble that lays out text, sender, time and lists of photo, file and link
 * attachments, and tints itself by who sent the message. init injects colors, inflates the layout,
 * binds views and resources, and then draws the bubble once. The text, owner and origin setters
 * all recolor and restyle through updateBubble. The attachment setters share
 * applyAttachmentsToContainer, which reuses child views and records each attachment type in use in
 * attachmentTypesInUse. That set then drives the top padding and the width mode. Photo views
 * forward their intents into intentPipe, which callers read through getIntentSource.
 */
package ch.beekeeper.sdk.ui.customviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import ch.beekeeper.cellpack.R;
import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.model.FileAttachment;
import ch.beekeeper.sdk.core.model.Link;
import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.util.EventPipe;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.ui.attachments.AttachmentType;
import ch.beekeeper.sdk.ui.utils.ViewUtils;

import com.bumptech.glide.RequestManager;

import io.realm.RealmObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

public class MessageBubbleView extends LinearLayout {

    /**
     * Passed to the text view as the largest emoji count that can still get big-emoji styling.
     */
    private static final int MAX_BIG_EMOJI = 4;

    /**
     * Origin values for setBubbleOrigin: LEFT and RIGHT pick matching drawables, and any other
     * value, NONE included, gets the centered bubble.
     */
    public static int BUBBLE_ORIGIN_NONE = 0;
    public static int BUBBLE_ORIGIN_LEFT = 1;
    public static int BUBBLE_ORIGIN_RIGHT = 2;

    @BindDimen(R.dimen.conversation_text_min_width)
    int minWidth;

    @BindDimen(R.dimen.conversation_text_padding)
    int textPadding;

    @Inject
    BeekeeperColors colors;

    @BindColor(R.color.messages_text)
    int defaultTextColor;

    @BindColor(R.color.messages_background)
    int defaultBackgroundColor;

    @BindView(R.id.beekeeper_message_bubble_container)
    LinearLayout bubbleContainer;
    @BindView(R.id.beekeeper_message_bubble)
    LinearLayout bubble;
    @BindView(R.id.beekeeper_message_text_content)
    LinkifyTextView messageTextView;
    @BindView(R.id.beekeeper_message_content)
    LinearLayout contentView;
    @BindView(R.id.beekeeper_message_photo_list)
    LinearLayout photoListView;
    @BindView(R.id.beekeeper_message_file_list)
    LinearLayout fileListView;
    @BindView(R.id.beekeeper_message_link_list)
    LinearLayout linkListView;

    @BindView(R.id.message_time_right)
    TextView rightTimeTextView;

    @BindView(R.id.message_time_left)
    TextView leftTimeTextView;

    @BindView(R.id.message_sender)
    TextView senderTextView;

    private RequestManager glide;

    /**
     * Collects intents from every photo view in this bubble and is exposed as an EventSource.
     */
    private final EventPipe<Intent> intentPipe = new EventPipe<>();

    private boolean isOwnMessage;
    private int bubbleOrigin = BUBBLE_ORIGIN_LEFT;
    private int topPadding;

    /**
     * Attachment types that currently have at least one item. An empty set means the bubble wraps
     * its content; otherwise it fills the parent width.
     */
    private Set<AttachmentType> attachmentTypesInUse = new HashSet<>();

    public MessageBubbleView(Context context) {
        super(context);
        init();
    }

    public MessageBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageBubbleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Injection runs before updateBubble because updateBubble can read colors. ButterKnife.bind
     * has to run after inflation and before any use of the bound views.
     */
    private void init() {
        ApplicationGraphUtils.inject(getContext(), this);

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(ch.beekeeper.sdk.ui.R.layout.customviews_messagebubbleview, this);
        ButterKnife.bind(this);

        messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
        messageTextView.setMaxBigEmoji(MAX_BIG_EMOJI);
        topPadding = getResources().getDimensionPixelSize(ch.beekeeper.sdk.ui.R.dimen.attachment_margin);
        updateBubble();
    }

    public void setGlide(RequestManager glide) {
        this.glide = glide;
    }

    public EventSource<Intent> getIntentSource() {
        return intentPipe;
    }

    public void setMessageText(String text) {
        // Empty or null text hides the text view instead of leaving an empty line.
        messageTextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
        messageTextView.setText(text);
        // Redraws the bubble because big-emoji-only text drops the background and recolors
        // everything.
        updateBubble();
    }

    public void setPhotos(List<Medium> media, MediumView.PhotoProvider photoProvider) {
        // After each photo view receives its attachment, it is re-wired: its intent source is
        // cleared first and then pointed at intentPipe. A reused view therefore never forwards to
        // a stale or duplicate target.
        applyAttachmentsToContainer(AttachmentType.PHOTO, photoListView, media, new AttachmentOperation() {
            @Override
            public void performOn(AttachmentView view) {
                ((MediumView) view).setAllPhotoProvider(photoProvider);
                ((MediumView) view).getIntentSource().removeAll();
                ((MediumView) view).getIntentSource().add(intentPipe);
            }
        });
    }

    public void setFiles(List<FileAttachment> files) {
        applyAttachmentsToContainer(AttachmentType.FILE, fileListView, files, null);
    }

    public void setLinks(List<Link> links) {
        applyAttachmentsToContainer(AttachmentType.LINK, linkListView, links, null);
    }

    /**
     * Child views are only ever added, never removed. Example: a container with 3 children given 1
     * attachment fills child 0 and resets children 1 and 2. Given 5 attachments, it first adds 2
     * views and then fills all 5. A null list counts as empty: every child is reset, the container
     * is hidden and the type leaves attachmentTypesInUse. Children are cast to AttachmentView, so
     * the container must hold only views from attachmentType.createView.
     */
    private <T extends RealmObject> void applyAttachmentsToContainer(AttachmentType attachmentType, ViewGroup container, List<T> attachments, @Nullable AttachmentOperation operation) {
        if (attachments == null) {
            attachments = Collections.emptyList();
        }

        // Uses the glide set by setGlide, so that setter should be called before the first
        // non-empty list.
        while (container.getChildCount() < attachments.size()) {
            container.addView(attachmentType.createView(getContext(), glide));
        }

        int childCount = container.getChildCount();
        int i;
        Iterator<T> iterator = attachments.iterator();
        for (i = 0; i < childCount; i++) {
            AttachmentView<T> view = (AttachmentView<T>) container.getChildAt(i);
            if (iterator.hasNext()) {
                T attachment = iterator.next();
                view.setAttachment(attachment);
                // The operation runs only on views that just received an attachment, never on the
                // ones being reset.
                if (operation != null) {
                    operation.performOn(view);
                }
            } else {
                view.reset();
            }
        }
        // The in-use set is updated before padding and width are recomputed, because both of those
        // read it.
        if (!attachments.isEmpty()) {
            attachmentTypesInUse.add(attachmentType);
            container.setVisibility(VISIBLE);
        } else {
            attachmentTypesInUse.remove(attachmentType);
            container.setVisibility(GONE);
        }
        updateTopPadding();
        updateWidth();
    }

    private void updateTopPadding() {
        // A bubble holding only photos gets no top padding, so the image sits flush at the top.
        if (isContentOnlyImage()) {
            contentView.setPadding(0, 0, 0, 0);
        } else {
            contentView.setPadding(0, topPadding, 0, 0);
        }
    }

    private boolean isContentOnlyImage() {
        // True only when the text is empty and PHOTO is the single attachment type in use. Photos
        // plus a file, for example, returns false.
        return messageTextView.getText().length() == 0 && attachmentTypesInUse.size() == 1 && attachmentTypesInUse.contains(AttachmentType.PHOTO);
    }

    private void updateWidth() {
        // All four nested levels get the same width mode, so a full-width attachment list is not
        // clipped by a wrapping parent. Each level must already have layout params.
        int width = attachmentTypesInUse.isEmpty() ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        setWidth(this, width);
        setWidth(bubbleContainer, width);
        setWidth(bubble, width);
        setWidth(contentView, width);
    }

    public void setTimeText(@Nullable String text) {
        // Both time views get the same text; updateBubble decides which one is visible.
        leftTimeTextView.setText(text);
        rightTimeTextView.setText(text);
    }

    public void setSenderText(@Nullable String text) {
        senderTextView.setText(text);
    }

    public void setSenderTextVisible(boolean visible) {
        senderTextView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOwnMessage(boolean ownMessage) {
        isOwnMessage = ownMessage;
        updateBubble();
    }

    public void setBubbleOrigin(int bubbleOrigin) {
        this.bubbleOrigin = bubbleOrigin;
        updateBubble();
    }

    private void updateBubble() {
        // Big-emoji-only text loses the own-message colors, because it is drawn without a bubble
        // background.
        boolean ownMessageToDisplay = isOwnMessage && !messageTextView.isBigEmojisOnly();

        @ColorInt int textColor = ownMessageToDisplay ? colors.getLinkContrast() : defaultTextColor;
        @ColorInt int backgroundColor = ownMessageToDisplay ? colors.getLink() : defaultBackgroundColor;

        messageTextView.setTextColor(textColor);
        messageTextView.setLinkTextColor(textColor);
        leftTimeTextView.setTextColor(textColor);
        rightTimeTextView.setTextColor(textColor);

        // The padding is saved here and restored at the end because changing the background can
        // replace it with the drawable's own padding.
        int bottom = bubble.getPaddingBottom();
        int top = bubble.getPaddingTop();
        int right = bubble.getPaddingRight();
        int left = bubble.getPaddingLeft();

        // Own messages show the time on the right; other messages show it on the left.
        leftTimeTextView.setVisibility(isOwnMessage ? GONE : VISIBLE);
        rightTimeTextView.setVisibility(isOwnMessage ? VISIBLE : GONE);

        if (messageTextView.isBigEmojisOnly()) {
            ViewUtils.setBackground(bubble, null);
            messageTextView.setMinimumWidth(0);
            // Without a background, the right padding and minimum width are dropped so the emoji
            // take only their natural width.
            messageTextView.setPadding(textPadding, 0, 0, 0);
        } else {
            messageTextView.setMinimumWidth(minWidth);
            messageTextView.setPadding(textPadding, 0, textPadding, 0);
            @DrawableRes int drawableId = ch.beekeeper.sdk.ui.R.drawable.message_bubble_center;
            if (bubbleOrigin == BUBBLE_ORIGIN_LEFT) {
                drawableId = ch.beekeeper.sdk.ui.R.drawable.message_bubble_left;
            } else if (bubbleOrigin == BUBBLE_ORIGIN_RIGHT) {
                drawableId = ch.beekeeper.sdk.ui.R.drawable.message_bubble_right;
            }
            bubble.setBackgroundResource(drawableId);
            // MULTIPLY tints the bubble drawable with the chosen color: the link color for own
            // messages, the default background color otherwise.
            bubble.getBackground().setColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY);
        }

        bubble.setPadding(left, top, right, bottom);
    }

    private void setWidth(ViewGroup bubble, int width) {
        final ViewGroup.LayoutParams params = bubble.getLayoutParams();
        params.width = width;
        bubble.setLayoutParams(params);
    }

    /**
     * Clears all three attachment lists by passing null, which hides each container and empties
     * the in-use set.
     */
    public void reset() {
        setPhotos(null, null);
        setFiles(null);
        setLinks(null);
    }

    /**
     * Per-view hook that runs after setAttachment; setPhotos uses it, while files and links pass
     * null.
     */
    interface AttachmentOperation {
        void performOn(AttachmentView view);
    }

}
