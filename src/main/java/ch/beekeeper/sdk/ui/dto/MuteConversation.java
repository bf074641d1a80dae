/*
 * Immutable value passed from the mute dialog to the observers of its event source: the
 * conversation's id and the mute length in hours, both set once in the constructor.
 */
package ch.beekeeper.sdk.ui.dto;

/**
 * A choice made in the mute dialog: mute this conversation for this many hours.
 */
public class MuteConversation {

    private final int conversationId;
    private final long hours;

    public MuteConversation(int conversationId, long hours) {
        this.conversationId = conversationId;
        this.hours = hours;
    }

    public int getConversationId() {
        return conversationId;
    }

    public long getHours() {
        return hours;
    }
}
