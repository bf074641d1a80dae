/*
 * Wraps either a saved Message or an UnsavedMessage, together with whether it is the last message,
 * behind one set of getters. Each getter reads the saved message when there is one and otherwise
 * the unsaved one. The user id is available only for saved messages.
 */
package ch.beekeeper.sdk.ui.adapters.messages;

import ch.beekeeper.sdk.core.model.Message;
import ch.beekeeper.sdk.core.model.UnsavedMessage;
import ch.beekeeper.sdk.core.model.addons.AddonWrapper;
import ch.beekeeper.sdk.core.utils.AddonUtils;

import java.util.Date;
import java.util.List;

public class MessageWrapper {

    private final Message message;
    private final UnsavedMessage unsavedMessage;
    private final boolean lastMessage;

    protected MessageWrapper(Message message, boolean lastMessage) {
        this(message, null, lastMessage);
    }

    protected MessageWrapper(UnsavedMessage unsavedMessage, boolean lastMessage) {
        this(null, unsavedMessage, lastMessage);
    }

    /**
     * The protected constructors set one of the two messages and leave the other null. Getters
     * fall back to unsavedMessage whenever message is null, so at least one must be non-null.
     */
    private MessageWrapper(Message message, UnsavedMessage unsavedMessage, boolean lastMessage) {
        this.message = message;
        this.unsavedMessage = unsavedMessage;
        this.lastMessage = lastMessage;
    }

    public boolean isLastMessage() {
        return lastMessage;
    }

    public boolean isSavedMessage() {
        return message != null;
    }

    public boolean isUnsavedMessage() {
        return unsavedMessage != null;
    }

    public Message getMessage() {
        return message;
    }

    public UnsavedMessage getUnsavedMessage() {
        return unsavedMessage;
    }

    public List<AddonWrapper> getAddons() {
        return message != null ? message.getAddons() : unsavedMessage.getAddons();
    }

    public Date getCreated() {
        return message != null ? message.getCreated() : unsavedMessage.getCreated();
    }

    public String getUserId() {
        // Unsaved messages yield null here rather than a user id.
        return message != null ? message.getUserId() : null;
    }

    public boolean isEvent() {
        return message != null ? message.isEvent() : unsavedMessage.isEvent();
    }

    /**
     * The text of a text-override addon, when the message has one, replaces the message's own.
     */
    public String getText() {
        // Addons come from whichever message is wrapped; a null result means there is no override
        // and the message's own text is used.
        String addonText = AddonUtils.getMessageText(getAddons());
        if (addonText != null) {
            return addonText;
        }
        return message != null ? message.getText() : unsavedMessage.getText();
    }
}
