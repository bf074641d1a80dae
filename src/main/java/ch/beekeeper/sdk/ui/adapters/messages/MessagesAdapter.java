/*
 * Joins the controller's unsaved and stored message lists into one sequence for
 * HeaderFooterAdapter, with unsaved messages first. Each item is wrapped fresh in a
 * MessageWrapper, and position 0 is flagged as the last message. Between start and stop, a change
 * to either list refreshes the whole adapter. Event items get a centred TextView holder, and
 * everything else gets a MessageBubbleView holder. Every bubble's intents are routed into one pipe
 * that owners read through getIntentSource. The injected preferences supply the user id for the
 * own-message check, and the injected colors supply the highlight.
 */
package ch.beekeeper.sdk.ui.adapters.messages;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.beekeeper.sdk.core.config.BeekeeperColors;
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils;
import ch.beekeeper.sdk.core.data.ListData;
import ch.beekeeper.sdk.core.listeners.DataChangedListener;
import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.Message;
import ch.beekeeper.sdk.core.model.UnsavedMessage;
import ch.beekeeper.sdk.core.preferences.BeekeeperPreferences;
import ch.beekeeper.sdk.core.util.EventPipe;
import ch.beekeeper.sdk.core.util.EventSource;
import ch.beekeeper.sdk.core.util.Restartable;
import ch.beekeeper.sdk.ui.R;
import ch.beekeeper.sdk.ui.adapters.HeaderFooterAdapter;
import ch.beekeeper.sdk.ui.controllers.MessageController;
import ch.beekeeper.sdk.ui.customviews.MediumView;
import ch.beekeeper.sdk.ui.customviews.MessageBubbleView;
import ch.beekeeper.sdk.ui.utils.DateUtils;

import com.bumptech.glide.RequestManager;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * Messages of one conversation, newest first (the list is laid out reversed, so the newest is at
 * the bottom): the messages still being sent, then the stored ones. Events (e.g. someone joined)
 * are shown as centred text, everything else as message bubbles. Follows both lists while
 * started.
 */
public class MessagesAdapter extends HeaderFooterAdapter<MessageWrapper> implements Restartable {

    /**
     * Item view types; they differ from the header and footer types that the base class reserves.
     */
    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_EVENT = 1;

    /**
     * Filled by the injection in the constructor, and used while binding to tell own messages
     * apart.
     */
    @Inject
    BeekeeperPreferences preferences;
    @Inject
    BeekeeperColors colors;

    private final Context context;
    private final RequestManager glide;
    /**
     * Owned by the controller; the adapter only reads them and listens for changes.
     */
    private final ListData<Message> messages;
    private final ListData<UnsavedMessage> unsavedMessages;
    /**
     * Intents from the bubbles (photos, links, mentions) for the owner to start.
     */
    private final EventPipe<Intent> intentPipe = new EventPipe<>();

    private boolean showSenderNames;
    private boolean highlightLastMessage;

    /**
     * A single listener instance, so stop can remove the same object that start added; any change
     * refreshes everything.
     */
    private final DataChangedListener dataChangedListener = new DataChangedListener() {
        @Override
        public void dataChanged() {
            notifyDataSetChanged();
        }
    };

    public MessagesAdapter(Context context, RequestManager glide, MessageController messageController) {
        // Injection runs first, so the injected fields are set before anything is bound.
        ApplicationGraphUtils.inject(context, this);
        this.context = context;
        this.glide = glide;
        this.messages = messageController.getVisibleMessages();
        this.unsavedMessages = messageController.getUnsavedMessages();
    }

    public EventSource<Intent> getIntentSource() {
        return intentPipe;
    }

    /**
     * Sender names are shown above the messages of others, e.g. in group conversations.
     */
    public void setShowSenderNames(boolean showSenderNames) {
        // Only refreshes when the value actually changes.
        if (this.showSenderNames != showSenderNames) {
            this.showSenderNames = showSenderNames;
            notifyDataSetChanged();
        }
    }

    /**
     * Marks the newest message, e.g. the question an add-on asks the user to answer.
     */
    public void setHighlightLastMessage(boolean highlightLastMessage) {
        // Only refreshes when the value actually changes.
        if (this.highlightLastMessage != highlightLastMessage) {
            this.highlightLastMessage = highlightLastMessage;
            notifyDataSetChanged();
        }
    }

    @Override
    public void start() {
        messages.addChangeListener(dataChangedListener);
        unsavedMessages.addChangeListener(dataChangedListener);
        // Refreshes once at start to pick up changes made while stopped, when no listener was
        // attached.
        notifyDataSetChanged();
    }

    @Override
    public void stop() {
        // After stop, list changes no longer reach the view until start is called again.
        messages.removeChangeListener(dataChangedListener);
        unsavedMessages.removeChangeListener(dataChangedListener);
    }

    @Override
    public int getCount() {
        // The unsaved count plus the stored count, e.g. 2 unsaved and 5 stored give 7.
        return unsavedMessages.getCount() + messages.getCount();
    }

    @Override
    protected MessageWrapper getItemAt(int position) {
        // With 2 unsaved messages, position 1 is unsaved item 1 and position 2 is stored item 0.
        int unsavedCount = unsavedMessages.getCount();
        // Only position 0, the newest in this ordering, is flagged as the last message.
        boolean lastMessage = position == 0;
        if (position < unsavedCount) {
            return new MessageWrapper(unsavedMessages.getItem(position), lastMessage);
        }
        return new MessageWrapper(messages.getItem(position - unsavedCount), lastMessage);
    }

    @Override
    protected int getItemItemViewType(int position) {
        // Builds a new wrapper just to read the type; binding builds another one.
        return getItemAt(position).isEvent() ? TYPE_EVENT : TYPE_MESSAGE;
    }

    @Override
    protected RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Event rows are plain centred text in the inactive colour, padded by the attachment
        // margin.
        if (viewType == TYPE_EVENT) {
            TextView eventView = new TextView(context);
            eventView.setGravity(Gravity.CENTER);
            eventView.setTextColor(context.getResources().getColor(R.color.default_text_inactive));
            int padding = context.getResources().getDimensionPixelSize(R.dimen.attachment_margin);
            eventView.setPadding(padding, padding, padding, padding);
            eventView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new EventViewHolder(eventView);
        }
        MessageBubbleView bubbleView = new MessageBubbleView(context);
        bubbleView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bubbleView.setGlide(glide);
        // Connects this bubble's intents to the shared pipe, so intents from every row come out of
        // getIntentSource.
        bubbleView.getIntentSource().add(intentPipe);
        return new MessageViewHolder(bubbleView);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageWrapper messageWrapper = getItemAt(position);
        if (holder instanceof EventViewHolder) {
            ((EventViewHolder) holder).eventView.setText(messageWrapper.getText());
        } else {
            ((MessageViewHolder) holder).setMessage(messageWrapper);
        }
    }

    /**
     * For stored messages, equals is called on the user id kept in preferences, so that id must be
     * set.
     */
    private boolean isOwnMessage(MessageWrapper messageWrapper) {
        // Messages still being sent are always the user's own.
        return messageWrapper.isUnsavedMessage() || preferences.getUserId().equals(messageWrapper.getUserId());
    }

    /**
     * Static, because it needs nothing from the adapter.
     */
    static class EventViewHolder extends RecyclerView.ViewHolder {
        final TextView eventView;

        EventViewHolder(TextView eventView) {
            super(eventView);
            this.eventView = eventView;
        }
    }

    /**
     * Inner class, because it reads the adapter's flags, colours, context and isOwnMessage.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder {
        private final MessageBubbleView bubbleView;

        MessageViewHolder(MessageBubbleView bubbleView) {
            super(bubbleView);
            this.bubbleView = bubbleView;
        }

        void setMessage(MessageWrapper messageWrapper) {
            boolean ownMessage = isOwnMessage(messageWrapper);
            // Reset runs before the setters because each kind of message calls only some of them;
            // unsaved messages never set files or links.
            bubbleView.reset();
            bubbleView.setOwnMessage(ownMessage);
            // Own messages start from the right, and everyone else's from the left.
            bubbleView.setBubbleOrigin(ownMessage ? MessageBubbleView.BUBBLE_ORIGIN_RIGHT : MessageBubbleView.BUBBLE_ORIGIN_LEFT);
            bubbleView.setMessageText(messageWrapper.getText());
            // A wrapper without a created time shows no time text.
            bubbleView.setTimeText(messageWrapper.getCreated() != null ? DateUtils.getFormattedTime(messageWrapper.getCreated(), context) : null);

            // A null message means this wrapper holds an unsaved message.
            Message message = messageWrapper.getMessage();
            if (message != null) {
                bubbleView.setSenderText(message.getDisplayName());
                // Sender names show only when enabled and only on other people's messages.
                bubbleView.setSenderTextVisible(showSenderNames && !ownMessage);
                // Final so the provider can return this same list.
                final List<Medium> photos = message.getPhotos();
                bubbleView.setPhotos(photos, new MediumView.PhotoProvider() {
                    @Override
                    public List<Medium> getPhotos() {
                        return photos;
                    }
                });
                bubbleView.setFiles(message.getFiles());
                bubbleView.setLinks(message.getLinks());
            } else {
                bubbleView.setSenderTextVisible(false);
                // An unsaved message can show only the medium already uploaded for it, and it gets
                // no provider.
                Medium uploadedMedium = messageWrapper.getUnsavedMessage().getUploadedMedium();
                if (uploadedMedium != null) {
                    bubbleView.setPhotos(Collections.singletonList(uploadedMedium), null);
                }
            }

            // Only when highlighting is on and this is the position 0 wrapper.
            boolean highlighted = highlightLastMessage && messageWrapper.isLastMessage();
            // A colour of 0 is transparent, which clears a highlight left from a reused holder.
            itemView.setBackgroundColor(highlighted ? colors.getBackgroundHighlighted() : 0);
        }
    }
}
